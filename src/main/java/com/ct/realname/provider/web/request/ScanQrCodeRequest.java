/*
 * Builds the /qrCode query from type, data and linkType, each appended URL-encoded in setter call
 * order.
 */
package com.ct.realname.provider.web.request;

public class ScanQrCodeRequest extends Request{

	public String type;
	public String data;
	public String linkType;
	
	public void setType(String type){
		putParam("type", type);
	}
	
	public void setData(String data){
		putParam("data", data);
	}
	
  /**
   * Lower-case method name; callers must use setlinkType exactly.
   */
  public void setlinkType(String linkType){
    putParam("linkType", linkType);
  }
  
	@Override
	public String getUrl() {
		return "/qrCode?";
	}

}
