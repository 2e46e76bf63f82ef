/*
 * Holds shared constants: the web-service key, endpoints and SOAP namespace, request timeout, page
 * size, status codes, map type names, timing values, dialog modes and result codes for four
 * screens.
 */
package com.selvirio.ElectricCar2.globle;

public class Const {

	public static final String key = "YOUR_SERVICE_KEY";
	public static final String appService = "http://api.service.example/appService.asmx";
	public static final String baseService = "http://api.service.example";
	/**
	 * Upload service URL, built from baseService when the class loads.
	 */
	public static final String upFileService = baseService + "/commonService.asmx";
	/**
	 * WebServiceUtils uses this both as the SOAP request namespace and as the prefix of the
	 * SOAPAction, which becomes this value followed by the method name.
	 */
	public static final String nameSpace = "http://tempuri.org/";
	public static final int timeOut = 20 * 1000;
	public static final int pageNum = 10;
	public static final int stateHas = 1;
	public static final int stateDone = 2;
	public static final int stateMy = 3;

	public static final String MAP_TYPE_NORMAL = "MAP_TYPE_NORMAL";
	public static final String MAP_TYPE_SATELLITE = "MAP_TYPE_SATELLITE ";
	public static final String MAP_TYPE_NIGHT = "MAP_TYPE_NIGHT";

	public static final int timeToast = 3 * 1000;
	public static final long timeLongUpdate = 6000000L;

	public static final int noDialog = 0;
	public static final int getDialog = 1;
	public static final int upDialog = 2;
	public static final int optDialog = 3;
	
	public static final long overplusTime = -1702967296;
	
	public static final long timeUpdate = 10000;
	public static final int timeInterval = 6000*10;// 1分钟
	
	public static final int RESULTCODE_TYPE_FRAGHOME = 1;
	public static final int RESULTCODE_TYPE_FRAGELECCAR = 2;
	public static final int RESULTCODE_TYPE_FRAGFIND = 3;
	public static final int RESULTCODE_TYPE_FRAGMY = 4;
	
	

}
