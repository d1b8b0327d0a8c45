/*
 * Configures a WebView for hybrid pages. It enables JavaScript, DOM and database storage, and
 * installs a WebViewClient that filters navigation. It also installs a WebChromeClient that shows
 * script confirm dialogs and drives the ProgressView, and it sends downloads to the system. All
 * setup runs in the constructor, so the owner only has to create it before loading a page.
 * mTrustedSite and the two listeners are read when each event fires, so they can be assigned after
 * construction.
 */
package com.ct.realname.ui.kefu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ct.realname.widget.ProgressView;

public class JDWebViewSettingManager{

	protected WebView mWebview;
 /**
  * Any navigation whose URL contains this text closes the owning activity instead of loading; null
  * turns the check off.
  */
 protected String mFinishKey = "type=back_to_app";
	/** 设了就只在这个站内（如 "http://host:port/"）打开页面，站外的交给系统 */
	protected String mTrustedSite;
	private ProgressView mProgressView;
	private static final int MAX_PROGRESS = 100; // 最大进度
 private Activity mActivity;
	public JDWebViewSettingManager(WebView mWebview, ProgressView mProgressView, Activity mActivity) {
		super();
		this.mWebview = mWebview;
		this.mProgressView = mProgressView;
  this.mActivity = mActivity;
		// Runs all the WebView setup at once, so the instance is ready as soon as it is
		// constructed.
		initWebView();
	}

	public void initWebView(){
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持Javascript
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebview.setScrollbarFadingEnabled(false);
		mWebview.setHorizontalFadingEdgeEnabled(false);
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebview.setWebChromeClient(new MyWebChromeClient());
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url)  //页面完成
			{
				super.onPageFinished(view,url);
				// Both listeners are optional, so each callback checks for null before reporting.
				if(mLoadListener != null){
					mLoadListener.onPageLoadFinish(view,url);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截微信的url，交给系统打开
				Uri uri = Uri.parse(url);
				if("weixin".equals(uri.getScheme()) && "wap".equals(uri.getHost())){
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						((Activity)view.getContext()).startActivity(intent);
					}catch(Exception e)
					{
					}
					// The link is consumed even when no app can open it, because the exception is
					// swallowed.
					return true;
				}
				//关闭页面的标识
				if (mFinishKey!=null && url.contains(mFinishKey)) {
   mActivity.finish();
					return true;
				}
				//站外的页面不在这里打开，页面的JS接口只给本站
				if (mTrustedSite != null && !url.startsWith(mTrustedSite)) {
					try {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
					}
					return true;
				}
				return false;
			}
		});


		mWebview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				// Nothing is downloaded inside the WebView; the URL is handed to whatever app
				// handles ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			}
		});
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,					final JsResult result) {
			// Returning true tells the WebView the dialog is handled, so every exit (OK, Cancel or
			// dismiss) must resolve the JsResult, or the page's confirm() call stays waiting.
			new AlertDialog.Builder(mActivity)
					.setTitle("App Titler").setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					}).create().show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if(loadTitleListener != null)
				loadTitleListener.onTitleLoadFinish(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			changeWebBarStateByProgress(newProgress);
		}


		// 根据进度值改变进度条的状态
		private void changeWebBarStateByProgress(int newProgress) {
			// The bar follows WebView progress from 0 to 100 and is set GONE only at exactly 100.
			mProgressView.setProgress(newProgress);
			if (newProgress == MAX_PROGRESS)// 加载完成，隐藏进度条
			{
				mProgressView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Set through setLoadTitleListener; it receives each title the page reports.
	 */
	private LoadTitleListener loadTitleListener;

	/**
	 * Set through setLoadListener; it is told when each page finishes loading.
	 */
	private LoadListener mLoadListener;

	public void setLoadListener(LoadListener loadListener) {
		this.mLoadListener = loadListener;
	}

	public void setLoadTitleListener(LoadTitleListener loadTitleListener) {
		this.loadTitleListener = loadTitleListener;
	}

	public interface LoadTitleListener{
		void onTitleLoadFinish(String title);
	}

	public interface LoadListener{
		void onPageLoadFinish(WebView webView,String url);
	}
}
