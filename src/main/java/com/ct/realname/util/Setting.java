/*
 * Stores two update-related values in one private SharedPreferences file. Reads use fixed
 * defaults, and each write is committed on its own.
 */
package com.ct.realname.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级相关的本地设置：用户忽略的版本号、待下载升级文件的长度。
 */
public class Setting {

    private static final String PREFS_NAME = "com.ct.realname.setting";
    private static final String KEY_IGNORE_VER = "ignore_version";
    private static final String KEY_UPDATE_FILE_SIZE = "update_file_size";

    private static SharedPreferences getPrefs(Context context) {
        // The file is looked up by name on each call, and MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 用户选择忽略的版本号，没有时返回 ""
     */
    public static String getIgnoreVer(Context context) {
        return getPrefs(context).getString(KEY_IGNORE_VER, "");
    }

    public static void setIgnoreVer(Context context, String version) {
        // commit writes to disk before returning, so the value is stored when the call ends. It
        // runs on the calling thread.
        getPrefs(context).edit().putString(KEY_IGNORE_VER, version).commit();
    }

    /**
     * 服务器上升级文件的长度（字节），没有记录时返回 0
     */
    public static long getUpdateFileSize(Context context) {
        return getPrefs(context).getLong(KEY_UPDATE_FILE_SIZE, 0L);
    }

    public static void setUpdateFileSize(Context context, long size) {
        getPrefs(context).edit().putLong(KEY_UPDATE_FILE_SIZE, size).commit();
    }
}
