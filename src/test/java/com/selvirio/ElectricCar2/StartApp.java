/*
 * Runs a single test that walks the launcher path: it starts the splash screen, waits for the
 * login screen, signs in with the seeded account, then waits for the main screen, printing the
 * replacement's port and each screen reached.
 */
package com.selvirio.ElectricCar2;

import android.app.Activity;

import com.selvirio.ElectricCar2.activity.ADLoadingActivity;
import com.selvirio.ElectricCar2.activity.LoginActivity;
import com.selvirio.ElectricCar2.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start command: the app from its launcher activity, printing each screen it reaches (not in the test run). */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("service replacement on 127.0.0.1:" + server.port());
		Activity splash = Robolectric.setupActivity(ADLoadingActivity.class);
		System.out.println("screen: " + splash.getClass().getSimpleName());
		// next() moves the looper clock while it waits, so a delayed start on the splash screen
		// falls due.
		LoginActivity login = next(splash, LoginActivity.class);
		System.out.println("screen: " + login.getClass().getSimpleName() + " (signing in 13800138000)");
		type(login, R.id.login_phone, "13800138000");
		type(login, R.id.login_psw, "123456");
		// The login request goes to the service replacement through the proxy settings in AppTest.
		click(login, R.id.login_submit);
		Activity main = next(login, MainActivity.class);
		System.out.println("screen: " + main.getClass().getSimpleName());
	}
}
