/*
 * Checks the electronic fence map. With a bike report on the server and a fence added, the map
 * draws a 100 m circle with a marker at the bike's position, keeps the phone's own fix, and shows
 * the delete button. Deleting through the marker closes the map. Viewing again shows no circle,
 * centres on the phone at zoom 15 and hides the button.
 */
package com.selvirio.ElectricCar2.activity;

import static com.selvirio.ElectricCar2.activity.SetElecFenceTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ElecFenceMapTest extends AppTest {

	@Test
	public void fenceDrawnAfterFixThenDeletedThenNoneShown() throws Exception {
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(39.95);
		phone.setLongitude(116.30);
		phone.setTime(System.currentTimeMillis());
		// The phone's fix is set before any screen starts, so the location manager already holds
		// it when the map asks.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		server.report("860000000000001", 39.92, 116.41, 0, 0, null, "ACC关", "48V", "强");
		signIn();
		SetElecFenceActivity fence = Robolectric.setupActivity(SetElecFenceActivity.class);
		click(fence, R.id.railingset_add_fence);
		// choose, shared with SetElecFenceTest, picks the dismiss button in the dialog that adding
		// a fence opens.
		choose(R.id.btn_dismiss);
		ElecFenceMapActivity map = next(fence, ElecFenceMapActivity.class);
		AMap amap = ((MapView) map.findViewById(R.id.fence_map)).getMap();
		waitFor(() -> amap.getCircles().size() == 1);
		Circle c = amap.getCircles().get(0);
		assertEquals(39.92, c.getCenter().latitude, 1e-9);
		assertEquals(116.41, c.getCenter().longitude, 1e-9);
		// The circle centre matches the bike report (39.92, 116.41), not the phone's fix (39.95,
		// 116.30).
		assertEquals(100, c.getRadius(), 0);
		assertEquals(1, amap.getMarkers().size());
		assertEquals(c.getCenter().latitude, amap.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(View.VISIBLE, map.findViewById(R.id.title_rightimg).getVisibility());
		assertEquals(39.95, amap.getMyLocation().getLatitude(), 1e-9); // the phone's own position is on the map too

		amap.clickMarker(amap.getMarkers().get(0));
		// Tapping the marker opens a dialog; choosing dismiss there sends rmeGeofence, and the map
		// finishes with the deleted-successfully toast.
		choose(R.id.btn_dismiss);
		waitFor(map::isFinishing);
		assertEquals("电子栅栏已删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.calls.contains("rmeGeofence"));

		click(fence, R.id.railingset_lookradius);
		ElecFenceMapActivity none = next(fence, ElecFenceMapActivity.class);
		AMap amap2 = ((MapView) none.findViewById(R.id.fence_map)).getMap();
		// With no fence, the camera falls back to the phone's position at zoom 15.
		waitFor(() -> amap2.getCameraPosition().zoom == 15);
		assertEquals(39.95, amap2.getCameraPosition().target.latitude, 1e-9);
		assertEquals(116.30, amap2.getCameraPosition().target.longitude, 1e-9);
		assertTrue(amap2.getCircles().isEmpty());
		assertEquals(View.GONE, none.findViewById(R.id.title_rightimg).getVisibility());
	}
}
