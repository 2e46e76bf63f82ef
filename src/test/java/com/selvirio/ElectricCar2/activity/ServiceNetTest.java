/*
 * Drives the service-point map end to end under Robolectric. A signed-in user located in Beijing
 * opens the find tab, then the service-net screen, and the test waits for its two map markers. For
 * each marker it checks the info window's three rows, opens the detail dialog from the window and
 * checks all six rows. It then starts navigation and checks that the route map marks the phone's
 * position first and the chosen point second.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ServiceNetTest extends AppTest {

	/**
	 * Finds the row view by id, then its descendant with view id 2, and returns that TextView's
	 * text. A row whose value view lacks id 2 makes the read throw.
	 */
	private static String row(View v, int id) {
		return ((TextView) v.findViewById(id).findViewById(2)).getText().toString();
	}

	@Test
	public void servicePointsWithInfoDialogAndNavigation() throws Exception {
		signIn();
		phoneAt(39.905, 116.390, "北京市");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_find);
		waitFor(() -> main.findViewById(R.id.find_install_ser) != null);
		click(main, R.id.find_install_ser);
		ServiceNetActivity net = next(main, ServiceNetActivity.class);
		MapView mapView = net.findViewById(R.id.fence_map);
		AMap aMap = mapView.getMap();
		// The markers arrive asynchronously, so their positions are read only once both are on the
		// map.
		waitFor(() -> aMap.getMarkers().size() == 2);
		assertEquals(39.905, aMap.getMyLocation().getLatitude(), 1e-9);
		assertEquals(new LatLng(39.915, 116.404), aMap.getMarkers().get(0).getPosition());
		assertEquals(new LatLng(39.93, 116.35), aMap.getMarkers().get(1).getPosition());

		String[][] shown = { { "东城服务网点", "王师傅", "010-00000001", "13700000001", "北京市东城区王府井大街1号", "王府井大街北口" },
				{ "西城服务网点", "赵师傅", "010-00000002", "13700000002", "北京市西城区西直门外大街2号", "西直门地铁站旁" } };
		int[] rows = { R.id.txtimg_name, R.id.txtimg_contact, R.id.txtimg_phone, R.id.txtimg_mobile, R.id.txtimg_address,
				R.id.txtimg_location };
		// Walks the markers from index 1 down to 0, so the second point is checked first. i
		// indexes both the marker list and shown.
		for (int i = 1; i >= 0; i--) {
			Marker m = aMap.getMarkers().get(i);
			aMap.clickMarker(m);
			assertTrue(m.isInfoWindowShown());
			// The info window is taken as the map view's last child, the view added most recently
			// by the marker click.
			View info = mapView.getChildAt(mapView.getChildCount() - 1);
			assertEquals(shown[i][0], row(info, R.id.servicenet_txt));
			assertEquals(shown[i][2], row(info, R.id.servicenet_phone));
			assertEquals(shown[i][4], row(info, R.id.servicenet_address));
			// performClick returns true only when a click listener is set, so this also asserts
			// the button is wired. The click must close the info window and open a dialog.
			assertTrue(info.findViewById(R.id.servicenet_find).performClick());
			assertFalse(m.isInfoWindowShown());
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// rows and shown[i] are parallel: column r of shown holds the expected text for
			// rows[r], so the name is column 0 and the location is column 5.
			for (int r = 0; r < rows.length; r++) {
				assertEquals(shown[i][r], row(d.getWindow().getDecorView(), rows[r]));
			}
			assertTrue(d.findViewById(R.id.bt_gofind).performClick());
			assertFalse(d.isShowing());
			// The first navigation marker must be the phone's own position set by phoneAt, and the
			// second the tapped service point.
			NavigatActivity nav = next(net, NavigatActivity.class);
			AMap navMap = ((MapView) nav.findViewById(R.id.navgation_map)).getMap();
			assertEquals(new LatLng(39.905, 116.390), navMap.getMarkers().get(0).getPosition());
			assertEquals(m.getPosition(), navMap.getMarkers().get(1).getPosition());
		}
	}
}
