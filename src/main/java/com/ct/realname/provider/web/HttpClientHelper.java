/*
 * Sends ServiceApi's requests through one shared OkHttp client and reports each outcome to an
 * OnResponseListener on the main thread. Each post first reloads the saved token into
 * mTokenMemoryCache. getRequestBuilder then uses that token to pick a plain or token-bearing URL,
 * and chooses GET, multipart upload or an empty-body POST. MyCallBack decodes the reply with
 * GsonParser, and a server code of "0" counts as success. Login and QR-scan replies also store
 * their new access token under "Last_Token" for later calls.
 */
package com.ct.realname.provider.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ct.realname.SharePreferencePersistance;
import com.ct.realname.provider.web.request.Request;
import com.ct.realname.provider.web.response.ScanQrCodeResponse;
import com.ct.realname.provider.web.response.TokenResponse;
import com.ct.realname.util.Log;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HttpClientHelper {
    private static HttpClientHelper mHttpConnectionHelper;
    private static final String HTTPPOST_UPLOAD_FILE = "UpLoadFile";
    /**
     * Token for the request being built: it is refreshed from the "Last_Token" preference at the
     * start of each post, and is empty when no token is stored.
     */
    private String mTokenMemoryCache = "";
    private static final String HTTPPOST_ORDER_BIND = "OrderBind";

    private OkHttpClient mOkHttpClient;

    /**
     * Connect, write and read each time out after 30 seconds, so a stalled call ends in
     * MyCallBack's failure path.
     */
    private HttpClientHelper() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static HttpClientHelper getInstance() {
        if (mHttpConnectionHelper == null) {
            synchronized (HttpClientHelper.class) {
                if (mHttpConnectionHelper == null) {
                    mHttpConnectionHelper = new HttpClientHelper();
                }
            }
        }
        return mHttpConnectionHelper;
    }

    public void initClient(InputStream... certificates) {
    }

    public <T> void post(final Context context, Request request, Class<T> responseClass, final OnResponseListener<T> listener) {
        // Must run before getRequestBuilder, which reads this field to decide whether the token
        // goes into the URL.
        mTokenMemoryCache = SharePreferencePersistance.readConfig(context, "Last_Token", "");
        com.squareup.okhttp.Request.Builder builder = getRequestBuilder(context, request);

        final com.squareup.okhttp.Request okHttpRequest = builder.build();
        GsonParser gsonParser = new GsonParser<T>(responseClass, okHttpRequest);
        mOkHttpClient.newCall(okHttpRequest).enqueue(new MyCallBack<com.ct.realname.provider.web.response.Response>(gsonParser) {

            @Override
            public void onResponse(com.ct.realname.provider.web.response.Response response) {
                // Only code "0" counts as success; the "-001" reply that MyCallBack builds for
                // transport or parse failures lands in onError here.
                if (TextUtils.equals("0", response.code)) {
                    // A login or QR-scan reply with no dataObject is reported as an error and no
                    // token is written; otherwise its accessToken replaces the stored one for
                    // later posts.
                    if (response instanceof TokenResponse) {
                        TokenResponse tokenResponse = (TokenResponse) response.dataObject;
                        if (tokenResponse == null) {
                            listener.onError(response);
                            return;
                        }
                        SharePreferencePersistance.writeConfig(context, "Last_Token", tokenResponse.accessToken);
                    }

                    if (response instanceof ScanQrCodeResponse) {
                        ScanQrCodeResponse scanResponse = (ScanQrCodeResponse) response.dataObject;
                        if (scanResponse == null) {
                            listener.onError(response);
                            return;
                        }
                        SharePreferencePersistance.writeConfig(context, "Last_Token", scanResponse.accessToken);
                    }

                    listener.onSucceed((T) response);
                } else {
                    listener.onError(response);
                }
            }

            @Override
            public void onFailure(com.ct.realname.provider.web.response.Response response) {
                listener.onError(response);
            }
        });

    }

    private com.squareup.okhttp.Request.Builder getRequestBuilder(Context context, Request request) {
        String httpMethodName = request.getHttpMethodName();
        String httpRequest;

        // An empty cache, such as after clearMemoryCache, makes the request build its URL without
        // a token.
        if (TextUtils.isEmpty(mTokenMemoryCache)) {
            httpRequest = request.createRequest(context);
        } else {
            httpRequest = request.createRequestWithToken(context, mTokenMemoryCache);
        }
        com.squareup.okhttp.Request.Builder reqBuilder = new com.squareup.okhttp.Request.Builder();
        // The upload path sends the request's file as one multipart form part named "buffer",
        // typed image/jpg and named after the file.
        if (httpMethodName.equals(HTTPPOST_UPLOAD_FILE)) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), request.getFile());
            RequestBody multipartBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("buffer", request.getFile().getName(), requestBody)
                    .build();


            reqBuilder.url(httpRequest)
                    .post(multipartBody);
        } else {
            // Any method name other than the upload name and "GET" is sent as a POST with an empty
            // form body, so everything the call carries is in the URL string.
            if (httpMethodName.equals("GET")) {
                reqBuilder.url(httpRequest);
            } else {
                RequestBody requestBody = new FormEncodingBuilder().build();
                reqBuilder.url(httpRequest)
                        .post(requestBody);
            }
        }
        // Logs only the URL path, leaving out the host and the query.
        Log.i("Request:" + Uri.parse(httpRequest).getPath());
        return reqBuilder;
    }

    /**
     * Clears the token both here and in preferences; because post reloads from preferences,
     * clearing only the field would not last past the next call.
     */
    public void clearMemoryCache(Context context) {
        mTokenMemoryCache = "";
        SharePreferencePersistance.writeConfig(context, "Last_Token", "");
        System.gc();
    }
}
