/*
 * Catches any uncaught exception in the process once init has run. It saves the thread name and
 * stack trace as local data, then passes the exception to the default handler that was installed
 * before init, or kills the process if there was none. One shared instance is used, and calling
 * init again while it is still the default leaves the saved handler unchanged.
 */
package com.ct.realname.ui.common;

import android.content.Context;

import com.ct.realname.util.AppUtil;
import com.ct.realname.util.Log;

/**
 * 全局未捕获异常处理：把崩溃信息记入埋点的 "insight" 本地数据（键 "exception"，即
 * BaseTrackingHelper.trkTrackingException 写的那一项），下次启动时 configureAppMeasurement 会把它作为
 * crashEvent 上报；随后交给原来的默认处理器。
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MyCrashHandler";

	private static MyCrashHandler mInstance;

	private Context mContext;
	/** 被替换下来的默认处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * 本线程正在处理时为 true：再次 init 时接过来的处理器可能又把异常交回本处理器（如 Bugly 在 init 之后
	 * 装上、包着本处理器），这时不再转交，免得循环
	 */
	private final ThreadLocal<Boolean> mHandling = new ThreadLocal<Boolean>();

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new MyCrashHandler();
		}
		return mInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不把自己当成原处理器
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A call nested inside the delegation below on the same thread returns here at once,
		// instead of saving and delegating again.
		if (mHandling.get() != null) {
			return;
		}
		mHandling.set(Boolean.TRUE);
		try {
			// Example message: "uncaughtException__main__" followed by the full stack trace text.
			String info = "uncaughtException__" + thread.getName() + "__"
					+ android.util.Log.getStackTraceString(ex);
			Log.e(TAG, info);
			// 直接写 SharedPreferences（commit 同步写入）：进程马上结束，且崩溃可能发生在埋点初始化之前
			AppUtil.saveLocalData(mContext, "exception", info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when saving failed, so the crash still reaches the previous handler.
		try {
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} finally {
			// Cleared so that a later crash on this thread is handled again.
			mHandling.remove();
		}
	}
}
