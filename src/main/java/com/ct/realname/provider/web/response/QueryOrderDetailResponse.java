/*
 * Order detail reply with sales name, market and real prices, number, UIM name, combo, contract
 * and prestored cash, all as strings, plus one PhoneAddress. The code and error fields are
 * inherited from Response.
 */
package com.ct.realname.provider.web.response;

import com.ct.realname.entity.PhoneAddress;

public class QueryOrderDetailResponse extends Response<QueryOrderDetailResponse> {

  public String salesName;
  public String marketPrice;
  public String realPrice;
  public String number;
  public String uimName;
  public String comboName;
  public String contractName;
  public String prestoreCash;
   
  /**
   * A single PhoneAddress object.
   */
  public PhoneAddress phoneAddress;

  @Override
  public String toString() {
    // The label reads phoneAddresses although the field holds one address.
    return "QueryOrderDetailResponse{" + "salesName='" + salesName + '\'' + ", marketPrice='"
        + marketPrice + '\'' + ", realPrice='" + realPrice + '\'' + ", number='" + number + '\''
        + ", uimName='" + uimName + '\'' + ", comboName='" + comboName + '\'' + ", contractName='"
        + contractName + '\'' + ", prestoreCash='" + prestoreCash + '\'' + ", phoneAddresses="
        + phoneAddress + '}';
  }

  
}
