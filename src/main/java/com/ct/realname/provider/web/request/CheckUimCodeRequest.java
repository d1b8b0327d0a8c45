/*
 * Builds the /check/uim query; orderId, subUimCode, puk and uimcode each become one encoded
 * parameter when their setter is called. Calling a setter twice appends the key twice.
 */
package com.ct.realname.provider.web.request;

public class CheckUimCodeRequest extends Request {
  
  public String orderId;
  public String subUimCode;
  public String puk;
  public String uimcode;
  public void setOrderId(String orderId){
    putParam("orderId", orderId);
  }
  public void setSubUimCode(String subUimCode){
    putParam("subUimCode", subUimCode);
  }
  public void setPuk(String puk){
    putParam("puk", puk);
  }

  public void setUimcode(String uimcode){
    putParam("uimcode", uimcode);
  }

  @Override
  public String getUrl() {
    return "/check/uim?";
  }

}
