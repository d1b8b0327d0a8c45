/*
 * Builds the /queryOrder query from orderId, version and token, each appended URL-encoded in
 * setter call order.
 */
package com.ct.realname.provider.web.request;

public class QueryOrderRequest extends Request {

  private String orderId;
  private String version;
  private String token;
  
  public void setOrderId(String orderId) {
    putParam("orderId", orderId);
  }
  
  public void setVersion(String version){
    putParam("version", version);
  }

  /**
   * Sent as an ordinary "token" parameter, which is separate from the accessToken that
   * createRequestWithToken adds.
   */
  public void setToken(String token){
    putParam("token", token);
  }

  @Override
  public String getUrl() {
    return "/queryOrder?";
  }
}
