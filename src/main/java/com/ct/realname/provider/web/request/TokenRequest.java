/*
 * Builds the /login query from mobile number, validation code, source and version. Each setter
 * appends one URL-encoded parameter to the buffer that Request places after the channel parameter.
 */
package com.ct.realname.provider.web.request;

public class TokenRequest extends Request {

  private String mobile;
  private String validationCode;
  private String source;
  private String version;

  public void setMobile(String mobile) {
    putParam("mobile", mobile);
  }

  public void setSource(String source) {
    putParam("source", source);
  }

  public void setValidationCode(String validationCode) {
    putParam("validationCode", validationCode);
  }

  public void setVersion(String version) {
    putParam("version", version);
  }

  @Override
  public String getUrl() {
    // The path ends in a question mark because Request appends "channel=" directly after it.
    return "/login?";
  }
}
