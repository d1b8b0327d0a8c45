/*
 * Builds the /sendEmail query from user name, mobile number, ID card number, email address and
 * version. Each setter appends one URL-encoded parameter, in the order the setters are called.
 */
package com.ct.realname.provider.web.request;

public class SEmailRequest extends Request {

  public String username;
  public String mobile;
  public String idCard;
  public String email;
  public String version;

  public void setMobile(String mobile) {
    putParam("mobile", mobile);
  }

  public void setUsername(String username) {
    putParam("username", username);
  }
  
  public void setIdCard(String idCard) {
    putParam("idCard", idCard);
  }
  
  public void setVersion(String version) {
    putParam("version", version);
  }
  
  public void setEmail(String email) {
    putParam("email", email);
  }
  
  @Override
  public String getUrl() {
	return "/sendEmail?";
  }
}
