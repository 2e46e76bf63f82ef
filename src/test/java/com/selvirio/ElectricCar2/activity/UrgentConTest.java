/*
 * Tests the contact list reached from the my tab and its add screen. An empty name and a ten-digit
 * phone are rejected without a server call. A valid contact is added and listed, and deleting it
 * returns the list to its no-data view. A second test checks that the list loads again after the
 * activity is recreated. Asynchronous loads are awaited through rows and the no-data view's
 * visibility.
 */
package com.selvirio.ElectricCar2.activity;

import static com.selvirio.ElectricCar2.activity.NoticesTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class UrgentConTest extends AppTest {

	/** Rows of the contact list now shown (without header and footer), once its reply is in. */
	private int rows(UrgentConActivity u) {
		ListView l = u.findViewById(R.id.frag_list);
		// The adapter wraps the list with one header and one footer row, so 2 is subtracted; an
		// adapter count of 3 gives 1 contact. -1 means the list or its adapter is not there yet
		// and never matches an awaited count.
		return l == null || l.getAdapter() == null ? -1 : l.getAdapter().getCount() - 2;
	}

	@Test
	public void addAndDeleteContact() throws Exception {
		MainActivity main = tab(R.id.main_my);
		click(main, R.id.my_itxtv_center);
		MyCenterActivity center = next(main, MyCenterActivity.class);
		click(center, R.id.txtimg_second_phone);
		final UrgentConActivity urgent = next(center, UrgentConActivity.class);
		// An empty server list shows the no-data view.
		waitFor(() -> urgent.findViewById(R.id.fraglist_nodata).getVisibility() == View.VISIBLE, 100);

		click(urgent, R.id.title_rightimg);
		final AddurgentConActivity add = next(urgent, AddurgentConActivity.class);
		click(add, R.id.add_urgent_submit);
		assertEquals("请输入紧急联系人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_urgent_name, "王五");
		type(add, R.id.add_urgent_phone, "1370000000");
		click(add, R.id.add_urgent_submit);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// The real sleep and the scheduler step give a wrongly sent request time to reach the
		// server before the test checks that addSpareContact was never called.
		Thread.sleep(200);
		later(100);
		assertFalse(server.calls.contains("addSpareContact"));

		type(add, R.id.add_urgent_phone, "13700000003");
		type(add, R.id.add_urgent_relation, "父亲");
		click(add, R.id.add_urgent_submit);
		waitFor(() -> add.isFinishing());
		assertEquals("添加紧急联系人成功", ShadowToast.getTextOfLatestToast());
		// Delivers the add screen's result code to the list screen, which then reloads.
		shadowOf(urgent).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
		waitFor(() -> rows(urgent) == 1, 100);
		ListView list = urgent.findViewById(R.id.frag_list);
		// Position 1 is the first contact, after the header at 0.
		assertEquals("王五", row(list, 1, R.id.txt_name));
		assertEquals("13700000003", row(list, 1, R.id.txt_phone));

		// The delete button is reached through a freshly built row view for position 1.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_delect).performClick();
		waitFor(() -> server.calls.contains("rmeSpareContact") && rows(urgent) == 0
				&& urgent.findViewById(R.id.fraglist_nodata).getVisibility() == View.VISIBLE, 100);
	}

	@Test
	public void listShowsAgainAfterRotation() throws Exception {
		signIn();
		ActivityController<UrgentConActivity> c = Robolectric.buildActivity(UrgentConActivity.class).setup();
		waitFor(() -> c.get().findViewById(R.id.fraglist_nodata).getVisibility() == View.VISIBLE, 100);
		// After recreate, the new activity instance must load the list again and show zero rows
		// with the no-data view.
		c.recreate();
		waitFor(() -> rows(c.get()) == 0 && c.get().findViewById(R.id.fraglist_nodata).getVisibility() == View.VISIBLE, 100);
	}
}
