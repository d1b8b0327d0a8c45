/*
 * Wraps the analytics library in static methods that attach shared context data to every tracked
 * page state and button action. Static fields hold device, account, city, version and page state;
 * getTrackingContextData turns the non-empty ones into a map, and setAdditionalData merges in,
 * then clears, the extra pairs gathered by trkActionContextData. Errors are stored in a private
 * "insight" preference file rather than thrown, and configureAppMeasurement reports any stored
 * ones on its first successful run. That call must come before any preference access, because it
 * is the only place info_appContext is set.
 */
package com.ct.realname.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;

import java.util.HashMap;
import java.util.Map;

public class BaseTrackingHelper {

    private static String info_codeVersion = "20161013";
    public static String info_appVersion = "";
    private static String info_lastPage = "";
    private static String info_currentPage = "";
    private static String info_lastAction = "";
    private static String info_lastActionPage = "";
    /**
     * Pairs gathered by trkActionContextData wait here until the next state or action merges them
     * in, after which the map is emptied.
     */
    private static HashMap<String, Object> info_lastActionContextData;
    private static String info_deviceId = "";
    public static String info_appChannel = "";
    private static String info_city = "";
    private static String info_account = "";
    private static String info_networkEnvironment = "";

    /**
     * These names serve both as preference keys and as context-data keys in reports; the exception
     * and internalException values are stored locally and later sent under the same names.
     */
    private static String param_lastAction = "actionEvent";
    private static String param_lastActionPage = "lastActionPage";
    private static String param_lastPage = "lastPage";
    private static String param_exception = "exception";
    private static String param_Internalexception = "internalException";
    private static String param_customEvents = "customEvents";
    private static String event_crash = "crashEvent";
    private static Context info_appContext;
    /**
     * Cleared only at the end of a configure run that finishes without an exception, so a failed
     * run is retried on the next call.
     */
    private static boolean info_firstStart = true;

    // 增加自定义参数
    public static void trkSetParam(String key, String value) {
    }

    public static void configureAppMeasurement(String deviceId, String city, Context appContext) {
        try {
            if (info_firstStart) {
                Config.setContext(appContext);
                info_appContext = appContext;
                // --1.获取上次异常和内部异常信息
                HashMap<String, Object> stateInfo = getTrackingContextData();
                // stateInfo was filled before account, deviceId and city are set below, so on this
                // first run it carries only the fields already set, such as appVersion when a
                // caller assigned it beforehand.
                info_lastActionContextData = new HashMap<String, Object>();
                info_account = getLocalData("account");
                info_deviceId = deviceId;
                saveLocalData("deviceId", info_deviceId);
                info_city = city;
                // A non-empty city replaces the saved one; an empty or blank city falls back to
                // the last saved value, which is what happens when TrackingHelper passes "".
                if (isNotEmptyString(info_city)) {
                    saveLocalData("city", info_city);
                } else {
                    info_city = getLocalData("city");
                }
                boolean actionInfo = false;
                // -- a).获取异常
                String lastException = getLocalData(param_exception);
                String lastInternalException = getLocalData(param_Internalexception);
                // Either stored message triggers a report; both keys are blanked before the send,
                // so the same crash is not reported again even if the report call then fails.
                if (isNotEmptyString(lastException) || isNotEmptyString(lastInternalException)) {
                    actionInfo = true;
                    // 清除
                    saveLocalData(param_exception, "");
                    saveLocalData(param_Internalexception, "");
                    // 设置异常数据
                    setTrackingContextData(param_exception, lastException, stateInfo);
                    setTrackingContextData(param_Internalexception,
                            lastInternalException, stateInfo);
                    setTrackingContextData(param_customEvents, event_crash,
                            stateInfo);
                }
                // -- b).上报异常数据
                if (actionInfo) {
                    Analytics.trackAction("configureAppMeasurement", stateInfo);
                }
                info_firstStart = false;
            }

        } catch (Exception ex) {
            trkInternalException("configureAppMeasurement", ex);
        }
    }

    public static void startActivity(Activity activity) {
        try {
            Config.collectLifecycleData(activity);//注册生命周期
        } catch (Exception ex) {
            trkInternalException("startActivity", ex);
        }
    }

    public static void stopActivity() {
        try {
            Config.pauseCollectingLifecycleData();//停止生命周期
        } catch (Exception ex) {
            trkInternalException("stopActivity", ex);
        }
    }

    public static void trkAppState(String currentState) {
        try {
            // The previous current page moves into info_lastPage before the new state becomes
            // current, so currentPage in the map below is the new state.
            info_lastPage = info_currentPage;
            info_currentPage = currentState;
            HashMap<String, Object> contextData = getTrackingContextData();
            // The action recorded by the last trkAppAction goes out with this state, and both
            // fields are then cleared so that action is attached to one state only.
            setTrackingContextData(param_lastAction, info_lastAction, contextData);
            setTrackingContextData(param_lastActionPage, info_lastActionPage, contextData);
            // --设置AdditionalData
            setAdditionalData(contextData);
            // --调用埋点方法
            info_lastAction = "";
            info_lastActionPage = "";
            Analytics.trackState(info_currentPage, contextData);
        } catch (Exception ex) {
            trkInternalException("trkAppState", ex);
        }
    }

    //按下按钮后的埋点
    public static void trkAppAction(String action) {
        try {
            // Remembering the action and its page lets the next trkAppState report them as
            // actionEvent and lastActionPage.
            info_lastAction = action;
            info_lastActionPage = info_currentPage;
            HashMap<String, Object> contextData = getTrackingContextData();
            // --设置AdditionalData
            setAdditionalData(contextData);
            Analytics.trackAction(action, contextData);
        } catch (Exception ex) {
            trkInternalException("trkAppAction", ex);
        }

    }

    public static void trkActionContextData(String key, String value) {
        try {
            if (info_lastActionContextData == null) {
                info_lastActionContextData = new HashMap<String, Object>();
            }
            // A pair with a null or blank key or value is dropped, and a repeated key replaces the
            // earlier value.
            if (isNotEmptyString(key) && isNotEmptyString(value)) {
                info_lastActionContextData.put(key, value);
            }
        } catch (Exception ex) {
            trkInternalException("trkActionContextData", ex);
        }
    }

    //埋点跟踪异常
    public static void trkTrackingException(String action) {
        try {
            if (isNotEmptyString(action)) {
                // Only one pending exception is kept: a later call overwrites the earlier one
                // before configureAppMeasurement reports it.
                saveLocalData(param_exception, action);
            }
        } catch (Exception ex) {
            trkInternalException("trkTrackingException", ex);
        }
    }

    //内部跟踪异常
    public static void trkInternalException(String action, Exception ex) {
        try {
            if (isNotEmptyString(action)) {
                // Stored as the action, a dash and the exception message, for example
                // "trkAppState-null" when the message is null; only the latest one is kept.
                saveLocalData(param_Internalexception, action + "-"
                        + ex.getMessage());
            }
        } catch (Exception e) {

        }
    }

    public static void setAdditionalData(HashMap<String, Object> contextData) {
        try {
            if (info_lastActionContextData != null) {
                // The cast holds because trkActionContextData stores only String values.
                for (Map.Entry<String, Object> entry : info_lastActionContextData
                        .entrySet()) {
                    setTrackingContextData(entry.getKey(),
                            (String) entry.getValue(), contextData);
                }
                // Clearing after the merge means each extra pair is sent with exactly one event.
                info_lastActionContextData.clear();// 清空
            }
        } catch (Exception e) {
            trkInternalException("setAdditionalData", e);
        }

    }

    public static boolean isNotEmptyString(String data) {
        try {
            // Blank text counts as empty: "  " trims to "" and gives false.
            if (data != null && !data.trim().equals("")) {
                return true;
            }
        } catch (Exception e) {
            trkInternalException("isNotEmptyString", e);
        }
        return false;
    }

    /**
     * Writes with commit, so synchronously.
     */
    public static void saveLocalData(String atr, String value) {
        try {
            // All tracking data lives in the private "insight" file, kept apart from the app's own
            // preference file named in Global.
            SharedPreferences sp = info_appContext.getSharedPreferences("insight", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(atr, value);
            editor.commit();
        } catch (Exception e) {
            trkInternalException("saveLocalData", e);
        }

    }

    public static String getLocalData(String atr) {
        String result = "";
        try {
            SharedPreferences sp = info_appContext.getSharedPreferences("insight", Context.MODE_PRIVATE);
            // A missing key and a failed read both give the empty string, so callers cannot tell
            // them apart.
            result = sp.getString(atr, "");
        } catch (Exception e) {
            trkInternalException("getLocalData", e);
        }
        return result;

    }

    public static void setTrackingContextData(String atr, String value,
                                              HashMap<String, Object> contextData) {
        try {
            // Null or blank keys and values are skipped, so unset fields are left out of the map
            // rather than sent empty.
            if (isNotEmptyString(atr) && isNotEmptyString(value)
                    && contextData != null) {
                contextData.put(atr, value);
            }
        } catch (Exception e) {
            trkInternalException("setTrackingContextData", e);
        }
    }

    public static HashMap<String, Object> getTrackingContextData() {
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        try {
            // Every event starts from these eight fields; any still empty, such as city before
            // configuration, are left out.
            setTrackingContextData("codeVersion", info_codeVersion, contextData);
            setTrackingContextData("appVersion", info_appVersion, contextData);
            setTrackingContextData("deviceId", info_deviceId, contextData);
            setTrackingContextData("appChannel", info_appChannel, contextData);
            setTrackingContextData("account", info_account, contextData);
            setTrackingContextData("city", info_city, contextData);
            setTrackingContextData("currentPage", info_currentPage, contextData);
            setTrackingContextData("networkEnv", info_networkEnvironment, contextData);
        } catch (Exception e) {
            trkInternalException("getTrackingContextData", e);
        }
        return contextData;

    }

}
