/*
 * Reply to the UIM code check; getResult returns the result string, and toString prints only that
 * string.
 */
package com.ct.realname.provider.web.response;

public class CheckUimCodeResponse extends Response<CheckUimCodeResponse> {

  private String result;
 
  public String getResult(){
    return result;
  }

  @Override
  public String toString() {
    return "CheckUimCodeResponse{" + "result='" + result + '\'' + '}';
  }
  
}
