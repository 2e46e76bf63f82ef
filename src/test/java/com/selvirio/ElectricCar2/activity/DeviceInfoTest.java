/*
 * Checks the device info entry on the My tab. For a signed-in account it shows the device code and
 * its open and end dates, and links to a web page. With no device it shows a toast and starts
 * nothing.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviceInfoTest extends AppTest {

	@Test
	public void showsDeviceOfSignedInAccount() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		MainActivity main = logIn(login, "13800138000", "123456");
		click(main, R.id.main_my);
		// later(100) runs between switching to the My tab and clicking its device row.
		later(100);
		click(main, R.id.my_itxtv_devi_info);
		DeviceInfoActivity info = next(main, DeviceInfoActivity.class);
		assertEquals("860000000000001", text(info, R.id.ti_device_code));
		assertEquals("2024-01-01", text(info, R.id.ti_open_time));
		assertEquals("2030-12-31", text(info, R.id.ti_end_time));
		click(info, R.id.ti_getdevice_info);
		Intent web = shadowOf(info).getNextStartedActivity();
		assertEquals(WebViewtActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://device-info.example/static/device.html", web.getStringExtra("url"));
	}

	@Test
	public void noDeviceShowsMessage() throws Exception {
		signIn();
		// -1 is the no-device id, so the row shows the buy-and-open toast instead of opening the
		// info screen.
		app().setDeviceId("-1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_my);
		later(100);
		click(main, R.id.my_itxtv_devi_info);
		assertEquals("请确定已购买并开通设备成功", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
