// Stand-in for AMap's Circle: a circle drawn on the map; remove() takes it off the map's list.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final List<Circle> owner;
	private final LatLng center;
	private final double radius;
	private final int fillColor;
	private final int strokeColor;

	public Circle(CircleOptions o, List<Circle> owner) {
		this.owner = owner;
		center = o.center;
		radius = o.radius;
		fillColor = o.fillColor;
		strokeColor = o.strokeColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
