/*
 * Gates the BaseTrackingHelper calls behind a flag: these static methods hide the base ones of the
 * same name, and until configureAppMeasurement(Context, String) runs, the lifecycle and tracking
 * calls return without doing anything. That call fills in the app version and channel from
 * AppUtil, then configures the base with an empty city, so the saved city is used.
 */
package com.ct.realname.helper;

import android.app.Activity;
import android.content.Context;

import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;

public class TrackingHelper extends BaseTrackingHelper {
	private static final String TAG = "TrackingHelper";
	
	public static final boolean isTrackingHelperSwitch = true;
	private static boolean isFirtstAppStart = true;

	public static void configureAppMeasurement(Context appContext, String deviceId) {
        // The flag is cleared before the base configure, so later calls go through even when that
        // configure fails.
        isFirtstAppStart = false;
		
		info_appVersion = AppUtil.getCurAppVerNameFromCode(appContext);
		info_appChannel = AppUtil.getChannelIdOld(appContext);

		Log.v(TAG, "configureAppMeasurement: " + appContext.toString() + ", " + info_appVersion + ", " + info_appChannel
		+ ", " + deviceId);
		
        BaseTrackingHelper.configureAppMeasurement(deviceId, "", appContext);
    }
	
	public static void startActivity(Activity activity) {
		if (isFirtstAppStart) {
			return;
		}
		Log.v(TAG, "startActivity: " + activity);
		BaseTrackingHelper.startActivity(activity);
    }
	
	public static void stopActivity() {
		if (isFirtstAppStart) {
			return;
		}
		Log.v(TAG, "stopActivity: ");
		BaseTrackingHelper.stopActivity();
    }

    public static void trkAppState(String appState) {
		if (isFirtstAppStart) {
			return;
		}
		Log.v(TAG, "trkAppState: " + appState);
        BaseTrackingHelper.trkAppState(appState);
    }

    public static void trkAppAction(String action) {
		if (isFirtstAppStart) {
			return;
		}
		Log.v(TAG, "trkAppAction: " + action);
        BaseTrackingHelper.trkAppAction(action);
    }

}
