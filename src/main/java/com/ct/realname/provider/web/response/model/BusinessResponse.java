/*
 * Response subclass carrying a single token string; toString prints only that token, not any
 * fields inherited from Response.
 */
package com.ct.realname.provider.web.response.model;

import com.ct.realname.provider.web.response.Response;

/**
 * 获取Token返回码
 */
public class BusinessResponse extends Response<BusinessResponse>{
	public String token;

	@Override
	public String toString() {
		return "BusinessResponse{" +
						"token='" + token + '\'' +
						'}';
	}
}
