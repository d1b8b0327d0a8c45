/*
 * Checks the server for a newer app version, asks the user to confirm, and then starts the
 * download. Update() builds a JSON request and hands it to Communication, and the response comes
 * back later on onGetLatestAppVer. That callback stores the version fields and opens
 * ConfirmDialogActivity with startActivityForResult, so mContext must be an Activity. The host
 * must pass its onActivityResult here, which then starts either a notification-controlled
 * SilentDownApp (optional update) or a plain DownloadApp (forced update). The receiver registered
 * in the constructor handles the notification's pause/resume button and swipe-to-dismiss, and the
 * owner must undo that registration through unRegistReceiver.
 */
package com.ct.realname.provider.update;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.PhoneParamUtil;
import com.ct.realname.util.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ClientUpdate {
    private static final String TAG = "ClientUpdate";
    private Context mContext;
    /**
     * When true, the "checking" and error toasts are shown and the user's ignored-version setting
     * is bypassed; showUpdate always sets it to true.
     */
    private boolean mToastOpen = false;
    /**
     * Becomes true only after the server reports an update with a non-empty downloadURL, and
     * nothing here sets it back to false.
     */
    private boolean mShouldUpdate = false;
    private String mDownloadURL = "";
    /**
     * "0" means an optional update; every other value is treated as forced by both
     * showAppUpdateNotice and onActivityResult.
     */
    private String mForceUpdate = "0";
    private String mVersionNum = "";
    private String mVersionDesp = "";

    public NotifyBroadcastReceiver notifyBroadcastReceiver;
    // 定义通知栏展现的内容信息
    private SilentDownApp downloadApp;
    private Notification notification;
    /**
     * Created once per notification lifetime and shared by every SilentDownApp started for it,
     * including tasks restarted by the resume button.
     */
    private UpdateNotification updateNotification;
    private String url;

    /**
     * Registration happens right away, so each instance registers a receiver on mContext that only
     * unRegistReceiver releases.
     */
    public ClientUpdate(Context context) {
        this.mContext = context;
        initNotifyReceiver();
    }

    public void setToastEnable( boolean toastOpen) {
        this.mToastOpen = toastOpen;
    }

    public void setDownloadMethod( int method) {
    }

    /**
     * The check runs asynchronously. commFlag is false only when building the JSON or starting the
     * task throws, and the server's answer arrives later through onGetLatestAppVer.
     */
    public void Update() {
        if (mToastOpen) {
            MyToastC.makeText(mContext, "检测新版本,请稍候...", Toast.LENGTH_SHORT).show();
        }

        boolean commFlag = false;

        try {
            JSONObject jOject = new JSONObject();
            jOject.put("mobile", "");
            jOject.put("company", "F");
            jOject.put("device", PhoneParamUtil.getPhoneModelLong());
            jOject.put("currentVersion", AppUtil.getCurAppVerNameFromCode(mContext));
            // Formats a 17-digit timestamp running from the four-digit year down to milliseconds.
            jOject.put("reqTime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())));

            Communication comm = new Communication(mContext);
            commFlag = comm.checkUpdate(jOject.toString(), onGetLatestAppVer);

        } catch (Exception e) {
            e.printStackTrace();
            commFlag = false;
        }

        if (!commFlag) {
            Log.e(TAG, "checkUpdate NG!");
            onError("网络繁忙，请稍后再试");
        }

    }

    public boolean shouldUpdate() {
        return mShouldUpdate;
    }

    public String getNewVersion() {
        return mVersionNum;
    }

    /**
     * Reuses the fields from the last successful check. Because it forces mToastOpen to true, the
     * dialog omits the "don't remind me" option.
     */
    public void showUpdate() {
        mToastOpen = true;
        showAppUpdateNotice(mVersionNum, mVersionDesp, mForceUpdate, mToastOpen);
    }

    private static void downloadAppByBrowser(Context context, String downloadUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        context.startActivity(intent);
    }

    /**
     * Used for forced updates. It runs a DownloadApp with no notification pause or cancel control.
     */
    private static void downloadAppByItself(Context context, String downloadUrl) {
        DownloadApp app = new DownloadApp(context);
        app.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUrl);
    }

    private Communication.OnCommunicationFinished onGetLatestAppVer = new Communication.OnCommunicationFinished() {

        // Runs on the main thread from onPostExecute. A null str means the HTTP call threw or
        // returned a non-200 status. A resCode that is not a String fails the cast and lands in
        // the catch.
        @Override
        public void excute(String str) {
            Log.i(TAG, "result-----------:" + str);
            if (str == null) {
                onError(mContext.getResources().getString(R.string.system_busy));
                return;
            }
            try {
                JSONObject jObject = new JSONObject(str);
                String resCode = (String) jObject.get("resCode");

                //解析返回的json字串
                if (resCode.equals(Communication.MSG_SUCC)) {
                    //判断是否能更新
                    if (jObject.getString("isUpdate").equals("1")) {
                        mVersionNum = jObject.getString("versionNum");
                        mForceUpdate = jObject.getString("forceUpdate");
                        mDownloadURL = jObject.getString("downloadURL");
                        mVersionDesp = jObject.getString("content");

                        // An empty URL ends the check silently, before mShouldUpdate is set, with
                        // no dialog and no toast.
                        if (mDownloadURL.equals(""))
                            return;

                        mShouldUpdate = true;

                        // 用户已选择忽略该版本时，非手动检测不再提示
                        if (!mToastOpen && Setting.getIgnoreVer(mContext).equals(mVersionNum))
                            return;

                        showAppUpdateNotice(mVersionNum, mVersionDesp, mForceUpdate, mToastOpen);

                    } else {
                        Log.v(TAG, "###Current Application is the latest!###");

                        onError("已经是最新版本啦");
                    }
                } else {
                    Log.w(TAG, "We get return code : " + resCode + "(" + jObject.get("reason") + ")");

                    onError("抱歉，升级失败啦，再试一次吧");
                }
            } catch (Exception e) {
                e.printStackTrace();

                onError("网络繁忙，请稍后再试");
            }

        }
    };

    /**
     * Only the constructor calls this. Both notification actions go to the same receiver.
     */
    private void initNotifyReceiver() {
        if (notifyBroadcastReceiver == null) {
            notifyBroadcastReceiver = new NotifyBroadcastReceiver();
            // 1.定义意图过滤器，要和action实现相同
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UpdateNotification.ACTION_BUTTON);
        intentFilter.addAction(UpdateNotification.ACTION_DELETE);
        // 2.注册广播接收器
        mContext.registerReceiver(notifyBroadcastReceiver, intentFilter);
    }

    public void unRegistReceiver() {
        if (notifyBroadcastReceiver != null)
            mContext.unregisterReceiver(notifyBroadcastReceiver);
    }

    /**
     * The notification and this.url are set only while downloadApp is null. The new task always
     * downloads this.url, so a different url passed later takes effect only after a swipe has
     * cleared downloadApp.
     */
    private void downloadAppNotify(Context context, String url) {
        if (downloadApp == null) {
            updateNotification = new UpdateNotification(context);
            notification = updateNotification.initNotify();

            this.url = url;
        }

        downloadApp = new SilentDownApp(context, updateNotification, notification);
        downloadApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

    }

    /**
     * For an optional update, the "don't remind me" row appears only on an automatic check. A
     * forced update gets a single button, and the dialog's cancel keys are blocked.
     */
    private void showAppUpdateNotice(String versionNum, String content, String forceUpdate, boolean toastOpen){
        Intent intent = new Intent(mContext, ConfirmDialogActivity.class);
        intent.putExtra("title", "软件升级");
        intent.putExtra("content", "发现新版本 " + versionNum + "\n" + content);
        intent.putExtra("ok", "立即升级");
        if (forceUpdate.equals("0")) {
            intent.putExtra("ng", "取消升级");
            intent.putExtra("enable_cancel", true);
            intent.putExtra("show_notice", !toastOpen);
            intent.putExtra("notice_msg", "不再提示该版本");
        } else {
            intent.putExtra("enable_cancel", false);
            intent.putExtra("single", true);
        }
        ((Activity) mContext).startActivityForResult(intent, 1088);
    }

    /**
     * Handles the result of ConfirmDialogActivity under request code 1088. On OK, nothing starts
     * unless external storage is mounted. On cancel, including Back, data carries "ischeck", and a
     * checked box stores mVersionNum as the ignored version for later automatic checks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1088:
                if (resultCode == Activity.RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        onErrorToast("啊哦，您的手机中没有插入存储卡，不能下载啦");
                        return;
                    }

                    if (mForceUpdate.equals("0"))
                    {
                        MyToastC.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
                        // 下載通知
                        downloadAppNotify(mContext, mDownloadURL);
                    } else
                        downloadAppByItself(mContext, mDownloadURL);

                } else if (data != null) {
                    if (data.getBooleanExtra("ischeck", false)) {
                        Setting.setIgnoreVer(mContext, mVersionNum);
                    }
                }
                break;

            default:
                break;
        }
    }

    public static class DOWNLOAD_METHOD {
        public static int BY_ITSELF = 1;
        public static int BY_BROWSER = 2;
    }

    // 广播接收
    public class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(UpdateNotification.ACTION_BUTTON)) {
                // 点击事件
                int buttonId = intent.getIntExtra(UpdateNotification.INTENT_BUTTONID_TAG, 0);
                switch (buttonId) {
                    case UpdateNotification.BUTTON_PALY_ID: // 如果点击的是通知栏中的按钮
                        // Resume starts a fresh SilentDownApp on the same notification with
                        // mDownloadURL. Pause marks the current task paused and cancels it, which
                        // keeps the object so the next press sees isPause() as true.
                        if (downloadApp != null && downloadApp.isPause()) {// 如果处于暂停状态
                            downloadApp.setPause(false);
                            downloadApp = new SilentDownApp(context, updateNotification, notification);
                            downloadApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mDownloadURL);
                        } else {
                            if (downloadApp != null) {
                                //修改下載按鈕狀態
                                downloadApp.setPause(true);
                                downloadApp.cancel(true);
                            }
                        }
                        break;
                }

            } else if (action.equals(UpdateNotification.ACTION_DELETE)) {
                // 滑动删除通知
                if (downloadApp != null) {
                    downloadApp.cancel(true);
                    downloadApp = null;
                }
            }
        }
    }

    /**
     * Silent unless mToastOpen, so background checks fail without bothering the user. onErrorToast
     * always shows its message.
     */
    private void onError(String str) {
        if (mToastOpen)
            MyToastC.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void onErrorToast(String str) {
        MyToastC.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

}
