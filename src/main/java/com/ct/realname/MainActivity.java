/*
 * Hosts three fragment tabs in MyFragmentTabHost and uses three radio buttons as the visible tab
 * bar. onCreate registers the activity with AppManager, reads the starting tab from the "tabFlag"
 * extra, builds the tabs, starts a ClientUpdate check and requests an ad. The ad's title and
 * introduction are compared with the row stored under "ad" through MyAdDao, and AdActivity is
 * opened only when that row is new or changed. A broadcast with Global.RECEIVER_RESULT_ACTION
 * switches to tab 1. Back must be pressed twice within three seconds to leave the app.
 */
package com.ct.realname;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ct.realname.constants.Global;
import com.ct.realname.db.MyAdDao;
import com.ct.realname.helper.TrackingHelper;
import com.ct.realname.provider.update.ClientUpdate;
import com.ct.realname.provider.web.HttpClientHelper;
import com.ct.realname.provider.web.OnResponseListener;
import com.ct.realname.provider.web.ServiceApi;
import com.ct.realname.provider.web.response.AdResponse;
import com.ct.realname.provider.web.response.Response;
import com.ct.realname.provider.web.response.model.AdDataItem;
import com.ct.realname.ui.newuser.ActiveQueryFragment;
import com.ct.realname.ui.newuser.AdActivity;
import com.ct.realname.ui.newuser.AgreementVoucherFragment;
import com.ct.realname.ui.newuser.CertificationFragment;
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.TextUtil;
import com.ct.realname.widget.MyFragmentTabHost;

public class MainActivity extends FragmentActivity {

    /**
     * Tabs are tagged by their index as a string, "0" to "2", in the order of mFragments.
     */
    private MyFragmentTabHost mTabHost;

    /**
     * Array order fixes the tab indexes used everywhere else: 0 is CertificationFragment, 1 is
     * ActiveQueryFragment and 2 is AgreementVoucherFragment, matching the onClick cases, the
     * receiver and updateTab.
     */
    @SuppressWarnings("rawtypes")
    private Class[] mFragments = { CertificationFragment.class, ActiveQueryFragment.class, AgreementVoucherFragment.class };

    /** 实名认证 */
    private RadioButton activationRadioBtn;
    /** 异网校验 */
    private RadioButton authenticateRadioBtn;
    /** 协议凭证 */
    private RadioButton agreementBtn;

    /** 标志，判断跳转哪个页面 */
    private int mTabFlag = 0;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private MyReceiver mMyReceiver;
    //标识是否再按一次退出
    private boolean mIsCanExit;
    
    /**
     * Created in updateApp, which onCreate always calls, so onActivityResult and onDestroy can use
     * it without a null check.
     */
    private ClientUpdate mClientUpdate;
    /**
     * Latest ad title and introduction from the server, kept for comparison with the database
     * copy.
     */
    private String title;
    private String descs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        AppManager.addActivity(this);
        // Must run before initViews, which selects the tab from mTabFlag.
        getData();
        initViews();
        updateApp();
        toAd();
    }
    
    private void getData(){
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // getInt yields 0 when the key is absent, so a missing extra opens the first tab.
            mTabFlag = extras.getInt("tabFlag");
        }
    }

	private void toAd() {
		ServiceApi.requestAd(this, "20002", "5", AppUtil.getCurAppVerName(this), new OnResponseListener<AdResponse>() {

			@Override
            public void onSucceed(AdResponse resultData) {
				// The ad payload sits in dataObject of the response; when it or its data is null,
				// nothing happens.
				AdResponse result = resultData.dataObject;
                if (result != null && result.data != null) {
                    	AdDataItem dataItem = result.data;
                    	title = dataItem.title;
                    	descs = dataItem.introduction;
                    	// An ad with an empty title or an empty introduction is ignored and leaves
                    	// the stored row alone.
                    	if(!TextUtil.isEmptyOrNull(title) && !TextUtil.isEmptyOrNull(descs)){
                    		MyAdDao dao = MyAdDao.getInstance();
                    		String dbTitle = dao.selectTitleByAd("ad");
							String dbDesc = dao.selectDescByAd("ad");
                    		// A stored row counts as present only when both its title and its
                    		// description are non-empty.
                    		if(!TextUtil.isEmptyOrNull(dbTitle) && !TextUtil.isEmptyOrNull(dbDesc)){
							Log.i("addao", "有记录，title是"+dbTitle
                    					+"描述是"+dbDesc);
                      		// Shows the ad again only when it differs, e.g. a changed introduction
                      		// with the same title updates both columns and opens AdActivity, while
                      		// identical text opens nothing, so each ad text is shown once.
                      		if(!(dbTitle.equals(title) && dbDesc.equals(descs))){
                      			dao.updateTitle("ad", title);
								dao.updateDesc("ad", descs);
                      			Intent intent = new Intent();
                    			Bundle bundle = new Bundle();
                    			bundle.putString("title", title);
                    			bundle.putString("desc", descs);
                    			intent.putExtras(bundle);
                    			intent.setClass(MainActivity.this, AdActivity.class);
                    			startActivity(intent);
                      		}
                    		}else{
                    			// With no usable stored row, the ad is inserted and shown at once;
                    			// this branch alone turns off the transition animation.
                    			dao.add("ad", title, descs, "", "");
                    			Log.i("addao", "无记录，添加之后是title是"+dao.selectTitleByAd("ad")
                    					+"描述是"+dao.selectDescByAd("ad"));
                    			Intent intent = new Intent();
                    			Bundle bundle = new Bundle();
                    			bundle.putString("title", title);
                    			bundle.putString("desc", descs);
                    			intent.putExtras(bundle);
                    			intent.setClass(MainActivity.this, AdActivity.class);
                    			startActivity(intent);
                    			overridePendingTransition(0, 0);
                    		}
                    	}
                }
			}

			@Override
			public void onError(Response result) {
                // Failures are reported as a toast of errorDescription and leave the stored ad
                // untouched.
                MyToastC.showToast(MainActivity.this, result.errorDescription);
			}
		}); 
	}
    
    private void updateApp() {
    	mClientUpdate = new ClientUpdate(this);
    	// Starts the update check; its activity result with request code 1088 comes back through
    	// onActivityResult.
    	mClientUpdate.setToastEnable(false);
    	mClientUpdate.Update();
	}

	private void initViews() {
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab, since the host needs the fragment manager and the
        // container id to attach the tab fragments.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        authenticateRadioBtn = (RadioButton)findViewById(R.id.tab_authenticate);
        activationRadioBtn = (RadioButton)findViewById(R.id.tab_activation);
        agreementBtn = (RadioButton)findViewById(R.id.tab_agreement);
        activationRadioBtn.setOnClickListener(mOnClickListener);
        authenticateRadioBtn.setOnClickListener(mOnClickListener);
        agreementBtn.setOnClickListener(mOnClickListener);
        // updateTab runs from here, so button colours and icons follow every tab change, whether
        // from a button click, the receiver or the starting tab.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                mTabHost.setCurrentTabByTag(tabId);
                updateTab(mTabHost);
            }
        });
        for (int i = 0; i < mFragments.length; i++) {
            // Tag and indicator are both the index, e.g. "1" for ActiveQueryFragment; the radio
            // buttons, not these indicators, are what the user taps.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i+"").setIndicator(i+"");
            mTabHost.addTab(tabSpec, mFragments[i], null);
        }
        // mTabFlag is not range-checked here; it is expected to be 0, 1 or 2.
        mTabHost.setCurrentTab(mTabFlag);
        
        mMyReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Global.RECEIVER_RESULT_ACTION);
        registerReceiver(mMyReceiver, filter);
        // Tracking is configured once per creation, keyed by the device id; onResume and onPause
        // then start and stop it.
        TrackingHelper.configureAppMeasurement(this.getApplicationContext(), AppUtil.getDeviceId(this));//启动统计
    }
    
    //收到返回广播时，切换到异网校验页面
    public class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, so the check mainly guards against a null
            // intent.
            if(intent != null && intent.getAction().equals(Global.RECEIVER_RESULT_ACTION)){
                mTabHost.setCurrentTab(1);
            }
        }
        
    }

    /**
     * Each case paints one button with the selected colour and icon and the other two with the
     * unselected ones: tab 0 highlights activationRadioBtn, tab 1 authenticateRadioBtn, tab 2
     * agreementBtn. Any other index leaves the buttons unchanged.
     */
    private void updateTab(MyFragmentTabHost tabHost) {
        Drawable newImg = getResources().getDrawable(R.drawable.tab_new_selected);
        Drawable newCopyImg = getResources().getDrawable(R.drawable.tab_new_copy);
        Drawable checkImg = getResources().getDrawable(R.drawable.tab_check_selected);
        Drawable checkCopyImg = getResources().getDrawable(R.drawable.tab_check);
        Drawable downImg = getResources().getDrawable(R.drawable.tab_down_selected);
        Drawable downCopyImg = getResources().getDrawable(R.drawable.tab_down);
        if (tabHost.getCurrentTab() == 0) {
            activationRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_selected));
            activationRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    newImg, null, null);
            authenticateRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            authenticateRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    checkCopyImg, null, null);
            agreementBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            agreementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    downCopyImg, null, null);
        } else if (tabHost.getCurrentTab() == 1) {
            activationRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            activationRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    newCopyImg, null, null);
            authenticateRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_selected));
            authenticateRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    checkImg, null, null);
            agreementBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            agreementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    downCopyImg, null, null);
        } else if(tabHost.getCurrentTab() == 2){
            agreementBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_selected));
            agreementBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    downImg, null, null);
            authenticateRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            authenticateRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    checkCopyImg, null, null);
            activationRadioBtn.setTextColor(getResources().getColor(R.color.tab_textcolor_unselected));
            activationRadioBtn.setCompoundDrawablesWithIntrinsicBounds(null,
                    newCopyImg, null, null);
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
        // Paired with startActivity in onResume, so tracking covers only the time this screen is
        // in the foreground.
        TrackingHelper.stopActivity();
    }
    
    /**
     * Maps each radio button to its tab index; the restyling follows through the tab change
     * listener, not here.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tab_authenticate:
                mTabHost.setCurrentTab(1);
                break;
            case R.id.tab_activation:
                mTabHost.setCurrentTab(0);
                break;
            case R.id.tab_agreement:
                mTabHost.setCurrentTab(2);
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackExit();
            // Consuming the key stops the default back handling, so only onBackExit decides
            // whether to leave.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First press shows a toast and arms mIsCanExit for 3000 ms; a second press inside that window
     * exits through AppManager. For example, presses at 0 s and 2 s exit, while presses at 0 s and
     * 4 s show the toast again because the flag was reset at 3 s.
     */
    private void onBackExit() {
        if(mIsCanExit){
            AppManager.appExit(this);
            finish();
        }else{
            MyToastC.showToast(this, getString(R.string.second_click_exit));
            mIsCanExit = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mIsCanExit = false;
                }
            }, 3 * 1000);
        }
    }
	/**
	 * 回调下载，安装
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1088 is handled; other results are dropped, and the superclass is not
		// called.
		if(requestCode == 1088) {
			mClientUpdate.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMyReceiver != null){
            unregisterReceiver(mMyReceiver);
        }
        // Clears the HTTP helper's in-memory cache when this activity is destroyed.
        HttpClientHelper.getInstance().clearMemoryCache(this);
        mClientUpdate.unRegistReceiver();
    }
}
