/*
 * Downloads the APK in the background with no dialog, reporting progress through an
 * UpdateNotification and a Notification supplied by the caller, then opens the package installer.
 * downFile follows the same resume scheme as the dialog-based downloader: the local file length is
 * the Range start, and it is valid only while the server's length equals the size saved in
 * Setting. The percent counter lives in the UpdateNotification instance rather than here. setPause
 * only changes the notification's text and flags and stops progress redraws; the transfer itself
 * keeps running. onPostExecute removes the notification before starting the install view, or shows
 * a toast on failure.
 */
package com.ct.realname.provider.update;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;

/**实名制打包时需要用的静默升级类
 * silently down apk.
 */
public class SilentDownApp extends AsyncTask<String, Long, Boolean> {
	private static final String TAG = "实名制升级";
	private Context mContext;
	private static final long MAX_SIZE = 100L * 1024L * 1024L;
	private String mName;
    /**
     * Last percent text sent to the notification, e.g. 50.0%.
     */
    private String percentDown;
    private UpdateNotification myNotification;
    private Notification notification;
    /**
     * Read only by showCustomProgressNotify, where it suppresses redraws; downFile never checks
     * it.
     */
    private boolean isPause = false;

	/**
	 * 构造器,传入ctx用于StartActivity,传入UpdateNotification用于设置notification
	 * @param ctx
	 * @param un
	 */
	public SilentDownApp(Context ctx,UpdateNotification un,Notification nf) {
        mContext = ctx;
        mName = mContext.getPackageName() + ".apk";
        myNotification = un;
        notification = nf;
        
	}

    /**
     * Besides storing the flag, this redraws the shared notification in its paused or running form
     * through UpdateNotification.pause.
     */
    public void setPause(boolean stop) {
        this.isPause = stop;
        myNotification.pause(notification,stop);
    }
    
    public boolean isPause(){
        return isPause;
    }


	/** 运行在子线程中 */
	@Override
    protected Boolean doInBackground(String... url) {
	        // Every run starts unpaused, whatever setPause set earlier.
	        isPause = false;
		
			Log.i(TAG,"doInBackground");
			boolean result = downFile(url[0]);// 返回true或者false
			Log.i(TAG,"downFile result:" + result);
			return result;
	}

	@Override
	/** override a protected method,can be used to cancel a task.run in ui thread. */
	protected void onCancelled() {
		Log.i(TAG,"onCancelled");
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.i(TAG,"onPostExecute, rslt:" + result);
		if (result) { 
		    updateApp();
		} 
		else {
			MyToastC.makeText(mContext, "网络连接不上!~", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		Log.v(TAG,"onPreExecute");
	}

	@Override
	/** override a protected method,can be used in ui thread to update process.run in ui thread. */
	protected void onProgressUpdate(Long... progress) {
		showCustomProgressNotify(progress);
	}
	private void showCustomProgressNotify(Long... progress){
        // Both values are in KB, with down estimated from the percent: 50 percent of 2097152 bytes
        // gives down 1024.0 and total 2048.0, which formats as 50.0%.
        Double down = (double) (progress[0] * progress[1] / (100l * 1024l));
        Double total = (double) (progress[1] / 1024);
        // 创建一个NumberFormat对象  
        NumberFormat numberFormat = NumberFormat.getPercentInstance();  
        // 设置精确到小数点后1位  
        numberFormat.setMinimumFractionDigits(1); 
        // Skipped when down equals total, e.g. at 100 percent, and while paused, so the
        // notification keeps its last text; Double.equals compares the values.
        if(!down.equals(total) && !isPause)
        {
        	percentDown = numberFormat.format(down/total);
            myNotification.updateContentView(percentDown,notification,progress);
        }  
	}

	/**
	 * @param web url of file
	 * @return if success or not 下载apk文件
	 */
	private boolean downFile(String web) {
		try {

			long breakPoint = 0;
			File aFile = new File(Environment.getExternalStorageDirectory(),
					mName);
			Log.i(TAG,"本地已下文件长度:" + aFile.length());
			breakPoint = aFile.length();
			Log.i(TAG,"url:" + web);
			URL downurl = new URL(web);

			HttpURLConnection connection = (HttpURLConnection) (downurl
					.openConnection());
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(16000);

			connection.connect();
			// get connection state code
			int state = connection.getResponseCode();
			// 打印连接请求返回码
			Log.i(TAG,"getResponseCode:" + state);
			if (state / 100 != 2) {
				return false;
			}
			// 获取服务器文件总长度
			Log.i(TAG,"服务器文件总长度totalSize:" +connection.getContentLength());
			long contentLength = connection.getContentLength();
			
			// 判断服务器返回的contentLength是否有效
			if (contentLength > MAX_SIZE) {
				Log.e(TAG,"contentLength获取长度异常");
				return false;
			}
			
			// A length that differs from the saved one invalidates the partial file, which is
			// deleted before the download restarts from zero with the new length saved.
			if(contentLength!=Setting.getUpdateFileSize(mContext))
            {
                Log.i(TAG,"contentLength!=Setting.getUpdateFileSize(mContext)");
                Log.i(TAG,"contentLength:"+contentLength);
                Log.i(TAG,"Setting.getUpdateFileSize(mContext):"+Setting.getUpdateFileSize(mContext));
                //删除原有未下载完的文件。
                if(aFile.exists()){
                    aFile.delete();
                }
                Setting.setUpdateFileSize(mContext, contentLength);
                breakPoint = 0;
                
            }

			connection.disconnect();
			
			// 刚好下载到目标文件
			if (breakPoint == contentLength) {
				return true;
			}
			// 断点超过文件.
			if (breakPoint > contentLength - 1) {
				// 本地文件已下文件在服务器上不存在或大小不对，删除本地文件
				if (aFile.exists()) {
					aFile.delete();
				}
				breakPoint = 0;
			}
			HttpURLConnection connection_local = (HttpURLConnection) (downurl
					.openConnection());
			
			connection_local.setConnectTimeout(10000);
			connection_local.setReadTimeout(16000);

			// 第二次连接服务器，从断点处请求
			connection_local.setRequestProperty("Range", "bytes=" + breakPoint	+ "-");
			connection_local.connect();
			// get connection state code
			int state_local = connection_local.getResponseCode();
			// 打印连接请求返回码
			Log.i(TAG,"ResponseCode:" + state_local);
			Log.i(TAG,"Range:bytes="+breakPoint+"-"+contentLength);
			Log.i(TAG,"请求下载文件长度connectioncontentLength:" + connection_local.getContentLength());
			Log.i(TAG,"contentLength:" + contentLength);
			
			// Both 200 and 206 pass.
			if (state_local / 100 != 2) {
				return false;
			}
			// 返回数据大小
			if (contentLength < 1) {
				return false;
			}
						
			// 已有下载内容时追加写入
			boolean isAppend = breakPoint != 0;
			Log.i(TAG,"isAppend:" + isAppend);
			// 创建写入文件
			FileOutputStream afos = new FileOutputStream(aFile, isAppend);

			// 通过connection获取服務器文件流
			InputStream is = connection_local.getInputStream();
			int count;
			byte[] buf = new byte[1024];
			long progress;
			boolean isCancel = false;
			
			long startDownTime = System.currentTimeMillis();
			do {
				if (isCancelled()) {
					isCancel = true;
					break;
				}
				count = is.read(buf);
				if (count == -1) {
					break;
				}
				// 把buf写入本地文件
				afos.write(buf, 0, count);
				breakPoint += count;
				progress = breakPoint * 100l / contentLength;

				// The percent is compared with the UpdateNotification counter, which advances by
				// one per change, and that counter is what gets published; a chunk jumping from 10
				// to 12 percent publishes 11, and later chunks catch up.
				if (progress != myNotification.getProgress()) {
                    myNotification.setProgress();
					publishProgress(myNotification.getProgress(), contentLength);
				} 
			} while (true);
			
			Log.i(TAG,"DownProgress:" + myNotification.getProgress());
			Log.i(TAG,"DownLoadCost(seconds):" + (System.currentTimeMillis() - startDownTime) / 1000);
			

			afos.flush();
			afos.close();// 关闭文件写入流
			is.close();
			connection_local.disconnect();
			Log.i(TAG,"isCancel:" + isCancel);
			// AsyncTask sends a cancelled task to onCancelled rather than onPostExecute, so this
			// true does not start an install.
			if (isCancel) {
			    
				return true;
			}

			File localFile = new File(Environment.getExternalStorageDirectory(),
					mName);
			Log.i(TAG,"下载成功后文件长度:" + localFile.length());
			
			// Completion means the file length equals the size saved in Setting; otherwise the
			// file is deleted so the next run starts fresh.
			if(localFile.length()==Setting.getUpdateFileSize(mContext))
			{
				Log.i(TAG,"比对长度相等！");
	            return true;
			}		        
			else
			{
			    if(localFile.exists())
			         localFile.delete();
				Log.i(TAG,"比对长度不相等！");
				return false;
			}
			
				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "downFile:" + e.toString());
			return false;
		}

	}

    /** load and start another activity. */  
    private void updateApp() {  
    	// cancle is static and works through the shared manager, removing the progress
    	// notification before the installer opens.
    	myNotification.cancle();
    	Log.i("updateApp Start!");
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),  
        		mName)), "application/vnd.android.package-archive");  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        mContext.startActivity(intent);
    	
    } 
    
}
