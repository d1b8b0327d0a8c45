/*
 * Customer-link reply carrying a url string; the class implements Serializable so instances can be
 * serialized.
 */
package com.ct.realname.provider.web.response;

import java.io.Serializable;

public class CustomerLinkResponse extends Response<CustomerLinkResponse> implements Serializable{

    /**
     * Starts as an empty string rather than null.
     */
    public String url="";

    @Override
    public String toString() {
        return "CustomerLinkResponse{" +
                "url='" + url + '\'' +
                '}';
    }
}
