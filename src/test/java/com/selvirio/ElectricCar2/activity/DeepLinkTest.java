/*
 * Checks the ways the app is routed into a screen from outside: the splash picture's link, an
 * opened push notification, and route values passed to MainActivity through getCallingIntent.
 * route builds MainActivity with the given values and returns the first screen it starts, or null
 * if it starts none.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends AppTest {

	/**
	 * A null array is passed on as a null list, while an empty array becomes an empty list;
	 * eachCodeHasItsScreen checks both.
	 */
	private Intent route(String... values) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				MainActivity.getCallingIntent(app(), values == null ? null : new ArrayList<String>(Arrays.asList(values))))
				.setup().get();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void splashPictureLinkOpensItsPage() throws Exception {
		signIn();
		ADLoadingActivity splash = Robolectric.setupActivity(ADLoadingActivity.class);
		later(1000);
		final ImageView img = splash.findViewById(R.id.img_adloading);
		waitFor(() -> img.getDrawable() != null);
		img.performClick();
		MainActivity main = next(splash, MainActivity.class);
		WebViewtActivity web = next(main, WebViewtActivity.class);
		assertEquals("http://www.service.example/static/about.html", web.getIntent().getStringExtra("url"));
		assertEquals("北斗360", web.getIntent().getStringExtra("title"));
	}

	@Test
	public void openedPushOpensTheScreenItNames() throws Exception {
		signIn();
		// The push extra carries type msg and nft 12. The receiver starts MainActivity, which
		// forwards to the alarm list with the nft value kept.
		new MyReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"msg\",\"nft\":\"12\"}"));
		Intent toMain = shadowOf(app()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		AlarmInfoActivity alarms = next(main, AlarmInfoActivity.class);
		assertEquals("12", alarms.getIntent().getStringExtra("nft"));
	}

	@Test
	public void eachCodeHasItsScreen() throws Exception {
		signIn();
		Object[][] codes = { { "bx", MySafeActivity.class }, { "gf", ElecFenceMapActivity.class },
				{ "9", ElectricCarLifeActivity.class }, { "7", NoticesActivity.class }, { "x", MainActivity.class } };
		for (Object[] c : codes) {
			Intent i = route((String) c[0]);
			assertEquals(((Class<?>) c[1]).getName(), i.getComponent().getClassName());
			// Every routed screen is started with NEW_TASK and CLEAR_TOP together and no other
			// flags.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		}
		// A bare msg route carries no nft extra, and null or empty values start no screen at all.
		assertNull(route("msg").getStringExtra("nft"));
		assertNull(route((String[]) null));
		assertNull(route());
	}
}
