/*
 * Drives the offline map screen, reached through the My tab and related settings, with download
 * progress reports arriving as later() moves time on. Tests search the city list and start
 * downloads by a row click, a row's download image or the download button. A row's option panel is
 * used to pause, resume, update or delete, and rows() reads back the downloading and downloaded
 * lists. The field off holds the current screen and is replaced each time open() runs, so the
 * helpers always act on the latest one.
 */
package com.selvirio.ElectricCar2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.AppTest;
import com.selvirio.ElectricCar2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class OffLineMapTest extends AppTest {
	/**
	 * The offline map screen the helpers read, set by open().
	 */
	private OffLineMapActivity off;

	/**
	 * Signs in first; the wait on the settings entry covers the My tab's content appearing only
	 * after the tab click.
	 */
	private void open() throws Exception {
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.main_my);
		waitFor(() -> main.findViewById(R.id.my_itxtv_set) != null);
		click(main, R.id.my_itxtv_set);
		RelatedSettingsActivity settings = next(main, RelatedSettingsActivity.class);
		click(settings, R.id.settings_offline_map);
		off = next(settings, OffLineMapActivity.class);
	}

	/** The rows a list shows now, as their first text. */
	private String rows(int list) {
		ListView l = off.findViewById(list);
		// populateItems lays the adapter's rows out as children, so getChildCount and getChildAt
		// cover the current list.
		shadowOf(l).populateItems();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			// The city list shows its name in title. The download lists show the name and progress
			// together in txt_progress, for example the name, three spaces and "25%".
			View t = l.getChildAt(i).findViewById(list == R.id.country_lvcountry ? R.id.title : R.id.txt_progress);
			b.append(i > 0 ? "|" : "").append(((TextView) t).getText());
		}
		return b.toString();
	}

	/** Opens a row's options and clicks one of them. */
	private void option(int list, int row, int button) {
		View r = ((ListView) off.findViewById(list)).getChildAt(row);
		// rel_ opens the row's options, and lin_off must then be visible before the chosen button
		// is clicked.
		assertTrue(r.findViewById(R.id.rel_).performClick());
		assertTrue(r.findViewById(R.id.lin_off).isShown());
		assertTrue(r.findViewById(button).performClick());
	}

	@Test
	public void citySearchedDownloadedThenUpdatedAndRemoved() throws Exception {
		open();
		assertEquals("北京市|上海市|广州市|深圳市|杭州市|南京市", rows(R.id.country_lvcountry));
		// Typing one character narrows the six cities to one, and clicking that row starts its
		// download with a toast.
		type(off, R.id.clearedit, "杭");
		assertEquals("杭州市", rows(R.id.country_lvcountry));
		assertTrue(shadowOf((ListView) off.findViewById(R.id.country_lvcountry)).performItemClick(0));
		assertEquals("杭州市 开始下载", ShadowToast.getTextOfLatestToast());
		later(450); // the first progress report opens the download tab
		assertTrue(off.findViewById(R.id.list_downloading).isShown());
		// Progress steps in 25% stages: 25% after 450, the unzip message after another 600, and
		// after another 400 the city moves from downloading to downloaded.
		assertEquals("杭州市   25%", rows(R.id.list_downloading));
		later(600);
		assertEquals("杭州市   地图包解压中...", rows(R.id.list_downloading));
		later(400);
		assertEquals("", rows(R.id.list_downloading));
		assertEquals("杭州市", rows(R.id.list_downloaded));

		option(R.id.list_downloaded, 0, R.id.bt_update);
		// Updating a finished city reports that no update is available.
		assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
		off.finish();
		// A new screen still lists the city as downloaded, so that list outlives the activity.
		open(); // the downloaded city is kept
		click(off, R.id.btn_download);
		later(0);
		assertEquals("杭州市", rows(R.id.list_downloaded));
		option(R.id.list_downloaded, 0, R.id.bt_delete);
		later(0);
		assertEquals("", rows(R.id.list_downloaded));
		// The map object's downloaded list must be empty too, not just the view.
		assertTrue(off.getmOffline().getDownloadOfflineMapCityList().isEmpty());
	}

	@Test
	public void downloadPausedResumedRemovedAndStoppedOnLeaving() throws Exception {
		open();
		shadowOf((ListView) off.findViewById(R.id.country_lvcountry)).findItemContainingText("北京市")
				.findViewById(R.id.imgbt_down).performClick();
		later(450);
		// After bt_stop the progress stays at 25% even though 1000 passes; bt_update then resumes
		// it, and it reaches 50% after 450 more.
		option(R.id.list_downloading, 0, R.id.bt_stop);
		later(1000);
		assertEquals("北京市   25%", rows(R.id.list_downloading));
		option(R.id.list_downloading, 0, R.id.bt_update);
		later(450);
		assertEquals("北京市   50%", rows(R.id.list_downloading));
		// Deleting an unfinished download leaves neither list with the city.
		option(R.id.list_downloading, 0, R.id.bt_delete);
		later(1000);
		assertEquals("", rows(R.id.list_downloading));
		assertEquals("", rows(R.id.list_downloaded));

		click(off, R.id.btn_choose_city);
		later(0);
		assertTrue(shadowOf((ListView) off.findViewById(R.id.country_lvcountry)).performItemClick(1));
		later(450);
		assertEquals("上海市   25%", rows(R.id.list_downloading));
		// Leaving by the back button finishes the screen and must also empty the map object's
		// downloading list, while a download was still running.
		click(off, R.id.tx_offmap_back);
		assertTrue(off.isFinishing());
		assertTrue(off.getmOffline().getDownloadingCityList().isEmpty());
	}

	@Test
	public void firstOfTwoQueuedCitiesDoneWhileListed() throws Exception {
		open();
		// getDownloadFrag must return a fragment even before its tab has been shown.
		assertNotNull(off.getDownloadFrag()); // asked for before it exists, it is made and returned
		click(off, R.id.btn_choose_city);
		later(0);
		ListView cities = off.findViewById(R.id.country_lvcountry);
		assertTrue(shadowOf(cities).performItemClick(0));
		assertTrue(shadowOf(cities).performItemClick(1));
		click(off, R.id.btn_download);
		later(1250); // 北京市 is done; the lists are reread 200 ms after the report
		// Right after the report, the finished city still shows the unzip message beside the
		// queued one at 0%; the next later(0) runs the reread that moves it to downloaded.
		assertEquals("北京市   地图包解压中...|上海市   0%", rows(R.id.list_downloading));
		later(0);
		assertEquals("上海市   0%", rows(R.id.list_downloading));
		assertEquals("北京市", rows(R.id.list_downloaded));
	}
}
