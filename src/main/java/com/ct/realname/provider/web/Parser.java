/*
 * Converts a raw OkHttp response into a typed object; GsonParser returns null when this fails.
 */
package com.ct.realname.provider.web;

import com.squareup.okhttp.Response;

public interface Parser<T> {

    public T parse(Response response);
}
