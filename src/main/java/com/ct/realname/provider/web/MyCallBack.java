/*
 * Bridges OkHttp's background callback to the main thread. The raw response is parsed on OkHttp's
 * thread. The parsed object, or a made-up failure reply, is then posted to a main-looper handler
 * that calls the overridable onResponse(T) or onFailure(Response). Every failure carries the same
 * code "-001", whether it comes from a network error, a non-2xx status or a null parse.
 */
package com.ct.realname.provider.web;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ct.realname.util.HandlerUtil;
import com.ct.realname.util.Log;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class MyCallBack<T> implements Callback{
    private Parser<T> mParser;
    /**
     * Bound to the main looper in its constructor, so the typed callbacks run on the UI thread
     * whichever thread creates this object.
     */
    private Handler mHandler = new UIHandler<T>(this);
    private static final int CALLBACK_SUCCESSFUL = 0X01;
    private static final int CALLBACK_FAILED = 0X02;

    public MyCallBack (Parser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        mParser = parser;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        HandlerUtil.sendMessage(mHandler, CALLBACK_FAILED, getExceptionResponse());
    }

    @Override
    public void onResponse(Response httpResponse) throws IOException {
        // isSuccessful covers 2xx codes; for any other code the body is closed here, since no
        // parser will read it.
        if (httpResponse.isSuccessful()) {
            T entity = mParser.parse(httpResponse);
            // The parser returns null when it cannot decode the body, so a 200 reply can still end
            // in the failure path.
            if (entity != null) {
                HandlerUtil.sendMessage(mHandler, CALLBACK_SUCCESSFUL, entity);
            } else {
                Log.i("RN_CLIENT", "有返回值，但解析不了");
                HandlerUtil.sendMessage(mHandler, CALLBACK_FAILED, getExceptionResponse());
            }

        } else {
            Log.i("RN_CLIENT", "http响应不是200" + httpResponse.code());
            httpResponse.body().close();
            HandlerUtil.sendMessage(mHandler, CALLBACK_FAILED, getExceptionResponse());
        }
    }

    /**
     * Does nothing unless a subclass overrides it; it is called on the main thread with the parsed
     * object.
     */
    public void onResponse(T res) {

    }

    public void onFailure(com.ct.realname.provider.web.response.Response res) {

    }

    /**
     * Holds the callback until the result has been handed over: nothing else holds it once OkHttp
     * is done, so a weak reference let a garbage collection drop the answer.
     */
    static class UIHandler<T> extends Handler {
        private final MyCallBack<T> mCallBack;

        public UIHandler(MyCallBack<T> callBack) {
            super(Looper.getMainLooper());
            mCallBack = callBack;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLBACK_SUCCESSFUL:
                    T o = (T) msg.obj;
                    mCallBack.onResponse(o);
                    break;
                case CALLBACK_FAILED:
                    com.ct.realname.provider.web.response.Response res = (com.ct.realname.provider.web.response.Response) msg.obj;
                    mCallBack.onFailure(res);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Builds a fresh Response each time with code "-001", which HttpClientHelper's listener treats
     * as an error because it is not "0".
     */
    private com.ct.realname.provider.web.response.Response getExceptionResponse() {
        com.ct.realname.provider.web.response.Response response = new com.ct.realname.provider.web.response.Response<>();
        response.code = "-001";
        response.errorDescription = "请求失败了";
        return response;
    }


}
