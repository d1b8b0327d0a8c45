/*
 * Base for every reply, holding a code, an error description and a dataObject typed by the
 * parameter T.
 */
package com.ct.realname.provider.web.response;

public class Response<T> {
  /**
   * Starts as an empty string.
   */
  public String errorDescription = "";
  public String code;
 
  
  public T dataObject;

  @Override
  public String toString() {
    return "Response{" + "errorDescription='" + errorDescription + '\'' + ", code='" + code + '\''
        + ", dataObject='" + dataObject + '\'' + '}';
  }
}
