package com.selvirio.ElectricCar2.model;

/** One picture of the insurance detail grid: its URL and its caption. */
public class ImgModel {
	private String path;
	private String txt;

	public ImgModel() {
	}

	public ImgModel(String path, String txt) {
		this.path = path;
		this.txt = txt;
	}

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getTxt() { return txt; }
	public void setTxt(String txt) { this.txt = txt; }
}
