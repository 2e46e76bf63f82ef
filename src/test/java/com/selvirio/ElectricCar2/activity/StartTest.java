/*
 * Covers app start and sign-in. The splash screen fetches its banner and hands off to sign-in, and
 * a tap or back press during the splash wait is also tested. A successful sign-in stores the
 * hashed password and saved ids, so a later splash goes straight to the main screen. A wrong
 * password or a badly formed phone number is rejected, and for a bad phone no request is sent.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragHome;
import com.selvirio.ElectricCar2.utile.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void splashShowsBannerThenSignIn() throws Exception {
		ADLoadingActivity splash = Robolectric.setupActivity(ADLoadingActivity.class);
		// Advances the scheduler by one second, then waits for the banner image before expecting
		// the splash to continue to sign-in.
		later(1000);
		final ImageView img = splash.findViewById(R.id.img_adloading);
		waitFor(() -> img.getDrawable() != null);
		assertEquals("http://img.service.example/banner/splash.png", app().getImgUrl());
		next(splash, LoginActivity.class);
	}

	/** A tap before the banner reply opens sign-in; the reply that follows opens nothing more. */
	@Test
	public void tapBeforeReplyOpensSignInOnce() throws Exception {
		ADLoadingActivity splash = Robolectric.setupActivity(ADLoadingActivity.class);
		click(splash, R.id.img_adloading);
		assertEquals(LoginActivity.class, started(splash));
		// The banner reply still arrives after the tap. Waiting for the stored image URL plus
		// three more seconds gives any delayed start the chance to happen; started must then
		// return null.
		waitFor(() -> !app().getImgUrl().isEmpty(), 100);
		later(3000);
		assertNull(started(splash));
	}

	/** Back during the wait: the splash sends no request and opens nothing. */
	@Test
	public void backDuringTheWaitOpensNothing() throws Exception {
		org.robolectric.android.controller.ActivityController<ADLoadingActivity> c = Robolectric.buildActivity(ADLoadingActivity.class).setup();
		// Back is followed by the full teardown. The scheduler advance, real sleep and second
		// advance cover both scheduled and background work before checking that nothing was
		// requested or started.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		later(1000);
		Thread.sleep(500);
		later(3000);
		assertTrue(server.calls.isEmpty());
		assertNull(started(c.get()));
	}

	@Test
	public void signInOpensMainAndIsKeptForRestart() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		MainActivity main = logIn(login, "13800138000", "123456");
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof FragHome);
		// The stored password is the MD5 of what was typed.
		assertEquals(MD5Utils.string2MD5("123456"), app().getPsw());
		assertEquals("1", app().getSavedUserId());
		assertEquals("1", app().getSavedDeviceId());

		// A fresh splash with the saved credentials goes to the main screen, skipping sign-in.
		ADLoadingActivity restart = Robolectric.setupActivity(ADLoadingActivity.class);
		next(restart, MainActivity.class);
	}

	@Test
	public void wrongPasswordStaysOnSignIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_phone, "13800138000");
		refused(login, "654321");
		assertEquals("", app().getPsw());
	}

	@Test
	public void malformedOrEmptyPhoneSendsNothing() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_psw, "123456");
		// An empty phone, ten digits, and eleven digits starting with 2 must all fail with the
		// same field error.
		for (String phone : new String[] { "", "1380013800", "23800138000" }) {
			type(login, R.id.login_phone, phone);
			click(login, R.id.login_submit);
			assertEquals("请填写正确的手机号", ((EditText) login.findViewById(R.id.login_phone)).getError().toString());
		}
		// The short real sleep lets any background request reach the call log before the log is
		// checked as empty.
		Thread.sleep(200);
		assertTrue(server.calls.isEmpty());
		assertFalse(login.isFinishing());
	}
}
