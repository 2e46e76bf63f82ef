// Stand-in for AMap's Marker: a point drawn on the map; it tells its owner (the map) when it changes.
package com.amap.api.maps.model;

public class Marker {
	/** Implemented by the map that drew the marker. */
	public interface Owner {
		void markerChanged(Marker marker);
	}

	private final Owner owner;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private float rotateAngle;
	private Object object;
	private boolean infoWindowShown;
	private boolean removed;

	public Marker(MarkerOptions o, Owner owner) {
		this.owner = owner;
		position = o.position;
		icon = o.icon;
		title = o.title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float angle) {
		rotateAngle = angle;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	/** As on a device, a marker without a title has no info window to show. */
	public void showInfoWindow() {
		if (!removed && title != null) {
			infoWindowShown = true;
			owner.markerChanged(this);
		}
	}

	public void hideInfoWindow() {
		if (infoWindowShown) {
			infoWindowShown = false;
			owner.markerChanged(this);
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void remove() {
		if (!removed) {
			removed = true;
			infoWindowShown = false;
			owner.markerChanged(this);
		}
	}

	public void destroy() {
		remove();
	}
}
