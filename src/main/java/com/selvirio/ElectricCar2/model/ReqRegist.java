/*
 * Collects registration or reset input as the user moves through screens, passed along whole as a
 * Serializable extra. Each screen reads the object, sets its own fields and passes it on; nothing
 * here checks the values.
 */
package com.selvirio.ElectricCar2.model;

import java.io.Serializable;

/** Registration / password-reset data carried between screens (extra "req"). */
public class ReqRegist implements Serializable {
	/**
	 * Fixed serialVersionUID so an instance written by one screen reads back the same in the next.
	 */
	private static final long serialVersionUID = 1L;
	private String phone;
	private String code;
	/**
	 * codeId is an int, so it reads 0 until a screen sets it.
	 */
	private int codeId;
	private String header;
	private String name;
	/**
	 * sex is an int here, while BaseApplication stores sex as a String; any conversion between the
	 * two is done by callers.
	 */
	private int sex;
	private String remend;

	/**
	 * No-arg constructor lets a screen create an empty request and fill it field by field.
	 */
	public ReqRegist() {
	}

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public int getCodeId() { return codeId; }
	public void setCodeId(int codeId) { this.codeId = codeId; }
	public String getHeader() { return header; }
	public void setHeader(String header) { this.header = header; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
	public String getRemend() { return remend; }
	public void setRemend(String remend) { this.remend = remend; }
}
