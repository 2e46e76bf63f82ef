/*
 * Gathers an insurance application's owner and vehicle details across several screens and is
 * passed between them whole as a Serializable extra. Each screen sets its fields on the same
 * object. Nothing here validates, formats or converts a value.
 */
package com.selvirio.ElectricCar2.model;

import java.io.Serializable;

/** Insurance application data carried between screens (extra "req"). */
public class ReqSafe2Net implements Serializable {
	/**
	 * Fixed serialVersionUID keeps the extra readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * sex and codeId are the only int fields; both read 0 until set, so a missing value cannot be
	 * told from 0.
	 */
	private int sex;
	private String cardId;
	/**
	 * phone, code and codeId mirror the same trio in ReqRegist and are set here separately.
	 */
	private String phone;
	private String code;
	private int codeId;
	private String email;
	/**
	 * Vehicle fields are all text; price and batteryvolume stay unparsed, and any number
	 * conversion belongs to the caller.
	 */
	private String bikeNo;
	private String powerno;
	private String brand;
	private String model;
	private String color;
	private String batteryvolume;
	private String batteryno;
	private String price;
	private String platenumber;
	/**
	 * buytime is kept as entered, with no date format enforced.
	 */
	private String buytime;

	/**
	 * No-arg constructor so a screen can start an empty application and fill it step by step.
	 */
	public ReqSafe2Net() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getCardId() { return cardId; }
	public void setCardId(String cardId) { this.cardId = cardId; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public int getCodeId() { return codeId; }
	public void setCodeId(int codeId) { this.codeId = codeId; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getBikeNo() { return bikeNo; }
	public void setBikeNo(String bikeNo) { this.bikeNo = bikeNo; }
	public String getPowerno() { return powerno; }
	public void setPowerno(String powerno) { this.powerno = powerno; }
	public String getBrand() { return brand; }
	public void setBrand(String brand) { this.brand = brand; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getBatteryvolume() { return batteryvolume; }
	public void setBatteryvolume(String batteryvolume) { this.batteryvolume = batteryvolume; }
	public String getBatteryno() { return batteryno; }
	public void setBatteryno(String batteryno) { this.batteryno = batteryno; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getPlatenumber() { return platenumber; }
	public void setPlatenumber(String platenumber) { this.platenumber = platenumber; }
	public String getBuytime() { return buytime; }
	public void setBuytime(String buytime) { this.buytime = buytime; }
}
