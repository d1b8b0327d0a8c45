/*
 * Serializable link entry whose linkType string decides what goTarget does. The three page-type
 * checks compare linkType case-insensitively against fixed codes, and goTarget tries them in
 * order. For those codes it opens CertificationActivity with the link and type; for an unknown
 * code it shows a toast.
 */
package com.ct.realname.provider.web.response.model;

import android.content.Context;

import com.ct.realname.ui.idcard.CertificationActivity;
import com.ct.realname.util.MyToastC;

import java.io.Serializable;

/**
 * 链接数据项
 */
public class CommonLinkItem implements Serializable {
	/**
	 * These fields default to empty strings, so an item built without data fails every type check,
	 * and goTarget shows the unknown-type toast.
	 */
	public String title = "";
	public String link = "";
	public String linkType = "";

	/**
	 * 是否H5外跳页面
	 * @return
	 */
	public boolean isUrlLink(){
			return linkType !=null&&linkType.equalsIgnoreCase("2");
	}


	/**
	 * 是否认证页面
	 * @return
	 */
	public boolean isAuthenticatePage(){
		return linkType !=null&&linkType.equalsIgnoreCase("23");
	}

	/**
	 * 是否活体认证页面
	 * @return
	 */
	public boolean isHuoTiAuthenticatePage(){
		return linkType !=null&&linkType.equalsIgnoreCase("24");
	}

	/**
	 * 是否V3跳转链接
	 * @return
	 */
	public boolean isV3Link(){
		return linkType !=null&&linkType.equalsIgnoreCase("27");
	}

	public void goTarget(Context context){
		// The URL type is checked first, so such links never reach the toast branch; goTarget does
		// nothing for them.
		if(isUrlLink()){
				// 外跳链接在此不做处理
		}else if(isAuthenticatePage()) {
				CertificationActivity.goThisActivity(context, link, linkType);
		}else if(isHuoTiAuthenticatePage()){
			CertificationActivity.goThisActivity(context, link, linkType);
		}else if(isV3Link()){
			CertificationActivity.goThisActivity(context, link, linkType);
		}else{
			MyToastC.showToast(context.getApplicationContext(), "平台数据异常:未知的链接类型");
		}
	}
}
