/*
 * Stores string settings in one private SharedPreferences file. Both static methods are
 * synchronized on the class, so a read never overlaps a write made through this class.
 */
package com.ct.realname;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 利用SharePreference向配置文件中保存、读取数据。 保存的文件名为：com.ct.realname.sharefile。
 */
public class SharePreferencePersistance {

    /**
     * Returns defaultValue when the key has never been written.
     */
    public synchronized static String readConfig(Context context, String key, String defaultValue) {
        return getSharedprefence(context).getString(key, defaultValue);
    }
    
    public synchronized static void writeConfig(Context context, String key, String value) {
        SharedPreferences settings = getSharedprefence(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is saved before the lock is released.
        editor.commit();
    }

    private static SharedPreferences getSharedprefence(Context context) {
        return context.getSharedPreferences("com.ct.realname.sharefile", Context.MODE_PRIVATE);
    }
}
