/*
 * The first test sets a location fix and an insurance state, then reads back the JPush alias and
 * tags and what the service stored for the account. It then changes the insurance state and
 * expects the stored tags to follow. The second test checks that without a fix no push
 * registration is sent. The third feeds notification intents straight into MyReceiver and follows
 * the title dot across tabs and the notices list.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.jpush.MyReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Push registration after the first location fix, and the new-notice dot that a push sets. */
public class PushTest extends AppTest {

	@Test
	public void firstFixRegistersAliasAndTags() throws Exception {
		signIn();
		app().setSafeState("-1");
		// The fix's city becomes the last tag, and safe state "-1" gives the uninsured tag.
		phoneAt(34.75, 113.62, "郑州市");
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> server.account(1).containsKey("regid"));
		assertEquals("1", JPushInterface.getAlias(app()));
		assertEquals(Arrays.asList("北斗360", "未投保", "郑州市"), new ArrayList<String>(JPushInterface.getTags(app())));
		JSONObject u = server.account(1);
		assertEquals(JPushInterface.getRegistrationID(app()), u.getString("regid"));
		assertEquals("1", u.getString("alias"));
		assertEquals("北斗360,未投保,郑州市", u.getString("tags"));
		app().setSafeState("1");
		// A new MainActivity registers again, so state "1" replaces the middle tag with the
		// insured one.
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> "北斗360,已投保,郑州市".equals(server.account(1).getString("tags")));
	}

	@Test
	public void noFixSendsNothing() throws Exception {
		signIn();
		Robolectric.setupActivity(MainActivity.class);
		// getTracking shows that the main screen is running; the sleep and later(100) give a
		// registration, had one been queued, time to reach the server.
		waitFor(() -> server.calls.contains("getTracking"));
		Thread.sleep(1000);
		later(100);
		assertFalse(server.calls.contains("faceForPush"));
	}

	/**
	 * Delivers a notification-received broadcast carrying the given extras JSON, then calls
	 * later(0) so the work it posts runs before the checks.
	 */
	private void push(String extras) {
		new MyReceiver().onReceive(app(), new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extras));
		later(0);
	}

	@Test
	public void noticePushMarksTheTitleUntilTheListIsOpened() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View dot = main.findViewById(R.id.title_rightimg_msg);
		// Type 9 leaves the dot hidden; a type 7 notice with a URL shows it.
		push("{\"type\":\"9\"}");
		assertEquals(View.GONE, dot.getVisibility());
		push("{\"type\":\"7\",\"url\":\"http://www.service.example/static/notice1.html\"}");
		assertEquals(View.VISIBLE, dot.getVisibility());
		// The dot hides on the car tab and shows again on the find tab while the notice is unread.
		// Opening the notices list from the title clears it, so it stays hidden on the home tab.
		click(main, R.id.main_car);
		later(0);
		assertEquals(View.GONE, dot.getVisibility());
		click(main, R.id.main_find);
		assertEquals(View.VISIBLE, dot.getVisibility());
		click(main, R.id.title_rightimg);
		assertEquals(View.GONE, dot.getVisibility());
		next(main, NoticesActivity.class);
		click(main, R.id.main_home);
		assertEquals(View.GONE, dot.getVisibility());
	}
}
