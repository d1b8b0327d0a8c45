/*
 * QR code scan reply with id, name, ID card number and an access token.
 */
package com.ct.realname.provider.web.response;

public class ScanQrCodeResponse extends Response<ScanQrCodeResponse>{
	public String id;
	public String name;
	public String idCard;
  public String accessToken;
	
	@Override
	public String toString() {
		// The accessToken field is not included in this output.
		return "ScanQrCodeResponse {" +"id= '" + id + '\'' + ", name ='" + name + '\'' + "," + "idCard='" + idCard + '\'' + '}';
	}
}
