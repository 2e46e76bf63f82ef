/*
 * Checks the device-opening picture carousel. A signed-in user with no device reaches it from the
 * intro screen, its dots follow the pager's page, and its buttons open the shop page and the first
 * opening step. A user who already has a device is refused at the join button. `dot()` reads which
 * drawable an indicator dot was built from, so the selected dot can be told apart.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImgPaperRollTest extends AppTest {

	private int dot(ImgPaperRollActivity a, int i) {
		// Gives the resource that the background of the i-th dot under `layout_point` came from.
		return shadowOf(((LinearLayout) a.findViewById(R.id.layout_point)).getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void picturesBuyAndOpenDevice() throws Exception {
		signIn();
		// A device id of "-1" makes the app treat the user as having no device, which the join
		// button needs in order to go on.
		app().setDeviceId("-1");
		OpenDeviceIntrolActivity intro = Robolectric.setupActivity(OpenDeviceIntrolActivity.class);
		click(intro, R.id.opendevice_introl_open);
		ImgPaperRollActivity roll = next(intro, ImgPaperRollActivity.class);
		ViewPager pager = roll.findViewById(R.id.home_vp_imgPager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((LinearLayout) roll.findViewById(R.id.layout_point)).getChildCount());
		// The selected dot uses `img_bunner_del2` and the others `img_bunner_del1`.
		assertEquals(R.drawable.img_bunner_del2, dot(roll, 0));
		pager.setCurrentItem(1);
		later(100);
		assertEquals(R.drawable.img_bunner_del1, dot(roll, 0));
		assertEquals(R.drawable.img_bunner_del2, dot(roll, 1));
		Set<Integer> shown = new HashSet<Integer>();
		// Only pages the pager has created are its children, so this collects their images; the
		// test expects three distinct ones.
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown.add(shadowOf(((ImageView) pager.getChildAt(i).findViewById(R.id.home_iv_img)).getDrawable()).getCreatedFromResId());
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(R.drawable.img_bunner_one, R.drawable.img_bunner_two,
				R.drawable.img_bunner_three)), shown);
		click(roll, R.id.bt_img_paper_buy);
		Intent web = shadowOf(roll).getNextStartedActivity();
		assertEquals(WebViewtActivity.class.getName(), web.getComponent().getClassName());
		// The buy button passes the page address in the "url" extra.
		assertEquals("http://api.shop.example/static/buy.html", web.getStringExtra("url"));
		click(roll, R.id.bt_img_paper_join);
		next(roll, OpenDeviceOneActivity.class);
	}

	@Test
	public void secondDeviceRefused() throws Exception {
		MainActivity main = tab(R.id.main_find);
		click(main, R.id.find_service);
		ImgPaperRollActivity roll = next(main, ImgPaperRollActivity.class);
		click(roll, R.id.bt_img_paper_join);
		// Without the device id set to "-1", the join button only shows a toast and starts no
		// screen.
		assertEquals("您已成功开通设备，无法重复入网", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(roll).getNextStartedActivity());
	}
}
