/*
 * Static helpers that read the device's network state through Android's ConnectivityManager and
 * the telephony preferred-APN table. getConnType is the central classifier: it reads the wifi and
 * mobile states through getNetWorkState and, for mobile, checks the APN proxy through isWapApn,
 * giving 0 for none, 1 for wifi, 2 for mobile with a proxy and 3 for mobile without one.
 * isDataConnOpen, isConnectionOn, getNetWorkType and isWifiConnected are all built on that code.
 * Two reflection methods read and switch mobile data, and other helpers give the local IPv4
 * address and open an HTTP stream.
 */
package com.ct.realname.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

/**
 * 网络处理工具类
 */
public class UtilNetwork {

    /**
     * getMobileDataStatus looks up the first name on ConnectivityManager itself, and
     * setMobileDataStatus looks up the second on the object held in its mService field.
     */
    private static final String getMobileDataStatus_METHOD_NAME = "getMobileDataEnabled";
    private static final String setMobileDataStatus_METHOD_NAME = "setMobileDataEnabled";

    /**
     * 移动数据开启方法(反射)
     *
     * @param context
     * @param enable
     */
    public static boolean setMobileDataStatus(Context context, boolean enable) {
        // Returns true only if the reflected setMobileDataEnabled(boolean) call completes; any
        // failed lookup, denied access or exception thrown by the call ends in a catch and returns
        // false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        Class<?> connectivityManagerClazz = null;
        try {
            // Class.forName on the runtime class name gives the concrete class, so
            // getDeclaredField finds mService only if that exact class declares it, not a
            // superclass.
            connectivityManagerClazz = Class.forName(mConnectivityManager.getClass().getName());
            Field iConnectivityManagerField = connectivityManagerClazz.getDeclaredField("mService");
            // setAccessible lets the field be read even when it is not public.
            iConnectivityManagerField.setAccessible(true);

            Object iConnectivityManager = iConnectivityManagerField.get(mConnectivityManager);
            Class<?> iConnectivityManagerClazz = Class.forName(iConnectivityManager.getClass().getName());

            // Boolean.TYPE selects the overload that takes a primitive boolean.
            Method setMobileDataEnabledMethod = iConnectivityManagerClazz.getDeclaredMethod(setMobileDataStatus_METHOD_NAME, Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取移动数据状态   true为开启，false为关闭
     *
     * @param context
     * @return
     */
    public static boolean getMobileDataStatus(Context context) {

        // Stays false when the lookup or the invoke throws.
        Boolean status = false;

        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> mConnectivityManagerClazz = mConnectivityManager.getClass();
        try {
            // getMethod finds only public methods, inherited ones included, unlike the
            // getDeclaredMethod lookup in setMobileDataStatus.
            Method getMobileDataEnabledMethod = mConnectivityManagerClazz.getMethod(getMobileDataStatus_METHOD_NAME);
            status = (Boolean) getMobileDataEnabledMethod.invoke(mConnectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 判断网络是否可用
     *
     * @param activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity activity) {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true at the first network reported CONNECTED, and false when the service is
        // missing, the array is null or empty, or nothing is connected.
        if (connectivity == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取本地IP函数
     *
     * @return
     */
    public static String getIpAddress() {
        // Walks interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback, so IPv6 addresses are skipped even when they come first;
        // null if none is found or the enumeration throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static InputStream getStreamFromURL(String imageURL) {

        InputStream in = null;
        try {
            // A URL that is not http or https fails the HttpURLConnection cast, and that failure,
            // like a connect or read error, is caught, so null is returned.
            URL url = new URL(imageURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 10000 ms.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return in;
    }

    /**
     * 判断手机是否打开数据连接
     *
     * @param context
     * @return
     */
    public static boolean isDataConnectOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean blnDataConnFlag = false;
        // Uses the active network of any type, so wifi counts as well; false when there is no
        // active network.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            blnDataConnFlag = info.isAvailable();
        }
        return blnDataConnFlag;
    }

    /**
     * 判断网络是否连接可用，如果不可用提示打开网络
     *
     * @param context 应用上下文
     * @param isHT    是否提示提示信息
     * @return
     */
    public static boolean isDataConnOpen(Context context, boolean isHT) {

        // Any nonzero type counts, wifi included; the prompt is shown only when isHT is true.
        if (getConnType(context) != 0) {
            return true;
        } else {
            if (isHT) {
                MyToastC.makeText(context, "数据连接未打开,请打开后重试!", Toast.LENGTH_SHORT)
                        .show();
            }
            return false;
        }
    }

    /**
     * 判断手机是否打开连接，包括数据连接
     *
     * @param context
     * @return
     */
    public static boolean isConnectionOn(Context context) {

        // Same check as isDataConnOpen but never shows a message.
        if (getConnType(context) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 返回网络连接类型
     *
     * @return
     */
    public static int getConnType(Context context) {
        try {
            State mobileState = getNetWorkState(context,
                    ConnectivityManager.TYPE_MOBILE);
            State wifiState = getNetWorkState(context, ConnectivityManager.TYPE_WIFI);
            int conType;
            // Wifi is checked first, so with both wifi and mobile CONNECTED the result is 1; with
            // only mobile CONNECTED and a non-empty APN proxy it is 2, and with an empty proxy it
            // is 3.
            if (wifiState == State.CONNECTED) {// wifi有效
                conType = 1;
            } else if (mobileState == State.CONNECTED) {// 移动数据网络可用
                if (isWapApn(context)) {// WAP
                    conType = 2;
                } else {// NET
                    conType = 3;
                }
            } else {
                conType = 0;
            }
            return conType;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the classification throws, which also reports no connection.
        return 0;
    }

    /**
     * 获取数据连接状态
     *
     * @return
     */
    public static int getConnType2(Context context) {
        // Uses its own codes: 2 for wifi, 1 for mobile, 0 for none. getNetworkInfo is used without
        // a null check, so a missing network type ends in the catch and returns 0.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            State wifiState = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState();
            if (wifiState == State.CONNECTED) {
                Log.i("getConnType wifi connected");
            } else {
                Log.i("getConnType wifi disconnected");
            }

            if (wifiState == State.CONNECTED) {
                return 2;
            }

            State mobileState = manager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
            if (mobileState == State.CONNECTED) {
                Log.i("getConnType mobile connected");
            } else {
                Log.i("getConnType mobile disconnected");
            }
            if (mobileState == State.CONNECTED || wifiState == State.CONNECTED) {
                return 1;
            }
            return 0;

        } catch (Exception e) {
            Log.i("getConnType NG");
        }
        return 0;
    }

    public static String getNetWorkType(Context context) {

        // Each branch calls getConnType again, so the state and the APN query may be read up to
        // three times; code 0 gives an empty string.
        if (getConnType(context) == 1)
            return "WiFi";
        else if (getConnType(context) == 2)
            return "CTWAP";
        else if (getConnType(context) == 3)
            return "CTNET";
        return "";
    }

    /**
     * 判断Wifi是否可用
     *
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // True only for code 1, which getConnType gives whenever wifi is CONNECTED.
        if (getConnType(context)==1)
            return true;
        return false;
    }

    /**
     * 获取网络连接状态
     *
     * @param networkType
     * @return
     */
    public static NetworkInfo.State getNetWorkState(Context context, int networkType) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(networkType);
        // A missing NetworkInfo for the type, such as on a device without that radio, is reported
        // as DISCONNECTED.
        if (info == null) {
            return State.DISCONNECTED;
        } else {
            return info.getState();
        }
    }

    /**
     * 判断移动数据是否wap
     *
     * @return
     */
    public static boolean isWapApn(Context context) {
        try {
            // Only the proxy column is used, at index 3 of this projection; the result is true
            // only for a non-null, non-empty proxy on the preferred APN row.
            final String[] projection = {"_id", "apn", "type", "proxy", "port", "user"};
            final Uri PREFERRED_APN_URI = Uri
                    .parse("content://telephony/carriers/preferapn");
            Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
                    projection, null, null, null);
            c.moveToFirst();

            // On an empty result moveToFirst leaves the cursor after the last row, so this check
            // returns false for no preferred APN.
            if (c.isAfterLast() || c.isNull(3)) {
                c.close();
                return false;
            }
            String strProxy = c.getString(3);
            c.close();

            if (strProxy != null && !strProxy.equals("")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断移动数据类型 0:wap 1:net
     *
     * @return
     */
    public static int getApnKind(Context context) {
        // Uses the reverse encoding of isWapApn: 0 when the proxy is non-empty, otherwise 1. Any
        // failure, including getLong on an empty cursor, also returns 0.
        try {
            final String[] projection = {"_id", "apn", "type", "proxy"};
            final Uri PREFERRED_APN_URI = Uri
                    .parse("content://telephony/carriers/preferapn");
            Cursor c = context.getContentResolver().query(PREFERRED_APN_URI,
                    projection, null, null, null);
            c.moveToFirst();

            long id = c.getLong(0);
            String strapn = c.getString(1);
            String strType = c.getString(2);
            String strProxy = c.getString(3);
            c.close();
            Log.i("WIFIDL", "id:" + id + ",apn:" + strapn + ",type:" + strType
                    + ",proxy:" + strProxy);

            if (strProxy != null && !strProxy.equals("")) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            Log.w("getApnKind NG");
        }
        return 0;
    }

    /**
     * 检查网络连接
     *
     * @param context
     * @return
     */
    public static Boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the mobile network type, so a connection over wifi alone gives false.
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }


}
