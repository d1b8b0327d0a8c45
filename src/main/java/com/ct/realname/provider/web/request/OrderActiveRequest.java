/*
 * Builds the /active query for an order from orderId, pids, puk and iccId. Each setter appends one
 * URL-encoded parameter to the shared buffer in Request.
 */
package com.ct.realname.provider.web.request;

public class OrderActiveRequest extends Request {

  public String orderId;
  public String pids;
  public String puk;
  public String iccId;

  public void setOrderId(String orderId) {
    putParam("orderId", orderId);
  }

  /**
   * pids is sent as one value, URL-encoded like the others.
   */
  public void setPids(String pids) {
    putParam("pids", pids);
  }

  public void setPuk(String puk) {
    putParam("puk", puk);
  }
  /**
   * The key is written as iccId, with this exact casing.
   */
  public void setIccId(String iccId) {
    putParam("iccId", iccId);
  }

  @Override
  public String getUrl() {
    return "/active?";
  }
}
