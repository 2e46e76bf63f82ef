// Stand-in for AMap's AMapException: a failed map SDK request.
package com.amap.api.maps;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}
}
