/*
 * Static helpers shared across the app for device, package and build information, channel lookup,
 * and lightweight diagnostics. Channel lookup has several sources: manifest meta-data, the Walle
 * channel reader, and a scan of the installed APK's META-INF entries. A non-empty result from the
 * scan is cached in the static mChannel for the life of the process. Exception notes go to the
 * private SharedPreferences file insight, and log text goes to a ctclient_log folder on external
 * storage when it is mounted. Many lookups catch their own exceptions and return a fixed fallback
 * value instead of failing.
 */
package com.ct.realname.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtil {

    /** 公告弹窗 Announcement */
    public static final String ACTION_ANNOUNCE_MENT = "ACTION_ANNOUNCE_MENT";
    public static final String ACTION_APP_UPDATE = "ACTION_APP_UPDATE";
    /**
     * Prefix of the entry name looked for under META-INF/ in the APK; it is also the preference
     * key for a stored channel.
     */
    private static final String CHANNEL_KEY = "ctchannel";
    /**
     * Preference key for the version code saved next to the channel, used to reject a channel that
     * a different version stored.
     */
    private static final String CHANNEL_VERSION_KEY = "ctchannel_version";

    /**
     * Process-wide cache for getChannel; only a non-empty value lets later calls skip the scan.
     */
    private static String mChannel;

    /**
     * APP常亮
     * */
    public static void keepScrnOn(final Activity context) {
        // Sets the keep-screen-on flag on this activity's window only. The flag lasts while that
        // window is shown and is not cleared here.
        context.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 获取应用的内存大小
     * @param context
     * @return 返回结果单位为M
     */
    public static int getAppMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes, not the total device memory.
        return activityManager.getMemoryClass();
    }

    /*
     * 判断电信用户客户端>>>是否手机已安装电信营业厅客户端
     * **/
    public static boolean isHasCtClient(final Context context) {
        PackageManager pm = context.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept, so
        // such a package can match too.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (ApplicationInfo info : packages) {
            Log.w("Request", "" + info.packageName);
            Log.w("Request", ""+ info.loadLabel(pm));
            // Only the first entry with this package name decides the result: true when its label
            // equals the fixed label, false otherwise. No match at all gives false.
            if (info.packageName.equals("com.ct.client")) {
                Log.w("Request", "" + info.loadLabel(pm).equals("电信营业厅"));
                return info.loadLabel(pm).equals("电信营业厅");
            }
        }
        return false;
    }

    /**
     * 从meta-data中获取渠道号
     */
    public static String getChannelIdOld(Context context) {
        String channel = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data, metaData is null and the resulting exception
            // yields channel0. If meta-data exists but lacks the key, getString returns null and
            // null is returned.
            channel = appInfo.metaData.getString("APP_CHANNEL_ID");
        } catch (Exception e) {
            e.printStackTrace();
            channel = "channel0";
        }
        return channel;
    }

    /**
     * 获取设备的IMEI号，获取不到时使用ANDROID_ID
     *
     * @return
     */
    public static String getDeviceId(Activity activity) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            // A null, empty or whitespace-only ID falls back to ANDROID_ID. Any exception, such as
            // a missing phone permission, is recorded and gives an empty string.
            if (deviceId == null || deviceId.trim().equals("")) {
                deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            trkInternalExceptionInfo(activity, "getDeviceId", e);
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * 记录内部异常信息
     *
     * @param context
     * @param m
     * @param e
     */
    public static void trkInternalExceptionInfo(Context context, String m, Exception e) {
        try {
            // Each call overwrites the single exception key, so only the latest internal error is
            // kept, stored as the method name, two underscores and the message.
            saveLocalData(context, "exception", m + "__" + e.getMessage());
        } catch (Exception ignored) {

        }
    }

    /**
     * 记录异常信息
     *
     * @param context
     * @param methodName
     * @param throwable
     */
    public static void trkExceptionInfo(Context context, String methodName, Throwable throwable) {
        try {
            // Uses the separate exceptionMessage key, so these entries don't overwrite the
            // internal ones.
            saveLocalData(context, "exceptionMessage", methodName + "__" + throwable.getMessage());
        } catch (Exception ignored) {
        }
    }

    /**
     * 本地保存
     *
     * @param context
     * @param dataName
     * @param data
     */
    public static void saveLocalData(Context context, String dataName, String data) {
        try {
            SharedPreferences sp = context.getSharedPreferences("insight", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(dataName, data);
            // commit writes synchronously and blocks the caller until the write finishes.
            editor.commit();
        } catch (Exception e) {
            trkInternalExceptionInfo(context, "saveLocalData", e);
        }
    }

    public static String getChannelId(Context context) {

        //获取渠道号。
        String channel = WalleChannelReader.getChannel(context.getApplicationContext());
        // Walle reads the channel written into the APK signing block; a null or empty result
        // becomes 0.
        if (TextUtils.isEmpty(channel)) {
            channel = "0";
        }
        return channel;
    }

    public static String getChannel(Context context) {
        // Delegates with an empty default, so an unresolved channel yields the empty string.
        return getChannel(context, "");
    }

    /**
     * 获取Channel信息
     *
     * @param context
     * @param defaultChannel
     * @return
     */
    public static String getChannel(Context context, String defaultChannel) {
        // The cached value is returned first. The APK is scanned only while the cache is empty, so
        // an APK without a channel entry is scanned again on every call.
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }
        mChannel = getChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        return defaultChannel;
    }

    /**
     * 从APK中读取渠道信息
     *
     * @param context
     * @param channelKey
     * @return
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        //從apk包中獲取
        ApplicationInfo appinfo = context.getApplicationInfo();
        // sourceDir is the path of the installed base APK, which is opened here as a zip file.
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Prefix match: the first entry whose name starts with META-INF/ctchannel is used,
                // and its full name is kept.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the zip is released even when reading fails.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The channel is everything after the first underscore: META-INF/ctchannel_abc gives abc,
        // and META-INF/ctchannel_a_b gives a_b. With no match, ret is empty, split yields one
        // element and the result is empty. A name with no underscore also gives an empty channel.
        String[] split = ret.split("_");
        String channel = "";
        if (split != null && split.length >= 2) {
            channel = ret.substring(split[0].length() + 1);
        }

        return channel;
    }

    /**
     * 将渠道号和当前版本号保存到SharedPreferences
     *
     * @param context
     * @param channel
     */
    private static void saveChannelBySharedPreferences(Context context, String channel) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pres.edit();
        edit.putString(CHANNEL_KEY, channel);
        // The version code is stored with the channel so that getChannelBySharedPreferences can
        // reject it after an app update.
        edit.putInt(CHANNEL_VERSION_KEY, getVersionCode(context));
        edit.commit();
    }

    /**
     * 从SharedPreferences获取渠道值，版本不一致时返回空
     *
     * @param context
     * @return
     */
    private static String getChannelBySharedPreferences(Context context) {
        SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
        int cur = getVersionCode(context);//当前程序的版本
        // Three cases return empty: the version code is unknown, nothing has been saved yet, or
        // the value was saved under a different version code. Only a matching version returns the
        // stored channel.
        if (cur == -1) {
            return "";
        }

        int pre = pres.getInt(CHANNEL_VERSION_KEY, -1);
        if (pre == -1) {//表示程序第一次安装
            return "";
        }

        if (cur != pre) {
            return "";
        }

        return pres.getString(CHANNEL_KEY, "");
    }

    private static int getVersionCode(Context context) {
        // Stays -1 when the package info lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getPackageName(Context context) {
        // Returns the string -1 when the lookup fails.
        String packageName = "-1";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageName;

    }

    public static boolean isSystemApp(Context context) {
        boolean isSystemApp = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // FLAG_SYSTEM marks apps installed in the system image. The result is also false when
            // the lookup fails.
            isSystemApp = (packageInfo.applicationInfo.flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return isSystemApp;
    }

    /**
     * 是否已经显示在最前端
     *
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        List<RunningAppProcessInfo> processInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (processInfos == null)
            return false;

        for (RunningAppProcessInfo running : processInfos) {
            // Only a process whose name equals the package name counts, and only at
            // IMPORTANCE_FOREGROUND.
            if (running.processName.equals(context.getPackageName()) && running.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已在后台，或屏幕已关闭
     *
     * @return
     */

    public static boolean isAppOnBackground(Context context) {
        // True when either condition holds: the app is not in the foreground, or PhoneParamUtil
        // reports the screen as off.
        return !isAppOnForeground(context) || !PhoneParamUtil.isScreenOn(context);
    }

    /**
     * 获取进程级别
     *
     * @return
     */
    public static int getAppImportance(Context context) {
        List<RunningAppProcessInfo> processInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        if (processInfos != null) {
            for (RunningAppProcessInfo running : processInfos) {
                // Returns the importance of the first process named after the package.
                if (running.processName.equals(context.getPackageName())) {
                    return running.importance;
                }
            }
        }
        // Reached when the process list is null or no process has this package's name.
        return RunningAppProcessInfo.IMPORTANCE_EMPTY;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getCurAppVer(Context context) {
        int curVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curVersion = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // 如果获取不到结果，返回0

        return curVersion + "";
    }

    /*
     * 由版本号生成版本名，如 300 -> 3.0.0
     * ***/
    public static String getCurAppVerNameFromCode(final Context context) {
        String curVersion = getCurAppVer(context);
        try {
            // Uses the first three digits, so version code 300 gives 3.0.0 and 1234 gives 1.2.3. A
            // code with fewer than three digits, such as 12, throws inside the try and leaves the
            // plain 12.
            curVersion = curVersion.charAt(0)+ "." + curVersion.charAt(1) + "." + curVersion.charAt(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curVersion;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            // Any failure leaves the empty string.
            appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取版本信息
     *
     * @return 当前应用的版本名，获取不到时返回1.0.0
     */
    public static String getCurAppVerName(Context context) {
        String curVersion = "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curVersion = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return curVersion;
    }

    // 判断是否为可调试包
    public static boolean getIsApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable flag from the manifest; if reading throws, the app is treated
            // as debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return true;
        }
    }

    /*
     * 记录日志保存到SD卡
     * ***/
    @SuppressWarnings("unused")
    public static void redirectLogcat() {
        // Does nothing unless external storage is mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            try {
                File file = new File(Environment.getExternalStorageDirectory() + "/ctclient_log");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is built from the current time as yearmonthday_hourminutesecond,
                // so each call starts a new file.
                String filename = String.format("%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS", Calendar.getInstance());
                File saveFile = new File(file + "/" + filename + ".log");
                saveFile.createNewFile();
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");
                commandLine.add("-f");
                commandLine.add(saveFile.getAbsolutePath());
                commandLine.add("-v");
                commandLine.add("time");
                // Starts logcat with time-stamped lines written to the file. The process is not
                // waited on and keeps running after this method returns.
                Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /*
     * 记录日志到SD卡
     * **/
    public static void saveLogcat(String body) {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            try {
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/ctclient_log");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Every call appends to the same log.txt; each line is the formatted time, a colon
                // and the body.
                File saveFile = new File(file + "/log" + ".txt");
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy年MM月dd日 HH:mm:ss ");
                String currentTime = dateFormat.format(new Date(
                        System.currentTimeMillis()));
                String logs = currentTime + " : " + body + "\n";
                // true opens the file in append mode, and the inner finally closes the stream even
                // if writing fails.
                FileOutputStream fos = new FileOutputStream(saveFile, true);
                try {
                    // getBytes uses the platform's default charset.
                    fos.write(logs.getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取手机信息
     *
     * @param context
     * @return
     */
    public static String getPhoneInformation(final Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int memorySize = activityManager.getMemoryClass();
        // Screen size is written height first, then width, read from PhoneParamUtil's static
        // fields as they are at call time.
        return "手机型号:" + PhoneParamUtil.getPhoneModel() + "\n" + "手机系统:"
                + PhoneParamUtil.getPhoneSystemVersion() + "\n" + "屏幕分辨率:"
                + PhoneParamUtil.screenHeight + "x"
                + PhoneParamUtil.screenWidth + "\n" + "手机内存:"
                + PhoneParamUtil.getMemoryInfo() + "\n" + "单应用内存大小:"
                + memorySize + "M" + "\n" + "应用版本号:" + getCurAppVer(context)
                + "\n" + "应用版本名:" + getCurAppVerName(context) + "\n";
    }

    /**
     * 获取App版本名称，格式：#版本名#渠道号#手机型号#
     *
     * @param context Context
     * @return version name
     */
    public static String getAppVerName(Context context) {
        // For example, version code 300 and channel 0 give #3.0.0#0#model#, where model is the
        // value of PhoneParamUtil.getPhoneModelLong().
        return "#" + getCurAppVerNameFromCode(context)
                + "#" + getChannelId(context) + "#"
                + PhoneParamUtil.getPhoneModelLong() + "#";
    }

    /**
     * 获取当前访问链接是开发环境还是生产环境
     *
     * @param context Context
     * @return isDevelop
     */
    public static String getIsDevelopURL(final Context context) {
        if("https://prod.example/mobile/pa".equals("https://prod.example/mobile/pa")){
            return "生产环境";
        } else if ("https://prod.example/mobile/pa".equals("http://test.example:9101/pa")) {
            return "测试环境";
        } else {
            return "错误URL";
        }
    }


}
