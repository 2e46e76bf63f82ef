package com.selvirio.ElectricCar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** Gives the phone a GPS fix (the city travels in the extras, as the AMap location stand-in reads it). */
	protected void phoneAt(double lat, double lng, String city) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		android.os.Bundle b = new android.os.Bundle();
		b.putString("city", city);
		l.setExtras(b);
		shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
	}

	/** The class of the screen that the given one started last (consumed), or null. */
	protected Class<?> started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/** The data rows (header and footer left out) that a list shows, laid out as on a screen. */
	protected java.util.List<android.view.View> rows(android.widget.ListView list) {
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		java.util.List<android.view.View> l = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getTag() instanceof com.selvirio.ElectricCar2.base.ViewHolder) {
				l.add(list.getChildAt(i));
			}
		}
		return l;
	}

	/** The text of a TextView, or the value of a TxtImgHeView (its child with id 2). */
	protected String text(Activity a, int id) {
		android.view.View v = a.findViewById(id);
		return ((TextView) (v instanceof TextView ? v : v.findViewById(2))).getText().toString();
	}

	/** Opens the date picker of a button (view.calendar.DatePickerPopWindow), sets the date and closes it. */
	protected void pickDate(Activity a, int button, int year, int month, int day) {
		click(a, button);
		android.widget.PopupWindow w = shadowOf(a.getApplication()).getLatestPopupWindow();
		((android.widget.NumberPicker) w.getContentView().findViewById(R.id.year)).setValue(year);
		((android.widget.NumberPicker) w.getContentView().findViewById(R.id.month)).setValue(month);
		((android.widget.NumberPicker) w.getContentView().findViewById(R.id.day)).setValue(day);
		w.dismiss();
	}

	/** Signs in, starts the main screen and opens the given tab (R.id.main_my, main_find...). */
	protected com.selvirio.ElectricCar2.activity.MainActivity tab(int id) {
		signIn();
		com.selvirio.ElectricCar2.activity.MainActivity main = Robolectric.setupActivity(com.selvirio.ElectricCar2.activity.MainActivity.class);
		click(main, id);
		later(100);
		return main;
	}

	/** Types the password (and the phone, unless null) on the sign-in screen and submits; returns the main screen. */
	protected com.selvirio.ElectricCar2.activity.MainActivity logIn(Activity login, String phone, String psw) throws Exception {
		if (phone != null) {
			type(login, R.id.login_phone, phone);
		}
		type(login, R.id.login_psw, psw);
		click(login, R.id.login_submit);
		return next(login, com.selvirio.ElectricCar2.activity.MainActivity.class);
	}

	/** The service refuses the password: its message shows and the sign-in screen stays. */
	protected void refused(Activity login, String psw) throws Exception {
		type(login, R.id.login_psw, psw);
		click(login, R.id.login_submit);
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Types the phone number, asks for a code, waits until it is sent and types it. */
	protected void code(Activity a, int phone, int send, int code, String number) throws Exception {
		type(a, phone, number);
		click(a, send);
		waitFor(() -> server.lastCode(number) != null && "验证码已经发送，请您查收".equals(ShadowToast.getTextOfLatestToast()));
		type(a, code, server.lastCode(number));
	}

	/** Taps the camera or gallery row of the photo chooser showing, puts a small JPEG where the host would, answers
	 * the crop (checking that it writes into the picture's own file) and lets the screen take it; returns the file. */
	protected java.io.File take(Activity a, boolean gallery) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Scanner.class, MediaStore.AUTHORITY);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(gallery ? R.id.takephoto_center1 : R.id.takephoto_top).performClick());
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(gallery ? 1002 : 1001, pick.requestCode);
		assertEquals(gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
		java.io.File f = gallery ? new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/p" + System.nanoTime() + ".jpg")
				: new java.io.File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (java.io.OutputStream o = new java.io.FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, o);
		}
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(f)) : null);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1003, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(f), crop.intent.getData());
		assertEquals(Uri.fromFile(f), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the picker and the crop, also in the list of started screens
		}
		later(1000);
		return f;
	}

	/** The host's media scanner, which Android asks about a camera's file:// output (targetSdk < 30): it keeps the Uri. */
	public static class Scanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle b = new android.os.Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return b;
		}

		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}
}
