/*
 * Sets up process-wide static state at startup: a user agent made of the phone model, a slash and
 * the app version name, plus the application context. It also installs MyCrashHandler and
 * initialises Bugly crash reporting.
 */
package com.ct.realname;

import android.app.Application;
import android.content.Context;

import com.ct.realname.ui.common.MyCrashHandler;
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.PhoneParamUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class RealNameApplication extends Application {

	public static Context mContext;
	public static String mUserAgent;
	public static String userphone = "";

	@Override
	public void onCreate() {
		super.onCreate();

        mUserAgent = PhoneParamUtil.getPhoneModelLong() + "/" +
        		AppUtil.getCurAppVerNameFromCode(this.getApplicationContext());
        MyCrashHandler.getInstance().init(getApplicationContext());

		mContext = getApplicationContext();
		
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}
}
