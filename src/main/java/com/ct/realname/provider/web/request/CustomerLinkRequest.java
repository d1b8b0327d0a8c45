/*
 * Builds the /query/customerLink query from phone number, source and type, each appended
 * URL-encoded by its setter.
 */
package com.ct.realname.provider.web.request;

public class CustomerLinkRequest extends Request{

    private String phoneNbr;
    private String source;
    private String type;

    /**
     * The method name is spelled with a lower-case p, so callers must use setphoneNbr exactly.
     */
    public void setphoneNbr(String phoneNbr) {
        putParam("phoneNbr",phoneNbr);
    }

    public void setSource(String source){
        putParam("source",source);
    }

    public void settype(String type){
        putParam("type",type);
    }

    @Override
    public String getUrl() {
        return "/query/customerLink?";
    }
}
