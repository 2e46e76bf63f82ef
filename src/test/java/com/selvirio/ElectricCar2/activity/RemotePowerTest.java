/*
 * Tests remote power cut and restore against a tracker reply, message and delay set with
 * server.setCommandReply. A press sends the command, then commandStatus is polled until an answer
 * or a timeout, and the history list is reloaded. The button text and background follow the last
 * command. history() and button() turn the screen into comparable strings, with digits masked so
 * timestamps do not matter.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RemotePowerTest extends AppTest {

	private RemotePowerActivity open() throws Exception {
		RelatedSettingsActivity settings = Robolectric.setupActivity(RelatedSettingsActivity.class);
		click(settings, R.id.settings_remote_power);
		// Calls are counted before the activity starts, so the wait can see its first request go
		// out.
		int sent = server.calls.size();
		RemotePowerActivity a = next(settings, RemotePowerActivity.class);
		waitFor(() -> server.calls.size() > sent);
		return a;
	}

	/** Each history row's texts (message, send time, receive time or "-" when hidden). */
	private List<String> history(Activity a) {
		List<String> l = new ArrayList<String>();
		for (View r : rows((ListView) a.findViewById(R.id.frag_list))) {
			TextView got = r.findViewById(R.id.txt_responsetime);
			// Non-breaking spaces become plain spaces and every digit becomes 9, so times compare
			// as a fixed pattern; a hidden receive time reads as "-".
			l.add(((TextView) r.findViewById(R.id.txt_message)).getText().toString().replace('\u00a0', ' ') + "|"
					+ ((TextView) r.findViewById(R.id.txt_sendtime)).getText().toString().replaceAll("\\d", "9") + "|"
					+ (got.getVisibility() == View.VISIBLE ? got.getText().toString().replaceAll("\\d", "9") : "-"));
		}
		return l;
	}

	private String button(Activity a) {
		// The background is compared with bg_rel_red, and any other color counts as blue.
		return ((Button) a.findViewById(R.id.remote_btn)).getText() + "/"
				+ (((ColorDrawable) a.findViewById(R.id.remote_power_rel).getBackground()).getColor()
						== a.getResources().getColor(R.color.bg_rel_red) ? "red" : "blue");
	}

	@Test
	public void cutAndRestorePowerPolledUntilTrackerAnswers() throws Exception {
		signIn();
		// A successful reply with no delay, so one status poll answers it.
		server.setCommandReply(true, "断电成功", 0);
		RemotePowerActivity a = open();
		assertEquals("远程断电/blue", button(a));
		click(a, R.id.remote_btn);
		waitFor(() -> history(a).size() == 1, 100);
		assertEquals("恢复通电/red", button(a));
		assertEquals(Arrays.asList("远程断电  执行断电成功|发送:9999-99-99 99:99:99|接收:9999-99-99 99:99:99"), history(a));
		// Exactly one status poll, then the history is loaded again.
		assertEquals(Arrays.asList("getCommandList", "sendCommand", "commandStatus", "getCommandList"), server.calls);

		// A new screen loads the stored history and takes the button state from it, so it offers
		// restoring power.
		RemotePowerActivity again = open();
		waitFor(() -> history(again).size() == 1);
		assertEquals("恢复通电/red", button(again));
		server.setCommandReply(true, "通电成功", 0);
		click(again, R.id.remote_btn);
		waitFor(() -> history(again).size() == 2, 100);
		assertEquals("远程断电/blue", button(again));
		assertEquals("恢复通电  执行通电成功", history(again).get(0).split("\\|")[0]);
	}

	@Test
	public void unansweredCommandTimesOutAndRefusedOneShowsAsSent() throws Exception {
		signIn();
		// The reply is delayed far beyond the polling, so three unanswered status polls end in a
		// timeout toast and the button stays unchanged.
		server.setCommandReply(false, "设备拒绝执行", 600000);
		RemotePowerActivity a = open();
		click(a, R.id.remote_btn);
		waitFor(() -> "操作超时".equals(ShadowToast.getTextOfLatestToast()), 100);
		assertEquals(Arrays.asList("getCommandList", "sendCommand", "commandStatus", "commandStatus", "commandStatus"), server.calls);
		assertEquals("远程断电/blue", button(a));

		server.setCommandReply(false, "设备拒绝执行", 0);
		RemotePowerActivity again = open();
		waitFor(() -> history(again).size() == 1);
		// A refused command is listed as sent, with no receive time.
		assertEquals(Arrays.asList("远程断电  已发送设备拒绝执行|发送:9999-99-99 99:99:99|-"), history(again));
	}

	@Test
	public void fallbackTimeoutEndsItsTimerThread() throws Exception {
		signIn();
		server.setCommandReply(false, "设备拒绝执行", 600000);
		RemotePowerActivity a = open();
		// The threads that exist before the press, so the timer's new thread can be found by its
		// "Timer-" name.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		click(a, R.id.remote_btn);
		waitFor(() -> a.timer != null);
		Thread t = Thread.getAllStackTraces().keySet().stream()
				.filter(x -> x.getName().startsWith("Timer-") && !before.contains(x)).findFirst().get();
		// Sleeps past the polling so the fallback timeout fires, after which the timer field must
		// be null.
		Thread.sleep(20000);
		waitFor(() -> "操作超时".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(a.timer);
		// Each check runs garbage collection and finalization before testing whether the timer
		// thread has ended.
		waitFor(() -> {
			System.gc();
			System.runFinalization();
			return !t.isAlive();
		});
	}

	@Test
	public void recreatedScreenShowsTheHistoryAgain() throws Exception {
		signIn();
		server.setCommandReply(true, "断电成功", 0);
		ActivityController<RemotePowerActivity> c = Robolectric.buildActivity(RemotePowerActivity.class).setup();
		click(c.get(), R.id.remote_btn);
		waitFor(() -> history(c.get()).size() == 1, 100);
		// After recreate, c.get() is the new instance, which must show the history again and the
		// restore button.
		c.recreate();
		waitFor(() -> history(c.get()).size() == 1);
		assertEquals("恢复通电/red", button(c.get()));
	}
}
