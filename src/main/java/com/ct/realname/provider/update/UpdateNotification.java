/*
 * Builds and refreshes a single notification, ID 30000, whose custom layout shows download text
 * and a progress bar, and keeps the percent counter that SilentDownApp advances. initNotify must
 * run before updateContentView or pause, because it creates the RemoteViews those methods edit.
 * Each later call re-posts the same Notification under the same ID, so it replaces the shown
 * notification rather than adding another. The manager sits in a static field so the static cancle
 * can remove the notification without an instance. Although it extends Service, it is built
 * directly with a Context, and onBind returns null.
 */
package com.ct.realname.provider.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ct.realname.R;

public class UpdateNotification extends Service {
	/**
	 * Overwritten by each constructor call; cancle does nothing until at least one instance
	 * exists.
	 */
	private static NotificationManager mNotificationManager;
	private Context mContext;
	/**
	 * Advanced one step per setProgress call and never reset in this class.
	 */
	private long progress = 0;
	RemoteViews contentview;
	
    /**
     * Put under INTENT_BUTTONID_TAG in the click broadcast so a receiver can tell which control
     * was tapped.
     */
    public static final int BUTTON_PALY_ID      = 10001;
    public static final String ACTION_DELETE         = "com.notifications.intent.action.delete";
    public static final String ACTION_BUTTON         = "com.notifications.intent.action.click";
    public static final String INTENT_BUTTONID_TAG   = "ButtonId";
    public static final int DOWN_NOTIFICATION_ID = 30000;
	public UpdateNotification(Context context) {
		super();
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress() {
		progress++;
	}

	public NotificationManager getMNotificationManager() {
		return mNotificationManager;
	}

	public void showNotification(Notification nf) 
	{
		mNotificationManager.notify(DOWN_NOTIFICATION_ID, nf);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public static void cancle() {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(DOWN_NOTIFICATION_ID);
		}
	}
	
	public void updateContentView(String down,Notification temp,Long... progress)
	{
		contentview.setTextViewText(R.id.name, "实名制下载 "+ down);
        contentview.setProgressBar(R.id.progressbar, 100, progress[0].intValue(), false);
        // Assigning replaces all flags, keeping the notification ongoing so it cannot be swiped
        // away mid-download.
        temp.flags = Notification.FLAG_ONGOING_EVENT;
        showNotification(temp);
	}
	
	public void pause(Notification temp,Boolean stop){
	    // Text and flags change only above API 10, matching initNotify, which attaches the click
	    // handler only there; on older versions the notification is simply re-posted.
	    if(getSystemVersion()>Build.VERSION_CODES.GINGERBREAD_MR1){
    	    if(stop){
    	        contentview.setTextViewText(R.id.name,"实名制下载已暂停，点击继续");
    	        // Auto-cancel instead of ongoing lets the user dismiss the paused notification,
    	        // which sends the delete broadcast.
    	        temp.flags =  Notification.FLAG_AUTO_CANCEL;
    	    }
    	    else{
    	        contentview.setTextViewText(R.id.name,"正在下载实名制...");
    	            temp.flags = Notification.FLAG_ONGOING_EVENT; 
            }
	    }
        
        showNotification(temp);
	}
	public static int getSystemVersion(){
        return Build.VERSION.SDK_INT;
    }
	  /** 
     * 初始化通知参数 
     */
     public Notification initNotify() {
         long when = System.currentTimeMillis();
         //构造一个Notification对象
         Notification notification = new Notification(R.drawable.ic_launcher,"下载实名制~",when);
         notification.flags = Notification.FLAG_ONGOING_EVENT;
         // 构造RemoteViews对象   
         contentview = new RemoteViews(mContext.getPackageName(), R.layout.view_update_progress);   
         contentview.setTextViewText(R.id.name, "正在下载实名制...");   	            
         notification.contentView = contentview;   
         
         if(getSystemVersion()>Build.VERSION_CODES.GINGERBREAD_MR1){//按系统版本区分是否设置点击事件
            //点击时发送广播的Intent
            Intent pIntent = new Intent(ACTION_BUTTON);
            pIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
            // Request code 2 keeps this PendingIntent separate from the delete intent's code 1;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent intent_draw = PendingIntent.getBroadcast(mContext, 2, pIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            //点击通知栏的进度区域
            contentview.setOnClickPendingIntent(R.id.llPro, intent_draw);}
         
         notification.deleteIntent = getDeleteIntent();
       //发送通知 
         mNotificationManager.notify(DOWN_NOTIFICATION_ID, notification); 
         
         // Callers must pass this same object back to updateContentView and pause.
         return notification;

         
     }
     private PendingIntent getDeleteIntent() {   
         Intent intent = new Intent(ACTION_DELETE);   
         // FLAG_CANCEL_CURRENT replaces any earlier delete PendingIntent for this action on each
         // call.
         return PendingIntent.getBroadcast(mContext, 1, intent,   
                 PendingIntent.FLAG_CANCEL_CURRENT);   
     }
     
	
}
