/*
 * Keeps a process-wide list of live activities so the app can close all of them at once.
 * addActivity and appExit share that one static list and are both synchronized on the class, so an
 * add and an exit never interleave.
 */
package com.ct.realname;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 应用中Activity的管理：各页面创建时登记，退出程序时一并关闭。
 */
public class AppManager {

    /**
     * Holds strong references until the next addActivity prunes finishing entries or appExit
     * clears the list.
     */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 登记Activity。已经在关闭的页面顺便移除，免得一直被持有。
     */
    public static synchronized void addActivity(Activity activity) {
        Iterator<Activity> it = activityList.iterator();
        while (it.hasNext()) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 退出程序：关闭所有登记过的Activity
     */
    public static synchronized void appExit(Context context) {
        for (Activity activity : activityList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied after finishing, so a later addActivity starts from a fresh list.
        activityList.clear();
    }
}
