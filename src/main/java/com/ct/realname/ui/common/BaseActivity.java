/*
 * Base for full-screen activities that adds a shared progress dialog, toast helpers, page tracking
 * and a press-Back-twice exit. onCreate fixes the order: remove the window title, register with
 * AppManager, let the subclass build its views through initViews, then report a page name taken
 * from the layout's title bar, or the class name when that title is empty or null. onResume and
 * onPause bracket each visible span with TrackingHelper start and stop calls. Back presses are
 * routed to onBackExit, whose flag stays armed for three seconds after the first press.
 */
package com.ct.realname.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.ct.realname.AppManager;
import com.ct.realname.R;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.LoadingProgressDialog;
import com.ct.realname.widget.TitleBar;

public abstract class BaseActivity extends Activity {

	/** 进度条相关 */
	private LoadingProgressDialog mLoadingProgressView;
	/** 退出相关 */
	private boolean mIsCanExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because a window feature can only be requested before content
		// is set, and subclasses set their layout in initViews.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.addActivity(this);
		initViews();
		// Runs after initViews because it looks up R.id.titleBar in the layout the subclass just
		// set.
		traAppState();
	}
	
	// -----------------------------------------------------------------------------------------------

	/**
	 * 初始化view控件
	 */
	protected abstract void initViews();

	// -----------------------------------------------------------------------------------------------

	/**
	 * 显示进度条
	 */
	public void showProgressView(Context context, String loadingStr) {
		// The dialog is built once, with the first context passed; later calls reuse it and only
		// update its message.
		if (mLoadingProgressView == null) {
			mLoadingProgressView = new LoadingProgressDialog(context);
		}
		// Back can cancel the dialog, but a touch outside it cannot.
		mLoadingProgressView.setCancelable(true);
		mLoadingProgressView.setCanceledOnTouchOutside(false);
		mLoadingProgressView.setMessage(loadingStr);
		mLoadingProgressView.show();
	}

	/**
	 * 显示进度条
	 */
	public void showProgressView(Context context) {
		showProgressView(context, getString(R.string.loading_message));
	}

	/**
	 * 隐藏进度条
	 */
	public void dissProgressView() {
		if (mLoadingProgressView != null) {
			mLoadingProgressView.dismiss();
		}
	}

	/**
	 * 显示吐丝短消息
	 */
	public void showToast(Context context, String showStr) {
		if (context != null) {
			MyToastC.makeText(context, showStr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示吐丝长消息
	 */
	public void showToastLong(Context context, String showStr) {
		if (context != null) {
			MyToastC.makeText(context, showStr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 以下为按两次返回按钮直接退出，如果是最后一个页面，还是按两次返回退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackExit();
			// Back is reported as handled, so the default Back behaviour never finishes this
			// activity; only onBackExit does. Other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序
	 */
	private void onBackExit() {
		// The first press shows a hint and arms the flag; a second press within 3000 ms exits the
		// whole app. For example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s show
		// the hint twice, because the reset ran at 3 s.
		if (mIsCanExit) {
			AppManager.appExit(this);
			finish();
		} else {
			MyToastC.showToast(BaseActivity.this, getString(R.string.second_click_exit));
			mIsCanExit = true;
			// The Handler binds to the looper of the UI thread that delivers key events, so the
			// reset runs on the same thread that reads the flag.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsCanExit = false;
				}
			}, 3000L);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TrackingHelper.startActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TrackingHelper.stopActivity();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 统计应用状态
	 */
	private void traAppState() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		String title = titleBar.getTitle();
		TrackingHelper.trkAppState(TextUtil.isEmptyOrNull(title) ? getClass().getName() : title);
	}
}
