// Stand-in for AMap's OfflineMapStatus: download states of an offline city.
package com.amap.api.maps.offlinemap;

public final class OfflineMapStatus {
	public static final int ERROR = -1;
	public static final int LOADING = 0;
	public static final int UNZIP = 1;
	public static final int WAITING = 2;
	public static final int PAUSE = 3;
	public static final int SUCCESS = 4;
	/** Not downloaded, or downloading was stopped. */
	public static final int STOP = 5;

	private OfflineMapStatus() {
	}
}
