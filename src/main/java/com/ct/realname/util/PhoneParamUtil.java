/*
 * Reads device facts: the screen size once at class load, and the model, system version, total
 * memory and screen state on each call.
 */
package com.ct.realname.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 手机参数：型号、系统版本、内存、屏幕。
 */
public class PhoneParamUtil {

    /** 屏幕宽高（像素），类加载时从系统显示参数取得 */
    public static int screenWidth;
    public static int screenHeight;

    static {
        // Resources.getSystem() needs no Context. The values are captured once and nothing here
        // refreshes them, so they keep the orientation the device had when the class loaded.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 手机型号，如 "MI 6"
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 厂商加型号，如 "Xiaomi MI 6"
     */
    public static String getPhoneModelLong() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 系统版本，如 "8.1.0"
     */
    public static String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 手机总内存，读 /proc/meminfo 的 MemTotal，如 "1843M"；读不到时返回 ""
     */
    public static String getMemoryInfo() {
        String memory = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first MemTotal line counts, and the loop breaks as soon as it is found.
                if (line.startsWith("MemTotal:")) {
                    // "MemTotal:        1887436 kB"
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    // Worked example: 1887436 divided by 1024 with integer division gives 1843,
                    // returned as "1843M". A value that fails to parse is caught and leaves "".
                    memory = (Long.parseLong(kb) / 1024) + "M";
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return memory;
    }

    /**
     * 屏幕是否点亮
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses the deprecated PowerManager.isScreenOn; the @SuppressWarnings only silences that
        // warning. context must not be null.
        return pm.isScreenOn();
    }
}
