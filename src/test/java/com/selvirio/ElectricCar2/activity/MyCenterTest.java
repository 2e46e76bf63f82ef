/*
 * Exercises the personal-center screens. The profile header is replaced from the camera and then
 * from the gallery, and the sex is changed through a dialog. Signing out and back in restores the
 * values the service holds, and each hotline row starts a call. Both tests reach MyCenterActivity
 * through center(), and results are checked through the app() getters and the started intents.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyCenterTest extends AppTest {

	/**
	 * Opens the center from the My tab's entry and returns the activity it started.
	 */
	private MyCenterActivity center() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_center);
		return next(main, MyCenterActivity.class);
	}

	@Test
	public void headerFromCameraAndGallerySexAndSignOut() throws Exception {
		MyCenterActivity center = center();
		click(center, R.id.txtimg_my_info);
		final MyInfoActivity info = next(center, MyInfoActivity.class);
		final ImageView header = info.findViewById(R.id.my_info_header);
		// The drawable shown before any upload is kept so the wait below can tell when the header
		// image has really changed.
		final Drawable none = header.getDrawable();

		click(info, R.id.my_info_header);
		take(info, false);
		// The camera picture counts as done only when the stored header points into the upload
		// path and the ImageView's drawable has been swapped.
		waitFor(() -> app().getUserHeader().contains("/upload/") && header.getDrawable() != none, 100);
		final String first = app().getUserHeader();

		click(info, R.id.my_info_header);
		take(info, true);
		// The gallery picture must give a stored header different from the camera one.
		waitFor(() -> !app().getUserHeader().equals(first), 100);
		String second = app().getUserHeader();
		assertTrue(second.contains("/upload/"));

		click(info, R.id.txtimg_info_sex);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_women).performClick());
		waitFor(() -> "1".equals(app().getSex()), 100);
		ViewGroup sex = info.findViewById(R.id.txtimg_info_sex);
		// The sex row's fourth child holds the label, and its text ends with two spaces, so the
		// comparison includes them.
		assertEquals("女  ", ((TextView) sex.getChildAt(3)).getText().toString());

		// Signing out keeps the phone number; signing in again brings back what the service stored.
		click(info, R.id.bt_info_back);
		LoginActivity login = next(info, LoginActivity.class);
		assertEquals("", app().getPsw());
		assertEquals("138******00", ((TextView) login.findViewById(R.id.login_phonetxt)).getText().toString());
		// Clearing sex and header on the device before signing in shows that both values come back
		// from the service.
		app().setSex("0");
		app().setUserHeader("");
		logIn(login, null, "123456");
		assertEquals("1", app().getSex());
		assertEquals(second, app().getUserHeader());
	}

	@Test
	public void serviceEntriesCallTheirNumbers() throws Exception {
		MyCenterActivity center = center();
		int[] rows = { R.id.takephoto_top, R.id.takephoto_center1, R.id.takephoto_bottom };
		// Rows and numbers pair by index. The phone dialog is opened again from tx_ph before each
		// row is clicked, and each row must start ACTION_CALL with its number.
		String[] numbers = { "tel:400-555-0100", "tel:0371-5550101", "tel:029-55550102" };
		for (int i = 0; i < 3; i++) {
			click(center, R.id.tx_ph);
			assertTrue(ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick());
			Intent call = shadowOf(center).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(numbers[i], call.getDataString());
		}
	}
}
