/*
 * Checks the main screen's bottom tabs. Each tap should show its fragment and title, and a tab's
 * fragment is reused when it is shown again. The car tab sends a user without a device to the
 * device intro instead.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsTest extends AppTest {
	private MainActivity main;

	/** Taps a tab; gives the fragment shown and the title. */
	private Fragment tab(int id, String title) {
		click(main, id);
		later(0);
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// The last visible fragment in the manager's list wins; null entries are skipped.
			shown = f != null && f.isVisible() ? f : shown;
		}
		assertEquals(title, ((TextView) main.findViewById(R.id.title_title)).getText().toString());
		return shown;
	}

	@Test
	public void tabsSwitchAndKeepTheirFragments() throws Exception {
		signIn();
		main = Robolectric.setupActivity(MainActivity.class);
		Fragment car = tab(R.id.main_car, "车辆");
		assertTrue(car instanceof FragElecCar);
		assertTrue(tab(R.id.main_find, "发现") instanceof FragFind);
		// The my tab hides the title bar, so the title text keeps the Find tab's value.
		assertTrue(tab(R.id.main_my, "发现") instanceof FragMy);
		assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());
		// Returning to the car tab shows the same fragment instance, not a new one.
		assertSame(car, tab(R.id.main_car, "车辆"));
		assertTrue(tab(R.id.main_home, "北斗360") instanceof FragHome);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());
	}

	@Test
	public void carTabWithoutDeviceOpensIntro() throws Exception {
		signIn();
		app().setDeviceId("-1");
		main = Robolectric.setupActivity(MainActivity.class);
		// With device id "-1" the home fragment stays and the intro screen starts.
		assertTrue(tab(R.id.main_car, "北斗360") instanceof FragHome);
		assertEquals(OpenDeviceIntrolActivity.class, started(main));
	}
}
