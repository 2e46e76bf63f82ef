/*
 * Fills the service replacement with a fence and alarms for one tracker, then drives
 * AlarmInfoActivity's current tab, history tab and kind filter. The helpers lay out a tab's list
 * and read one TextView per row, so rows are compared as text in the order of ALL. Tests poll with
 * waitFor because the service's replies are handled on the main looper. Server call counts and
 * call names show which requests a tap sends.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AlarmInfoTest extends AppTest {
	static final String SN = "860000000000001";
	/**
	 * The subList ranges in the tests count positions in this order; for example subList(0, 3)
	 * leaves out the last row.
	 */
	static final List<String> ALL = Arrays.asList("车辆驶出电子栅栏", "车辆主电源被断开", "电瓶电压过低", "车辆发生震动");

	private List<View> shownRows(Activity a, int frame) {
		// Both tabs hold a list with the same id, so the lookup starts from the tab's frame.
		return rows((ListView) a.findViewById(frame).findViewById(R.id.frag_list));
	}

	private List<String> texts(Activity a, int frame, int text) {
		List<String> l = new ArrayList<String>();
		for (View r : shownRows(a, frame)) {
			l.add(((TextView) r.findViewById(text)).getText().toString());
		}
		return l;
	}

	private List<String> current(Activity a) {
		return texts(a, R.id.frag_alarm_info, R.id.txt_message);
	}

	private List<String> history(Activity a) {
		return texts(a, R.id.frag_alarm_history, R.id.txt_history);
	}

	private void filter(Activity a, int kind) {
		click(a, R.id.img_choose);
		// The filter choices are buttons in the dialog that img_choose opens, taken as the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
	}

	/** A fence set at the bike, tracker alarms of three kinds, then a position outside the fence. */
	private void alarms() throws Exception {
		// The first report places the bike, so the fence below is set around this point.
		server.report(SN, 39.92, 116.41, 0, 0, null, "ACC关", "48V", "强");
		SetElecFenceActivity fence = Robolectric.setupActivity(SetElecFenceActivity.class);
		click(fence, R.id.railingset_add_fence);
		SetElecFenceTest.choose(R.id.btn_dismiss);
		// The test waits until the fence screen starts another screen, so the fence is in place
		// before the alarms and the last position are sent.
		waitFor(() -> shadowOf(fence).peekNextStartedActivity() != null);
		server.alarm(SN, "7", null);
		server.alarm(SN, "3", null);
		server.alarm(SN, "6", null);
		// 0.01° of latitude north, about 1.1 km, the report that the test expects to put the bike
		// outside the fence and add the fourth alarm.
		server.report(SN, 39.93, 116.41, 20, 0, null, "ACC开", "48V", "强");
	}

	@Test
	public void currentAlarmsShownAndFilteredByKind() throws Exception {
		signIn();
		alarms();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The alarm screen is reached from the car tab, as from the main screen.
		click(main, R.id.main_car);
		later(100);
		click(main, R.id.itxt_alarm_info);
		AlarmInfoActivity a = next(main, AlarmInfoActivity.class);
		waitFor(() -> current(a).equals(ALL));
		filter(a, R.id.bt_low_power);
		waitFor(() -> current(a).equals(Arrays.asList("电瓶电压过低")));
		filter(a, R.id.bt_offline);
		// The offline kind has no rows, so the empty view shows and the bulk-ignore button is
		// hidden.
		waitFor(() -> a.findViewById(R.id.frag_alarm_info).findViewById(R.id.fraglist_nodata).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.alarm_info_bt_ignore).getVisibility());
		filter(a, R.id.bt_all_alarm);
		waitFor(() -> current(a).equals(ALL));
		assertEquals(View.VISIBLE, a.findViewById(R.id.alarm_info_bt_ignore).getVisibility());
	}

	@Test
	public void ignoredAndConfirmedAlarmsMoveToHistory() throws Exception {
		signIn();
		alarms();
		AlarmInfoActivity a = Robolectric.setupActivity(AlarmInfoActivity.class);
		waitFor(() -> current(a).equals(ALL));
		// Row 3 is the last entry of ALL, the vibration alarm.
		shownRows(a, R.id.frag_alarm_info).get(3).findViewById(R.id.bt_ignore).performClick();
		waitFor(() -> current(a).equals(ALL.subList(0, 3)));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// The count taken before the tap shows that the refused ignore sends no request.
		int sent = server.calls.size();
		shownRows(a, R.id.frag_alarm_info).get(0).findViewById(R.id.bt_ignore).performClick();
		// The fence alarm in row 0 cannot be ignored; the toast appears at once, and the count
		// taken 200 ms later shows that nothing was sent.
		assertEquals("出电子围栏报警，请确保车辆安全", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(sent, server.calls.size());

		shownRows(a, R.id.frag_alarm_info).get(0).findViewById(R.id.bt_sure_safe).performClick();
		waitFor(() -> current(a).equals(ALL.subList(1, 3)));
		// Confirming safety sends safeConfirm as the first new request.
		assertEquals("safeConfirm", server.calls.get(sent));
		click(a, R.id.alarm_info_bt_ignore);
		waitFor(() -> a.findViewById(R.id.frag_alarm_info).findViewById(R.id.fraglist_nodata).isShown());
		assertEquals(View.GONE, a.findViewById(R.id.alarm_info_bt_ignore).getVisibility());
		// The confirm and the bulk ignore together add exactly four requests to the count taken
		// before them.
		assertEquals(sent + 4, server.calls.size());

		click(a, R.id.btn_download);
		// The history tab lists all four alarms: the three handled here and the one ignored first.
		waitFor(() -> history(a).equals(ALL));
		assertFalse(texts(a, R.id.frag_alarm_history, R.id.txt_state_time).get(0).isEmpty());
		filter(a, R.id.bt_shock);
		waitFor(() -> history(a).equals(Arrays.asList("车辆发生震动")));
	}

	@Test
	public void recreatedOnTheHistoryTabKeepsBothTabsAndTheFilter() throws Exception {
		signIn();
		alarms();
		// A controller is kept so the same screen can be recreated later.
		ActivityController<AlarmInfoActivity> c = Robolectric.buildActivity(AlarmInfoActivity.class).setup();
		waitFor(() -> current(c.get()).equals(ALL));
		shownRows(c.get(), R.id.frag_alarm_info).get(3).findViewById(R.id.bt_ignore).performClick();
		waitFor(() -> current(c.get()).size() == 3);
		click(c.get(), R.id.btn_download);
		// later(0) runs the posted tab switch before the screen is rebuilt.
		later(0);
		c.recreate();
		AlarmInfoActivity a = c.get();
		// After recreation the history tab still holds only the ignored row, index 3 of ALL.
		waitFor(() -> history(a).equals(ALL.subList(3, 4)));
		filter(a, R.id.bt_low_power);
		waitFor(() -> a.findViewById(R.id.frag_alarm_history).findViewById(R.id.fraglist_nodata).isShown());
		click(a, R.id.btn_choose_city);
		// The current tab still shows the three alarms left, and its filter is set apart from the
		// history tab's filter.
		waitFor(() -> current(a).equals(ALL.subList(0, 3)));
		filter(a, R.id.bt_low_power);
		waitFor(() -> current(a).equals(Arrays.asList("电瓶电压过低")));
	}

	@Test
	public void bulkIgnoreAfterAFailedLoadSendsNothing() throws Exception {
		signIn();
		// Device id 2 makes the alarm load fail.
		app().setDeviceId("2");
		AlarmInfoActivity a = Robolectric.setupActivity(AlarmInfoActivity.class);
		waitFor(() -> server.calls.contains("getExceptionMsg"));
		Thread.sleep(200);
		// The pause and later(0) let the failed reply be handled before the tap.
		later(0);
		click(a, R.id.alarm_info_bt_ignore);
		Thread.sleep(200);
		// Only the failed load reached the server; the bulk ignore added no call.
		assertEquals(Arrays.asList("getExceptionMsg"), server.calls);
	}
}
