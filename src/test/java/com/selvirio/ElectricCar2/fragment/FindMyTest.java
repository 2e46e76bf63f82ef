/*
 * Tests the find and my tabs of the main screen. open signs in, starts the main screen, clicks a
 * tab and keeps the tab fragment's root view, which the opened and text helpers read. The find
 * test checks the two-page banner pager, the first banner's link, the hidden buy row and the
 * screen each tile opens. The my test checks the account summary, head image and each entry's
 * screen. It then checks the refresh after result code 4 and the toast shown instead of a screen
 * when no device is set.
 */
package com.selvirio.ElectricCar2.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindMyTest extends AppTest {
	private MainActivity main;
	private View tab;

	private void open(int id, String tag) {
		signIn();
		main = Robolectric.setupActivity(MainActivity.class);
		click(main, id);
		// Running pending work lets the tab's fragment attach before it is looked up by tag.
		later(0);
		tab = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private Class<?> opened(int id) {
		assertTrue(tab.findViewById(id).performClick());
		return started(main);
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void findShowsCarouselAndTiles() throws Exception {
		open(R.id.main_find, "find");
		final ViewGroup box = tab.findViewById(R.id.find_picDetail_bunner);
		// The banner box fills asynchronously, so its pager is looked up only after the box has
		// children.
		waitFor(() -> box.getChildCount() > 0);
		ViewPager pager = box.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		final ImageView img = pager.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> img.getDrawable() != null);
		// Clicking page 0 starts a web screen with that banner's link as its url extra.
		pager.getChildAt(0).performClick();
		assertEquals("http://www.service.example/static/life1.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		assertEquals(View.GONE, tab.findViewById(R.id.find_lin_buy).getVisibility());
		assertEquals(ImgPaperRollActivity.class, opened(R.id.find_service));
		assertEquals(ImgPaperRollActivity.class, opened(R.id.find_txtimg_buy));
		assertEquals(ServiceNetActivity.class, opened(R.id.find_install_ser));
		assertEquals(InstallAppointmentActivity.class, opened(R.id.find_reserve_install));
		assertEquals(ElectricCarLifeActivity.class, opened(R.id.find_elec_life));
	}

	@Test
	public void myShowsAccountAndEntries() throws Exception {
		// Server time and head image URL are set before the tab opens, so the tab reads them when
		// it is created.
		app().setServerTime("2030-12-31");
		app().setUserHeader("http://img.service.example/banner/home1.png");
		open(R.id.main_my, "my");
		assertEquals("13800138000", text(R.id.tv_name));
		assertEquals("设备到期时间 ： 2030-12-31", text(R.id.bt_txt_devi_endtime));
		assertEquals("保险状态 ： 未投保", text(R.id.bt_txt_serv_state));
		final ImageView head = tab.findViewById(R.id.img_person_icon);
		waitFor(() -> head.getDrawable() != null);
		// Each pair is a view id and the activity its click must start; opened also asserts the
		// click was handled.
		Object[][] entries = { { R.id.img_person_icon, MyInfoActivity.class }, { R.id.my_itxtv_center, MyCenterActivity.class },
				{ R.id.my_itxtv_car, MyCarActivity.class }, { R.id.my_itxtv_devi_info, DeviceInfoActivity.class },
				{ R.id.my_itxtv_safe_info, OpenSafeIntrolActivity.class }, { R.id.my_itxtv_set, RelatedSettingsActivity.class },
				{ R.id.my_itxtv_about, AboutUsActivity.class }, { R.id.my_itxtv_mess, NoticesActivity.class },
				{ R.id.my_itxtv_ques_help, QuesHelpActivity.class } };
		for (Object[] e : entries) {
			assertEquals(e[1], opened((Integer) e[0]));
		}
		app().setSafeState("2");
		// Result code 4 from the info screen makes the tab reread the insurance state, now 2.
		shadowOf(main).receiveResult(new Intent(main, MyInfoActivity.class), 4, null);
		assertEquals("保险状态 ： 审核中", text(R.id.bt_txt_serv_state));
		// Device id -1 makes the device entry show a toast and start nothing.
		app().setDeviceId("-1");
		assertNull(opened(R.id.my_itxtv_devi_info));
		assertEquals("请确定已购买并开通设备成功", ShadowToast.getTextOfLatestToast());
	}
}
