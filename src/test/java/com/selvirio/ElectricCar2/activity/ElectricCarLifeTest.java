/*
 * Checks the electric car life screen: banners loaded ahead of the article list, the carousel row
 * in front of the articles, opening and sharing an article, banners that arrive late, and the list
 * loading again after a rotation. Activities are built step by step with ActivityController so the
 * test can wait between create and start. row comes from NoticesTest and reads one text view of a
 * list row.
 */
package com.selvirio.ElectricCar2.activity;

import static com.selvirio.ElectricCar2.activity.NoticesTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ElectricCarLifeTest extends AppTest {

	@Test
	public void carouselAboveArticlesAndArticleSharing() throws Exception {
		MainActivity main = tab(R.id.main_find);
		click(main, R.id.find_elec_life);
		final Intent[] to = new Intent[1];
		// The find entry starts the life screen. Its intent is caught here and used to build the
		// screen by hand.
		waitFor(() -> (to[0] = shadowOf(main).getNextStartedActivity()) != null, 100);
		// The banners are asked for first; the list's first page once the screen starts.
		ActivityController<ElectricCarLifeActivity> c = Robolectric.buildActivity(ElectricCarLifeActivity.class, to[0]).create();
		final ElectricCarLifeActivity life = c.get();
		// Waiting for bunners to be set between create and start means the carousel is ready
		// before the first page fills the list.
		waitFor(() -> life.bunners != null, 100);
		c.start().resume().visible();
		final ListView list = life.findViewById(R.id.frag_list);
		waitFor(() -> list.getAdapter().getCount() > 2, 100);
		// Six rows in all. Row 1 is the carousel and row 2 is the first article; the remaining
		// rows are not inspected.
		assertEquals(6, list.getAdapter().getCount());

		// Row 1 holds the carousel (two banners) and no article; the three articles follow it.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_elec_car_life_bunner).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.item_elec_list_rel).getVisibility());
		assertEquals(2, ((ViewPager) life.bunnerView.getView().findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("电动车电池保养指南", row(list, 2, R.id.item_elec_list_txt_title));

		// Clicking position 2, the first article, opens its page in the web screen.
		list.performItemClick(null, 2, 2);
		WebViewtActivity web = next(life, WebViewtActivity.class);
		String url = "http://www.service.example/static/a1.html";
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.today_event_webview)).getLastLoadedUrl());

		// Shared to WeChat, the page goes to Android's share; the code reports success for WeChat only.
		click(web, R.id.title_rightimg);
		// Item 0 of the share list leads to the system chooser wrapping a plain-text SEND that
		// contains the page URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
		assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannersArrivingAfterTheFirstPageHideNoArticle() throws Exception {
		signIn();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network is hidden only during create and is back before start, so the banners can
		// arrive after the first page instead of ahead of it.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ElectricCarLifeActivity> c = Robolectric.buildActivity(ElectricCarLifeActivity.class).create();
		shadowOf(cm).setActiveNetworkInfo(net);
		c.start().resume().visible();
		final ListView list = c.get().findViewById(R.id.frag_list);
		waitFor(() -> list.getAdapter().getCount() > 2, 100);
		// Banners are fed straight into the screen's result callback for getBunner with -1 and 0,
		// and no request is made.
		c.get().OnDoInUI("getBunner", -1, 0, "[{\"imgUrl\":\"http://img.service.example/banner/find1.png\","
				+ "\"linkUrl\":\"http://www.service.example/static/life1.html\",\"adType\":\"1\"}]");
		// A late carousel must not take an article's place: the count is 5 and the first article
		// is still at row 1.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("电动车电池保养指南", row(list, 1, R.id.item_elec_list_txt_title));
	}

	@Test
	public void listShowsAgainAfterRotation() throws Exception {
		ActivityController<ElectricCarLifeActivity> c = Robolectric.buildActivity(ElectricCarLifeActivity.class).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.frag_list)).getAdapter().getCount() > 2, 100);
		// recreate plays a rotation, and the new instance has to fill its list again.
		c.recreate();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.frag_list)).getAdapter().getCount() > 2, 100);
	}
}
