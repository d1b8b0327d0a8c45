/*
 * ID card upload reply with the picture, ID code, real name, signature, gender, ethnic group,
 * address, issuing authority, valid period, agreement id and validity flag. Every one of these
 * fields is a string.
 */
package com.ct.realname.provider.web.response;

public class UploadIdCardResponse extends Response<UploadIdCardResponse> {

  public String pic;
  public String idCode;
  public String realName;
  public String signature;
  public String gender;
  public String ethnic;
  public String addr;
  public String issueAuthority;
  public String validPeriod;
  public String agreementId;
  public String isValid;

  @Override
  public String toString() {
    // Prints all eleven fields, but signature comes after agreementId here rather than in the
    // order the fields are declared.
    return "UploadIdCardResponse{" + "pic='" + pic + '\'' + ", idCode='" + idCode + '\''
        + ", realName='" + realName + '\'' + ", gender='" + gender + '\'' + ", ethnic='" + ethnic
        + '\'' + ", addr='" + addr + '\'' + ", issueAuthority='" + issueAuthority + '\''
        + ", validPeriod='" + validPeriod + '\'' + ", agreementId='" + agreementId + '\''
        + ", signature='" + signature + '\'' + ", isValid='" + isValid + '\'' + '}';
  }
}
