/*
 * Holds one position reply: coordinates and speed as doubles, a status as an int, and the other
 * fields as raw strings. It is filled by property name through the setters and does no parsing or
 * checking of its own.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getTracking reply. */
public class DeviceLocationModel {
	/**
	 * Primitive fields fall back to 0 when the reply omits them, so a missing position reads as
	 * latitude 0, longitude 0, not null.
	 */
	private double lat;
	private double lng;
	/**
	 * status is an int, so a missing value and a real 0 cannot be told apart here.
	 */
	private int status;
	/**
	 * course stays text, unlike speed, so any numeric use needs parsing by the caller.
	 */
	private String course;
	private double speed;
	private String address;
	/**
	 * time, today and total are kept exactly as received; no date or number parsing happens here.
	 */
	private String time;
	private String today;
	private String total;
	/**
	 * acc, state1 and state2 are plain strings, stored and returned unchanged.
	 */
	private String acc;
	private String state1;
	private String state2;

	/**
	 * No-arg constructor required for the JSON mapper to build instances.
	 */
	public DeviceLocationModel() {
	}

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public String getCourse() { return course; }
	public void setCourse(String course) { this.course = course; }
	public double getSpeed() { return speed; }
	public void setSpeed(double speed) { this.speed = speed; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getToday() { return today; }
	public void setToday(String today) { this.today = today; }
	public String getTotal() { return total; }
	public void setTotal(String total) { this.total = total; }
	public String getAcc() { return acc; }
	public void setAcc(String acc) { this.acc = acc; }
	public String getState1() { return state1; }
	public void setState1(String state1) { this.state1 = state1; }
	public String getState2() { return state2; }
	public void setState2(String state2) { this.state2 = state2; }
}
