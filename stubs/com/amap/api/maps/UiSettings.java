// Stand-in for AMap's UiSettings: on-map control switches.
package com.amap.api.maps;

public class UiSettings {
	boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
