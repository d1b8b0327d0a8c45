/*
 * Agreement reply whose dataObject is a String; toString prints only that value.
 */
package com.ct.realname.provider.web.response;

public class AgreementResponse extends Response<String>{

    @Override
    public String toString() {
        return "AgreementResponse [dataObject=" + dataObject + "]";
    }

}
