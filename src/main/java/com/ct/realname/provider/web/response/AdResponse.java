/*
 * Holds the ad-list reply: an AdDataItem read from the JSON key "data", plus the code and error
 * fields inherited from Response.
 */
package com.ct.realname.provider.web.response;

import com.ct.realname.provider.web.response.model.AdDataItem;
import com.google.gson.annotations.SerializedName;

public class AdResponse extends Response<AdResponse>{
	
	/**
	 * The Gson annotation ties this field to the JSON key "data".
	 */
	@SerializedName("data")
	public AdDataItem data;
	
	@Override
	public String toString() {
		return "AdResponse{" +
				"data=" + data +
				'}';
	}
	

}
