/*
 * Walks the device-opening flow for an account with no device: intro, agreement, device number
 * check, vehicle details with a picture, result screen, then sign-in and the car tab showing the
 * entered data. A second test checks that each missing input shows its own toast and that nothing
 * reaches the service. server.calls records the endpoints hit, so the first test clears it just
 * before the checks and then asserts the exact call sequence.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragElecCar;
import com.selvirio.ElectricCar2.utile.MD5Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OpenDeviceTest extends AppTest {

	/** Stores the seeded account that has no device (stubs/service/data.json, user 2). */
	private void signInWithoutDevice() {
		app().setPhone("13900139000");
		app().setPsw(MD5Utils.string2MD5("123456"));
		app().setUserId("2");
		app().setDeviceId("-1");
	}

	/**
	 * Types a number, submits it and waits for the expected toast; no next screen may start, so a
	 * refused number keeps the user on this step.
	 */
	private void checkSn(OpenDeviceOneActivity one, String sn, String message) throws Exception {
		type(one, R.id.opendevice_one_no, sn);
		click(one, R.id.opendevice_one_next);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	@Test
	public void openDeviceWithVehicleDataThenSignInAgain() throws Exception {
		signInWithoutDevice();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_car);
		OpenDeviceIntrolActivity intro = next(main, OpenDeviceIntrolActivity.class);
		click(intro, R.id.opendevice_introl_next);
		AgreeActivity agree = next(intro, AgreeActivity.class);
		agree.findViewById(R.id.agree_check).performClick();
		click(agree, R.id.agree_next);
		OpenDeviceOneActivity one = next(agree, OpenDeviceOneActivity.class);
		// Sign-in and the earlier screens also call the service; clearing here keeps only the
		// calls made from the device number step onward.
		server.calls.clear();
		// An unknown number and an already opened one are both refused by the service, and each
		// counts as a snCheck call.
		checkSn(one, "860000000000009", "设备号不存在");
		checkSn(one, "860000000000001", "该设备已开通");
		type(one, R.id.opendevice_one_no, "860000000000002");
		click(one, R.id.opendevice_one_next);
		OpenDeviceTwolActivity two = next(one, OpenDeviceTwolActivity.class);

		type(two, R.id.opendevice_two_bikeno, "F100");
		type(two, R.id.opendevice_two_power, "M100");
		type(two, R.id.opendevice_two_brand, "爱玛");
		type(two, R.id.opendevice_two_model, "A1");
		type(two, R.id.opendevice_two_color, "红色");
		type(two, R.id.opendevice_two_voltage, "60");
		// The picked year, month and day must show unchanged on the car tab after the later
		// sign-in.
		pickDate(two, R.id.opendevice_two_bikebuytime, 2023, 5, 6);
		click(two, R.id.opendevice_two_next);
		// Every text field is filled, so only the missing picture blocks this step.
		assertEquals("请上传车辆图片", ShadowToast.getTextOfLatestToast());
		click(two, R.id.opendevice_two_img);
		take(two, false);
		click(two, R.id.opendevice_two_next);
		ResultActivity result = next(two, ResultActivity.class);
		// The three number checks come first, then the picture upload, and only after that the
		// device opening.
		assertEquals(Arrays.asList("snCheck", "snCheck", "snCheck", "upPic", "dvcOpen"), server.calls);
		// Opening the device clears the stored password, so the user has to sign in again.
		assertEquals("", app().getPsw());

		click(result, R.id.result_login);
		LoginActivity login = next(result, LoginActivity.class);
		main = logIn(login, null, "123456");
		// The device id saved at sign-in must now be a positive number instead of -1.
		assertTrue(Integer.parseInt(app().getSavedDeviceId()) > 0);
		assertEquals("860000000000002", app().getSnnum());
		click(main, R.id.main_car);
		MainActivity m = main;
		// The car fragment must be in main_frame before its text fields are read.
		waitFor(() -> m.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragElecCar);
		waitFor(() -> text(m, R.id.txt_brand).equals("爱玛"));
		assertEquals("红色", text(m, R.id.txt_color));
		assertEquals("60V", text(m, R.id.txt_battery));
		assertEquals("2023-05-06", text(m, R.id.txt_buy_date));
	}

	@Test
	public void missingDeviceNumberOrVehicleDataSendsNothing() throws Exception {
		signInWithoutDevice();
		OpenDeviceOneActivity one = Robolectric.setupActivity(OpenDeviceOneActivity.class);
		click(one, R.id.opendevice_one_next);
		assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
		// Built directly with the extras the previous step passes, so the form can be checked on
		// its own.
		OpenDeviceTwolActivity two = Robolectric.buildActivity(OpenDeviceTwolActivity.class,
				new Intent().putExtra("type", "opendevice").putExtra("deviceNo", "x")).setup().get();
		// fields and messages pair by index. Each press of next shows the message for the first
		// empty input, which is then filled so the next press reaches the following check. The
		// final 0 marks the picture step, which typing cannot fill.
		int[] fields = { R.id.opendevice_two_bikeno, R.id.opendevice_two_power, R.id.opendevice_two_brand,
				R.id.opendevice_two_model, R.id.opendevice_two_color, R.id.opendevice_two_bikebuytime, 0 };
		String[] messages = { "请输入车架号", "请输入电机号", "请输入电车品牌", "请输入电车型号", "请输入电车颜色", "请选择购车时间", "请上传车辆图片" };
		for (int i = 0; i < fields.length; i++) {
			click(two, R.id.opendevice_two_next);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			if (fields[i] != 0) {
				// Any non-empty text passes these checks, so one value serves every field, the
				// date field included.
				type(two, fields[i], "2024-02-03");
			}
		}
		// Gives the camera choice a MediaStore provider to work with.
		Robolectric.setupContentProvider(Scanner.class, android.provider.MediaStore.AUTHORITY);
		click(two, R.id.opendevice_two_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_top).performClick();
		// The camera comes back cancelled, so no picture is set and next must still ask for one.
		shadowOf(two).receiveResult(shadowOf(two).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowToast.reset();
		click(two, R.id.opendevice_two_next);
		assertEquals("请上传车辆图片", ShadowToast.getTextOfLatestToast());
		// The pause gives any request sent by mistake time to reach the server before the list is
		// checked empty.
		Thread.sleep(200);
		assertTrue(server.calls.isEmpty());
		assertFalse(one.isFinishing() || two.isFinishing());
	}
}
