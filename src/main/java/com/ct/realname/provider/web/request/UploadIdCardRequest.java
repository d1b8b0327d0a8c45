/*
 * Builds the /upload/idcard query from an order id and an integer type; the file itself is
 * attached through setUpLoadFile in Request.
 */
package com.ct.realname.provider.web.request;

public class UploadIdCardRequest extends Request {

  private String orderId;
  private int type;

  /**
   * Uses the int overload of putParam, so the type is written as decimal digits.
   */
  public void setType(int type) {
    putParam("type", type);
  }

  public void setOrderId(String orderId) {
    putParam("orderId", orderId);
  }

  @Override
  public String getUrl() {
    return "/upload/idcard?";
  }
}
