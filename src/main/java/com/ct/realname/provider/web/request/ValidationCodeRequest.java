/*
 * Builds the /getValidationCode query from mobile number, source and version. Each setter appends
 * one URL-encoded parameter in the order it is called.
 */
package com.ct.realname.provider.web.request;

public class ValidationCodeRequest extends Request{



    private String mobile;
    private String source;
    private String version;
    public void setMobile(String mobile) {
            putParam("mobile", mobile);
    }

    public void setSource(String source) {
            putParam("source", source);
    }

    public void setVersion(String version) {
            putParam("version", version);
    }
    
	@Override
	public String getUrl() {
		return "/getValidationCode?";
	}
}
