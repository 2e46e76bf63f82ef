/*
 * Checks the help and about entries and the web screen's key handling. opens clicks an entry and
 * compares the started screen's class, url and title. press sends a key down and then up, either
 * to the web view's own key listener or, when no page is given, to the activity.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpAboutTest extends AppTest {

	private void opens(android.app.Activity a, int entry, Class<?> cls, String url, String title) {
		click(a, entry);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(url, i.getStringExtra("url"));
		assertEquals(title, i.getStringExtra("title"));
	}

	@Test
	public void helpEntries() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_ques_help);
		QuesHelpActivity help = next(main, QuesHelpActivity.class);
		opens(help, R.id.ti_nommon_ques, WebViewtActivity.class, "http://api.app.example/static/faq.html", "常见问题");
		opens(help, R.id.ti_get_start, WebViewtActivity.class, "http://api.app.example/static/readme.html", "新手指南");
		click(help, R.id.ti_net_ser);
		// The online service entry shows only a still-in-development toast.
		assertEquals("功能后续开发中...", ShadowToast.getTextOfLatestToast());
		click(help, R.id.ti_feedback);
		next(help, FeedbackActivity.class);
	}

	@Test
	public void aboutShowsVersionChecksUpdateAndOpensFeedback() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_about);
		AboutUsActivity about = next(main, AboutUsActivity.class);
		// The about screen shows version 1.0, and the update check answers that the app is already
		// up to date.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		click(about, R.id.txti_check_update);
		waitFor(() -> "当前已是最新版".equals(ShadowToast.getTextOfLatestToast()));
		click(about, R.id.txti_feedback);
		next(about, FeedbackActivity.class);
	}

	/** Presses and releases a key: on the page, as the web view hands a key it has focus for to its key listener, or on
	 * the screen with no view focused. */
	private static void press(WebView page, android.app.Activity a, int key) {
		// The listener sits inside the view's private mListenerInfo, so it is read by reflection.
		// A null page skips this, and both events then go through the activity.
		android.view.View.OnKeyListener l = page == null ? null
				: org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			if (l != null) {
				l.onKey(page, key, new KeyEvent(action, key));
			} else {
				a.dispatchKeyEvent(new KeyEvent(action, key));
			}
		}
	}

	@Test
	public void backGoesOnePageBackAndOtherKeysPassOn() throws Exception {
		Intent i = new Intent(app(), WebViewtActivity.class).putExtra("url", "http://api.app.example/static/faq.html");
		WebViewtActivity web = Robolectric.buildActivity(WebViewtActivity.class, i.putExtra("title", "常见问题")).setup().get();
		WebView view = web.findViewById(R.id.today_event_webview);
		// Three history entries give the view pages to go back to, so each of the two presses
		// below has somewhere to go.
		for (String p : new String[] { "faq", "readme", "faq" }) {
			shadowOf(view).pushEntryToHistory("http://api.app.example/static/" + p + ".html");
		}
		// On the page, then on the screen, each press goes one page back.
		press(view, web, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		press(null, web, KeyEvent.KEYCODE_BACK);
		assertEquals(2, shadowOf(view).getGoBackInvocations());
		// Going back inside the page leaves the screen open.
		assertFalse(web.isFinishing());
		// Any key other than back is passed on: onKeyDown returns false for volume up.
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
