/*
 * Hosts the Global.JDurl page for a given iccid and links that page with the DetectionAuthentic
 * capture SDK. The page calls getPic1, getPic2 or getPic3 through "CtclientJS" to start front
 * card, back card or live face capture. Each of these starts the SDK and records the step in
 * faceid. The SDK answers through the ResultListener callbacks. These wrap a base64 image, or a
 * failure status, into FaceVerityModel text and push it back with hybrid.uploadPic1, 2 or 3,
 * chosen by faceid. Links outside the Global.JDurl site are handed to the system.
 */
package com.ct.realname.ui.kefu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.ct.realname.constants.Global;
import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.RealNameApplication;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.util.Log;
import com.ct.realname.widget.ProgressView;
import com.ct.realname.widget.TitleBar;
import com.google.gson.Gson;
import com.gzt.faceid5sdk.DetectionAuthentic;
import com.gzt.faceid5sdk.listener.ResultListener;
import com.oliveapp.libimagecapture.datatype.DetectedRect;

public class JDWeb extends BaseActivityNoExit implements View.OnClickListener, ResultListener {

    private WebView webView;
    private ProgressView progress;
    private static final int MAX_PROGRESS = 100; // 最大进度
    private JDWebViewSettingManager webseting;
    private TitleBar titleBar;
    private String iccid;
    private String status;
    private String url;
    private DetectionAuthentic authentic;

    /**
     * Names the active capture step as "正面", "反面" or "人像"; the callbacks read it to decide which
     * page upload function gets the result, and it starts as "正面".
     */
    private String faceid = "正面";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_jdweb);
        initView();
    }

    /**
     * Returns the app's versionCode as a decimal string for the page URL; if the package lookup
     * throws, it returns "" and the URL is still built with an empty version value.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode+"" ;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        iccid = getIntent().getStringExtra("iccid");

        titleBar.setOnBackButtonPressed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String versionCode = getVersion();
        progress = (ProgressView) findViewById(R.id.progress_webView);
        webView = (WebView) findViewById(R.id.webView);
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.commwebkit_webview_progressbar));
        webseting = new JDWebViewSettingManager(webView, progress, this);
        // CtclientJS 只给京东页所在的站用：站外的页面不在这个WebView里打开
        Uri jd = Uri.parse(Global.JDurl);
        webseting.mTrustedSite = jd.getScheme() + "://" + jd.getEncodedAuthority() + "/";

        webView.addJavascriptInterface(this, "CtclientJS");

        // With a 19-digit iccid and versionCode 12 this yields JDurl?iccid=<19
        // digits>&clientType=2&type=1&version=12; the iccid is inserted as-is and clientType and
        // type are fixed.
        url = Global.JDurl + "?iccid=" + iccid + "&clientType=2&type=1&version=" + versionCode;

        Log.i("url为:" + url);

        webView.loadUrl(url);


    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the WebView history first; only when nothing is left to go back to
        // does the activity handle the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 身份证拍照成功回调，按正反面上传给页面
     */
    @Override
    public void onIDCardImageCaptured(byte[] capturedImage, DetectedRect detectedIdCardQ) {

        // Status "0" marks a successful capture, and the image is base64 encoded before it is
        // wrapped into the JSON text.
        status = "0";

        String imageBase64 = Base64.encodeToString(capturedImage, Base64.DEFAULT);
        String jsonString = changeToJson(status, imageBase64);

        // cardFront and cardBack set faceid when capture starts, so a back image goes to
        // uploadPic2 and a front image to uploadPic1; the "人像" value set by faceVerity falls
        // through to the toast.
        if ("反面".equals(faceid)) {
            //反面
            upLoadCardByte2(jsonString);
        } else if ("正面".equals(faceid)) {
            //正面
            upLoadCardByte1(jsonString);

        } else {
            showToast(this, "请选择上传正面或者反面身份证");
        }

    }

    /**
     * 身份证自动拍照回调，只生成json串，不上传
     */
    @Override
    public void onIDCardAutoCaptured(byte[] capturedImage) {
        status = "0";

        String imageBase64 = Base64.encodeToString(capturedImage, Base64.DEFAULT);
        String jsonString = changeToJson(status, imageBase64);

    }

    /**
     * 人脸拍照成功回调，上传给页面
     *
     * @param capturedImage 拍照返回的人像图片
     */
    @Override
    public void onFaceImageCaptured(byte[] capturedImage) {
        // Face results always go to uploadPic3, whatever faceid holds.
        status = "0";

        String imageBase64 = Base64.encodeToString(capturedImage, Base64.DEFAULT);
        String jsonString = changeToJson(status, imageBase64);
        upLoadCardByte3(jsonString);


    }

    /**
     * SDK调用异常
     */
    @Override
    public void onSDKUsingFail(String errorMessage, String errorCode) {
        // Error code "2000" is only logged and the page is not told; any other code sends status
        // "1" with empty data.
        if ("2000".equals(errorCode)) {
            Log.i("errorMessage", ":" + errorMessage);

        } else {
            status = "1";

            String jsonString = changeToJson(status, "");
            // 按失败的那一步回给页面
            if ("反面".equals(faceid)) {
                upLoadCardByte2(jsonString);
            } else if ("正面".equals(faceid)) {
                upLoadCardByte1(jsonString);
            } else {
                // Any faceid other than the two card sides, including "人像", reports the failure
                // through uploadPic3.
                upLoadCardByte3(jsonString);
            }

            Log.i("errorMessage", ":" + errorMessage);

        }


    }

    /**
     * 这里是构造上传给web json串
     */
    public String changeToJson(String status, String data) {
        // The payload is whatever FaceVerityModel.toString produces for the status and data; the
        // page receives it inside a single-quoted script string.
        FaceVerityModel faceVerityModel = new FaceVerityModel();
        faceVerityModel.setStatus(status);
        faceVerityModel.setData(data);

        String jsonString = faceVerityModel.toString();
        Log.i("changeToJson", "4:" + jsonString);

        return jsonString;
    }

    @JavascriptInterface
    public void getPic1(final String st1) {
        // The argument is only logged; the call itself starts front card capture.
        Log.i("lzfgetpic1", ":" + st1);
        cardFront();

    }

    @JavascriptInterface
    public void getPic2(final String st2) {
        // The argument is only logged; the call itself starts back card capture.
        Log.i("lzfgetpic2", ":" + st2);
        cardBack();

    }


    @JavascriptInterface
    public void getPic3(final String st3) {
        // st3 is expected to be JSON that Gson maps onto FaceVerityModel, from which name and
        // cardid are read before face capture starts.
        Log.i("lzfgetpic", ":" + st3);
        changeToStr(st3);

    }

    @JavascriptInterface
    public void setTitleName(final String titleName, final String inviteShare) {
        // Bridge calls arrive off the UI thread, so the title bar is changed inside runOnUiThread;
        // inviteShare "1" turns the back state on and any other value turns it off.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i("标题1", ":" + titleName + inviteShare);
                titleBar.setTitle(titleName);
                if (TextUtils.equals("1", inviteShare)) {
                    titleBar.setBack(true);
                } else {
                    titleBar.setBack(false);
                }
            }
        });
    }

    /**
     * Chosen when the page passes only a title; it always clears the back state.
     */
    @JavascriptInterface
    public void setTitleName(final String titleName) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                titleBar.setTitle(titleName);
                Log.i("标题2", ":" + titleName);
                titleBar.setBack(false);

            }
        });
    }

    @JavascriptInterface
    public void goHome() {
        // Opens MainActivity with tabFlag 1 and finishes this page so Back does not return to it.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("tabFlag", 1);
        intent.putExtras(b);
        intent.setClass(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @JavascriptInterface
    public void alertError(final String errorMsg) {
        // The "" + concatenation turns a null message into the text "null"; the toast uses the
        // application context.
        Toast.makeText(RealNameApplication.mContext,""+errorMsg,Toast.LENGTH_SHORT).show();

    }

    /**
     * The three upload methods differ only in the page function they call, and the page must
     * define hybrid.uploadPic1, 2 and 3 for results to reach it.
     */
    public void upLoadCardByte1(String pictureJson) {
        webView.loadUrl("javascript:hybrid.uploadPic1('" + pictureJson + "')");
    }

    public void upLoadCardByte2(String pictureJson) {
        webView.loadUrl("javascript:hybrid.uploadPic2('" + pictureJson + "')");
    }

    public void upLoadCardByte3(String pictureJson) {
        webView.loadUrl("javascript:hybrid.uploadPic3('" + pictureJson + "')");
    }

    /**
     * 解析json串并发起活体人脸识别
     *
     * @param jsonStr json串
     */
    public void changeToStr(String jsonStr) {
        // Parses the page's JSON with Gson directly into FaceVerityModel and passes its name and
        // cardid on to faceVerity.
        FaceVerityModel faceVerityModel = new Gson().fromJson(jsonStr, FaceVerityModel.class);
        String name = faceVerityModel.getName();
        String cardid = faceVerityModel.getCardid();

        faceVerity(name, cardid);

    }

    /**
     * 识别正面
     */
    public void cardFront() {
        // this serves both as the context and as the ResultListener, so the callbacks in this
        // class receive the capture; cardBack differs only in passing 1 instead of 0 and recording
        // "反面".
        authentic = DetectionAuthentic.getInstance(this, this);
        authentic.autenticateToCaptureIdCard(this, 0);
        faceid = "正面";

    }

    /**
     * 识别反面
     */
    public void cardBack() {
        authentic = DetectionAuthentic.getInstance(this, this);
        authentic.autenticateToCaptureIdCard(this, 1);
        faceid = "反面";
    }

    /**
     * 活体人脸识别
     */
    public void faceVerity(String name, String cardid) {
        // Success arrives in onFaceImageCaptured; setting faceid to "人像" makes a failure report go
        // to uploadPic3.
        authentic = DetectionAuthentic.getInstance(this, this);
        authentic.autenticateToCaptureAction(this);
        faceid = "人像";

    }


    public void clearWebViewCache() {
        // Clears every cookie held by the app's WebViews; the CookieSyncManager instance is
        // created first for the older cookie API.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }
}
