/*
 * Order status reply with status, status time, turn code, description and inner title and text.
 * Most of the text fields start as empty strings.
 */
package com.ct.realname.provider.web.response;

public class QueryOrderResponse extends Response<QueryOrderResponse> {

  public String status;
  public String statusTime;
  /**
   * These four fields start as empty strings rather than null.
   */
  public String turnCode = "";
  public String statusDescription = "";
  public String innerText = "";
  public String innerTitle = "";
  
  
  @Override
  public String toString() {
    // statusDescription is printed under the label errortitle; innerText and innerTitle are not
    // printed.
    return "QueryOrderResponse{" + "status='" + status + '\'' + ", statusTime='" + statusTime + '\''
        + ", turnCode='" + turnCode+ '\''+ ", errortitle= '" + statusDescription + '\'' + '}';
  }
}
