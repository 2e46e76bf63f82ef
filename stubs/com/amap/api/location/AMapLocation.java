// Stand-in for AMap's AMapLocation: a position fix, or an error code when none could be had.
// Address parts come from the fix's extras ("province", "city", "address") when present, else "".
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;

	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("lbs");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getProvince() {
		return extra("province");
	}

	public String getCity() {
		return extra("city");
	}

	public String getAddress() {
		return extra("address");
	}

	private String extra(String key) {
		Bundle b = getExtras();
		String v = b == null ? null : b.getString(key);
		return v == null ? "" : v;
	}
}
