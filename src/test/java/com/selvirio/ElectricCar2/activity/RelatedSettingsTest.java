/*
 * Checks where each related-settings entry leads. With a device, every entry opens its own screen.
 * Once the device id is "-1", only the offline map still opens, and the alarm, remote power and
 * fence entries go to the device-opening intro. opens() clicks an entry and compares the class of
 * the next started activity.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;

public class RelatedSettingsTest extends AppTest {

	private void opens(RelatedSettingsActivity s, int entry, Class<?> cls) {
		click(s, entry);
		assertEquals(cls.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void entriesOpenTheirScreensOrDeviceOpeningWithoutDevice() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_set);
		RelatedSettingsActivity s = next(main, RelatedSettingsActivity.class);
		opens(s, R.id.settings_offline_map, OffLineMapActivity.class);
		opens(s, R.id.settings_alarm_set, AlarmSettingsActivity.class);
		opens(s, R.id.settings_remote_power, RemotePowerActivity.class);
		opens(s, R.id.settings_electric_safety, SetElecFenceActivity.class);

		// The same settings screen is used, so each click must read the device id again.
		app().setDeviceId("-1");
		opens(s, R.id.settings_offline_map, OffLineMapActivity.class);
		opens(s, R.id.settings_alarm_set, OpenDeviceIntrolActivity.class);
		opens(s, R.id.settings_remote_power, OpenDeviceIntrolActivity.class);
		opens(s, R.id.settings_electric_safety, OpenDeviceIntrolActivity.class);
	}
}
