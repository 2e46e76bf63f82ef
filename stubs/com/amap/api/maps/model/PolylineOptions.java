// Stand-in for AMap's PolylineOptions: points and look of a line to draw.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10f;
	int color = 0xff000000;
	boolean dotted;
	boolean geodesic;

	public PolylineOptions add(LatLng... pts) {
		points.addAll(Arrays.asList(pts));
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions setDottedLine(boolean dotted) {
		this.dotted = dotted;
		return this;
	}

	/**
	 * Stored but never read by Polyline; AMap would curve the line along great circles.
	 */
	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}
}
