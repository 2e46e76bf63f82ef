/*
 * Holds three String fields with getter/setter pairs, filled by property name; no value is parsed
 * or checked.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getBunner row. */
public class Bunner {
	private String imgUrl;
	private String linkUrl;
	private String adType;

	/**
	 * Needed so the parser can create the object before setting fields.
	 */
	public Bunner() {
	}

	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getLinkUrl() { return linkUrl; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	public String getAdType() { return adType; }
	public void setAdType(String adType) { this.adType = adType; }
}
