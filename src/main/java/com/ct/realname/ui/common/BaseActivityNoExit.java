/*
 * Does the same base setup as BaseActivity but without Back handling, so Back keeps the platform
 * default and finishes just this activity. onCreate removes the window title, registers with
 * AppManager, lets the subclass set its layout in initViews, then reports the title bar's text, or
 * the class name when the title is empty or null, to TrackingHelper. The progress dialog is
 * created on first show and reused after that; onResume and onPause pair TrackingHelper start and
 * stop calls.
 */
package com.ct.realname.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public abstract class BaseActivityNoExit extends Activity {
	
	/** 进度条相关 */
	private LoadingProgressDialog mLoadingProgressView;
	/** 退出相关 */
	private boolean mIsCanExit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept ahead of initViews, where subclasses call setContentView; the framework rejects a
		// feature request made after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.addActivity(this);
		initViews();
		// Needs the layout from initViews, because it finds R.id.titleBar there.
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
		// Only the first call's context builds the dialog; contexts passed on later calls are
		// ignored.
		if (mLoadingProgressView == null) {
			mLoadingProgressView = new LoadingProgressDialog(context);
		}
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
