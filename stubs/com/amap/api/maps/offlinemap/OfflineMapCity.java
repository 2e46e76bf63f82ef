// Stand-in for AMap's OfflineMapCity: one city's offline map package and its download state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String code;
	private final String city;
	private final long size;
	int state = OfflineMapStatus.STOP;
	int completeCode;
	/** In the downloading list (waiting, loading, unzipping, paused or stopped). */
	boolean queued;

	OfflineMapCity(String code, String city, long size) {
		this.code = code;
		this.city = city;
		this.size = size;
	}

	public String getCode() {
		return code;
	}

	public String getCity() {
		return city;
	}

	/** Package size in bytes. */
	public long getSize() {
		return size;
	}

	/** Percent downloaded, 0 to 100. */
	public int getcompleteCode() {
		return completeCode;
	}

	public int getState() {
		return state;
	}
}
