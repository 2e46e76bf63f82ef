/*
 * Tests the JPush broadcast receiver by sending the intents the push client sends and then running
 * the main looper. An alarm message opens the main screen, which forwards to the alarm list; while
 * the app is running it instead posts a notification with the alarm sound. A notice notification
 * marks a dot only while the main screen is resumed. An opened notification starts the screen its
 * type names, with new-task and clear-top flags, storing an insurance state where the type carries
 * one. Without a stored password the splash opens, and registration and connection broadcasts
 * start, post and request nothing.
 */
package com.selvirio.ElectricCar2.utile.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.ADLoadingActivity;
import com.selvirio.ElectricCar2.activity.AlarmInfoActivity;
import com.selvirio.ElectricCar2.activity.ElecFenceMapActivity;
import com.selvirio.ElectricCar2.activity.MainActivity;
import com.selvirio.ElectricCar2.activity.MySafeActivity;
import com.selvirio.ElectricCar2.activity.OpenSafeIntrolActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;
import com.selvirio.ElectricCar2.activity.WebViewtActivity;
import com.selvirio.ElectricCar2.model.AlarmInfoModel;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTest {

	/** Sends a broadcast as the JPush client does, and runs the receiver. */
	private void push(String action, String extra, String alert) {
		// Drains starts left from earlier steps, so started afterwards sees only what this
		// broadcast starts.
		while (started() != null) {
		}
		// The category is the app's package name. Message and alert both carry the text, and the
		// notification id is fixed at 5.
		Intent i = new Intent(action).addCategory(app().getPackageName());
		if (extra != null) {
			i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		}
		i.putExtra(JPushInterface.EXTRA_MESSAGE, alert);
		i.putExtra(JPushInterface.EXTRA_ALERT, alert);
		i.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 5);
		app().sendBroadcast(i);
		// Idling the main looper runs the receiver before the caller inspects the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Opens the notification and the screen it leads to; state is the insurance state stored first. */
	private <T extends Activity> T opened(String extra, Class<T> cls, String state) throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra, "您的保险审核未通过");
		Intent i = started();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The flags must be exactly new-task plus clear-top, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		if (state != null) {
			assertEquals(state, app().getSafeState());
		}
		T a = Robolectric.buildActivity(cls, i).setup().get();
		// The real sleep and the scheduler step let the built screen finish its background load
		// before it is returned.
		Thread.sleep(300);
		later(0);
		return a;
	}

	private String titleOf(Activity a, int id) {
		return ((TitleView) a.findViewById(id)).getLeftValue();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void alarmMessageOpensMainThenAlarmsOrNotifiesWhileRunning() throws Exception {
		signIn();
		server.alarm("860000000000001", "3", "电瓶电压过低");
		server.alarm("860000000000001", "7", "车辆发生震动");
		// Two alarms are stored on the server, and the pushed one has code 7. The main screen
		// receives [msg, 7] in value and forwards to the alarm list, which shows only that alarm.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"msg\",\"nft\":\"7\"}", "车辆发生震动");
		Intent i = started();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Arrays.asList("msg", "7"), i.getStringArrayListExtra("value"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		AlarmInfoActivity alarms = next(main, AlarmInfoActivity.class);
		final ListView list = alarms.findViewById(R.id.frag_list);
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("车辆发生震动", ((AlarmInfoModel) list.getItemAtPosition(list.getHeaderViewsCount())).getTxt());

		// With the main screen now running, the second alarm starts nothing and is posted as
		// notification 0 with the raw alarm sound. Tapping the notification opens the alarm list
		// with nft 3.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"msg\",\"nft\":\"3\"}", "电瓶电压过低");
		assertNull(started());
		Notification n = shadowOf(notifications()).getNotification(0);
		assertEquals("电瓶电压过低", shadowOf(n).getContentText());
		assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.alarm, n.sound.toString());
		// Reading one byte shows that the raw alarm resource exists and is not empty.
		assertTrue(app().getResources().openRawResource(R.raw.alarm).read() >= 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlarmInfoActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("3", tap.getStringExtra("nft"));
	}

	@Test
	public void noticeNotificationMarksDotOnlyWhileMainIsInFront() throws Exception {
		signIn();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View dot = c.get().findViewById(R.id.title_rightimg_msg);
		String notice = "{\"type\":\"7\",\"url\":\"http://www.service.example/notice/1\"}";
		// While paused, the notice leaves the dot hidden; after resume the same notice makes it
		// visible. Neither notice starts a screen.
		c.pause();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice, "通知");
		assertFalse(dot.getVisibility() == View.VISIBLE);
		c.resume();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice, "通知");
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertNull(started());
	}

	@Test
	public void openedNotificationGoesWhereItsCodeSays() throws Exception {
		signIn();
		app().setName("张三");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Types bx1, bx0, bx2 and bx-1 each open their screen after storing state 1, 0, 2 or -1
		// respectively.
		opened("{\"type\":\"bx1\"}", MySafeActivity.class, "1");
		opened("{\"type\":\"bx0\"}", OpenSafeIntrolActivity.class, "0");
		ResultActivity r = opened("{\"type\":\"bx2\"}", ResultActivity.class, "2");
		assertTrue(r.getIntent().getBooleanExtra("success", false));
		r = opened("{\"type\":\"bx-1\"}", ResultActivity.class, "-1");
		assertEquals("投保状态", titleOf(r, R.id.result_title));
		assertFalse(r.getIntent().getBooleanExtra("success", true));
		assertEquals("您好~张三用户", r.getIntent().getStringExtra("resultString"));
		assertEquals("您的保险审核未通过", r.getIntent().getStringExtra("detailString"));
		opened("{\"type\":\"gf\"}", ElecFenceMapActivity.class, null);
		AlarmInfoActivity alarms = opened("{\"type\":\"msg\",\"nft\":\"9\"}", AlarmInfoActivity.class, null);
		assertEquals("9", alarms.getIntent().getStringExtra("nft"));
		// Types 9 and 7 open the web screen with these titles and load the given url.
		String[][] pages = { { "9", "电动车生活", "life/1" }, { "7", "通知公告", "notice/1" } };
		for (String[] p : pages) {
			String url = "http://www.service.example/" + p[2];
			WebViewtActivity w = opened("{\"type\":\"" + p[0] + "\",\"url\":\"" + url + "\"}",
					WebViewtActivity.class, null);
			assertEquals(p[1], titleOf(w, R.id.event_header));
			assertEquals(url, shadowOf((WebView) w.findViewById(R.id.today_event_webview)).getLastLoadedUrl());
		}

		// With the stored password cleared, the same fence notice opens the splash instead.
		app().setPsw("");
		opened("{\"type\":\"gf\"}", ADLoadingActivity.class, null);
	}

	@Test
	public void openedWithoutScreensOrDeviceGoesThroughMain() throws Exception {
		signIn();
		// With no screen running, the notification goes through the main screen, which carries the
		// type in value and forwards to the fence map.
		MainActivity main = opened("{\"type\":\"gf\"}", MainActivity.class, null);
		assertEquals(Arrays.asList("gf"), main.getIntent().getStringArrayListExtra("value"));
		next(main, ElecFenceMapActivity.class);
		// With no device, bx1 with id 5 also goes through the main screen, leaves the state at 0
		// and forwards to the insurance screen.
		app().setDeviceId("-1");
		main = opened("{\"type\":\"bx1\",\"id\":\"5\"}", MainActivity.class, "0");
		assertEquals(Arrays.asList("bx1", "5"), main.getIntent().getStringArrayListExtra("value"));
		next(main, MySafeActivity.class);
		// A notification without extra opens the main screen with no value list.
		assertNull(opened(null, MainActivity.class, null).getIntent().getStringArrayListExtra("value"));
	}

	@Test
	public void registrationAndConnectionAreOnlyLogged() throws Exception {
		signIn();
		Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID)
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, JPushInterface.getRegistrationID(app()));
		Intent con = new Intent(JPushInterface.ACTION_CONNECTION_CHANGE)
				.putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
		// Registration and connection changes arrive as plain broadcasts; the checks require no
		// start, no notification and no server call.
		app().sendBroadcast(reg);
		app().sendBroadcast(con);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(server.calls.isEmpty());
	}
}
