/*
 * Covers registration. The full path runs from sign-in through the code, a profile with a picture,
 * the password and the result to a signed-in main screen. Other tests cover gallery cropping,
 * input checks that send nothing, and refusals that come from the service. Screens are often built
 * directly with the extras the previous step passes (type 1 and a ReqRegist under "req"), so one
 * step can be tested alone. Every test that goes past GetCodeActivity first fetches a code from
 * the server with code() and types it.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.ReqRegist;
import com.selvirio.ElectricCar2.utile.MD5Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
	/**
	 * Not yet registered with the service, unlike the number used in registeredNumberIsRefused.
	 */
	static final String PHONE = "13700137000";

	/** Sign-in → code → profile with a camera picture → password → result → signed in. */
	@Test
	public void registerWithCameraPictureThenSignIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.login_regist);
		GetCodeActivity getCode = next(login, GetCodeActivity.class);
		RegistOneActivity one = toProfile(getCode, PHONE);
		type(one, R.id.regist_name, "王五");
		// Choosing woman must later read back as sex "1".
		one.findViewById(R.id.regist_woman).performClick();
		type(one, R.id.regist_remand, "13800138000");

		click(one, R.id.regist_header);
		take(one, false);

		click(one, R.id.regist_next);
		SetPswActivity setPsw = next(one, SetPswActivity.class);
		type(setPsw, R.id.setpsw_psw, "abc123");
		type(setPsw, R.id.setpsw_repsw, "abc123");
		click(setPsw, R.id.setpsw_next);
		ResultActivity result = next(setPsw, ResultActivity.class);
		assertEquals("恭喜您注册成功", ((TextView) result.findViewById(R.id.result_result)).getText().toString());
		// The picture upload must come before registMember, and the stored header must be the
		// uploaded address.
		assertTrue(server.calls.indexOf("upPic") < server.calls.indexOf("registMember"));
		String header = app().getUserHeader();
		assertTrue(header, header.startsWith("http://api.fleet-service.example/upload/"));

		click(result, R.id.result_login);
		// The result screen's button signs straight in. Phone, hashed password, name, sex and
		// header are then saved, with device id "-1".
		next(result, MainActivity.class);
		assertEquals(PHONE, app().getPhone());
		assertEquals(MD5Utils.string2MD5("abc123"), app().getPsw());
		assertEquals("王五", app().getName());
		assertEquals("1", app().getSex());
		assertEquals(header, app().getUserHeader());
		assertEquals("-1", app().getSavedDeviceId());
	}

	/** A picture picked in the gallery is cropped in its own file and goes on with the profile. */
	@Test
	public void galleryPictureIsCroppedAndCarriedOn() throws Exception {
		RegistOneActivity one = Robolectric.buildActivity(RegistOneActivity.class,
				new Intent().putExtra("type", 1).putExtra("req", new ReqRegist())).setup().get();
		click(one, R.id.regist_header);
		// take with true picks from the gallery and returns the cropped file, whose path must
		// become the header of the ReqRegist passed on.
		File picked = take(one, true);
		click(one, R.id.regist_next);
		Intent setPsw = shadowOf(one).getNextStartedActivity();
		assertEquals(picked.getPath(), ((ReqRegist) setPsw.getSerializableExtra("req")).getHeader());
	}

	@Test
	public void checksShowTheirMessageAndSendNothing() throws Exception {
		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		// An empty number, one digit short, and a number with a wrong second digit are each
		// refused before any request.
		for (String phone : new String[] { "", "1370013700", "12700137000" }) {
			type(getCode, R.id.getcode_phone, phone);
			click(getCode, R.id.getcode_time);
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		}
		// Next with no code typed is refused on the screen too.
		click(getCode, R.id.getcode_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Waits so that a request sent by mistake would have reached the server before the list is
		// checked empty.
		Thread.sleep(200);
		assertTrue(server.calls.isEmpty());

		type(getCode, R.id.getcode_phone, PHONE);
		click(getCode, R.id.getcode_time);
		waitFor(() -> server.lastCode(PHONE) != null && "验证码已经发送，请您查收".equals(ShadowToast.getTextOfLatestToast()));
		type(getCode, R.id.getcode_code, server.lastCode(PHONE));
		// Changing the phone after a code was sent makes next refuse, because the code was fetched
		// for the earlier number.
		type(getCode, R.id.getcode_phone, "13700137001");
		click(getCode, R.id.getcode_next);
		assertEquals("和获取验证码的手机号不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(getCode).getNextStartedActivity());

		SetPswActivity setPsw = Robolectric.buildActivity(SetPswActivity.class,
				new Intent().putExtra("type", 1).putExtra("req", new ReqRegist())).setup().get();
		// Each case holds password, repeat and expected message: empty password, empty repeat,
		// then a mismatch.
		String[][] cases = { { "", "", "请输入密码" }, { "abc123", "", "请输入重复密码" }, { "abc123", "abc124", "密码输入不一致" } };
		for (String[] c : cases) {
			type(setPsw, R.id.setpsw_psw, c[0]);
			type(setPsw, R.id.setpsw_repsw, c[1]);
			click(setPsw, R.id.setpsw_next);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		Thread.sleep(200);
		// Only the one code request from above was sent; the password checks added none.
		assertEquals("[getVerCode]", server.calls.toString());
		assertNull(shadowOf(setPsw).getNextStartedActivity());
	}

	/** The service refuses a number that is already registered: its message shows and no result screen opens. */
	@Test
	public void registeredNumberIsRefused() throws Exception {
		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		// This number is already registered, so the service refuses it only at the last step.
		RegistOneActivity one = toProfile(getCode, "13800138000");
		click(one, R.id.regist_next);
		SetPswActivity setPsw = next(one, SetPswActivity.class);
		type(setPsw, R.id.setpsw_psw, "abc123");
		type(setPsw, R.id.setpsw_repsw, "abc123");
		click(setPsw, R.id.setpsw_next);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be closed once the refusal arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(setPsw).getNextStartedActivity());
	}

	/** The service, not the screen, checks the typed code: a wrong one goes on and registMember refuses it. */
	@Test
	public void wrongCodeIsRefusedByTheService() throws Exception {
		GetCodeActivity getCode = Robolectric.buildActivity(GetCodeActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		code(getCode, R.id.getcode_phone, R.id.getcode_time, R.id.getcode_code, PHONE);
		// Always differs from the code sent: "1111" if that code was "0000", otherwise "0000".
		type(getCode, R.id.getcode_code, "0000".equals(server.lastCode(PHONE)) ? "1111" : "0000");
		click(getCode, R.id.getcode_next);
		// The code screen does not check the code itself, so it moves on to the profile.
		RegistOneActivity one = next(getCode, RegistOneActivity.class);
		click(one, R.id.regist_next);
		SetPswActivity setPsw = next(one, SetPswActivity.class);
		type(setPsw, R.id.setpsw_psw, "abc123");
		type(setPsw, R.id.setpsw_repsw, "abc123");
		click(setPsw, R.id.setpsw_next);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(setPsw).getNextStartedActivity());
	}

	/** Gets a code for the phone, types it and goes on to the profile screen. */
	private RegistOneActivity toProfile(GetCodeActivity getCode, String phone) throws Exception {
		code(getCode, R.id.getcode_phone, R.id.getcode_time, R.id.getcode_code, phone);
		click(getCode, R.id.getcode_next);
		return next(getCode, RegistOneActivity.class);
	}
}
