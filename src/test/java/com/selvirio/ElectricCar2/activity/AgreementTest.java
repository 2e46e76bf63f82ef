/*
 * Starts the device flow and the insurance flow from their intro screens, and checks that each one
 * reaches AgreeActivity with its own title and page. agree() then proves that "next" starts
 * nothing until the box is ticked, and returns the screen that starts next. The insurance flow
 * also checks that the registration step opens in its personal-info form with the phone row
 * visible.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AgreementTest extends AppTest {

	@Test
	public void eachCallerOpensItsPageAndLeadsOnOnceAgreed() throws Exception {
		signIn();
		OpenDeviceIntrolActivity device = Robolectric.setupActivity(OpenDeviceIntrolActivity.class);
		click(device, R.id.opendevice_introl_next);
		agree(next(device, AgreeActivity.class), "设备入网服务协议", "device.html", OpenDeviceOneActivity.class);

		OpenSafeIntrolActivity safe = Robolectric.setupActivity(OpenSafeIntrolActivity.class);
		click(safe, R.id.safeintrol_next);
		RegistOneActivity applicant = agree(next(safe, AgreeActivity.class), "保险条款", "insu.html", RegistOneActivity.class);
		assertEquals("个人信息", ((TitleView) applicant.findViewById(R.id.regist_title)).getLeftValue());
		assertEquals(View.VISIBLE, applicant.findViewById(R.id.user_phonelay).getVisibility());
	}

	/** Checks the page, refuses "next" until the box is ticked, then opens the next step. */
	private <T extends Activity> T agree(AgreeActivity agree, String title, String page, Class<T> step) throws Exception {
		assertEquals(title, ((TitleView) agree.findViewById(R.id.agree_title)).getLeftValue());
		// The loaded URL is a fixed static address plus the page name that each caller passes.
		assertEquals("http://api.agreement-host.example/static/" + page,
				shadowOf((WebView) agree.findViewById(R.id.agree_webview)).getLastLoadedUrl());
		click(agree, R.id.agree_next);
		assertEquals("请阅读协议并同意，才能进行下一步", ShadowToast.getTextOfLatestToast());
		// The refusal toast is shown and no screen was started.
		assertNull(shadowOf(agree).getNextStartedActivity());
		agree.findViewById(R.id.agree_check).performClick();
		click(agree, R.id.agree_next);
		// next() builds the step from the intent that AgreeActivity started, so any extras it
		// carries reach the step; the applicant checks in the test rely on this.
		return next(agree, step);
	}
}
