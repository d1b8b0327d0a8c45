package com.ct.realname.provider.web.request;

public class OrderBindRequest extends Request{
	
	public String pids;
	
	/**
	 * The value goes into the URL encoded by putParam.
	 */
	public void setPids(String pids){
		putParam("pids", pids);
	}

	@Override
	public String getUrl() {
		return "/bind?";
	}
	

}
