/*
 * Runtime permission helpers for an Activity. One requests, in a single call, every permission
 * still missing from a fixed list of six, and one walks a caller's list and requests only the
 * first permission not yet granted. A third builds a confirmation dialog wired to caller
 * callbacks. Results of each request reach the activity's onRequestPermissionsResult under the
 * given request code.
 */
package com.ct.realname.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ct.realname.constants.Global;
import com.ct.realname.widget.MyPermissionDialog;
import com.ct.realname.widget.OnMyDialogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 */
public class UtilPermission {

    /**
     * 查看或请求权限
     *
     * @param activity 执行请求的Activity
     * @param requestCode 请求码
     * @return
     */
    public static boolean checkOrRequestUserPermission(Activity activity, int requestCode) {
        //请求读取手机存储、电话、定位、相机、通讯录等权限
        String[] permission = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS
        };
        // Collects only the permissions not yet granted.
        List<String> permissionList = new ArrayList<>();
        for (String aPermission : permission) {
            if (ContextCompat.checkSelfPermission(activity, aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(aPermission);
            }
        }
        // True means a request was issued; false means all six were already granted.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
            return true;
        }
        return false;
    }

    /**
     * 逐个检查权限，遇到第一个未授权的权限时请求该权限
     */
    public static boolean checkThenRequestOnePermission(Activity activity, String[] checkPermission, int[] requestCodes) {
        // Below Android M this returns false without checking or requesting anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkPermission and requestCodes are parallel arrays read at the same
            // index. Global.REQUEST_PERMISSIONS_INFO is also read at that index for codes other
            // than the camera, contacts and SMS codes.
            for (int i = 0; i < checkPermission.length; i++) {
                // Stops at the first permission not granted; with CAMERA granted and CONTACTS not,
                // only CONTACTS is requested, using requestCodes[1].
                if (ContextCompat.checkSelfPermission(activity, checkPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    if (requestCodes != null) {
                        String permission = checkPermission[i];
                        int requestCode = requestCodes[i];
                        Log.i("Avery", "请求码：" + requestCode);
                        // Whatever the branch, the request below is made with the single
                        // permission and its own code.
                        switch (requestCode) {
                            case Global.MY_PERMISSIONS_REQUEST_CAMERA:
                            case Global.MY_PERMISSIONS_REQUEST_CONTACTS:
                            case Global.MY_PERMISSIONS_REQUEST_SMS:
                                break;
                            default:
                                String s = Global.REQUEST_PERMISSIONS_INFO[i];
                                break;
                        }
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                    // True even when requestCodes is null and so no request was made.
                    return true;
                }
            }
            // Every permission in the list is already granted.
            return false;
        }
        return false;
    }

    /**
     * 用户授权权限提示对话框
     *
     * @param context
     * @param msg        提示信息
     * @param left_text  左边按钮文字
     * @param right_text 右边按钮文字
     */
    public static void showMessageOKCancel(Activity context, String msg, String left_text, String right_text,
                                           final OnMyDialogCallback leftBtnCallback, final OnMyDialogCallback rightBtnCallback,
                                           MyPermissionDialog.OnMyDialogBackPressed onDialogBackPressed) {
        // The left text and callback go to the dialog's No button and the right ones to its Yes
        // button. The title is fixed, touching outside does not close it, and a back press goes to
        // the given handler.
        MyPermissionDialog dialog = new MyPermissionDialog(context);
        dialog.setTitle("权限申请");
        dialog.setMsg(msg);
        dialog.setNoBtn(left_text);
        dialog.setYesBtn(right_text);
        dialog.setOnNoButtonCallback(leftBtnCallback);
        dialog.setOnYesButtonCallback(rightBtnCallback);
        dialog.setOnMyDialogBackPressed(onDialogBackPressed);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
