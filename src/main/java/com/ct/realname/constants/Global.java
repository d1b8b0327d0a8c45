/*
 * Collects app-wide constants: a preference file name, an upload size limit of 300 * 1024 =
 * 307200, integer codes, broadcast action names, a bundle key and three endpoint strings. Each
 * endpoint is read once from a system property when the class initializes, and the built-in
 * default is used when that property is unset.
 */
package com.ct.realname.constants;

/**
 * 
 * 全局常量定义
 * */
public class Global {
	/** share pref文件名 */
	public static final String SHAREDPREFENCE_FILE = "com.ct.realname.sharefile";
		
	/** 图片上传最大数 */
	public static final int UPLOAD_MAX_SIZE = 300 * 1024;
	public static final int REQ_CODE_CLIENT_UPDATE = 0x0440;

	public static final String SERVER_URL = System.getProperty("realname.server.url", "https://capp.example/mobile/pa");
	
	public static final String KEY_TOKEN = "Last_Token";
	
	/***********************************************/
	
	public static final int RESULT_OK = -1;

	/**
	 * Four prompt texts in one non-final, mutable static array, so a change made through it is
	 * seen by every reader.
	 */
	public static String[] REQUEST_PERMISSIONS_INFO = {
		"存储图片缓存，文件都必须调用存储权限",
		"需要读取电话信息",
		"本地专享，附近营业厅，地图等功能需要位置权限",
		"小号等功能需要联系人权限"
	};
	
	public static final String updateURL = System.getProperty("realname.update.url", "http://203.0.113.85:9104/htclient/version.do");
	
	// 新增本地相册数据（来自拍照）
	public static final int PHOTO_PICKED_WITH_DATA = 1;
	public static final int PHOTO_PICKED_NEGATIVE_WITH_DATA = 2;
	
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 0x36;
	public static final int MY_PERMISSIONS_REQUEST_CONTACTS = 0x37;
	public static final int MY_PERMISSIONS_REQUEST_SMS = 0x38;
	public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0x39;
	
	public static final String RECEIVER_RESULT_ACTION = "com.ct.realname.ACTION_BACK_MAIN";
	public static final String RECEIVER_RESULT_ACTION2 = "com.ct.realname.ACTION_FINISH_MAIN";
	
	public static final String BUNDLE_KEY_RESULT = "bundle_key_result";

	/**
	 * 京东卡号密码的网址
	 * */
	public static final String JDurl = System.getProperty("realname.jd.url", "http://zsc.example/wap/blankCard/netcard/iccidVerification");
}
