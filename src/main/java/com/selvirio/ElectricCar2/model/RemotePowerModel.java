/*
 * Holds five String fields filled by property name; the result, the response text and both
 * timestamps are kept exactly as received.
 */
package com.selvirio.ElectricCar2.model;

/** fastjson bean of a getCommandList row. */
public class RemotePowerModel {
	private String name;
	private String result;
	private String response;
	/**
	 * sendtime and responsetime are text, so any ordering or time difference must be worked out by
	 * the caller.
	 */
	private String sendtime;
	private String responsetime;

	/**
	 * Public no-arg constructor for JSON mapping.
	 */
	public RemotePowerModel() {
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
	public String getResponse() { return response; }
	public void setResponse(String response) { this.response = response; }
	public String getSendtime() { return sendtime; }
	public void setSendtime(String sendtime) { this.sendtime = sendtime; }
	public String getResponsetime() { return responsetime; }
	public void setResponsetime(String responsetime) { this.responsetime = responsetime; }
}
