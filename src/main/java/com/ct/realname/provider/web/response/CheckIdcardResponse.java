/*
 * Reply to the ID card check, exposing its result string through getResult.
 */
package com.ct.realname.provider.web.response;

public class CheckIdcardResponse extends Response<CheckIdcardResponse> {

  private String result;
 
  public String getResult(){
    return result;
  }

  @Override
  public String toString() {
    return "CheckIdcardResponse{" + "result='" + result + '\'' + '}';
  }
}
