/*
 * Requests the agreement PDF for one order; setOrderId appends the encoded orderId parameter.
 */
package com.ct.realname.provider.web.request;

public class AgreementRequest extends Request{
	
	public String orderId;
	
	public void setOrderId(String orderId){
		putParam("orderId", orderId);
	}
	
	
	@Override
	public String getUrl() {
		return "/agreement/pdf?";
	}
	

}
