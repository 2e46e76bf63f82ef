/*
 * Holds three String fields with getter/setter pairs, filled by property name and returned
 * unchanged.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getSpareList row. */
public class UrgentContactModel {
	private String scid;
	private String name;
	private String phone;

	/**
	 * Lets the parser construct the bean before calling setters.
	 */
	public UrgentContactModel() {
	}

	public String getScid() { return scid; }
	public void setScid(String scid) { this.scid = scid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
