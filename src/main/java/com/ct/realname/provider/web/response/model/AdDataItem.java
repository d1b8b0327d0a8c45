/*
 * Serializable holder for an ad's title and introduction text, both public fields.
 */
package com.ct.realname.provider.web.response.model;

import java.io.Serializable;

/**
 * 广告数据
 */
public class AdDataItem implements Serializable{

		public String title;
    public String introduction;

}
