/*
 * Downloads an APK from the URL given to execute into the external storage root, named after the
 * package, while a horizontal progress dialog shows progress; on success it opens the package
 * installer. The constructor builds and shows the dialog at once. doInBackground runs downFile on
 * a worker thread, onProgressUpdate feeds the dialog, and onPostExecute either starts the install
 * view or shows a network toast. downFile resumes a partial file with an HTTP Range request that
 * starts at the local file length, but only while the server's reported length still equals the
 * size saved in Setting; otherwise it deletes the file and starts over.
 */
package com.ct.realname.provider.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.ct.realname.R;
import com.ct.realname.util.Log;
import com.ct.realname.util.MyToastC;
import com.ct.realname.util.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each progress publish is a pair of (percent 0–100, total bytes), and the result reports whether
 * the file ended up complete.
 */
class DownloadApp extends AsyncTask<String, Long, Boolean> {
	private static final String TAG = "UpdateHelper";
	private Context mContext;
	ProgressDialog pdialog;
	/**
	 * 100 MiB, i.e. 104857600 bytes; a larger server-reported length makes downFile fail before
	 * anything is written.
	 */
	private static final long MAX_SIZE = 100L * 1024L * 1024L;
	/**
	 * For package a.b this is a.b.apk; downFile, the resume check and updateApp all use this same
	 * path under the external storage root.
	 */
	private String mName;

	/** 构造器,传入ctx用于StartActivity */
	public DownloadApp(Context ctx) {
		mContext = ctx;
		mName = mContext.getPackageName() + ".apk";
		// The dialog is created and shown in the constructor, so the Context passed in must be one
		// that can show a dialog.
		pdialog = new ProgressDialog(mContext, 0);
		pdialog.setTitle("正在下载");
		pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the dialog cancels the task with interruption, and the read loop
				// in downFile stops when it sees isCancelled.
				DownloadApp.this.cancel(true);
			}
		});
		pdialog.setCanceledOnTouchOutside(false);
		pdialog.setCancelable(true);
		// The scale is a percent because downFile publishes whole percentages, not bytes.
		pdialog.setMax(100);
		
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setMessage("文件大小:确认中...");
		pdialog.show();
		// Goes through the reflection helper, so if the method cannot be called the dialog keeps
		// its default number label.
		setProgressNumberFormat(pdialog, "文件已下载0KB");
	}

	/**
	 * Looks up setProgressNumberFormat by reflection and calls it; any exception, such as the
	 * method being absent at runtime, is caught and only logged.
	 */
	private void setProgressNumberFormat(ProgressDialog diag, String format) {
		try {
			Class<? extends ProgressDialog> pdClass = diag.getClass();
			Method pdProgressNumberFormat = pdClass
					.getMethod("setProgressNumberFormat", String.class);
			pdProgressNumberFormat.invoke(diag, format);
		} catch (Exception e) {
			Log.e(TAG, "setProgressNumberFormat ng");
		}
	}

	/** 运行在子线程中 */
	@Override
	protected Boolean doInBackground(String... url) {
		Log.w(TAG, "doInBackground");
		// Only the first URL is used.
		boolean result = downFile(url[0]);// 返回true或者false
		Log.w("downFile result:" + result);
		return result;
	}

	@Override
	/** override a protected method,can be used to cancel a task.run in ui thread. */
	protected void onCancelled() {
		Log.v(TAG, "onCancelled");
		super.onCancelled();
		// The dialog must be closed here because AsyncTask calls onCancelled instead of
		// onPostExecute for a cancelled task.
		pdialog.dismiss();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.v(TAG, "onPostExecute, rslt:" + result);
		pdialog.dismiss();
		if (result) {

			updateApp();
		} else {
			MyToastC.makeText(mContext,
					mContext.getResources().getString(R.string.network_no_connect),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		Log.v(TAG, "onPreExecute");
	}

	@Override
	/** override a protected method,can be used in ui thread to update process.run in ui thread. */
	protected void onProgressUpdate(Long... progress) {
		// progress[0] is process,progress[1] is totalsize
		if (progress[0] == 0l) {
			// Percent 0 is the first publish from downFile, which carries only the total, so only
			// the size line changes, e.g. 2097152 bytes shows 2048KB.
			pdialog.setMessage(String.format("文件大小:%dKB", progress[1] / 1024));
		} else {
			// Downloaded KB is derived from the percent rather than counted: 50 percent of 2097152
			// bytes gives 50*2097152/102400 = 1024KB.
			String format = String.format("文件已下载%dKB",
					(progress[0] * progress[1] / (100l * 1024l)));
			setProgressNumberFormat(pdialog, format);
			pdialog.setProgress(progress[0].intValue());
		}
	}
	

	/**
	 * @param web
	 *            url of file
	 * @return if success or not 下载apk文件
	 */
	private boolean downFile(String web) {
		try {
			
			long breakPoint = 0;
			File aFile = new File(Environment.getExternalStorageDirectory(),
					mName);
			Log.w(TAG, "本地已下文件长度:" + aFile.length());
			// File.length returns 0 for a missing file, so a fresh download starts at offset 0.
			breakPoint = aFile.length();
			Log.w(TAG, "url:" + web);
			URL downurl = new URL(web);

			HttpURLConnection connection = (HttpURLConnection) (downurl
					.openConnection());
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(16000);

			// This first request only reads the status and length; its body is never read.
			connection.connect();
			// get connection state code
			int state = connection.getResponseCode();
			// 打印连接请求返回码
			Log.w(TAG, "getResponseCode:" + state);
			// Any status outside 200–299 fails the download.
			if (state / 100 != 2) {
				return false;
			}
			// 获取服务器文件总长度
			Log.w(TAG,"服务器文件总长度totalSize:" +connection.getContentLength());
			// getContentLength gives -1 when the length is unknown; that value passes the size
			// check and is rejected later by the contentLength < 1 test.
			long contentLength = connection.getContentLength();
			
			// 判断服务器返回的contentLength是否有效
			if (contentLength > MAX_SIZE) {
				Log.e(TAG,"contentLength获取长度异常");
				return false;
			}
			
			// Setting holds the server length from the previous attempt; a different value means
			// the partial file does not belong to this file, so it is deleted, the new length
			// saved and the resume point reset.
			if(contentLength!=Setting.getUpdateFileSize(mContext))
			{
			    Log.w(TAG,"contentLength!=Setting.getUpdateFileSize(mContext)");
		        Log.w(TAG,"contentLength:"+contentLength);
		        Log.w(TAG,"Setting.getUpdateFileSize(mContext):"+Setting.getUpdateFileSize(mContext));
 			    //删除原有未下载完的文件。
			    if(aFile.exists()){
			        aFile.delete();
			    }
			    Setting.setUpdateFileSize(mContext, contentLength);
			    breakPoint = 0;
			}

			connection.disconnect();
			
			// 文件已下载完成
			if (breakPoint == contentLength) {
				// A local file exactly as long as the server file counts as already downloaded,
				// and no second request is made.
				return true;
			}

			// Because equal lengths returned above, this catches a local file longer than the
			// server's, e.g. 5000 bytes local against 4000 remote, and restarts from zero.
			if (breakPoint > contentLength - 1) {
				// 本地文件已下文件在服务器上不存在或大小不对，删除本地文件
				if (aFile.exists()) {
					aFile.delete();
				}
				breakPoint = 0;
			}
			HttpURLConnection connection_local = (HttpURLConnection) (downurl
					.openConnection());
			

			// An open-ended range asks for everything from the resume point, e.g. 3000 local bytes
			// sends bytes=3000-.
			connection_local.setRequestProperty("Range", "bytes=" + breakPoint	+ "-"); 

			connection_local.setConnectTimeout(10000);
			connection_local.setReadTimeout(16000); 
			connection_local.connect();
			// get connection state code
			int state_local = connection_local.getResponseCode();
			// 打印连接请求返回码
			Log.w(TAG, "ResponseCode:" + state_local);
			//Range为本地当前已下载长度，contentLength为服务器长度
			Log.w(TAG, "Range:bytes="+breakPoint+"-"+contentLength);
			Log.w(TAG, "请求下载文件长度connectioncontentLength:" + connection_local.getContentLength());
			Log.w(TAG, "contentLength:" + contentLength);
			
			// Both 200 and 206 pass this check.
			if (state_local / 100 != 2) {
				return false;
			}
			// 返回数据大小
			if (contentLength < 1) {
				return false;
			}
			
			// Percent 0 tells onProgressUpdate to show the total size only.
			publishProgress(0l, contentLength);// call
			// onProgressUpdate
			boolean isAppend = breakPoint != 0;
			// Appending only when resuming keeps the bytes already on disk; otherwise the file is
			// truncated.
			Log.w(TAG, "isAppend:" + isAppend);
			// 创建写入文件
			FileOutputStream afos = new FileOutputStream(aFile, isAppend);

			// 通过connection获取服務器文件流
			InputStream is = connection_local.getInputStream();
			int count;
			byte[] buf = new byte[1024];
			// Holds the last percent published, so progress is published at most once per whole
			// percent.
			long checkPoint = 0;
			long progress;
			boolean isCancel = false;
			long startDownTime = System.currentTimeMillis();
			do {
				// Cancellation is checked before each read of up to 1024 bytes, so it takes effect
				// after at most one chunk or one read timeout.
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
				// breakPoint includes the resumed bytes, so the percent covers the whole file:
				// 1536000 of 3072000 bytes gives 50.
				progress = breakPoint * 100l / contentLength;
				// 百分比变化时更新一次progress
				if (progress != checkPoint) {
					checkPoint = progress;
					publishProgress(checkPoint, contentLength);
				}
			} while (true);

			Log.w(TAG, "DownProgress:" + checkPoint);
			Log.w(TAG, "DownLoadCost(seconds):" + (System.currentTimeMillis() - startDownTime) / 1000);
			
			afos.flush();
			afos.close();// 关闭文件写入流
			is.close();
			connection_local.disconnect();
			Log.w(TAG, "isCancel:" + isCancel);
			if (isCancel) {
				return true;
			}
			
			
			File localFile = new File(Environment.getExternalStorageDirectory(),
					mName);
			Log.w(TAG, "下载成功后文件长度:" + localFile.length());
			
			
			// Completion is judged by the length saved in Setting, which equals this run's
			// contentLength; a mismatch deletes the file so the next attempt starts fresh.
			if(localFile.length()==Setting.getUpdateFileSize(mContext))
			{
				Log.w(TAG,"比对长度相等！");
	            return true;
			}		        
			else
			{
				if(localFile.exists())
			      	 localFile.delete();
				Log.w(TAG,"比对长度不相等！");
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
    	Log.i("updateApp Start!");
        // FLAG_ACTIVITY_NEW_TASK is set because mContext need not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),  
        		mName)), "application/vnd.android.package-archive");  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        mContext.startActivity(intent);		
    } 

    /**   初始化目标文件存储路径 
    * @param context 
    * @return 
    */  
    public  File getextpath(Context context){  
        // Calls Context.getObbDirs by reflection and returns the second directory when there are
        // several, else the first; it returns null when there are none or the call throws.
        File file=null;  
        try {  
            Class<?> clazz = Class.forName("android.content.Context");  
            Method method = clazz.getDeclaredMethod("getObbDirs");  
            method.setAccessible(true);  
            File[] dirs = (File[])method.invoke(context);  
            for(File f:dirs){  
                Log.v("",f.getAbsolutePath()+"");  
            }   
            if(dirs.length>1){  
                file=dirs[1];  
            }else if(dirs.length>0){  
                file=dirs[0];  
            }  
  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return file;  
    }  
}
