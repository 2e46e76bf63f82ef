/*
 * Tests the car tab of the main screen against positions reported to the test server. It checks
 * the detail fields, the refresh button's busy text and new values, the reload after the edit
 * screen returns, and where each tile leads for each insurance state. openCarTab signs in, fixes
 * the server time, opens the tab and keeps its root view in car. The text and opened helpers read
 * that view, so openCarTab must run first in each test.
 */
package com.selvirio.ElectricCar2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CarTabTest extends AppTest {
	private static final String SN = "860000000000001";
	private MainActivity main;
	private View car;

	private void openCarTab() {
		signIn();
		// A fixed server time keeps the expected device expiry text stable.
		app().setServerTime("2030-12-31");
		main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_car);
		// Running posted work lets the tab's fragment attach before it is looked up by tag.
		later(0);
		car = main.getSupportFragmentManager().findFragmentByTag("car").getView();
	}

	private String text(int id) {
		return ((TextView) car.findViewById(id)).getText().toString();
	}

	private Class<?> opened(int id) {
		assertTrue(car.findViewById(id).performClick());
		// performClick is asserted true so a tile without a listener fails. The started activity
		// class is returned, and a null means nothing was started.
		return started(main);
	}

	@Test
	public void showsDetailsAndRefreshes() throws Exception {
		// Two reports are sent, and the second supplies the shown position 39.91, 116.39. That is
		// 0.01 degree north of the first, about 1.11 km, which matches the 1.1 KM distances.
		server.report(SN, 39.90, 116.39, 0, 0, null, "ACC关", "主电源正常", "信号强");
		server.report(SN, 39.91, 116.39, 20, 90, null, "ACC开", "主电源正常", "信号强");
		openCarTab();
		waitFor(() -> text(R.id.txt_brand).length() > 0);
		// shown and ids are parallel arrays checked index by index.
		String[] shown = { "雅迪", "白色", "48V", "2024-01-01", "设备状态:移动", "主电源正常", "信号强", "设备到期时间:2030-12-31",
				"当前设备未投保", "北纬39.91° 东经116.39°", "1.1 KM", "1.1 KM" };
		int[] ids = { R.id.txt_brand, R.id.txt_color, R.id.txt_battery, R.id.txt_buy_date, R.id.txt_dev_state, R.id.txt_dev_power,
				R.id.txt_dev_signal, R.id.txt_devi_endtime, R.id.txt_safe_endtime, R.id.txt_car_position,
				R.id.txt_today_travel, R.id.txt_history_travel };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(ids[i]));
		}
		assertTrue(text(R.id.txt_locate_time).startsWith("定位时间 : 20"));
		ImageView img = car.findViewById(R.id.img_car);
		waitFor(() -> img.getDrawable() != null);

		// A third report sent before the refresh moves the bike another 0.01 degree north,
		// bringing the history total to 2.2 KM with a stationary state.
		server.report(SN, 39.92, 116.39, 0, 90, null, "ACC关", "主电源断开", "信号弱");
		car.findViewById(R.id.bt_refresh_position).performClick();
		// The busy text must appear on the click itself; the label returning to its idle text
		// marks that the reply has arrived.
		assertEquals("刷新中...", text(R.id.bt_refresh_position));
		waitFor(() -> text(R.id.bt_refresh_position).equals("刷新定位"));
		assertEquals("设备状态:静止", text(R.id.txt_dev_state));
		assertEquals("主电源断开", text(R.id.txt_dev_power));
		assertEquals("2.2 KM", text(R.id.txt_history_travel));

		click(main, R.id.title_rightimg);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals("changeCarInfo", edit.getStringExtra("type"));
		int before = server.calls.size();
		// Result code 2 from the edit screen must trigger a detail reload as the very next server
		// call.
		shadowOf(main).receiveResult(edit, 2, null);
		waitFor(() -> server.calls.size() > before);
		assertEquals("getElectricDetails", server.calls.get(before));
	}

	@Test
	public void tilesFollowInsuranceState() throws Exception {
		openCarTab();
		assertEquals(AlarmSettingsActivity.class, opened(R.id.itxt_safe_set));
		assertEquals(AlarmInfoActivity.class, opened(R.id.itxt_alarm_info));
		assertEquals(SetElecFenceActivity.class, opened(R.id.itxt_fences));
		assertEquals(MapActivity.class, opened(R.id.txt_real_time_position));
		assertEquals(WebViewtActivity.class, opened(R.id.timg_car_guide));
		assertEquals(OpenSafeIntrolActivity.class, opened(R.id.itxt_car_safe));
		assertEquals(OpenSafeIntrolActivity.class, opened(R.id.bt_safe_rebuy));
		// With safe state 1 the insurance tile opens a different screen, and the renew button
		// shows a toast instead of starting anything.
		app().setSafeState("1");
		assertEquals(MySafeActivity.class, opened(R.id.itxt_car_safe));
		assertNull(opened(R.id.bt_safe_rebuy));
		assertEquals("请联系星驰出行客服人员 , 了解续保流程", ShadowToast.getTextOfLatestToast());
		app().setSafeState("2");
		assertEquals(ResultActivity.class, opened(R.id.itxt_car_safe));
		// The renew button's under-review label and disabled state appear only after a refresh
		// rebuilds the view.
		car.findViewById(R.id.bt_refresh_position).performClick();
		waitFor(() -> text(R.id.bt_safe_rebuy).equals("审核中"));
		assertFalse(car.findViewById(R.id.bt_safe_rebuy).isClickable());
	}
}
