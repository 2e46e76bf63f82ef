/*
 * Walks the install-booking form opened from the Find tab. It checks the messages for a missing
 * name and for malformed phone numbers and confirms that no booking reaches the service for them.
 * It then submits a valid form and reads the stored order's fields.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InstallAppointmentTest extends AppTest {

	@Test
	public void bookingIsSentAndMalformedPhoneSendsNothing() throws Exception {
		MainActivity main = tab(R.id.main_find);
		click(main, R.id.find_reserve_install);
		InstallAppointmentActivity a = next(main, InstallAppointmentActivity.class);
		click(a, R.id.bt_submit);
		assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.install_appoint_name, "王五");
		type(a, R.id.install_appoint_address, "郑州市金水区花园路1号");
		// Ten digits, and eleven digits starting with 12, are both rejected as phone numbers.
		for (String phone : new String[] { "1370000000", "12700000003" }) {
			type(a, R.id.install_appoint_phone, phone);
			click(a, R.id.bt_submit);
			assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		}
		Thread.sleep(200);
		// Waits on both the thread and the main looper, so a stray booking request would be
		// counted before the check.
		later(100);
		assertFalse(server.calls.contains("insAppOrder"));

		a.findViewById(R.id.install_appoint_woman).performClick();
		type(a, R.id.install_appoint_phone, "13700000003");
		click(a, R.id.bt_submit);
		waitFor(() -> a.isFinishing());
		assertEquals("预约成功, 稍后我们会通过电话联系您", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orders.size());
		JSONObject o = server.orders.get(0);
		assertEquals("王五", o.getString("name"));
		// Picking the woman option sends sex as "1".
		assertEquals("1", o.getString("sex"));
		assertEquals("13700000003", o.getString("phone"));
		assertEquals("郑州市金水区花园路1号", o.getString("address"));
	}
}
