/*
 * Receives a call's outcome: the typed reply on success, otherwise the error Response.
 */
package com.ct.realname.provider.web;

import com.ct.realname.provider.web.response.Response;

public interface OnResponseListener<T> {
    void onSucceed(T response);
    void onError(Response response);
}
