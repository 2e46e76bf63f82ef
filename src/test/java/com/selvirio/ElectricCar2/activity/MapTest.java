/*
 * Tests the live position screen against the test service's reports and a phone location set by
 * `phoneAt`. `openMap()` signs in, opens the screen from the home tile, sets the `map` and `aMap`
 * fields the helpers read, and waits for the bike marker. The tests cover the marker, the info
 * rows and their polling pace, the map-type, camera and drawer controls, and the address sheet.
 * They also cover the shortcut bar and the cases with no phone fix or no reply yet.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.MultiDirectionSlidingDrawer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {
	static final String SN = "860000000000001";
	private MapActivity map;
	private AMap aMap;

	private void openMap() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.home_rel_real_time_position);
		map = next(main, MapActivity.class);
		aMap = ((MapView) map.findViewById(R.id.map_map)).getMap();
		waitFor(() -> aMap.getMarkers().size() == 1);
	}

	private String row(int id) {
		// Reads the text of the child with id 2 inside an info row.
		return ((TextView) map.findViewById(id).findViewById(2)).getText().toString();
	}

	private int trackingCalls() {
		// Counts how many times the tracking request has reached the service so far.
		return java.util.Collections.frequency(server.calls, "getTracking");
	}

	private int image(int id) {
		return shadowOf(((ImageView) map.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tapHandle(int drawer, int handle) {
		View d = map.findViewById(drawer), h = map.findViewById(handle);
		// Touches the drawer at the centre of its handle; `later(300)` leaves time for the slide
		// to settle.
		float x = h.getLeft() + h.getWidth() / 2f, y = h.getTop() + h.getHeight() / 2f;
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		later(300);
	}

	@Test
	public void liveMapShowsBikeAndPhoneAndPolls() throws Exception {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		server.report(SN, 39.900, 116.400, 0, 0, day + " 00:10:00", "ACC开", "48V", "强");
		server.report(SN, 39.910, 116.400, 18, 90, null, "ACC开", "47V", "中");
		phoneAt(39.905, 116.390, "北京市");
		openMap();
		Marker bike = aMap.getMarkers().get(0);
		assertEquals(new LatLng(39.910, 116.400), bike.getPosition());
		assertEquals(R.drawable.img_locate_bike, bike.getIcon().getResourceId());
		int[] rows = { R.id.map_today_m, R.id.map_all_m, R.id.map_direct, R.id.map_acc, R.id.map_state, R.id.map_electric, R.id.map_signal };
		// Both distances read 1.1 KM, because the reports are 0.01 degree of latitude apart (about
		// 1.11 km) and both fall on today; 90 degrees shows as east, and speed 18 as moving.
		String[] shown = { "1.1 KM", "1.1 KM", "正东", "ACC开", "移动", "47V", "中" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(shown[i], row(rows[i]));
		}
		assertEquals(39.905, aMap.getMyLocation().getLatitude(), 1e-9);
		// The route line starts at the phone's position.
		assertEquals(new LatLng(39.905, 116.390), aMap.getPolylines().get(0).getPoints().get(0));

		// moving: polled every 10 s; the marker follows the next report
		int calls = trackingCalls();
		server.report(SN, 39.920, 116.400, 0, 180, null, "ACC关", "47V", "中");
		// While the bike moves, one 10-second step brings the next poll.
		later(10000);
		waitFor(() -> aMap.getMarkers().get(0).getPosition().latitude == 39.920);
		assertEquals(1, aMap.getMarkers().size());
		// Speed 0 now shows the bike as standing, and 180 degrees as south.
		assertEquals("静止", row(R.id.map_state));
		assertEquals("正南", row(R.id.map_direct));
		// the tick already queued runs once more; after it a standing bike is polled every 100 min
		later(10000);
		waitFor(() -> trackingCalls() == calls + 2);
		later(60 * 60000);
		// An hour on the clock, plus time for any request to land, brings no further poll, since
		// the next one is 100 minutes away.
		Thread.sleep(300);
		assertEquals(calls + 2, trackingCalls());
	}

	@Test
	public void mapControlsDrawersAndAddressSheet() throws Exception {
		server.report(SN, 39.910, 116.400, 18, 90, null, "ACC开", "47V", "中");
		phoneAt(39.905, 116.390, "北京市");
		openMap();
		click(map, R.id.btn_map_satellite);
		assertEquals(AMap.MAP_TYPE_SATELLITE, aMap.getMapType());
		click(map, R.id.btn_map_normal);
		assertEquals(AMap.MAP_TYPE_NORMAL, aMap.getMapType());
		click(map, R.id.map_bike);
		assertEquals(new LatLng(39.910, 116.400), aMap.getCameraPosition().target);
		// The bike button centres on the bike at zoom level 16.
		assertEquals(16f, aMap.getCameraPosition().zoom, 0);
		click(map, R.id.map_person);
		later(100);
		assertEquals(new LatLng(39.905, 116.390), aMap.getCameraPosition().target);

		MultiDirectionSlidingDrawer top = map.findViewById(R.id.map_topdrawer), left = map.findViewById(R.id.map_leftdrawer);
		tapHandle(R.id.map_topdrawer, R.id.map_tophandle);
		assertTrue(top.isOpened());
		assertEquals(R.drawable.img_top, image(R.id.map_tophandle));
		tapHandle(R.id.map_leftdrawer, R.id.map_lefthandle);
		assertTrue(left.isOpened());
		// Opening the left drawer closes the top one, and both handles change their arrows.
		assertFalse(top.isOpened());
		assertEquals(R.drawable.img_left, image(R.id.map_lefthandle));
		assertEquals(R.drawable.img_bottom, image(R.id.map_tophandle));

		click(map, R.id.map_address);
		later(300);
		// Opening the address sheet closes the left drawer.
		assertFalse(left.isOpened());
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertEquals("北纬39.91° 东经116.4°目前向正东行驶中...",
				((TextView) sheet.findViewById(R.id.bikeaddress_address)).getText().toString());
		// 19 characters match a time written as yyyy-MM-dd HH:mm:ss.
		assertEquals(19, ((TextView) sheet.findViewById(R.id.bikeaddress_time)).length());
		assertTrue(sheet.findViewById(R.id.bikeaddress_close).performClick());
		assertFalse(sheet.isShowing());
		aMap.clickMarker(aMap.getMarkers().get(0));
		// Tapping the bike marker shows the same sheet again.
		assertTrue(sheet.isShowing());
		assertTrue(sheet.findViewById(R.id.bikeaddress_find).performClick());
		Intent nav = shadowOf(map).getNextStartedActivity();
		assertEquals(NavigatActivity.class.getName(), nav.getComponent().getClassName());
		// Navigation runs from the phone to the bike.
		assertEquals(39.905, nav.getDoubleExtra("startLat", 0), 1e-9);
		assertEquals(39.910, nav.getDoubleExtra("endLat", 0), 1e-9);
	}

	@Test
	public void shortcutBarOpensItsScreens() throws Exception {
		phoneAt(39.905, 116.390, "北京市");
		openMap();
		int[] ids = { R.id.map_history, R.id.map_raling, R.id.map_safe, R.id.map_set, R.id.map_alarm, R.id.map_go };
		Class<?>[] screens = { HistoryActivity.class, SetElecFenceActivity.class, OpenSafeIntrolActivity.class,
				RelatedSettingsActivity.class, AlarmInfoActivity.class, NavigatActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(map, ids[i]);
			// Each call to `getNextStartedActivity` takes the next intent, so each button is
			// matched to the screen it opened.
			assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void noPhoneFixShowsMessage() throws Exception {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		openMap();
		// With permission granted but no fix, the location error is shown as a toast and the map
		// has no own position.
		assertEquals("定位失败,4: no position available", ShadowToast.getTextOfLatestToast());
		assertNull(aMap.getMyLocation());
	}

	@Test
	public void beforeFirstReplyAndBeforePhoneFix() throws Exception {
		server.report(SN, 39.910, 116.400, 18, 90, null, "ACC开", "47V", "中");
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.home_rel_real_time_position);
		synchronized (server) { // the service answers only once this block ends
			map = next(main, MapActivity.class);
			click(map, R.id.map_go); // no tracking reply yet: nothing to navigate to or to show
			click(map, R.id.map_address);
		}
		// Neither tap started navigation before the first reply.
		assertNull(shadowOf(map).getNextStartedActivity());
		aMap = ((MapView) map.findViewById(R.id.map_map)).getMap();
		waitFor(() -> aMap.getMarkers().size() == 1);
		assertEquals(new LatLng(39.910, 116.400), aMap.getCameraPosition().target); // no phone fix: the bike alone
		assertTrue(aMap.getPolylines().isEmpty());
		phoneAt(39.905, 116.390, "北京市"); // the fix that comes later frames both and draws the route
		click(map, R.id.map_person);
		later(100);
		// With both positions known, the camera centres between them: (39.905 + 39.910) / 2 =
		// 39.9075 and (116.390 + 116.400) / 2 = 116.395.
		assertEquals(39.9075, aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(116.395, aMap.getCameraPosition().target.longitude, 1e-9);
		assertEquals(new LatLng(39.905, 116.390), aMap.getPolylines().get(0).getPoints().get(0));
	}
}
