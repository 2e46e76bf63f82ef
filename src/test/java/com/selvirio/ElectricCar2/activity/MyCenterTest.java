package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MyCenterTest extends AppTest {

	/** Taps the photo chooser's row (R.id.takephoto_top camera, takephoto_bottom gallery); returns the started intent. */
	static Intent choose(Activity a, int row) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(row).performClick());
		return shadowOf(a).getNextStartedActivity();
	}

	/** Answers the crop request the screen makes next. */
	static void crop(Activity a) {
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void headerFromCameraAndGallerySexAndSignOut() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaScanner();
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_center);
		MyCenterActivity center = next(main, MyCenterActivity.class);
		click(center, R.id.txtimg_my_info);
		final MyInfoActivity info = next(center, MyInfoActivity.class);

		final ImageView header = info.findViewById(R.id.my_info_header);
		final Drawable none = header.getDrawable();
		click(info, R.id.my_info_header);
		Intent camera = choose(info, R.id.takephoto_top);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		crop(info);
		waitFor(() -> server.calls.contains("chgData") && app().getUserHeader().contains("/upload/"), 100);
		final String first = app().getUserHeader();
		waitFor(() -> header.getDrawable() != none, 100);

		click(info, R.id.my_info_header);
		Intent gallery = choose(info, R.id.takephoto_bottom);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		jpeg(picked);
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(info);
		waitFor(() -> !app().getUserHeader().equals(first), 100);
		assertTrue(app().getUserHeader().contains("/upload/"));

		click(info, R.id.txtimg_info_sex);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_women).performClick());
		waitFor(() -> "1".equals(app().getSex()), 100);
		assertNotNull(text(info.findViewById(R.id.txtimg_info_sex), "女  "));

		click(info, R.id.bt_info_back);
		LoginActivity login = next(info, LoginActivity.class);
		assertEquals("", app().getPsw());
		assertEquals("138******00", ((TextView) login.findViewById(R.id.login_phonetxt)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.login_phone).getVisibility());
		// The service kept both changes: signing in again brings them back.
		type(login, R.id.login_psw, "123456");
		app().setSex("0");
		click(login, R.id.login_submit);
		next(login, MainActivity.class);
		assertEquals("1", app().getSex());
		assertTrue(app().getUserHeader().contains("/upload/") && !app().getUserHeader().equals(first));
	}

	static TextView text(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((android.view.ViewGroup) v).getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
