/*
 * Edits the car's details twice through the same form screen, first from the car tab and then from
 * the My car screen, and checks that each caller refreshes from the form's result. The form is
 * started for a result. The test captures that request, waits for the form to finish, and then
 * hands the form's result code back to the caller itself through receiveResult.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class EditCarTest extends AppTest {

	@Test
	public void editFromCarTabThenFromMyCar() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_car);
		waitFor(() -> text(main, R.id.txt_brand).equals("雅迪"));
		main.findViewById(R.id.main_title).findViewById(R.id.title_rightimg).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		OpenDeviceTwolActivity two = next(main, OpenDeviceTwolActivity.class);
		waitFor(() -> text(two, R.id.opendevice_two_brand).equals("雅迪"));
		assertEquals("YD20240001", text(two, R.id.opendevice_two_bikeno));
		assertEquals("2024-01-01", text(two, R.id.opendevice_two_bikebuytime));
		assertEquals("提交", text(two, R.id.opendevice_two_next));
		// Calls are cleared here so the final counts cover only the two submissions: one picture
		// upload and two info edits.
		server.calls.clear();
		type(two, R.id.opendevice_two_brand, "新日");
		click(two, R.id.opendevice_two_img);
		// This supplies the photo for the first edit. The later RoundedDrawable check on My car
		// shows that the picture was stored.
		take(two, true);
		click(two, R.id.opendevice_two_next);
		waitFor(() -> two.isFinishing());
		// The form finishes with result code 2. Once that code is passed back, the car tab shows
		// the new brand.
		assertEquals(2, shadowOf(two).getResultCode());
		shadowOf(main).receiveResult(req.intent, 2, null);
		waitFor(() -> text(main, R.id.txt_brand).equals("新日"));

		click(main, R.id.main_my);
		later(100);
		click(main, R.id.my_itxtv_car);
		MyCarActivity car = next(main, MyCarActivity.class);
		ImageView header = car.findViewById(R.id.mycar_header);
		waitFor(() -> text(car, R.id.mycar_bland).equals("新日")
				&& header.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		car.findViewById(R.id.mycar_title).findViewById(R.id.title_rightimg).performClick();
		req = shadowOf(car).getNextStartedActivityForResult();
		OpenDeviceTwolActivity two2 = next(car, OpenDeviceTwolActivity.class);
		waitFor(() -> text(two2, R.id.opendevice_two_brand).equals("新日"));
		// The second edit changes only the colour and adds no picture, so upPic stays at one.
		type(two2, R.id.opendevice_two_color, "蓝色");
		click(two2, R.id.opendevice_two_next);
		waitFor(() -> two2.isFinishing());
		shadowOf(car).receiveResult(req.intent, shadowOf(two2).getResultCode(), null);
		waitFor(() -> text(car, R.id.mycar_color).equals("蓝色"));
		assertEquals("新日", text(car, R.id.mycar_bland));
		assertEquals(1, Collections.frequency(server.calls, "upPic"));
		assertEquals(2, Collections.frequency(server.calls, "editElcInfo"));
	}
}
