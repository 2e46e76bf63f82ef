/*
 * Checks the electric-fence settings screen against a bike already reported to the test server. It
 * waits for the stored stop time and radius to show, changes each through its option dialog,
 * restores the time, then adds a fence and expects the fence map. The server call log must show
 * the initial read, each change as a write followed by a reread, and finally the fence request.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SetElecFenceTest extends AppTest {

	/** The value a TxtImgHeView row shows at its right. */
	static String shown(Activity a, int row) {
		// Child 3 of the row's ViewGroup is taken as the value text. The expected strings keep
		// their trailing spaces, so the comparisons are exact.
		return ((TextView) ((ViewGroup) a.findViewById(row)).getChildAt(3)).getText().toString();
	}

	static void choose(int option) {
		// Clicks an option in the most recent dialog, so it must follow the click that opened that
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(option).performClick();
	}

	@Test
	public void stopTimeAndRadiusShownChangedAndFenceAddedAtBike() throws Exception {
		server.report("860000000000001", 39.92, 116.41, 0, 0, null, "ACC关", "48V", "强");
		signIn();
		RelatedSettingsActivity settings = Robolectric.setupActivity(RelatedSettingsActivity.class);
		click(settings, R.id.settings_electric_safety);
		SetElecFenceActivity fence = next(settings, SetElecFenceActivity.class);
		waitFor(() -> shown(fence, R.id.railingset_time).equals("不启用 "));
		assertEquals("100米  ", shown(fence, R.id.railingset_radius));

		click(fence, R.id.railingset_time);
		choose(R.id.txt_two);
		waitFor(() -> shown(fence, R.id.railingset_time).equals("10分钟  "));
		click(fence, R.id.railingset_radius);
		choose(R.id.txt_three);
		waitFor(() -> shown(fence, R.id.railingset_radius).equals("500米  "));
		click(fence, R.id.railingset_time);
		choose(R.id.txt_start);
		waitFor(() -> shown(fence, R.id.railingset_time).equals("不启用 "));

		click(fence, R.id.railingset_add_fence);
		choose(R.id.btn_dismiss);
		ElecFenceMapActivity map = next(fence, ElecFenceMapActivity.class);
		// Only the first eight calls are compared. They are the initial read, three
		// write-and-reread pairs for the three option changes, and setGeofence from adding the
		// fence. Any extra call before them shifts the list and fails the test.
		assertEquals(Arrays.asList("getSafeSetting", "setSafeSetting", "getSafeSetting", "setSafeSetting", "getSafeSetting",
				"setSafeSetting", "getSafeSetting", "setGeofence"), server.calls.subList(0, 8));
	}
}
