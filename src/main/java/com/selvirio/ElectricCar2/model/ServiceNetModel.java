/*
 * Holds one service point: two doubles for position and six String fields, filled by property name
 * through the setters, with no checks or conversions.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a serviceMap row. */
public class ServiceNetModel {
	/**
	 * lat and lng default to 0 when absent, not null.
	 */
	private double lat;
	private double lng;
	private String name;
	/**
	 * phone and mobile are separate fields; neither is filled from the other.
	 */
	private String phone;
	private String address;
	private String contact;
	private String mobile;
	/**
	 * location is plain text kept next to the numeric lat/lng; nothing here keeps the two
	 * consistent.
	 */
	private String location;

	/**
	 * Public no-arg constructor required for JSON mapping.
	 */
	public ServiceNetModel() {
	}

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getContact() { return contact; }
	public void setContact(String contact) { this.contact = contact; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
}
