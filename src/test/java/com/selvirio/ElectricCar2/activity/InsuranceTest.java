/*
 * Exercises the insurance application and its later states against the test service. `apply()`
 * walks the whole chain from the home tile through terms, applicant, vehicle and eight pictures to
 * the status screen. The other tests start from it or from one step opened with prepared extras.
 * `server.calls` is how tests prove what was or was not sent. `app().getSafeState()` holds the
 * status the app last read: "2" while under review, "-1" after rejection and "1" once approved.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.MySafeModel;
import com.selvirio.ElectricCar2.model.ReqSafe2Net;
import com.selvirio.ElectricCar2.view.ZoomImageView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InsuranceTest extends AppTest {
	/**
	 * `ID` is the applicant's identity number, used for every application and expected back on the
	 * detail screens.
	 */
	static final String SN = "860000000000001", ID = "11010519491231002X";
	/**
	 * The eight picture slots in the order the submit check walks them; with the first seven
	 * filled, the message names the right-side photo of `SLOTS[7]`.
	 */
	static final int[] SLOTS = { R.id.opensafe_three_cardno_front, R.id.opensafe_three_cardno_back,
			R.id.opensafe_three_certificate, R.id.opensafe_three_voucher, R.id.opensafe_three_bikefront,
			R.id.opensafe_three_bikeback, R.id.opensafe_three_bikeleft, R.id.opensafe_three_bikeright };

	@Before
	public void signedIn() {
		signIn();
	}

	@Test
	public void applyFromHomeUploadsEightPicturesAndShowsReview() throws Exception {
		ResultActivity result = apply();
		assertEquals("保险审核中", ((TextView) result.findViewById(R.id.title_left)).getText().toString());
		assertEquals("您的保险已经提交，审核中请耐心等待", text(result, R.id.result_prompt));
		assertEquals("2", app().getSafeState());
		// Each of the eight slots is uploaded once, and the application and the status read are
		// the last two calls.
		assertEquals(8, Collections.frequency(server.calls, "upPic"));
		assertEquals(Arrays.asList("insuOpen", "insuStatus"), server.calls.subList(server.calls.size() - 2, server.calls.size()));
	}

	@Test
	public void rejectionShowsReasonAndResubmitsPrefilled() throws Exception {
		apply();
		// The reason is sent with bold markup and is expected on screen without it.
		server.rejectInsurance(SN, "<b>照片不清晰</b>");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_my);
		later(0);
		click(main, R.id.my_itxtv_safe_info);
		ResultActivity result = next(main, ResultActivity.class);
		waitFor(() -> "-1".equals(app().getSafeState()));
		assertEquals("照片不清晰", text(result, R.id.result_prompt));
		assertEquals("修改保险信息", text(result, R.id.result_login));

		click(result, R.id.result_login);
		OpenSafeTwoActivity two = next(result, OpenSafeTwoActivity.class);
		// The vehicle step opens filled with the data from the rejected application.
		assertEquals("雅迪", text(two, R.id.opensafe_two_brand));
		assertEquals("YD20240001", text(two, R.id.opensafe_two_bikeno));
		assertEquals("2024-03-15", text(two, R.id.opensafe_two_bikebuytime));
		type(two, R.id.opensafe_two_model, "DE3");
		click(two, R.id.opensafe_two_next);
		OpenSafeThreeActivity three = next(two, OpenSafeThreeActivity.class);
		int ups = Collections.frequency(server.calls, "upPic");
		click(three, R.id.opensafe_three_next);
		result = next(three, ResultActivity.class);
		waitFor(() -> "2".equals(app().getSafeState()));
		// Submitting again with unchanged pictures uploads none of them.
		assertEquals(ups, Collections.frequency(server.calls, "upPic"));

		MySafeDetailActivity<?> detail = Robolectric.buildActivity(MySafeDetailActivity.class).setup().get();
		waitFor(() -> text(detail, R.id.safedetail_model).length() > 0);
		assertEquals("DE3", text(detail, R.id.safedetail_model));
		assertEquals("雅迪", text(detail, R.id.safedetail_brand));
		assertEquals(ID, text(detail, R.id.safedetail_cardid));
	}

	@Test
	public void policyShowsDatesAndIdCardFullScreenThenDetails() throws Exception {
		apply();
		// An approval whose end date lies far ahead, so the policy is still running.
		server.approveInsurance(SN, null, "2025-01-01", "2099-12-31", "某某保险公司", "PN0001", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_car);
		later(0);
		click(main, R.id.itxt_car_safe);
		next(main, ResultActivity.class);
		waitFor(() -> "1".equals(app().getSafeState()));
		click(main, R.id.itxt_car_safe);
		MySafeActivity safe = next(main, MySafeActivity.class);
		waitFor(() -> text(safe, R.id.mysafe_no).length() > 0);
		assertEquals("王五", text(safe, R.id.mysafe_name));
		assertEquals("2025-01-01", text(safe, R.id.mysafe_starttime));
		assertEquals("2099-12-31", text(safe, R.id.mysafe_endtime));
		assertEquals("某某保险公司", text(safe, R.id.mysafe_insurance));
		assertEquals("PN0001", text(safe, R.id.mysafe_no));
		// The fourth child of the end-time group is the renew button, visible while the policy
		// runs.
		View renew = ((ViewGroup) safe.findViewById(R.id.mysafe_endtime)).getChildAt(3);
		assertEquals(View.VISIBLE, renew.getVisibility());
		assertEquals("续费", ((TextView) renew).getText().toString());

		click(safe, R.id.mysafe_img1);
		Dialog d = ShadowDialog.getLatestDialog();
		ZoomImageView zoom = d.findViewById(R.id.home_ad_zoomimg);
		// The full-screen picture is ready once its image is set, and by then the loading spinner
		// is gone.
		waitFor(() -> zoom.getVisibility() == View.VISIBLE && zoom.getDrawable() != null);
		assertEquals(View.GONE, d.findViewById(R.id.loading_1).getVisibility());
		tap(d.findViewById(R.id.home_ad_close));
		assertFalse(d.isShowing());

		click(safe, R.id.mysafe_look);
		MySafeDetailActivity<?> detail = next(safe, MySafeDetailActivity.class);
		waitFor(() -> text(detail, R.id.safedetail_model).length() > 0);
		assertEquals(ID, text(detail, R.id.safedetail_cardid));
		assertEquals("女", text(detail, R.id.safedetail_sex));
		assertEquals("雅迪", text(detail, R.id.safedetail_brand));
		assertEquals("YD20240001", text(detail, R.id.safedetail_bikeno));
		GridView grid = detail.findViewById(R.id.safedetail_grid);
		assertEquals(8, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(7, null, grid);
		assertEquals("车辆右照", ((TextView) cell.findViewById(R.id.up_txt)).getText().toString());

		// Approving again with an end date in 2020 makes the policy ended, and the renew button is
		// then hidden.
		server.approveInsurance(SN, null, "2019-01-01", "2020-01-01", "某某保险公司", "PN0001", null);
		MySafeActivity ended = Robolectric.setupActivity(MySafeActivity.class);
		waitFor(() -> text(ended, R.id.mysafe_endtime).equals("2020-01-01"));
		assertEquals(View.GONE, ((ViewGroup) ended.findViewById(R.id.mysafe_endtime)).getChildAt(3).getVisibility());
	}

	@Test
	public void applicantChecksShowMessageAndSendNothing() throws Exception {
		RegistOneActivity one = Robolectric.buildActivity(RegistOneActivity.class,
				new Intent(app(), RegistOneActivity.class).putExtra("type", 3)).setup().get();
		check(one, R.id.regist_next, "请输入姓名");
		type(one, R.id.regist_name, "王五");
		// The same first seventeen digits as `ID` with another final character, which the app
		// rejects.
		type(one, R.id.regist_remand, "110105194912310021");
		check(one, R.id.regist_next, "请输入正确的身份证号");
		type(one, R.id.regist_remand, ID);
		type(one, R.id.user_phone, "1380013800");
		// The button that requests a code checks the phone too, so no code is asked for.
		check(one, R.id.user_time, "请输入正确的手机号");
		check(one, R.id.regist_next, "请输入正确的手机号");
		Thread.sleep(200);
		// None of the failed checks reached the service.
		assertTrue(server.calls.isEmpty());

		fillApplicant(one);
		type(one, R.id.user_phone, "13900139000");
		// Changing the phone after the code was requested is caught on the device; only the code
		// request was sent.
		check(one, R.id.regist_next, "获取验证码的手机号和当前手机号不一致");
		assertEquals(Arrays.asList("getVerCode"), server.calls);
		assertNull(shadowOf(one).getNextStartedActivity());
	}

	/** The typed code, not one from the getVerCode reply, goes on to insuOpen, whose service checks it. */
	@Test
	public void typedCodeGoesOnForTheServiceToCheck() throws Exception {
		RegistOneActivity one = Robolectric.buildActivity(RegistOneActivity.class,
				new Intent(app(), RegistOneActivity.class).putExtra("type", 3)).setup().get();
		fillApplicant(one);
		// Picks a code sure to differ from the one the service sent: "1111" if that was "0000",
		// otherwise "0000".
		String wrong = "0000".equals(server.lastCode("13800138000")) ? "1111" : "0000";
		type(one, R.id.user_code, wrong);
		click(one, R.id.regist_next);
		ReqSafe2Net req = (ReqSafe2Net) shadowOf(one).getNextStartedActivity().getSerializableExtra("req");
		assertEquals(wrong, req.getCode());
		// A code request id above zero travels with the typed code.
		assertTrue(req.getCodeId() > 0);
	}

	@Test
	public void vehicleAndPictureChecksThenFailedUploadSendNoApplication() throws Exception {
		// The vehicle step opens directly, with a new `MySafeModel` and `ReqSafe2Net` as its
		// extras.
		OpenSafeTwoActivity two = Robolectric.buildActivity(OpenSafeTwoActivity.class,
				new Intent(app(), OpenSafeTwoActivity.class).putExtra("safeModel", new MySafeModel())
						.putExtra("req", new ReqSafe2Net())).setup().get();
		fillVehicle(two);
		type(two, R.id.opensafe_two_brand, "");
		check(two, R.id.opensafe_two_next, "请输入车辆品牌");
		type(two, R.id.opensafe_two_brand, "雅迪");
		type(two, R.id.opensafe_two_bikebuytime, "");
		check(two, R.id.opensafe_two_next, "请选择购车时间");
		fillVehicle(two);
		click(two, R.id.opensafe_two_next);
		OpenSafeThreeActivity three = next(two, OpenSafeThreeActivity.class);
		check(three, R.id.opensafe_three_next, "请上传身份证正面照片");
		for (int i = 0; i < 7; i++) {
			photo(three, SLOTS[i]);
		}
		// With seven slots filled, the check names the missing eighth.
		check(three, R.id.opensafe_three_next, "请上传车辆右照");
		assertTrue(server.calls.isEmpty());

		photo(three, SLOTS[7]);
		// Stopping the service makes the picture uploads fail.
		server.stop();
		click(three, R.id.opensafe_three_next);
		waitFor(() -> "上传失败，请重新上传...".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the progress dialog is closed and no status screen opens.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(three).getNextStartedActivity());
		assertTrue(server.calls.isEmpty());
	}

	// ---- the flow ----

	/** Home tile → intro → terms → applicant → vehicle → eight pictures → submit; returns the status screen. */
	private ResultActivity apply() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.home_rel_safe_info);
		OpenSafeIntrolActivity intro = next(main, OpenSafeIntrolActivity.class);
		click(intro, R.id.safeintrol_next);
		AgreeActivity agree = next(intro, AgreeActivity.class);
		agree.findViewById(R.id.agree_check).performClick();
		click(agree, R.id.agree_next);
		RegistOneActivity one = next(agree, RegistOneActivity.class);
		fillApplicant(one);
		click(one, R.id.regist_next);
		OpenSafeTwoActivity two = next(one, OpenSafeTwoActivity.class);
		fillVehicle(two);
		click(two, R.id.opensafe_two_next);
		OpenSafeThreeActivity three = next(two, OpenSafeThreeActivity.class);
		for (int slot : SLOTS) {
			photo(three, slot);
		}
		click(three, R.id.opensafe_three_next);
		ResultActivity result = next(three, ResultActivity.class);
		// The status screen is ready once the status request went out and its result text is
		// filled.
		waitFor(() -> server.calls.contains("insuStatus") && text(result, R.id.result_result).length() > 0);
		return result;
	}

	private void fillApplicant(RegistOneActivity one) throws Exception {
		type(one, R.id.regist_name, "王五");
		type(one, R.id.regist_remand, ID);
		// `code()` types the phone, requests a code with the timer button and fills the code
		// field.
		code(one, R.id.user_phone, R.id.user_time, R.id.user_code, "13800138000");
		type(one, R.id.user_email, "wangwu@example.com");
	}

	private void fillVehicle(OpenSafeTwoActivity two) {
		type(two, R.id.opensafe_two_bikeno, "YD20240001");
		type(two, R.id.opensafe_two_powerno, "M20240001");
		type(two, R.id.opensafe_two_brand, "雅迪");
		type(two, R.id.opensafe_two_model, "DE2");
		type(two, R.id.opensafe_two_price, "2999");
		// Month 3 is March here; the vehicle step later shows the date as 2024-03-15.
		pickDate(two, R.id.opensafe_two_bikebuytime, 2024, 3, 15);
	}

	private void photo(OpenSafeThreeActivity three, int slot) throws Exception {
		tap(three.findViewById(slot).findViewById(R.id.upimg_add));
		take(three, false);
	}

	/** Taps the view and expects the toast, with no next screen. */
	private void check(Activity a, int id, String toast) {
		// Clears earlier toasts so the assertion reads only the one this tap raised.
		ShadowToast.reset();
		click(a, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// `getNextStartedActivity` also takes the intent off the queue, so later checks start from
		// an empty one.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private static void tap(View v) {
		// Fails the test when the view has no click listener to run.
		assertTrue(v.performClick());
	}
}
