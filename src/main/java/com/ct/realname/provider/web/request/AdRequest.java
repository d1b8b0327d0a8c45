/*
 * Builds the ad-list query for /queryAdList; each setter appends one URL-encoded parameter
 * (shopId, type or vers) in the order it is called.
 */
package com.ct.realname.provider.web.request;

public class AdRequest extends Request{
	
	public String shopId;
	public String type;
	public String vers;
	
	public void setShopId(String shopId){
		putParam("shopId", shopId);
	}
	
	public void setType(String type){
		putParam("type", type);
	}
	
	public void setVers(String vers){
		putParam("vers", vers);
	}
	
	
	@Override
	public String getUrl() {
		return "/queryAdList?";
	}
	

}
