package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.jpush.MyReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeDotTest extends AppTest {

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
		push("{\"type\":\"9\"}");
		assertEquals(View.GONE, dot.getVisibility());
		push("{\"type\":\"7\",\"url\":\"http://www.service.example/static/notice1.html\"}");
		assertEquals(View.VISIBLE, dot.getVisibility());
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
