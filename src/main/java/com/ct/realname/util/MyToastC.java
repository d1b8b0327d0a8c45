/*
 * Thin wrappers over Toast.makeText: makeText returns the toast without showing it, and showToast
 * shows a short one at once.
 */
package com.ct.realname.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐丝提示
 */
public class MyToastC {

    /**
     * @param duration 0 短（Toast.LENGTH_SHORT），1 长（Toast.LENGTH_LONG）
     */
    public static Toast makeText(Context context, String text, int duration) {
        // duration is passed straight through, so the Toast constants work as well.
        return Toast.makeText(context, text, duration);
    }

    /**
     * 显示短提示
     */
    public static void showToast(Context context, String text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
