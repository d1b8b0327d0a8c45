/*
 * Plain holder of public string fields for a phone number's province, city, area code and number
 * section.
 */
package com.ct.realname.entity;

public class PhoneAddress {
	/**
	 * 省份名称
	 */
	public String provinceName;

	/**
	 * 省份代码
	 */
	public String provinceCode;

	/**
	 * 移动号段
	 */
	public String mobileSection;

	/**
	 * 城市名称
	 */
	public String cityName;

	/**
	 * 城市代码
	 */
	public String cityCode;

	/**
	 * 地区代码
	 */
	public String areaCode;
}
