/*
 * Drives the alarm settings screen, opened from the related settings screen, and checks that its
 * seven slip switches show what the server holds, that toggles reach the server, and that a
 * refused toggle is undone. shown reads each switch's private state field by reflection and joins
 * the values into a seven-character string in ROWS order, so one string compares a whole screen.
 * toggle clicks the switch inside a given row.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.slipbutton.SlipButton;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AlarmSettingsTest extends AppTest {
	/**
	 * The order of this array fixes the position of each character in the string that shown
	 * builds, so reordering it changes every expected string, such as "0101010".
	 */
	static final int[] ROWS = { R.id.setcall_shake, R.id.setcall_offline, R.id.setcall_lower, R.id.setcall_cat,
			R.id.setcall_out, R.id.setcall_endtime, R.id.setcall_notifcation };

	/** The switches as shown, "1" on and "0" off, in screen order. */
	static String shown(Activity a) throws Exception {
		// The switch keeps its on/off value only in a private field, so reflection reads it;
		// renaming that field in SlipButton breaks every assertion in this class.
		Field f = SlipButton.class.getDeclaredField("state");
		f.setAccessible(true);
		String s = "";
		for (int row : ROWS) {
			s += f.getBoolean(a.findViewById(row).findViewById(R.id.slip_slip)) ? "1" : "0";
		}
		return s;
	}

	static void toggle(Activity a, int row) {
		a.findViewById(row).findViewById(R.id.slip_slip).performClick();
	}

	private AlarmSettingsActivity open() throws Exception {
		RelatedSettingsActivity settings = Robolectric.setupActivity(RelatedSettingsActivity.class);
		click(settings, R.id.settings_alarm_set);
		return next(settings, AlarmSettingsActivity.class);
	}

	@Test
	public void switchesShownTogglesSentAndNextVisitShowsThem() throws Exception {
		signIn();
		AlarmSettingsActivity first = open();
		// All seven switches start on. Turning off rows 1, 3, 5 and 7 below gives 0101010.
		waitFor(() -> shown(first).equals("1111111"));
		for (int row : new int[] { R.id.setcall_shake, R.id.setcall_lower, R.id.setcall_out, R.id.setcall_notifcation }) {
			toggle(first, row);
		}
		assertEquals("0101010", shown(first));
		// The screen is finished only after the server has seen five calls and the app's pending
		// alarm string is empty, so the next visit reads the saved values.
		waitFor(() -> server.calls.size() == 5 && app().getAlarmStr().isEmpty());
		first.finish();

		AlarmSettingsActivity second = open();
		waitFor(() -> shown(second).equals("0101010"));
		// Turning the third row back on gives 0111010 on the third visit, after two more calls.
		toggle(second, R.id.setcall_lower);
		waitFor(() -> server.calls.size() == 7 && app().getAlarmStr().isEmpty());
		AlarmSettingsActivity third = open();
		waitFor(() -> shown(third).equals("0111010"));
	}

	@Test
	public void refusedToggleTurnsSwitchOff() throws Exception {
		signIn();
		// Device id 2 makes the server refuse. The toggled switch shows on at once (0001000) and
		// goes back off when the refusal toast arrives (0000000).
		app().setDeviceId("2");
		AlarmSettingsActivity a = open();
		waitFor(() -> "设备不存在或未开通".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		toggle(a, R.id.setcall_cat);
		assertEquals("0001000", shown(a));
		waitFor(() -> "设备不存在或未开通".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0000000", shown(a));
	}
}
