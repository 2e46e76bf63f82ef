/*
 * Checks the main screen's bike status icon and the dialog it opens. The icon image follows the
 * latest report the test server holds. The dialog shows coordinates, heading and report time, and
 * its find button opens the navigation map with the phone and the bike on it. icon reads the
 * resource id that the icon's drawable was made from, tapIcon clicks the icon and waits for a
 * dialog to be showing, and text reads one field of that dialog.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

public class BikeStatusTest extends AppTest {

	private int icon(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.main_news)).getDrawable()).getCreatedFromResId();
	}

	private Dialog tapIcon(MainActivity main) throws Exception {
		click(main, R.id.main_news);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void statusIconAddressAndWayToTheBike() throws Exception {
		// This report, with 15 and 90, gives the running icon and a due-east text. The later
		// reports, with 0 and 0, give the static icon and a stationary text.
		server.report("860000000000001", 39.91, 116.40, 15, 90, "2025-05-01 08:00:00", "ACC开", "主电源正常", "信号强");
		signIn();
		phoneAt(39.90, 116.39, "北京市");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> icon(main) == R.drawable.icon_car_state_run);
		assertNull(ShadowDialog.getLatestDialog());
		waitFor(() -> server.calls.contains("faceForPush"));
		for (int i = 0; i < 20; i++) { // lets the faceForPush reply arrive first
			Thread.sleep(50);
			later(0);
		}
		Dialog d = tapIcon(main);
		// 116.40 is printed as 116.4, so the shown longitude drops its trailing zero.
		assertEquals("北纬39.91° 东经116.4°目前向正东行驶中...", text(d, R.id.bikeaddress_address));
		assertEquals("2025-05-01 08:00:00", text(d, R.id.bikeaddress_time));
		d.findViewById(R.id.bikeaddress_find).performClick();
		// The find button closes the dialog before the navigation screen starts.
		assertFalse(d.isShowing());
		NavigatActivity nav = next(main, NavigatActivity.class);
		AMap map = ((MapView) nav.findViewById(R.id.navgation_map)).getMap();
		// Marker 0 is the phone at the fix set by phoneAt and marker 1 is the bike. The polyline
		// joins just these two points.
		assertEquals(new LatLng(39.90, 116.39), map.getMarkers().get(0).getPosition());
		assertEquals(new LatLng(39.91, 116.40), map.getMarkers().get(1).getPosition());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		// The camera settles on the midpoint of the two markers: (39.90+39.91)/2 = 39.905 and
		// (116.39+116.40)/2 = 116.395.
		waitFor(() -> Math.abs(map.getCameraPosition().target.latitude - 39.905) < 1e-6, 100);
		assertEquals(116.395, map.getCameraPosition().target.longitude, 1e-6);
	}

	@Test
	public void offlineAndStationaryTexts() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// With no report on the server, the icon shows offline and the dialog says the bike is
		// offline.
		waitFor(() -> icon(main) == R.drawable.icon_car_state_offline);
		Dialog d = tapIcon(main);
		assertEquals("目前已离线...", text(d, R.id.bikeaddress_address));
		d.findViewById(R.id.bikeaddress_close).performClick();
		// A report added after the dialog closes is picked up by the next tap. The icon turns
		// static, and the assertion still reads d, so the same dialog object is reused across
		// taps.
		server.report("860000000000001", 39.91, 116.40, 0, 0, null, "ACC关", "主电源正常", "信号强");
		tapIcon(main);
		assertEquals(R.drawable.icon_car_state_static, icon(main));
		assertEquals("北纬39.91° 东经116.4°目前静止中。", text(d, R.id.bikeaddress_address));
	}

	@Test
	public void withoutDeviceTheIconOpensOpeningAndAsksNothing() throws Exception {
		signIn();
		// Device id -1 means no device. The icon then opens the introduction screen, and even
		// after 200 ms no tracking call has been made.
		app().setDeviceId("-1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_news);
		assertEquals(OpenDeviceIntrolActivity.class, started(main));
		Thread.sleep(200);
		assertFalse(server.calls.contains("getTracking"));
	}

	@Test
	public void aLaterFixLeavesTheOpenDialogAsItIs() throws Exception {
		server.report("860000000000001", 39.91, 116.40, 0, 0, null, "ACC关", "主电源正常", "信号强");
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> icon(main) == R.drawable.icon_car_state_static);
		Dialog d = tapIcon(main);
		// A new phone fix is pushed through the main screen's private location client. The test
		// then waits for the account to gain a regid and drains the main looper, and checks that
		// the open dialog stayed open with its old text.
		phoneAt(39.90, 116.39, "北京市");
		((AMapLocationClient) ReflectionHelpers.getField(main, "mlocationClient")).startLocation();
		waitFor(() -> server.account(1).containsKey("regid"));
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			later(0);
		}
		assertTrue(d.isShowing());
		assertEquals("北纬39.91° 东经116.4°目前静止中。", text(d, R.id.bikeaddress_address));
	}
}
