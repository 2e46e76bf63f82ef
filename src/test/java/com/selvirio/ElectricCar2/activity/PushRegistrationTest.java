package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.AppTest;

import java.util.Arrays;
import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushRegistrationTest extends AppTest {

	@Test
	public void firstFixRegistersAliasAndTags() throws Exception {
		signIn();
		app().setSafeState("-1");
		phoneAt(34.75, 113.62, "郑州市");
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> server.account(1).containsKey("regid"));
		assertEquals("1", JPushInterface.getAlias(app()));
		assertEquals(Arrays.asList("北斗360", "未投保", "郑州市"), new ArrayList<String>(JPushInterface.getTags(app())));
		JSONObject u = server.account(1);
		assertEquals(JPushInterface.getRegistrationID(app()), u.getString("regid"));
		assertEquals("1", u.getString("alias"));
		assertEquals("北斗360,未投保,郑州市", u.getString("tags"));
	}

	@Test
	public void noFixSendsNothing() throws Exception {
		signIn();
		Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> server.calls.contains("getTracking"));
		Thread.sleep(1000);
		later(100);
		assertFalse(server.calls.contains("faceForPush"));
	}
}
