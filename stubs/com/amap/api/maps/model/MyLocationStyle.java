// Stand-in for AMap's MyLocationStyle: how the own-position dot is drawn.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor;
	float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
