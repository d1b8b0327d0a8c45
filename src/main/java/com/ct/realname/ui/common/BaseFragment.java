/*
 * Base for fragments whose content view is built by the subclass and reported to TrackingHelper by
 * its title. onCreateView ignores the inflater and container, takes the view from
 * onCreateContentView, then reads R.id.titleBar inside that view and logs its title, or the class
 * name when the title is empty or null. The fragment also offers a progress dialog that is built
 * on first use and then reused, plus short and long toast helpers that do nothing for a null
 * context.
 */
package com.ct.realname.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.LoadingProgressDialog;
import com.ct.realname.widget.TitleBar;

public abstract class BaseFragment extends Fragment {

	/** 进度条相关 */
	private LoadingProgressDialog mLoadingProgressView;

	// -----------------------------------------------------------------------------------------------

	/**
	 * 显示进度条
	 */
	public void showProgressView(Context context, String loadingStr) {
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
		// Fragment.getString needs the fragment attached to an activity to resolve the resource.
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

	// -----------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateContentView();
		// The lookup goes through the returned view rather than the activity, because that view is
		// not yet attached to the activity's hierarchy at this point.
		traAppState(view);
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 统计应用状态
	 */
	private void traAppState(View view) {
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
		String title = titleBar.getTitle();
		TrackingHelper.trkAppState(TextUtil.isEmptyOrNull(title) ? getClass().getName() : title);
	}

	// -----------------------------------------------------------------------------------------------

	protected abstract View onCreateContentView();
}
