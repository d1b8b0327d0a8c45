/*
 * Builds the /check/idcard query from an order id and a name; each is appended URL-encoded in
 * setter call order.
 */
package com.ct.realname.provider.web.request;

public class CheckIdcardRequest extends Request {
  
  public String orderId;
  public String name;
  
  public void setName(String name){
    putParam("name", name);
  }

  public void setOrderId(String orderId){
    putParam("orderId", orderId);
  }
  @Override
  public String getUrl() {
    return "/check/idcard?";
  }

}
