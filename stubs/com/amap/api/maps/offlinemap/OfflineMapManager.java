// Stand-in for AMap's OfflineMapManager: no server, so a built-in city list "downloads" in timed steps on the main
// thread (waiting, loading 0-100 %, unzip, success) reported to the listener; done cities kept in SharedPreferences.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String cityName);

		void onCheckUpdate(boolean hasNew, String cityName);

		void onRemove(boolean success, String cityName, String describe);
	}

	/** City code, name, package size in bytes. */
	private static final String[][] CITIES = {
			{ "010", "北京市", "62914560" }, { "021", "上海市", "47185920" }, { "020", "广州市", "36700160" },
			{ "0755", "深圳市", "31457280" }, { "0571", "杭州市", "29360128" }, { "025", "南京市", "26214400" } };
	/** Each step adds 25 %. */
	static final long STEP_MS = 250;

	private final SharedPreferences prefs;
	private final OfflineMapDownloadListener listener;
	/**
	 * Steps run on the main looper with no network or file work, whereas AMap downloads and
	 * unpacks real map data in the background.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
	private OfflineMapCity current;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		prefs = context.getSharedPreferences("amap_offline_maps", Context.MODE_PRIVATE);
		Set<String> done = prefs.getStringSet("downloaded", Collections.<String> emptySet());
		for (String[] c : CITIES) {
			OfflineMapCity city = new OfflineMapCity(c[0], c[1], Long.parseLong(c[2]));
			if (done.contains(c[0])) {
				city.state = OfflineMapStatus.SUCCESS;
				city.completeCode = 100;
			}
			cities.add(city);
		}
	}

	public List<OfflineMapCity> getOfflineMapCityList() {
		return new ArrayList<OfflineMapCity>(cities);
	}

	public List<OfflineMapCity> getDownloadingCityList() {
		List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : cities) {
			if (c.queued) {
				list.add(c);
			}
		}
		return list;
	}

	public List<OfflineMapCity> getDownloadOfflineMapCityList() {
		List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : cities) {
			if (c.state == OfflineMapStatus.SUCCESS) {
				list.add(c);
			}
		}
		return list;
	}

	public void downloadByCityName(String name) throws AMapException {
		OfflineMapCity c = find(name);
		if (c.state == OfflineMapStatus.SUCCESS || c == current || c.state == OfflineMapStatus.WAITING) {
			return;
		}
		c.queued = true;
		c.state = OfflineMapStatus.WAITING;
		report(c);
		next();
	}

	/** The built-in packages have a single version, so there is never an update. */
	public boolean updateOfflineCityByName(String name) throws AMapException {
		find(name);
		if (listener != null) {
			listener.onCheckUpdate(false, name);
		}
		return false;
	}

	public void pause() {
		halt(OfflineMapStatus.PAUSE);
	}

	public void stop() {
		halt(OfflineMapStatus.STOP);
	}

	/** Drops a downloaded or downloading city. */
	public void remove(String name) {
		OfflineMapCity c = null;
		for (OfflineMapCity x : cities) {
			if (x.getCity().equals(name)) {
				c = x;
			}
		}
		boolean had = c != null && (c.queued || c.state == OfflineMapStatus.SUCCESS);
		if (had) {
			if (c == current) {
				handler.removeCallbacks(step);
				current = null;
			}
			c.queued = false;
			c.state = OfflineMapStatus.STOP;
			c.completeCode = 0;
			save();
		}
		if (listener != null) {
			listener.onRemove(had, name, had ? "" : "not downloaded");
		}
		next();
	}

	private OfflineMapCity find(String name) throws AMapException {
		for (OfflineMapCity c : cities) {
			if (c.getCity().equals(name)) {
				return c;
			}
		}
		throw new AMapException("no offline map for " + name);
	}

	private void halt(int status) {
		handler.removeCallbacks(step);
		current = null;
		for (OfflineMapCity c : cities) {
			if (c.queued && c.state != OfflineMapStatus.PAUSE && c.state != OfflineMapStatus.STOP) {
				c.state = status;
				report(c);
			}
		}
	}

	private void next() {
		if (current != null) {
			return;
		}
		for (OfflineMapCity c : cities) {
			if (c.state == OfflineMapStatus.WAITING) {
				current = c;
				c.state = OfflineMapStatus.LOADING;
				report(c);
				handler.postDelayed(step, STEP_MS);
				return;
			}
		}
	}

	private void advance() {
		OfflineMapCity c = current;
		// Progress is simulated: each tick adds 25, so a city reports 25, 50, 75, then 100 as
		// UNZIP, and one more tick marks it SUCCESS; AMap reports real download progress.
		if (c.completeCode < 100) {
			c.completeCode = Math.min(100, c.completeCode + 25);
			if (c.completeCode == 100) {
				c.state = OfflineMapStatus.UNZIP;
			}
			report(c);
			handler.postDelayed(step, STEP_MS);
		} else {
			current = null;
			c.queued = false;
			c.state = OfflineMapStatus.SUCCESS;
			save();
			report(c);
			next();
		}
	}

	private void report(OfflineMapCity c) {
		if (listener != null) {
			listener.onDownload(c.state, c.completeCode, c.getCity());
		}
	}

	private void save() {
		Set<String> done = new HashSet<String>();
		for (OfflineMapCity c : cities) {
			if (c.state == OfflineMapStatus.SUCCESS) {
				done.add(c.getCode());
			}
		}
		prefs.edit().putStringSet("downloaded", done).apply();
	}
}
