/*
 * Tests the home fragment of the main screen: the banner carousel turning and linking, a popup ad
 * configured through the server's banners, the screen each tile opens, and the behaviour when the
 * signed-in user has device id -1. Banners and images load asynchronously, so each test waits for
 * the view it reads before asserting.
 */
package com.selvirio.ElectricCar2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	@Test
	public void bannersTurnAndOpenTheirLink() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final ViewGroup box = main.findViewById(R.id.picDetail_bunner);
		// The banner box gets its pager only after the reply, and the pager must hold two pages.
		waitFor(() -> box.getChildCount() > 0);
		final ViewPager pager = box.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		final ImageView img = pager.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> img.getDrawable() != null);
		// Waits, bounded by 500, for the carousel to turn to page 1 on its own, then clicks that
		// page.
		waitFor(() -> pager.getCurrentItem() == 1, 500);
		pager.getChildAt(1).performClick();
		assertEquals("http://www.service.example/static/buy.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		// With ordinary banners no popup dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void popupAdShowsTheFirstBannerOnly() throws Exception {
		// Replaces the server's reply for "3" with two entries with different adType values; only
		// the first entry, which has a link, is expected in the popup.
		server.setBanners("3", "[{imgUrl:'http://img.service.example/banner/s_home2.png',linkUrl:'http://www.service.example/ad.html',adType:'2'},"
				+ "{imgUrl:'http://img.service.example/banner/home1.png',linkUrl:'',adType:'1'}]");
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog ad = ShadowDialog.getLatestDialog();
		final ImageView img = ad.findViewById(R.id.home_ad_img);
		waitFor(() -> img.getDrawable() != null);
		// The home carousel stays empty in this case.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.picDetail_bunner)).getChildCount());
		// Clicking the ad image opens a web screen with the ad's link; the close button then
		// dismisses the dialog.
		img.performClick();
		WebViewtActivity web = next(main, WebViewtActivity.class);
		assertEquals("http://www.service.example/ad.html", web.getIntent().getStringExtra("url"));
		ad.findViewById(R.id.home_ad_close).performClick();
		assertFalse(ad.isShowing());
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Object[][] tiles = { { R.id.home_rel_real_time_position, MapActivity.class },
				{ R.id.home_rel_historcal_track, HistoryActivity.class },
				{ R.id.home_rel_reserve_install, InstallAppointmentActivity.class },
				{ R.id.home_rel_vip, SetElecFenceActivity.class }, { R.id.home_rel_safe_info, OpenSafeIntrolActivity.class },
				{ R.id.home_rel_center, AboutUsActivity.class }, { R.id.home_rel_car_info, MyCarActivity.class },
				{ R.id.home_rel_eleccar_life, ElectricCarLifeActivity.class },
				{ R.id.home_rel_person, MyCenterActivity.class }, { R.id.home_rel_, NoticesActivity.class },
				{ R.id.home_rel_common_question, QuesHelpActivity.class } };
		// Each click must start exactly its paired activity.
		for (Object[] t : tiles) {
			click(main, (Integer) t[0]);
			assertEquals(t[1], started(main));
		}
	}

	@Test
	public void withoutDeviceThePromptAndTilesLeadToOpening() throws Exception {
		signIn();
		// Setting device id -1 before the main screen is created makes it show the prompt dialog
		// on start; its OK button leads to the device-opening screen.
		app().setDeviceId("-1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.btn_ok).performClick();
		assertFalse(prompt.isShowing());
		assertEquals(OpenDeviceIntrolActivity.class, started(main));
		// Without a device, these four tiles lead to the device-opening screen instead of their
		// usual screens.
		for (int id : new int[] { R.id.home_rel_real_time_position, R.id.home_rel_historcal_track, R.id.home_rel_vip,
				R.id.home_rel_car_info }) {
			click(main, id);
			assertEquals(OpenDeviceIntrolActivity.class, started(main));
		}
		// The insurance tile shows a toast and starts nothing.
		click(main, R.id.home_rel_safe_info);
		assertEquals("请先购买设备，之后再购买保险", ShadowToast.getTextOfLatestToast());
		assertNull(started(main));
	}
}
