// Stand-in for AMap's AMap: the map controller; it keeps what it is asked to draw (markers, lines, circles, camera).
package com.amap.api.maps;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_NIGHT = 3;
	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private int mapType = MAP_TYPE_NORMAL;
	int myLocationType = LOCATION_TYPE_LOCATE;
	float myLocationRotateAngle;
	MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker shownMarker;
	private View infoWindow;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (location != null) {
				moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	private final Marker.Owner markerOwner = new Marker.Owner() {
		@Override
		public void markerChanged(Marker m) {
			if (m.isRemoved()) {
				markers.remove(m);
			}
			if (m.isInfoWindowShown()) {
				if (shownMarker != m) {
					closeInfoWindow();
				}
				openInfoWindow(m);
			} else if (m == shownMarker) {
				closeInfoWindow();
			}
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	void mapLoaded() {
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Only stored; nothing is drawn for any map type, unlike the real map, which redraws its
	 * tiles.
	 */
	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mapLoadedListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		infoWindowClickListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning it on activates the LocationSource, which then feeds the own-position dot. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(locationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, markerOwner);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options, polylines);
		polylines.add(p);
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options, circles);
		circles.add(c);
		return c;
	}

	/**
	 * Applied at once with no animation, unlike AMap, which moves the camera gradually.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void moveCamera(CameraUpdate u) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (u.bounds != null) {
			LatLngBounds b = u.bounds;
			target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2);
			zoom = fitZoom(b, u.padding, zoom);
		}
		if (u.target != null) {
			target = u.target;
		}
		if (!Float.isNaN(u.zoom)) {
			zoom = u.zoom;
		}
		camera = new CameraPosition(target, Math.max(3f, Math.min(20f, zoom)));
	}

	/** Largest zoom at which the box fits the view (256 px tiles, Mercator); a single point keeps the zoom. */
	private float fitZoom(LatLngBounds b, int padding, float zoom) {
		double dLng = b.northeast.longitude - b.southwest.longitude;
		double dY = mercator(b.northeast.latitude) - mercator(b.southwest.latitude);
		int w = view.getWidth() - 2 * padding, h = view.getHeight() - 2 * padding;
		if ((dLng <= 0 && dY <= 0) || w <= 0 || h <= 0) {
			return zoom;
		}
		double z = 20;
		if (dLng > 0) {
			z = Math.min(z, Math.log(w * 360.0 / (256 * dLng)) / Math.log(2));
		}
		if (dY > 0) {
			z = Math.min(z, Math.log(h * 2 * Math.PI / (256 * dY)) / Math.log(2));
		}
		return (float) z;
	}

	private static double mercator(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	private void openInfoWindow(final Marker m) {
		View v = null;
		if (infoWindowAdapter != null) {
			v = infoWindowAdapter.getInfoWindow(m);
			if (v == null) {
				v = infoWindowAdapter.getInfoContents(m);
			}
		}
		if (v == null) {
			TextView t = new TextView(view.getContext());
			t.setText(m.getTitle());
			v = t;
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(m);
				}
			}
		});
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		shownMarker = m;
		infoWindow = v;
		// The window becomes a plain child of the MapView at its default place, not positioned
		// over the marker as on the real map.
		view.addView(v);
	}

	private void closeInfoWindow() {
		Marker m = shownMarker;
		shownMarker = null;
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
		}
		if (m != null) {
			m.hideInfoWindow();
		}
	}

	// ---- test hooks: what the screen shows, and a tap on a marker ----

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public int getMapType() {
		return mapType;
	}

	/** The last own position the LocationSource gave the map (the blue dot), or null. */
	public Location getMyLocation() {
		return myLocation;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public List<Circle> getCircles() {
		return new ArrayList<Circle>(circles);
	}

	/** A tap on the marker: the listener first; if it does not consume the tap, the info window opens. */
	public void clickMarker(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
			marker.showInfoWindow();
		}
	}
}
