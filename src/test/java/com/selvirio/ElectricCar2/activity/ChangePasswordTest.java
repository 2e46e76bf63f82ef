/*
 * Walks from the My tab through the personal centre to the set-password screen. Empty fields are
 * refused locally with no chgPwd call, and a wrong current password is refused by the server and
 * starts nothing. The right one leads to the result screen, after which only the new password
 * signs in.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTest {

	@Test
	public void changedPasswordSignsInAndOldOneNoLonger() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_center);
		MyCenterActivity center = next(main, MyCenterActivity.class);
		click(center, R.id.txtimg_change_psd);
		SetPswActivity set = next(center, SetPswActivity.class);

		// Empty fields are refused on the phone.
		click(set, R.id.setpsw_next);
		assertEquals("请输入当前密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.setpsw_psw, "000000");
		click(set, R.id.setpsw_next);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		// The sleep and looper drain give any stray request time to reach the server before the
		// test checks that none was made.
		Thread.sleep(200);
		later(100);
		assertFalse(server.calls.contains("chgPwd"));

		// A wrong current password is refused by the service.
		type(set, R.id.setpsw_repsw, "654321");
		click(set, R.id.setpsw_next);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(set).getNextStartedActivity());

		type(set, R.id.setpsw_psw, "123456");
		click(set, R.id.setpsw_next);
		ResultActivity result = next(set, ResultActivity.class);
		click(result, R.id.result_login);
		LoginActivity login = next(result, LoginActivity.class);
		// 123456 was the current password and 654321 the new one typed into repsw, so only the
		// second may sign in.
		refused(login, "123456");
		logIn(login, null, "654321");
	}
}
