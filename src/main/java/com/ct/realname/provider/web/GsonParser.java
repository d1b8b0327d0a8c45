/*
 * Turns an OkHttp response into an object of the given class. The body text is passed through
 * EncryptionUtil.decode and then mapped by Gson, and any failure yields null so that callers can
 * treat null as an unreadable reply.
 */
package com.ct.realname.provider.web;

import com.ct.realname.util.EncryptionUtil;
import com.ct.realname.util.Log;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public class GsonParser<T> implements Parser<T> {
    private Class<T> mClass = null;
    private Request request = null;

    /**
     * The request is kept only so that its URL path can go into the saved log; a null class is
     * refused here.
     */
    public GsonParser(Class<T> mClass, Request request) {
        if (mClass == null) {
            throw new IllegalArgumentException("Class can't be null");
        }
        this.mClass = mClass;
        this.request = request;
    }

    @Override
    public T parse(Response response) {
        String json = "";
        T obj = null;
        Gson gson;
        try {
            gson = new Gson();
            json = response.body().string();
            json = EncryptionUtil.decode(json);
            obj = gson.fromJson(json, mClass);
            Log.i("Response " + mClass.getSimpleName());
            try {
                // A failure while saving the log is caught in its own block, so it cannot discard
                // an object that was already parsed.
                Log.saveLogcat("Request:" + request.url().getPath() + "\nResponse:" + mClass.getSimpleName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
        }
        return obj;
    }

}
