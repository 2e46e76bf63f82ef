/*
 * Resets a password through the forgot-password flow: a verification code for PHONE, the new
 * password entered twice, then the result screen and back to sign in. There the old password is
 * refused and the new one works, and the app afterwards holds the MD5 of the new password.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.MD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordTest extends AppTest {
	static final String PHONE = "13800138000";

	@Test
	public void resetThenOnlyTheNewPasswordSignsIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_forgetpsw);
		GetCodeActivity getCode = next(login, GetCodeActivity.class);
		// code gets this screen's phone, countdown and code fields together with PHONE.
		code(getCode, R.id.getcode_phone, R.id.getcode_time, R.id.getcode_code, PHONE);
		click(getCode, R.id.getcode_next);
		SetPswActivity setPsw = next(getCode, SetPswActivity.class);
		type(setPsw, R.id.setpsw_psw, "654321");
		type(setPsw, R.id.setpsw_repsw, "654321");
		click(setPsw, R.id.setpsw_next);
		ResultActivity result = next(setPsw, ResultActivity.class);
		assertEquals("密码修改成功", ((TextView) result.findViewById(R.id.result_result)).getText().toString());

		click(result, R.id.result_login);
		login = next(result, LoginActivity.class);
		type(login, R.id.login_phone, PHONE);
		// 123456 was the password before the reset, so only 654321 may sign in now.
		refused(login, "123456");
		logIn(login, null, "654321");
		assertEquals(MD5Utils.string2MD5("654321"), app().getPsw());
	}
}
