/*
 * Builds the /getToken query from mobile number, validation code, user name, ID card number,
 * version and source. Each setter appends one URL-encoded parameter to the buffer in Request, in
 * call order. That buffer is joined after the channel parameter when the URL is built.
 */
package com.ct.realname.provider.web.request;

public class BusinessRequest extends Request {
  public String mobile;
  public String validationCode;
  public String username;
  public String idCard;
  public String version;
  public String source;

  public void setMobile(String mobile) {
    putParam("mobile", mobile);
  }

  public void setUsername(String username) {
    putParam("username", username);
  }

  public void setIdCard(String idCard) {
    putParam("idCard", idCard);
  }

  public void setValidationCode(String validationCode) {
    putParam("validationCode", validationCode);
  }

  public void setVersion(String version) {
    putParam("version", version);
  }
  
  public void setSource(String source){
    putParam("source",source);
  }
  
  @Override
  public String toString() {
    return "BusinessRequest{" + "mobile='" + mobile + '\'' + ", validationCode='" + validationCode
        + '\'' + ", username='" + username + '\'' + ", idCard='" + idCard + '\'' + ", version='"
        + version + '\'' + ", source='"+source+"'" + '}';
  }
  
  /**
   * Request puts "channel=" right after this path, so the path has to end with the question mark.
   */
  @Override
  public String getUrl() {
	return "/getToken?";
  }
}
