/*
 * Drives the track-history screen against an in-process test service. Each test queues position
 * reports, opens the screen from the home tile, picks a range in the title's time dialog, and
 * checks the drawn polyline, the bike marker and point-by-point playback. `open()` sets the shared
 * `hist` and `aMap` fields, so it must run before `choose()`, `bike()`, `text()`, `bg()` or
 * `seek()`. The playback tests pause the choreographer and step the clock with `later()`, so each
 * 400 ms tick can be checked on its own.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class HistoryTest extends AppTest {
	/**
	 * Device serial under which every report in these tests is filed.
	 */
	static final String SN = "860000000000001";
	private HistoryActivity hist;
	private AMap aMap;

	/**
	 * Formats the date `offset` days from today as yyyy-MM-dd, so with -1 the reports land on
	 * yesterday whatever day the tests run.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private void open() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.home_rel_historcal_track);
		hist = next(main, HistoryActivity.class);
		aMap = ((MapView) hist.findViewById(R.id.history_map)).getMap();
		// The screen counts as ready once the live bike marker is on the map; the history line
		// appears only after a range is chosen.
		waitFor(() -> aMap.getMarkers().size() == 1);
	}

	/** Opens the time dialog from the title and clicks one of its buttons. */
	private Dialog choose(int button) {
		click(hist, R.id.title_rightimg);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(button).performClick());
		return d;
	}

	private Marker bike() {
		// These tests expect a single marker, the bike, at index 0.
		return aMap.getMarkers().get(0);
	}

	private String text(int id) {
		return ((TextView) hist.findViewById(id)).getText().toString();
	}

	private int bg(int box) {
		// Gives the resource id that the image inside the given status box was created from, so a
		// test can tell which state background is shown.
		return shadowOf(((ImageView) hist.findViewById(box).findViewById(1101)).getDrawable()).getCreatedFromResId();
	}

	private void seek(float fraction) {
		SeekBar bar = hist.findViewById(R.id.history_bar);
		// Maps a fraction to an x inside the track between the paddings: for a 200 px bar with 10
		// px padding on each side, 0.5 gives 10 + 0.5 × 180 = 100.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// A down and an up at the same point, at half the bar's height, make a tap that moves the
		// bar to that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
	}

	@Test
	public void yesterdaysTrackPlaysPointByPoint() throws Exception {
		server.report(SN, 39.90, 116.40, 20, 0, day(-1) + " 08:00:00", "", "", "");
		server.report(SN, 39.91, 116.40, 0, 90, day(-1) + " 08:10:00", "", "", "");
		server.report(SN, 39.91, 116.40, 0, 90, day(-1) + " 08:20:00", "", "", "");
		server.report(SN, 39.91, 116.42, 30, 180, day(-1) + " 08:25:00", "", "", "");
		// A report with no time is taken as the live position: the marker shows it when the screen
		// opens, and the today range returns it.
		server.report(SN, 39.95, 116.45, 25, 0, null, "", "", "");
		open();
		assertEquals(new LatLng(39.95, 116.45), bike().getPosition());
		assertEquals(75f, (float) ReflectionHelpers.getField(hist.findViewById(R.id.history_speet), "currentDegree"), 0);
		assertEquals(R.drawable.bg_state_run, bg(R.id.history_stayte));

		assertFalse(choose(R.id.dilog_history_time_two).isShowing());
		waitFor(() -> aMap.getPolylines().size() == 1);
		// The two standing reports at 39.91, 116.40 are drawn as one vertex, so four reports from
		// yesterday give three points; the untimed report is today's and is left out.
		assertEquals(Arrays.asList(new LatLng(39.90, 116.40), new LatLng(39.91, 116.40), new LatLng(39.91, 116.42)),
				aMap.getPolylines().get(0).getPoints());
		// The camera centres on the track's bounds: latitude (39.90 + 39.91) / 2 = 39.905 and
		// longitude (116.40 + 116.42) / 2 = 116.41.
		assertEquals(new LatLng(39.905, 116.41), aMap.getCameraPosition().target);

		ShadowChoreographer.setPaused(true); // the dials' animations do not move the clock on by themselves
		click(hist, R.id.history_play);
		later(15); // one frame: a redraw still pending (its barrier) would hold the tick back while the clock stands
		assertEquals(new LatLng(39.90, 116.40), bike().getPosition());
		assertEquals(R.drawable.img_state_run, bike().getIcon().getResourceId());
		assertEquals("速度：20.0Km/h", text(R.id.tx_speed));
		assertEquals("方向：正北", text(R.id.tx_direction));
		assertTrue(hist.findViewById(R.id.lin_state).isShown());
		later(500);
		assertEquals(new LatLng(39.91, 116.40), bike().getPosition());
		assertEquals(R.drawable.img_state_stop, bike().getIcon().getResourceId());
		assertEquals(R.drawable.bg_state_stop, bg(R.id.history_stayte));
		// The stop runs from 08:10 until the bike moves again at 08:25, so the test expects 15
		// minutes, not the 10 minutes up to the second standing report.
		assertEquals("停留时间：15分钟", text(R.id.tx_stop_time));

		click(hist, R.id.history_play); // pause
		// While paused, two seconds pass without the marker moving.
		later(2000);
		assertEquals(new LatLng(39.91, 116.40), bike().getPosition());
		aMap.clickMarker(bike());
		assertTrue(bike().isInfoWindowShown());
		View info = ((MapView) hist.findViewById(R.id.history_map)).findViewById(R.id.infowindows_lin);
		// Tapping the marker during a stop opens its info window, whose address row reads as
		// standing still.
		assertEquals("静止", ((TextView) info.findViewById(R.id.historyview_address).findViewById(2)).getText().toString());

		click(hist, R.id.history_play); // resume: the last point, then playback ends
		later(500);
		assertEquals(new LatLng(39.91, 116.42), bike().getPosition());
		later(2000);
		assertEquals(new LatLng(39.91, 116.42), bike().getPosition());

		seek(0.5f); // the seek bar moves playback to the middle point, and at 100 % to the last one
		click(hist, R.id.history_play);
		later(15);
		// After the seek to half, play starts on the middle of the three points.
		assertEquals(new LatLng(39.91, 116.40), bike().getPosition());
		seek(1f);
		later(500);
		// Moving the bar to the end while playing puts the marker on the last point by the next
		// tick.
		assertEquals(new LatLng(39.91, 116.42), bike().getPosition());
	}

	@Test
	public void todayDayBeforeAndCustomRange() throws Exception {
		server.report(SN, 39.90, 116.40, 20, 0, day(-1) + " 08:00:00", "", "", "");
		server.report(SN, 39.95, 116.45, 0, 0, null, "", "", "");
		open();
		choose(R.id.dilog_history_time_one);
		waitFor(() -> aMap.getPolylines().size() == 1);
		// Today holds only the live report, so the line has a single vertex.
		assertEquals(Collections.singletonList(new LatLng(39.95, 116.45)), aMap.getPolylines().get(0).getPoints());

		choose(R.id.dilog_history_time_three);
		// The day before yesterday has no reports, so only a toast appears and the old line stays.
		waitFor(() -> "当前没有行车记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, aMap.getPolylines().size());

		// custom range: from a year back (start picker) to now (end picker)
		Dialog d = choose(R.id.dilog_history_time_start);
		PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		NumberPicker year = picker.getContentView().findViewById(R.id.year);
		// Lowering the start picker's year by one gives a range that begins a year back.
		year.setValue(year.getValue() - 1);
		picker.dismiss();
		assertTrue(d.isShowing());
		// The end picker opens with its default value and is dismissed unchanged.
		assertTrue(d.findViewById(R.id.dilog_history_time_end).performClick());
		shadowOf(app()).getLatestPopupWindow().dismiss();
		assertTrue(d.findViewById(R.id.dilog_history_time_search).performClick());
		waitFor(() -> aMap.getPolylines().get(0).getPoints().size() == 2); // the new track replaces the old line
		assertEquals(1, aMap.getPolylines().size());
		assertEquals(Arrays.asList(new LatLng(39.90, 116.40), new LatLng(39.95, 116.45)),
				aMap.getPolylines().get(0).getPoints());

		// paused part way, a new track with fewer points plays from its first point
		ShadowChoreographer.setPaused(true);
		click(hist, R.id.history_play);
		later(15);
		assertEquals(new LatLng(39.90, 116.40), bike().getPosition());
		click(hist, R.id.history_play);
		ShadowChoreographer.setPaused(false);
		choose(R.id.dilog_history_time_one);
		waitFor(() -> aMap.getPolylines().get(0).getPoints().size() == 1, 100);
		assertEquals(1, aMap.getPolylines().size());
		click(hist, R.id.history_play);
		later(0);
		assertEquals(new LatLng(39.95, 116.45), bike().getPosition());
	}

	@Test
	public void pauseAndResumeWithinOneTickKeepsOnePace() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Four moving reports one minute apart, each 0.01 degree further north.
			server.report(SN, 39.90 + i * 0.01, 116.40, 20, 0, day(-1) + " 08:0" + i + ":00", "", "", "");
		}
		open();
		choose(R.id.dilog_history_time_two);
		waitFor(() -> aMap.getPolylines().size() == 1);
		ShadowChoreographer.setPaused(true);
		click(hist, R.id.history_play);
		// Point 0 is shown on play; 100 ms later the first 400 ms tick has not yet come.
		later(100);
		click(hist, R.id.history_play); // pause and resume before the next tick (400 ms)
		click(hist, R.id.history_play);
		later(15);
		// Resuming shows the next point at once.
		assertEquals(new LatLng(39.91, 116.40), bike().getPosition());
		later(300);
		// At 415 ms no leftover tick from before the pause has moved the marker; 400 ms after the
		// resume it reaches point 2.
		assertEquals(new LatLng(39.91, 116.40), bike().getPosition());
		later(100);
		assertEquals(new LatLng(39.92, 116.40), bike().getPosition());
	}

	@Test
	public void missingStartOrEndOrTrackSendsNothing() throws Exception {
		open();
		click(hist, R.id.history_play);
		// With no track loaded, play only raises a toast.
		assertEquals("当前没有行车记录", ShadowToast.getTextOfLatestToast());
		choose(R.id.dilog_history_time_search);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		Dialog d = choose(R.id.dilog_history_time_start);
		shadowOf(app()).getLatestPopupWindow().dismiss();
		assertTrue(d.findViewById(R.id.dilog_history_time_search).performClick());
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		// Gives any request time to reach the service before checking that none asked for history.
		Thread.sleep(200);
		assertFalse(server.calls.contains("getHistory"));
	}
}
