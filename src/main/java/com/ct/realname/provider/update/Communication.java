/*
 * Sends the update-check request as an HTTP GET to Global.updateURL on a background AsyncTask and
 * hands the response body to a callback on the main thread. checkUpdate starts a
 * CommWithServerTask with the key "reqParam". The task URL-encodes the JSON value into the query
 * string and runs commWithServer, which makes a blocking request with 10-second timeouts. A
 * non-200 status or any exception yields null, and onPostExecute passes that to
 * OnCommunicationFinished. Each call uses a new task and a new HttpClient, so calls share no
 * state.
 */
package com.ct.realname.provider.update;

import android.content.Context;
import android.os.AsyncTask;

import com.ct.realname.constants.Global;
import com.ct.realname.RealNameApplication;
import com.ct.realname.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class Communication {
    private final Context mContext;
    /**
     * Compared with the "resCode" field in the JSON body, not with the HTTP status.
     */
    public static final String MSG_SUCC = "200";
    private static final String TAG = "实名制升级";

    public Communication(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Returns true as soon as the task is queued on the thread pool. The real outcome, including
     * network failure, reaches only callBack.
     */
    boolean checkUpdate(String reqParamsValue, OnCommunicationFinished callBack) {
        try {
            String url = Global.updateURL;
            String reqParamsKey = "reqParam";
            CommWithServerTask comm = new CommWithServerTask(mContext, "", url,
                    callBack);
            comm.setProgressHide(true);
            comm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reqParamsKey, reqParamsValue); //并行处理

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*******************************
     * PRIVATE METHODS *
     *******************************/

    /**
     * 通讯
     */
    private String commWithServer(String url) {
        // This call blocks, so it runs only from doInBackground. It returns the body as a string
        // for status 200 and null otherwise or on any exception.
        String response = null;

        try {
            Log.i(TAG, "url: " + url);

            // Prepare a request object
            HttpGet httpget = new HttpGet(url);
            // Set the timeout in milliseconds until a connection is established.
            HttpParams httpParameters = new BasicHttpParams();
            // 10000 ms each: up to 10 seconds to connect, and up to 10 seconds of silence while
            // waiting for data.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // 支持重定向
            HttpClientParams.setRedirecting(httpParameters, true);
            HttpProtocolParams.setUserAgent(httpParameters, RealNameApplication.mUserAgent);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpget);
            Log.i(TAG, "request[OK]: " + httpget.toString());

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                response = EntityUtils.toString(httpResponse.getEntity());
                Log.i(TAG, "httpResponse[OK]: " + response);

            } else {
                Log.w(TAG, "httpResponse[NG]:" + httpResponse.getStatusLine().getStatusCode());
            }
            httpClient.getConnectionManager().shutdown();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(TAG, "runHttpPost Exception: " + ex.toString());
        }

        return response;
    }

    private class CommWithServerTask extends AsyncTask<String, Long, String> {
        private Context mContext;        //调用的上下文
        private String mMsg;
        private String mUrl;
        private boolean mIsProgressHide = false;        //是否显示进度条
        private OnCommunicationFinished mCallback;    //call back
        private String result;

        /**
         * @param context  调用的上下文
         * @param msg      提示信息
         * @param url      请求url
         * @param callback 回调函数
         */
        public CommWithServerTask(Context context, String msg, String url,
                                  OnCommunicationFinished callback) {
            super();
            mContext = context;
            mMsg = msg;
            mUrl = url;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //若需要显示进度条
            if (false == mIsProgressHide) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "doInBackground. " + Thread.currentThread().getId()
                    + ":" + Thread.currentThread().getName());

            // Expects exactly a key followed by a value. Fewer than two parameters throw
            // ArrayIndexOutOfBoundsException on the worker thread.
            String paramsKey = params[0];
            String paramsValue = params[1];
            Log.i(TAG, "paramsKey:" + paramsKey);
            Log.i(TAG, "paramsValue:" + paramsValue);

            // For example, a value of {"a":1} becomes ?reqParam=%7B%22a%22%3A1%7D. The
            // one-argument encode uses the platform default charset.
            String reqURL = mUrl + "?" + paramsKey + "=" + URLEncoder.encode(paramsValue);

            result = commWithServer(reqURL);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            //执行回调函数
            mCallback.excute(result);
            //若需要显示进度条
            if (false == mIsProgressHide) {
            }
        }

        private void setProgressHide(boolean flg) {
            mIsProgressHide = flg;
        }
    }

    /**
     * Called exactly once per task, with the response body or null.
     */
    interface OnCommunicationFinished {
        void excute(String result);
    }
}
