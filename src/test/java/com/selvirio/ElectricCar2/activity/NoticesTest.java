/*
 * Checks the notices list opened from the My tab. The first page fills the list, and a footer
 * loads a second page and then hides itself. A notice opens its page in WebViewtActivity with the
 * notices title and no right image, and the list fills again after the activity is recreated.
 * row() reads a text from a freshly built adapter view, so checks do not depend on which rows
 * happen to be laid out.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NoticesTest extends AppTest {

	/** The text of a view inside the list row at position (row 0 is the pull-to-refresh header). */
	static String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so any position can be read, even
		// one off screen.
		View v = list.getAdapter().getView(position, null, list).findViewById(id);
		// A hidden view reads as null, so an absent tag can be told apart from an empty one.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void pagedNoticesOpenTheirPages() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_mess);
		NoticesActivity notices = next(main, NoticesActivity.class);
		final ListView list = notices.findViewById(R.id.frag_list);
		// With the refresh header at 0 and the footer at 11, twelve entries mean ten notices from
		// the first page.
		waitFor(() -> list.getAdapter().getCount() == 12, 100);
		assertEquals("服务升级通知", row(list, 1, R.id.item_elec_list_txt_title));
		assertEquals("独家", row(list, 2, R.id.item_elec_list_txt_type));

		// The footer loads the second page, which ends the list.
		View more = list.getAdapter().getView(11, null, list).findViewById(R.id.pull_to_refresh_header);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Two more entries arrive, and the footer view fetched before the load is expected to
		// become GONE itself, because the second page ends the list.
		waitFor(() -> list.getAdapter().getCount() == 14, 100);
		assertEquals("春节服务安排", row(list, 12, R.id.item_elec_list_txt_title));
		assertEquals(View.GONE, more.getVisibility());

		// Position and id 12 are the second-page notice checked just above.
		list.performItemClick(null, 12, 12);
		WebViewtActivity web = next(notices, WebViewtActivity.class);
		assertEquals("http://www.service.example/static/notice1.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.today_event_webview)).getLastLoadedUrl());
		assertEquals("通知公告", ((TextView) web.findViewById(R.id.title_left)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.title_rightimg).getVisibility());
	}

	@Test
	public void listShowsAgainAfterRotation() throws Exception {
		signIn();
		ActivityController<NoticesActivity> c = Robolectric.buildActivity(NoticesActivity.class).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.frag_list)).getAdapter().getCount() == 12, 100);
		// recreate() destroys and rebuilds the activity as a rotation would, so the new instance
		// must fill its list to twelve entries again.
		c.recreate();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.frag_list)).getAdapter().getCount() == 12, 100);
		assertEquals("服务升级通知", row((ListView) c.get().findViewById(R.id.frag_list), 1, R.id.item_elec_list_txt_title));
	}
}
