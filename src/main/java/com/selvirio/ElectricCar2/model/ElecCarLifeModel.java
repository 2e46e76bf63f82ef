/*
 * Holds five String fields with getter/setter pairs, set by property name; values are stored as
 * received, with no checks and no URL handling.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getMsgList row. */
public class ElecCarLifeModel {
	private String title;
	private String abs;
	private String pic;
	private String link;
	private String type;

	/**
	 * Public no-argument constructor so the parser can instantiate the bean before setting fields.
	 */
	public ElecCarLifeModel() {
	}

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAbs() { return abs; }
	public void setAbs(String abs) { this.abs = abs; }
	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
