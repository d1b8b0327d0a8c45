/*
 * Subclasses supply a path through getUrl and call putParam from their setters, which gathers
 * query parameters in a buffer. createRequest or createRequestWithToken then joins the server base
 * URL, that path, a channel parameter and the buffered pairs. The HTTP method name and an optional
 * upload file are carried alongside for whoever sends the request.
 */
package com.ct.realname.provider.web.request;

import android.content.Context;
import android.net.Uri;

import com.ct.realname.constants.Global;
import com.ct.realname.util.AppUtil;

import java.io.File;

public abstract class Request {

  private File file;
  private String mMethodName = "POST";

  /**
   * Holds every "&key=value" pair in call order; nothing removes entries, so each setter call adds
   * another pair, even for a key that is already present.
   */
  private StringBuffer mBuffer;

  public Request() {
    mBuffer = new StringBuffer();
  }

  /**
   * The value is URL-encoded (UTF-8); a null value becomes "null".
   */
  protected void putParam(String key, String value) {
    mBuffer.append("&").append(key).append("=").append(Uri.encode(value));
  }
  
  /**
   * Integer values are appended as plain decimal digits and are not passed through Uri.encode.
   */
  protected void putParam(String key, int value) {
	mBuffer.append("&").append(key).append("=").append(value);
  }

  public abstract String getUrl();

  public String createRequest(Context context) {
    // Example: an AdRequest with setShopId("12") produces SERVER_URL + "/queryAdList?channel=" +
    // channelId + "&shopId=12".
    return Global.SERVER_URL + getUrl() + "channel=" + AppUtil.getChannelId(context) + mBuffer.toString();
  }

  public String createRequestWithToken(Context context,String token) {
    // The token is inserted between the channel and the buffered parameters and is appended as
    // given, without Uri.encode.
    return Global.SERVER_URL + getUrl() + "channel=" + AppUtil.getChannelId(context) + "&accessToken=" + token + mBuffer.toString();
  }
  
  public File getFile() {
    return file;
  }

  public void setUpLoadFile(File file) {
    this.file = file;
  }

  public String getHttpMethodName() {
    return mMethodName;
  }

  public void setHttpMethodName(String name) {
    this.mMethodName = name;
  }
}
