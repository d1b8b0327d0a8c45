/*
 * Opens the customer-service page. At start it reads the code and phone extras, asks the service
 * for a link with them and loads the returned URL into the WebView, with a progress view shown
 * while the request runs. The back key first steps back through the page history before closing
 * the screen.
 */
package com.ct.realname.ui.kefu;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ct.realname.R;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.CustomerLinkResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.ui.common.BaseActivityNoExit;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.widget.ProgressView;
import com.ct.realname.widget.TitleBar;

/**
 * 在线客服页面。Intent 带 code（来源页面的客服类型）和 phone（手机号），
 * 向接口查询客服链接后在 WebView 中打开。
 */
public class KefuWeb extends BaseActivityNoExit {

    private WebView webView;
    private ProgressView progress;
    private JDWebViewSettingManager webseting;
    private TitleBar titleBar;
    private String code;
    private String phone;

    @Override
    protected void initViews() {
        // initView has to run before getUrl, because the request uses phone and code and its
        // success callback loads into webView.
        setContentView(R.layout.activity_kefuweb);
        initView();
        getUrl();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // Either extra is null when the caller did not set it, and it is passed to the request as
        // is.
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");

        // Replaces the title bar's default back action with the same finish call.
        titleBar.setOnBackButtonPressed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progress = (ProgressView) findViewById(R.id.progress_webView);
        webView = (WebView) findViewById(R.id.webView);
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.commwebkit_webview_progressbar));
        // The manager is built over the WebView and its progress bar, and the field keeps it
        // referenced for the life of the page.
        webseting = new JDWebViewSettingManager(webView, progress, this);
    }

    /**
     * 查询客服链接并打开
     */
    private void getUrl() {
        showProgressView(this);
        ServiceApi.customerLink(this, phone, code, new OnResponseListener<CustomerLinkResponse>() {
            @Override
            public void onSucceed(CustomerLinkResponse response) {
                dissProgressView();
                // A response without dataObject yields an empty URL, which is still passed to
                // loadUrl.
                String url = response.dataObject != null ? response.dataObject.url : "";
                Log.i("kefu url为:" + url);
                webView.loadUrl(url);
            }

            @Override
            public void onError(Response response) {
                dissProgressView();
                // On failure nothing is loaded; the page stays blank and the error description is
                // shown as a toast.
                MyToastC.showToast(KefuWeb.this, response.errorDescription);
            }
        });
    }

    /**
     * 返回键先在网页内后退，不能后退时关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The webView null check covers a key press that arrives before initView has run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
