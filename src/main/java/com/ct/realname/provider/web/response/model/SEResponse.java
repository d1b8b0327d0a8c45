/*
 * Response subclass carrying one message string; toString prints only that message.
 */
package com.ct.realname.provider.web.response.model;

import com.ct.realname.provider.web.response.Response;

/**
 * 返回码
 */
public class SEResponse extends Response<SEResponse> {
	public String message;

	@Override
	public String toString() {
		return "SEResponse{" +
						"message='" + message + '\'' +
						'}';
	}
}
