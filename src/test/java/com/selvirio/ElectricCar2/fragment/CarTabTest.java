package com.selvirio.ElectricCar2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
	private View car;

	private MainActivity openCarTab() throws Exception {
		signIn();
		app().setServerTime("2030-12-31");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_car);
		later(0);
		car = main.getSupportFragmentManager().findFragmentByTag("car").getView();
		return main;
	}

	private String text(int id) {
		return ((TextView) car.findViewById(id)).getText().toString();
	}

	private Class<?> opened(MainActivity main, int id) {
		assertTrue(car.findViewById(id).performClick());
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void showsDetailsAndRefreshes() throws Exception {
		server.report("860000000000001", 39.90, 116.39, 0, 0, null, "ACC关", "主电源正常", "信号强");
		server.report("860000000000001", 39.91, 116.39, 20, 90, null, "ACC开", "主电源正常", "信号强");
		MainActivity main = openCarTab();
		waitFor(() -> text(R.id.txt_history_travel).length() > 0);
		assertEquals("雅迪", text(R.id.txt_brand));
		assertEquals("白色", text(R.id.txt_color));
		assertEquals("48V", text(R.id.txt_battery));
		assertEquals("2024-01-01", text(R.id.txt_buy_date));
		assertEquals("设备状态:移动", text(R.id.txt_dev_state));
		assertEquals("主电源正常", text(R.id.txt_dev_power));
		assertEquals("信号强", text(R.id.txt_dev_signal));
		assertEquals("设备到期时间:2030-12-31", text(R.id.txt_devi_endtime));
		assertEquals("当前设备未投保", text(R.id.txt_safe_endtime));
		assertEquals("北京市东城区东长安街", text(R.id.txt_car_position));
		assertTrue(text(R.id.txt_locate_time).startsWith("定位时间 : 20"));
		assertEquals("1.1 KM", text(R.id.txt_today_travel));
		assertEquals("1.1 KM", text(R.id.txt_history_travel));
		final ImageView img = car.findViewById(R.id.img_car);
		waitFor(() -> img.getDrawable() != null);

		server.report("860000000000001", 39.92, 116.39, 0, 90, null, "ACC关", "主电源断开", "信号弱");
		car.findViewById(R.id.bt_refresh_position).performClick();
		assertEquals("刷新中...", text(R.id.bt_refresh_position));
		waitFor(() -> text(R.id.bt_refresh_position).equals("刷新定位"));
		assertEquals("设备状态:静止", text(R.id.txt_dev_state));
		assertEquals("主电源断开", text(R.id.txt_dev_power));
		assertEquals("2.2 KM", text(R.id.txt_history_travel));

		click(main, R.id.title_rightimg);
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals("changeCarInfo", edit.getStringExtra("type"));
		int before = server.calls.size();
		shadowOf(main).receiveResult(edit, 2, null);
		waitFor(() -> server.calls.size() > before);
		assertEquals("getElectricDetails", server.calls.get(before));
	}

	@Test
	public void tilesFollowDeviceAndInsurance() throws Exception {
		MainActivity main = openCarTab();
		assertEquals(AlarmSettingsActivity.class, opened(main, R.id.itxt_safe_set));
		assertEquals(AlarmInfoActivity.class, opened(main, R.id.itxt_alarm_info));
		assertEquals(SetElecFenceActivity.class, opened(main, R.id.itxt_fences));
		assertEquals(MapActivity.class, opened(main, R.id.txt_real_time_position));
		assertEquals(OpenSafeIntrolActivity.class, opened(main, R.id.itxt_car_safe));
		assertEquals(OpenSafeIntrolActivity.class, opened(main, R.id.bt_safe_rebuy));
		car.findViewById(R.id.timg_car_guide).performClick();
		assertEquals("http://api.carapp.example/static/safe.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		app().setSafeState("1");
		assertEquals(MySafeActivity.class, opened(main, R.id.itxt_car_safe));
		assertEquals(null, opened(main, R.id.bt_safe_rebuy));
		assertEquals("请联系星驰出行客服人员 , 了解续保流程", ShadowToast.getTextOfLatestToast());
		app().setSafeState("2");
		assertEquals(ResultActivity.class, opened(main, R.id.itxt_car_safe));
		waitFor(() -> server.calls.contains("getElectricDetails"));
		car.findViewById(R.id.bt_refresh_position).performClick();
		waitFor(() -> text(R.id.bt_safe_rebuy).equals("审核中"));
		assertFalse(car.findViewById(R.id.bt_safe_rebuy).isClickable());
	}
}
