/*
 * Tests the SMS verification-code flow against a fake SMS inbox registered under the content
 * authority sms. A code request disables the send button and starts a countdown. receive inserts
 * the server's last message into the inbox, and the insert's change notification lets the screen
 * read the code into its field. The tests move the scheduler with later to check the countdown
 * text and when the button returns. A second test checks that destroying a code screen unregisters
 * its single inbox observer and stops its label from resetting.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SmsCodeTest extends AppTest {
	static final String PHONE = "13700137000";

	/** The phone's SMS inbox (the host's content://sms): newest message first; a new message notifies. */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Rows are kept in insertion order, and each row's id is its 1-based position. Nothing is
		 * ever removed, because delete does nothing.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "address", "body", "date" });
			// Iterates backwards so the newest insert is the first cursor row, with _id i+1
			// matching the id insert returned. Projection, selection and sort arguments are
			// ignored.
			for (int i = rows.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { i + 1, rows.get(i).get("address"), rows.get(i).get("body"), rows.get(i).get("date") });
			}
			return c;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			rows.add(v);
			// Notifying the inserted URI is what reaches the screen's inbox observer; without it
			// the code field would stay empty.
			getContext().getContentResolver().notifyChange(u, null);
			return ContentUris.withAppendedId(u, rows.size());
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void inbox() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	@Test
	public void codeSmsFillsTheFieldAndButtonCountsDown() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_regist);
		GetCodeActivity getCode = next(login, GetCodeActivity.class);
		type(getCode, R.id.getcode_phone, PHONE);
		click(getCode, R.id.getcode_time);
		Button again = getCode.findViewById(R.id.getcode_time);
		waitFor(() -> !again.isEnabled());
		assertEquals("60秒后重发", again.getText().toString());
		receive(server.lastSms(PHONE));
		TextView code = getCode.findViewById(R.id.getcode_code);
		waitFor(() -> code.getText().toString().equals(server.lastCode(PHONE)));
		// At 30 seconds the countdown is still running. After 31 more seconds (61 in total) it has
		// ended, the label is back and the button is enabled.
		later(30000);
		assertTrue(again.getText().toString(), again.getText().toString().endsWith("秒后重发"));
		later(31000);
		assertEquals("获取验证码", again.getText().toString());
		assertTrue(again.isEnabled());
		click(getCode, R.id.getcode_next);
		next(getCode, RegistOneActivity.class);

		// A second screen, built directly with type 3, checks the same SMS fill on its own fields
		// with another phone number.
		RegistOneActivity applicant = Robolectric.buildActivity(RegistOneActivity.class,
				new Intent().putExtra("type", 3)).setup().get();
		type(applicant, R.id.user_phone, "13900139000");
		click(applicant, R.id.user_time);
		// Waits for both the server's message and the sent toast, so receive never gets a null
		// body.
		waitFor(() -> server.lastSms("13900139000") != null && "验证码已经发送，请您查收".equals(ShadowToast.getTextOfLatestToast()));
		receive(server.lastSms("13900139000"));
		TextView code3 = applicant.findViewById(R.id.user_code);
		waitFor(() -> code3.getText().toString().equals(server.lastCode("13900139000")));
		assertFalse(code3.getText().toString().isEmpty());
	}

	/** Leaving a code screen after two requests leaves no SMS observer and stops its countdown. */
	@Test
	public void leavingStopsObserversAndCountdown() throws Exception {
		leave(Robolectric.buildActivity(GetCodeActivity.class, new Intent().putExtra("type", 1)), R.id.getcode_phone, R.id.getcode_time);
		leave(Robolectric.buildActivity(RegistOneActivity.class, new Intent().putExtra("type", 3)), R.id.user_phone, R.id.user_time);
	}

	private void leave(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> c, int phone, int send) throws Exception {
		android.app.Activity a = c.setup().get();
		Button b = a.findViewById(send);
		type(a, phone, PHONE);
		// Sends two requests. The first waits 61 seconds so its countdown ends and the button can
		// be clicked again. The second is left running for 1 second, so the screen is destroyed
		// mid-countdown.
		for (int i = 0; i < 2; i++) {
			click(a, send);
			waitFor(() -> !b.isEnabled());
			later(i == 0 ? 61000 : 1000);
		}
		Uri sms = Uri.parse("content://sms");
		assertEquals(1, shadowOf(app().getContentResolver()).getContentObservers(sms).size());
		c.pause().stop().destroy();
		assertTrue(shadowOf(app().getContentResolver()).getContentObservers(sms).isEmpty());
		// Another 61 seconds would let a live countdown reset the label, so a label still ending
		// in the countdown text means the countdown was stopped.
		later(61000);
		assertTrue(b.getText().toString(), b.getText().toString().endsWith("秒后重发"));
	}

	private void receive(String body) {
		ContentValues v = new ContentValues();
		// The sender and the current time are fixed filler; only the body carries the code.
		v.put("address", "1069000000");
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		app().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}
}
