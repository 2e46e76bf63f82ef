/*
 * Checks the vehicle screen reached from the My tab. It first waits for the vehicle data to fill
 * the fields. Then, for each stored insurance state, it builds the screen again and checks the
 * insurance icon and which screen a tap on that icon starts. The states are walked by index
 * through three parallel arrays, so the arrays must keep the same length and order.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCarTest extends AppTest {

	@Test
	public void vehicleDataAndInsuranceEntryByState() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_car);
		MyCarActivity car = next(main, MyCarActivity.class);
		// Waiting on the brand field first means the other fields are read only after the vehicle
		// data has arrived.
		waitFor(() -> text(car, R.id.mycar_bland).equals("雅迪"));
		assertEquals("48V", text(car, R.id.mycar_battery));
		assertEquals("2024-01-01", text(car, R.id.mycar_time));
		assertEquals("白色", text(car, R.id.mycar_color));
		assertEquals("2999", text(car, R.id.mycar_price));

		// Entry i of states, icons and screens belongs together: state "1" expects the insured
		// icon and opens MySafeActivity, while "-1" shows the uninsured icon but opens
		// ResultActivity.
		String[] states = { "0", "1", "2", "-1" };
		int[] icons = { R.drawable.img_nosafe, R.drawable.img_hassafe, R.drawable.img_hassafe, R.drawable.img_nosafe };
		Class<?>[] screens = { OpenSafeIntrolActivity.class, MySafeActivity.class, ResultActivity.class, ResultActivity.class };
		for (int i = 0; i < states.length; i++) {
			app().setSafeState(states[i]);
			// A new activity is set up for each state, so the icon reflects the state just stored.
			MyCarActivity c = Robolectric.setupActivity(MyCarActivity.class);
			ImageView safe = c.findViewById(R.id.mycar_safe);
			assertEquals(states[i], icons[i], shadowOf(safe.getDrawable()).getCreatedFromResId());
			click(c, R.id.mycar_safe);
			android.content.Intent started = shadowOf(c).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only ResultActivity is expected to carry a "type" extra of 3; for the other screens
			// getIntExtra falls back to the default of -1.
			assertEquals(screens[i] == ResultActivity.class ? 3 : -1, started.getIntExtra("type", -1));
		}
	}
}
