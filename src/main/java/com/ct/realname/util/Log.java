/*
 * Routes every log call through the dbgFlg switch. The two-argument methods take an explicit tag,
 * and the one-argument ones use TAG.
 */
package com.ct.realname.util;

/**
 * 日志工具：android.util.Log 加一个总开关 dbgFlg。开关关闭时不输出任何日志，也不写日志文件。
 */
public class Log {

    /** 日志开关 */
    public static boolean dbgFlg = true;

    /** 单参数方法使用的统一标签 */
    private static final String TAG = "RealName";

    public static void v(String tag, String msg) {
        if (dbgFlg) {
            // String.valueOf turns a null message into the text "null".
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (dbgFlg) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (dbgFlg) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (dbgFlg) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    /**
     * 追加一行到SD卡日志文件（AppUtil.saveLogcat）
     */
    public static void saveLogcat(String body) {
        if (dbgFlg) {
            // Checked here as well, so with the switch off nothing is passed to
            // AppUtil.saveLogcat.
            AppUtil.saveLogcat(body);
        }
    }
}
