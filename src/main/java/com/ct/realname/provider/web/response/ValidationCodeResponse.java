/*
 * Reply to a validation code request; dataObject is a String, and toString prints only it.
 */
package com.ct.realname.provider.web.response;

public class ValidationCodeResponse extends Response<String>{

    @Override
    public String toString() {
        return "ValidationCodeResponse [dataObject=" + dataObject + "]";
    }
}
