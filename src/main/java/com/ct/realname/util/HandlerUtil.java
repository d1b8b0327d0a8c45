/*
 * Wraps android.os.Handler posting so callers can build and send a message in one call. Each
 * overload family funnels its shorter forms into one full form: send now, send at an absolute
 * uptime, or send after a delay. The full form fills missing fields with a null obj, zero for arg1
 * and arg2, and no data bundle, then builds the message in getMessage. Forms that take only what
 * use the handler's empty-message calls instead.
 */
package com.ct.realname.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler处理实用类
 * 
 * */
public class HandlerUtil {

	/**
	 * uptimeMillis is measured on the SystemClock.uptimeMillis clock, not on wall time, and the
	 * message is delivered once that uptime is reached.
	 */
	public static void sendMessageAtTime(Handler handler, int what, long uptimeMillis){
		handler.sendEmptyMessageAtTime(what, uptimeMillis);
	}
	
	public static void sendMessageAtTime(Handler handler, int what, long uptimeMillis, Object obj){
		sendMessageAtTime(handler, what, uptimeMillis, obj, 0, 0, null);
	}
	
	public static void sendMessageAtTime(Handler handler, int what, long uptimeMillis, Object obj, int arg1){
		sendMessageAtTime(handler, what, uptimeMillis, obj, arg1, 0, null);
	}
	
	public static void sendMessageAtTime(Handler handler, int what, long uptimeMillis, Object obj, int arg1, int arg2){
		sendMessageAtTime(handler, what, uptimeMillis, obj, arg1, arg2, null);
	}
	
	/**
	 * The message is obtained from the given handler, so it is delivered to that handler's
	 * handleMessage on its looper thread.
	 */
	public static void sendMessageAtTime(Handler handler, int what, long uptimeMillis, Object obj, int arg1, int arg2, Bundle bundle){
		handler.sendMessageAtTime(getMessage(handler, what, obj, arg1, arg2, bundle), uptimeMillis);
	}
	
	public static void sendMessage(Handler handler, int what){
		handler.sendEmptyMessage(what);
	}
	
	public static void sendMessage(Handler handler, int what, Object obj){
		sendMessage(handler, what, obj, 0, 0, null);
	}
	
	public static void sendMessage(Handler handler, int what, Object obj, int arg1){
		sendMessage(handler, what, obj, arg1, 0, null);
	}
	
	public static void sendMessage(Handler handler, int what, Object obj, int arg1, int arg2){
		sendMessage(handler, what, obj, arg1, arg2, null);
	}
	
	public static void sendMessage(Handler handler, int what, Object obj, int arg1, int arg2, Bundle bundle){
		handler.sendMessage(getMessage(handler, what, obj, arg1, arg2, bundle));
	}
	
	public static void sendMessageDelayed(Handler handler, int what, long delay){
		handler.sendEmptyMessageDelayed(what, delay);
	}
	
	/**
	 * Only the delayed family has a bundle-only form; it passes a null obj and zero args.
	 */
	public static void sendMessageDelayed(Handler handler, int what, long delay, Bundle bundle){
		sendMessageDelayed(handler, what, delay, null, 0, 0, bundle);
	}
	
	public static void sendMessageDelayed(Handler handler, int what, long delay, Object obj){
		sendMessageDelayed(handler, what, delay, obj, 0, 0, null);
	}
	
	public static void sendMessageDelayed(Handler handler, int what, long delay, Object obj, int arg1){
		sendMessageDelayed(handler, what, delay, obj, arg1, 0, null);
	}
	
	public static void sendMessageDelayed(Handler handler, int what, long delay, Object obj, int arg1, int arg2){
		sendMessageDelayed(handler, what, delay, obj, arg1, arg2, null);
	}
	
	public static void sendMessageDelayed(Handler handler, int what, long delay, Object obj, int arg1, int arg2, Bundle bundle){
		handler.sendMessageDelayed(getMessage(handler, what, obj, arg1, arg2, bundle), delay);
	}
	
	/**
	 * obtainMessage takes a pooled Message whose target is this handler. A null bundle skips
	 * setData, so no data is attached.
	 */
	public static Message getMessage(Handler handler, int what, Object obj, int arg1, int arg2, Bundle bundle){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		if(bundle!=null)
			msg.setData(bundle);
		return msg;
	}

	/**
	 * Sends a message with what set to 0 and no payload, because obtainMessage sets no fields.
	 */
	public static void sendObtainMessage(Handler h){
		h.sendMessage(h.obtainMessage());
	}
}
