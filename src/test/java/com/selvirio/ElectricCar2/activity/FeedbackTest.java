/*
 * Checks the feedback screen: the text length rules, the three-picture limit, a submission storing
 * the text with uploaded picture paths, retrying after a failed upload, a cancelled camera, and a
 * picture file deleted before submit. open signs in, starts the screen and types the text.
 * uploading scans every live thread's stack for a frame from one of the screen's nested classes,
 * so tests can wait for its upload threads to end before changing the proxy port or finishing.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.Server;

public class FeedbackTest extends AppTest {

	@Test
	public void textAndThreePicturesAreStoredShortTextIsNot() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_ques_help);
		QuesHelpActivity help = next(main, QuesHelpActivity.class);
		click(help, R.id.ti_feedback);
		final FeedbackActivity fb = next(help, FeedbackActivity.class);
		click(fb, R.id.bt_fb_up);
		// Both an empty text and a six-character one are refused before any picture is taken.
		assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.edit_content, "还不错哈哈哈");
		click(fb, R.id.bt_fb_up);
		assertEquals("您的建议文字有点少哦", ShadowToast.getTextOfLatestToast());

		// Two photos from the camera, one from the gallery.
		for (int i = 0; i < 3; i++) {
			later(10);
			click(fb, R.id.img_fb_add);
			take(fb, i == 1);
		}
		click(fb, R.id.img_fb_add);
		assertEquals("最多传3张图片", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		// Nothing is sent while the text is refused or while pictures are only being picked:
		// neither feedBack nor upPic appears.
		assertTrue(server.calls.toString(), !server.calls.contains("feedBack") && !server.calls.contains("upPic"));

		type(fb, R.id.edit_content, "定位很准确，希望增加骑行统计。");
		click(fb, R.id.bt_fb_up);
		waitFor(() -> fb.isFinishing(), 100);
		assertEquals("感谢您的反馈信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		JSONObject o = server.feedback.get(0);
		assertEquals("1", o.getString("usid"));
		assertEquals("定位很准确，希望增加骑行统计。", o.getString("msg"));
		// Each of the three picture fields holds an upload path.
		for (String k : new String[] { "img", "img1", "img2" }) {
			assertTrue(o.getString(k), o.getString(k).contains("/upload/"));
		}
	}

	private FeedbackActivity open(String text) {
		signIn();
		FeedbackActivity fb = Robolectric.setupActivity(FeedbackActivity.class);
		type(fb, R.id.edit_content, text);
		return fb;
	}

	/** Whether a thread that the feedback screen started is still running. */
	private static boolean uploading() {
		for (StackTraceElement[] s : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : s) {
				// Nested and anonymous classes carry the outer class name followed by $, so this
				// prefix matches any thread running the screen's inner code.
				if (e.getClassName().startsWith(FeedbackActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void afterAFailedUploadSubmitUploadsAgain() throws Exception {
		final FeedbackActivity fb = open("上传失败后再提交一次。");
		click(fb, R.id.img_fb_add);
		take(fb, false);
		// A server started and stopped at once leaves a port with nothing listening. Pointing
		// http.proxyPort at it makes the upload fail.
		Server down = Server.start(0);
		down.stop();
		System.setProperty("http.proxyPort", String.valueOf(down.port()));
		click(fb, R.id.bt_fb_up);
		waitFor(() -> "提交失败，请重新提交...".equals(ShadowToast.getTextOfLatestToast()), 100);
		// Waiting for the upload threads to end keeps the failed attempt from running into the
		// port restored next.
		waitFor(() -> !uploading(), 100);

		// Restoring the proxy port lets the second submit reach the test server and upload again.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		click(fb, R.id.bt_fb_up);
		waitFor(() -> fb.isFinishing(), 100);
		assertTrue(server.feedback.get(0).getString("img"), server.feedback.get(0).getString("img").contains("/upload/"));
		waitFor(() -> !uploading(), 100);
	}

	@Test
	public void cancelledCameraLeavesNoPicture() throws Exception {
		final FeedbackActivity fb = open("拍一张后取消拍照。");
		click(fb, R.id.img_fb_add);
		take(fb, false);
		later(10);
		click(fb, R.id.img_fb_add);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_top).performClick());
		// The camera comes back cancelled, so only the first picture is kept, and img1 and img2
		// are sent as empty strings.
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(fb, R.id.bt_fb_up);
		waitFor(() -> fb.isFinishing(), 100);
		JSONObject o = server.feedback.get(0);
		assertTrue(o.getString("img"), o.getString("img").contains("/upload/"));
		assertEquals("", o.getString("img1"));
		assertEquals("", o.getString("img2"));
	}

	@Test
	public void aPictureGoneBeforeSubmitIsNotSentAsAnother() throws Exception {
		final FeedbackActivity fb = open("第二张图片提交前已删除。");
		click(fb, R.id.img_fb_add);
		take(fb, false);
		later(10);
		click(fb, R.id.img_fb_add);
		// take returns the picture's file. Deleting it leaves a slot with no file behind it, and
		// submit then fails with the retry toast and stores no feedback at all.
		assertTrue(take(fb, false).delete());
		click(fb, R.id.bt_fb_up);
		waitFor(() -> "提交失败，请重新提交...".equals(ShadowToast.getTextOfLatestToast()), 100);
		assertTrue(server.feedback.isEmpty());
	}
}
