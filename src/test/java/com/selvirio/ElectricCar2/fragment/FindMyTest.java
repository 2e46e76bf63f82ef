package com.selvirio.ElectricCar2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	private View tab(MainActivity main, int id, String tag) {
		click(main, id);
		later(0);
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private Class<?> opened(MainActivity main, View tab, int id) {
		tab.findViewById(id).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void findShowsCarouselAndTiles() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View find = tab(main, R.id.main_find, "find");
		final ViewGroup box = find.findViewById(R.id.find_picDetail_bunner);
		waitFor(() -> box.getChildCount() > 0);
		ViewPager pager = box.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		final ImageView img = pager.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> img.getDrawable() != null);
		pager.getChildAt(0).performClick();
		assertEquals("http://www.service.example/static/life1.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		assertEquals(View.GONE, find.findViewById(R.id.find_lin_buy).getVisibility());
		assertEquals(ImgPaperRollActivity.class, opened(main, find, R.id.find_service));
		assertEquals(ImgPaperRollActivity.class, opened(main, find, R.id.find_txtimg_buy));
		assertEquals(ServiceNetActivity.class, opened(main, find, R.id.find_install_ser));
		assertEquals(InstallAppointmentActivity.class, opened(main, find, R.id.find_reserve_install));
		assertEquals(ElectricCarLifeActivity.class, opened(main, find, R.id.find_elec_life));
	}

	@Test
	public void myShowsAccountAndEntries() throws Exception {
		signIn();
		app().setServerTime("2030-12-31");
		app().setUserHeader("http://img.service.example/banner/home1.png");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View my = tab(main, R.id.main_my, "my");
		assertEquals("13800138000", ((TextView) my.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("设备到期时间 ： 2030-12-31", ((TextView) my.findViewById(R.id.bt_txt_devi_endtime)).getText().toString());
		assertEquals("保险状态 ： 未投保", ((TextView) my.findViewById(R.id.bt_txt_serv_state)).getText().toString());
		final ImageView head = my.findViewById(R.id.img_person_icon);
		waitFor(() -> head.getDrawable() != null);
		assertEquals(MyInfoActivity.class, opened(main, my, R.id.img_person_icon));
		assertEquals(MyCenterActivity.class, opened(main, my, R.id.my_itxtv_center));
		assertEquals(MyCarActivity.class, opened(main, my, R.id.my_itxtv_car));
		assertEquals(DeviceInfoActivity.class, opened(main, my, R.id.my_itxtv_devi_info));
		assertEquals(OpenSafeIntrolActivity.class, opened(main, my, R.id.my_itxtv_safe_info));
		assertEquals(RelatedSettingsActivity.class, opened(main, my, R.id.my_itxtv_set));
		assertEquals(AboutUsActivity.class, opened(main, my, R.id.my_itxtv_about));
		assertEquals(NoticesActivity.class, opened(main, my, R.id.my_itxtv_mess));
		assertEquals(QuesHelpActivity.class, opened(main, my, R.id.my_itxtv_ques_help));

		app().setSafeState("2");
		shadowOf(main).receiveResult(new Intent(main, MyInfoActivity.class), 4, null);
		assertEquals("保险状态 ： 审核中", ((TextView) my.findViewById(R.id.bt_txt_serv_state)).getText().toString());
		app().setDeviceId("-1");
		assertEquals(OpenDeviceIntrolActivity.class, opened(main, my, R.id.my_itxtv_car));
		assertNull(opened(main, my, R.id.my_itxtv_devi_info));
		assertEquals("请确定已购买并开通设备成功", ShadowToast.getTextOfLatestToast());
	}
}
