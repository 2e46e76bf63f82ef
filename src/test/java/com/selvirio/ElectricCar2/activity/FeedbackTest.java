package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {

	@Test
	public void textAndThreePicturesAreStoredShortTextIsNot() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_ques_help);
		QuesHelpActivity help = next(main, QuesHelpActivity.class);
		click(help, R.id.ti_feedback);
		final FeedbackActivity fb = next(help, FeedbackActivity.class);
		click(fb, R.id.bt_fb_up);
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
		assertTrue(server.calls.toString(), !server.calls.contains("feedBack") && !server.calls.contains("upPic"));

		type(fb, R.id.edit_content, "定位很准确，希望增加骑行统计。");
		click(fb, R.id.bt_fb_up);
		waitFor(() -> fb.isFinishing(), 100);
		assertEquals("感谢您的反馈信息", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback.size());
		JSONObject o = server.feedback.get(0);
		assertEquals("1", o.getString("usid"));
		assertEquals("定位很准确，希望增加骑行统计。", o.getString("msg"));
		for (String k : new String[] { "img", "img1", "img2" }) {
			assertTrue(o.getString(k), o.getString(k).contains("/upload/"));
		}
	}
}
