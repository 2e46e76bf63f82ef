/*
 * Plain holder of four String fields with a public no-argument constructor and getter/setter
 * pairs, which lets a JSON mapper fill it by property name; nothing is checked or converted.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getExceptionMsg row. */
public class AlarmInfoModel {
	private String exid;
	private String kind;
	private String txt;
	private String time;

	/**
	 * fastjson creates the object here, then calls the setters.
	 */
	public AlarmInfoModel() {
	}

	public String getExid() { return exid; }
	public void setExid(String exid) { this.exid = exid; }
	public String getKind() { return kind; }
	public void setKind(String kind) { this.kind = kind; }
	public String getTxt() { return txt; }
	public void setTxt(String txt) { this.txt = txt; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
}
