/*
 * Builds the /queryOrderDetail query from an order id and a source, each appended URL-encoded by
 * its setter.
 */
package com.ct.realname.provider.web.request;

public class QueryOrderDetailRequest extends Request {

  public String orderId;
  public String source;
  public void setOrderId(String orderId) {
    putParam("orderId", orderId);
  }
  
  public void setSource(String source){
    putParam("source", source);
  }

  @Override
  public String getUrl() {
    return "/queryOrderDetail?";
  }
}
