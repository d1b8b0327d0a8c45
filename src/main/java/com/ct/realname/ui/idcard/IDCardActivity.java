package com.ct.realname.ui.idcard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.ct.realname.AppManager;
import com.ct.realname.R;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.util.MyToastC;

/***
 *
 * 认证核身活动页面
 *
 */
public class IDCardActivity extends FragmentActivity {

	private FragmentManager fm;
	private IDCardFragment idCardFragment;
	private String orderId;
	
	// -----------------------------------------------------------------------------------------------

	/** 退出相关 */
	private boolean mIsCanExit;

	// -----------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_idcard);
		AppManager.addActivity(this);

		Bundle extras = this.getIntent().getExtras();  
		// With no extras, no fragment is added and R.id.ll_content stays empty. A re-created activity
		// gets its fragment back from the fragment manager, so none is added then.
		if (extras != null && savedInstanceState == null) {    
			// accept the message pass by the last activity
			setDefaultFragment(extras);
		}  
	
	}

	// -----------------------------------------------------------------------------------------------

	/**
	 * 显示页面
	 */
	private void setDefaultFragment(Bundle mBundle) {
		fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		idCardFragment = new IDCardFragment();
		// The activity's extras are handed to the fragment unchanged as its arguments.
		idCardFragment.setArguments(mBundle);	
		ft.add(R.id.ll_content, idCardFragment);
		ft.commit();
	}
	
	/**
	 * 以下为按两次返回按钮直接退出，如果是最后一个页面，还是按两次返回退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackExit();
			// Back is consumed, so it never finishes this activity by default; only onBackExit
			// does. Other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出程序
	 */
	private void onBackExit() {
		if (mIsCanExit) {
			AppManager.appExit(this);
			finish();
		} else {
			MyToastC.showToast(IDCardActivity.this, getString(R.string.second_click_exit));
			mIsCanExit = true;
			// The flag resets after 3000 ms, so only a second Back inside 3 seconds exits the app.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mIsCanExit = false;
				}
			}, 3000L);
		}
	}
	
	// -----------------------------------------------------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopActivity in onPause so each visible period is tracked once.
		TrackingHelper.startActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TrackingHelper.stopActivity();
	}
}
