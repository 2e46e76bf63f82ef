package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragElecCar;
import com.selvirio.ElectricCar2.fragment.FragFind;
import com.selvirio.ElectricCar2.fragment.FragHome;
import com.selvirio.ElectricCar2.fragment.FragMy;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabsTest extends AppTest {

	private Fragment shown(MainActivity main) {
		later(0);
		Fragment f = null;
		for (Fragment x : main.getSupportFragmentManager().getFragments()) {
			if (x != null && x.isVisible()) {
				f = x;
			}
		}
		return f;
	}

	private String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.title_title)).getText().toString();
	}

	@Test
	public void tabsSwitchAndKeepTheirFragments() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(shown(main) instanceof FragHome);
		assertEquals("北斗360", title(main));
		click(main, R.id.main_car);
		Fragment car = shown(main);
		assertTrue(car instanceof FragElecCar);
		assertEquals("车辆", title(main));
		click(main, R.id.main_find);
		assertTrue(shown(main) instanceof FragFind);
		assertEquals("发现", title(main));
		click(main, R.id.main_my);
		assertTrue(shown(main) instanceof FragMy);
		assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());
		click(main, R.id.main_car);
		assertTrue(car == shown(main));
		click(main, R.id.main_home);
		assertTrue(shown(main) instanceof FragHome);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());
	}

	@Test
	public void carTabWithoutDeviceOpensIntro() throws Exception {
		signIn();
		app().setDeviceId("-1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_car);
		next(main, OpenDeviceIntrolActivity.class);
		assertTrue(shown(main) instanceof FragHome);
	}
}
