/*
 * Shows the web page named by the "url" intent extra in a WebView set up by
 * JDWebViewSettingManager, with a progress bar and a title bar. Page script reaches this activity
 * through the "CtclientJS" bridge object. Through it the page can set the title and back state,
 * return to MainActivity or show a toast. The settings manager must be built before loadUrl so its
 * clients and progress handling are in place for the first load. mTrustedSite is left unset here,
 * so links open in this WebView except for the weixin and finish-key cases.
 */
package com.ct.realname.ui.kefu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.ct.realname.MainActivity;
import com.ct.realname.R;
import com.ct.realname.RealNameApplication;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.util.Log;
import com.ct.realname.widget.ProgressView;
import com.ct.realname.widget.TitleBar;
import com.gzt.faceid5sdk.DetectionAuthentic;

public class ErrorWeb extends BaseActivityNoExit implements View.OnClickListener {

    private WebView webView;
    private ProgressView progress;
    private static final int MAX_PROGRESS = 100; // 最大进度
    private JDWebViewSettingManager webseting;
    private TitleBar titleBar;
    private String url;
    private String status;
    private String url1;
    private DetectionAuthentic authentic;

    private String faceid = "正面";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web);
        initView();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        url = getIntent().getStringExtra("url");

        titleBar.setOnBackButtonPressed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        progress = (ProgressView) findViewById(R.id.progress_webView);
        webView = (WebView) findViewById(R.id.webView);
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.commwebkit_webview_progressbar));
        // Building the manager turns on JavaScript and installs the WebView and chrome clients,
        // which both the page and the bridge below rely on, so it has to run before loadUrl.
        webseting = new JDWebViewSettingManager(webView, progress, this);

        // Only methods marked @JavascriptInterface are callable through this object, and
        // registering before loadUrl makes it visible to the first page loaded.
        webView.addJavascriptInterface(this, "CtclientJS");

        Log.i("url为:" + url);

        webView.loadUrl(url);


    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }


    @JavascriptInterface
    public void setTitleName(final String titleName, final String inviteShare) {
        // Bridge calls arrive on a WebView background thread, so the title bar is changed on the
        // UI thread instead.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.i("标题1", ":" + titleName + inviteShare);
                titleBar.setTitle(titleName);
                // TextUtils.equals treats null safely: only the exact string "1" turns the back
                // state on, and anything else, including null, turns it off.
                if (TextUtils.equals("1", inviteShare)) {
                    titleBar.setBack(true);
                } else {
                    titleBar.setBack(false);
                }
            }
        });
    }

    /**
     * Chosen when the page passes a single argument; it always clears the back state.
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
        // Opens MainActivity with tabFlag 1 in its extras, then finishes this page so Back does
        // not return to it.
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
        // Uses the application context so the toast does not depend on this activity; the "" +
        // concatenation turns a null message into the text "null".
        Toast.makeText(RealNameApplication.mContext,""+errorMsg,Toast.LENGTH_SHORT).show();
    }


    /**
     * Removes every cookie held by the app's WebViews, not only this page's; the CookieSyncManager
     * instance is created first, as the older cookie API requires.
     */
    public void clearWebViewCache() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not routed into WebView history here, so it does not step back through
        // visited pages.
        return super.onKeyDown(keyCode, event);
    }

}
