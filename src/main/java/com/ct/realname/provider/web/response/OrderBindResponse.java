/*
 * Bind reply whose dataObject is a String; toString returns just the class name.
 */
package com.ct.realname.provider.web.response;

public class OrderBindResponse extends Response<String>{

	@Override
	public String toString() {
		return "OrderBindResponse";
	}


	
}
