package com.selvirio.ElectricCar2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.Server;

/** Runs each test against a fresh service replacement, reached through the JVM's HTTP proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Server server;

	@Before
	public void startServer() {
		server = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (without moving its clock) until the condition holds, as replies arrive. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 0);
	}

	/** As waitFor, moving the main looper's clock on by step ms each round, so that timers fall due. */
	protected void waitFor(Callable<Boolean> condition, long step) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	protected void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (the clock running) for the screen that the given one starts next, and starts it as the system would. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 100);
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	protected void type(Activity a, int id, String text) {
		TextView v = a.findViewById(id);
		assertNotNull(v);
		v.setText(text);
	}

	protected void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** Stores the seeded account (stubs/service/data.json) as LoginUtil does after userLogin. */
	protected void signIn() {
		app().setPhone("13800138000");
		app().setPsw(com.selvirio.ElectricCar2.utile.MD5Utils.string2MD5("123456"));
		app().setUserId("1");
		app().setDeviceId("1");
	}

	/** Puts the phone at the given place: the fix that Android's LocationManager holds for GPS. */
	protected void phoneAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}
}
