// Stand-in for AMap's Polyline: a line drawn on the map, keeping what it was drawn with; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<Polyline> owner;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final boolean dotted;

	public Polyline(PolylineOptions o, List<Polyline> owner) {
		this.owner = owner;
		points = new ArrayList<LatLng>(o.points);
		width = o.width;
		color = o.color;
		dotted = o.dotted;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public boolean isDottedLine() {
		return dotted;
	}

	public void remove() {
		owner.remove(this);
	}
}
