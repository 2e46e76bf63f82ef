/*
 * Holds one set of insurance details, every field a String, filled by property name through the
 * setters. Because it is Serializable and its fields are all Strings, the whole object can go into
 * an Intent extra and be read back on the next screen. No field is validated, formatted or
 * converted; callers read the raw values.
 */
package com.selvirio.ElectricCar2.model;

import java.io.Serializable;

/** fastjson bean of a getInsuDetail reply, carried as extra "safeModel". */
public class MySafeModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after the class changes, as long
	 * as the changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Personal details come first and vehicle details follow; all are text, so numbers such as
	 * price, voltage and battery reach callers unparsed.
	 */
	private String name;
	private String idcard;
	private String phone;
	private String email;
	private String frame;
	private String motor;
	private String band;
	private String model;
	private String color;
	private String voltage;
	private String battery;
	private String price;
	/**
	 * buytime is kept as received text; no date format is enforced here.
	 */
	private String buytime;
	private String elecode;
	/**
	 * The remaining eight fields are plain strings, set and returned unchanged.
	 */
	private String idfront;
	private String idback;
	private String certificate;
	private String invoice;
	private String front;
	private String back;
	private String left;
	private String right;

	/**
	 * Public no-arg constructor used by the JSON parser; Java serialization itself does not call
	 * it.
	 */
	public MySafeModel() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIdcard() { return idcard; }
	public void setIdcard(String idcard) { this.idcard = idcard; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getFrame() { return frame; }
	public void setFrame(String frame) { this.frame = frame; }
	public String getMotor() { return motor; }
	public void setMotor(String motor) { this.motor = motor; }
	public String getBand() { return band; }
	public void setBand(String band) { this.band = band; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getVoltage() { return voltage; }
	public void setVoltage(String voltage) { this.voltage = voltage; }
	public String getBattery() { return battery; }
	public void setBattery(String battery) { this.battery = battery; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getBuytime() { return buytime; }
	public void setBuytime(String buytime) { this.buytime = buytime; }
	public String getElecode() { return elecode; }
	public void setElecode(String elecode) { this.elecode = elecode; }
	public String getIdfront() { return idfront; }
	public void setIdfront(String idfront) { this.idfront = idfront; }
	public String getIdback() { return idback; }
	public void setIdback(String idback) { this.idback = idback; }
	public String getCertificate() { return certificate; }
	public void setCertificate(String certificate) { this.certificate = certificate; }
	public String getInvoice() { return invoice; }
	public void setInvoice(String invoice) { this.invoice = invoice; }
	public String getFront() { return front; }
	public void setFront(String front) { this.front = front; }
	public String getBack() { return back; }
	public void setBack(String back) { this.back = back; }
	public String getLeft() { return left; }
	public void setLeft(String left) { this.left = left; }
	public String getRight() { return right; }
	public void setRight(String right) { this.right = right; }
}
