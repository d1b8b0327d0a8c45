/*
 * Login or token reply carrying the access token, order id, SIM card number, isXiaoBai flag, turn
 * code, status description, phone and inner title and text.
 */
package com.ct.realname.provider.web.response;

public class TokenResponse extends Response<TokenResponse> {

  public String accessToken;
  public String orderId;
  public String simCardNo;
  public String isXiaoBai;
  /**
   * turnCode, phone, innerTitle and innerText start as empty strings; the other fields start as
   * null.
   */
  public String turnCode = "";
  public String statusDescription;
  public String phone = "";
  public String innerTitle = "";
  public String innerText = "";

  @Override
  public String toString() {
    // statusDescription is printed as errortitle; innerTitle and innerText are left out of the
    // output.
    return "TokenResponse{" + "accessToken='" + accessToken + '\'' + ", orderId='" + orderId + '\''
        + ", simCardNo='" + simCardNo + '\'' + ", isXiaoBai= '"+ isXiaoBai + '\''
        + ", turnCode= '"+ turnCode + '\''+ ", errortitle= '"+ statusDescription + '\''+ ", phone= '"+ phone + '\'' + '}';
  }
}
