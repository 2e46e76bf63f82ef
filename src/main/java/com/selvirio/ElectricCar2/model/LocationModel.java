/*
 * Holds one point as doubles and ints plus one string, set by property name; values are stored
 * unchanged.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getHistory point. */
public class LocationModel {
	/**
	 * Primitive fields default to 0 when absent from the JSON, never null.
	 */
	private double lat;
	private double lng;
	private int c;
	private double s;
	private int stop;
	/**
	 * pt is the only String field and is kept as received.
	 */
	private String pt;

	/**
	 * Public no-arg constructor needed by the JSON mapper.
	 */
	public LocationModel() {
	}

	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
	public int getC() { return c; }
	public void setC(int c) { this.c = c; }
	public double getS() { return s; }
	public void setS(double s) { this.s = s; }
	public int getStop() { return stop; }
	public void setStop(int stop) { this.stop = stop; }
	public String getPt() { return pt; }
	public void setPt(String pt) { this.pt = pt; }
}
