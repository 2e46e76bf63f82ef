/*
 * Reads two coordinate pairs from the launching intent and puts a marker on each, with a straight
 * line between them. Once the map has loaded, the camera moves so that both points fit. The
 * MapView is driven by hand: each activity lifecycle call is forwarded to it, and the map is
 * usable only after mapView.onCreate. The screen registers with BaseApplication so that exit()
 * also closes it.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;

/**
 * Shows the phone's position (extras startLat/startLng) and the target (endLat/endLng) on the map,
 * joined by a straight line, with the camera fitted to both.
 */
public class NavigatActivity extends Activity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		((BaseApplication) getApplication()).addActivity(this);
		findViewById(R.id.tx_driver_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.navgation_map);
		// MapView must get onCreate with the saved state before getMap is called; the later
		// lifecycle methods forward the matching calls.
		mapView.onCreate(savedInstanceState);
		final AMap aMap = mapView.getMap();
		// Missing extras default to 0, so a screen opened without coordinates puts a point at
		// latitude 0, longitude 0.
		final LatLng start = new LatLng(getIntent().getDoubleExtra("startLat", 0), getIntent().getDoubleExtra("startLng", 0));
		final LatLng end = new LatLng(getIntent().getDoubleExtra("endLat", 0), getIntent().getDoubleExtra("endLng", 0));
		aMap.addMarker(new MarkerOptions().position(start).title("我的位置")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_locat_person)));
		aMap.addMarker(new MarkerOptions().position(end).title("目的地")
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_bike)));
		// The line joins the two points directly, 10 px wide, in a fixed blue; it is not a routed
		// path.
		aMap.addPolyline(new PolylineOptions().add(start, end).width(10).color(Color.rgb(0x2d, 0x9c, 0xf0)));
		// Fitting the camera to bounds needs the map's laid-out size, so it waits for the loaded
		// callback instead of running in onCreate.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(end).build();
				// 100 px of padding on every side keeps both markers clear of the screen edges.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each forward keeps the map's rendering in step with the activity; dropping one leaves
		// the map out of sync with the screen state.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
