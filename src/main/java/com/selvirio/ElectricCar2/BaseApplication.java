/*
 * Acts as the app-wide object that screens reach through getApplication(). It starts the image
 * loader once at launch and reads and writes the user's values in one private SharedPreferences
 * file, as strings plus two ints. It tracks three separate lists of open screens: screens add
 * themselves to a list, and exit, clearRegist or clearInfoChangeRegist finishes that list as a
 * group. Image display options are built on first request and then reused.
 */
package com.selvirio.ElectricCar2;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the signed-in user's values in SharedPreferences (so they survive restarts), the lists of
 * open screens, and the image loader's setup.
 */
public class BaseApplication extends Application {

	/**
	 * Screens added by addActivity; getActivityCount prunes dead ones from it, and exit finishes
	 * and empties it.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Filled only by addRegistActivity and emptied only by clearRegist, so finishing this group
	 * leaves the other two lists untouched.
	 */
	private List<Activity> registActivities = new ArrayList<Activity>();
	private List<Activity> infoChangeActivities = new ArrayList<Activity>();
	/**
	 * All three start null and are built on the first call to their getter, so none is created
	 * until some screen asks for it.
	 */
	private DisplayImageOptions option, circleOption, filletOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		// ImageLoader must be initialised before any display call, and Application.onCreate runs
		// before any activity, so the loader is ready for every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	private SharedPreferences sp() {
		// Every get and put goes through this one file, looked up again on each call, so all
		// values below share it.
		return getSharedPreferences("user", MODE_PRIVATE);
	}

	private String get(String key, String def) {
		return sp().getString(key, def);
	}

	private void put(String key, String value) {
		// apply() writes to disk in the background, but the new value is visible at once to the
		// next get, so a set followed by a get in the same flow reads the new value.
		sp().edit().putString(key, value).apply();
	}

	public String getPhone() { return get("phone", ""); }
	public void setPhone(String phone) { put("phone", phone); }
	public String getPsw() { return get("psw", ""); }
	public void setPsw(String psw) { put("psw", psw); }
	public String getName() { return get("name", ""); }
	public void setName(String name) { put("name", name); }
	/** The user id that setUserId stores. */
	public String getSavedUserId() { return get("userId", "0"); }
	/**
	 * Paired with getSavedUserId, which returns "0" until this is called.
	 */
	public void setUserId(String userId) { put("userId", userId); }
	public String getUserHeader() { return get("userHeader", ""); }
	public void setUserHeader(String userHeader) { put("userHeader", userHeader); }
	/**
	 * Unlike most keys, which default to "", sex defaults to "1" and safeState to "0".
	 */
	public String getSex() { return get("sex", "1"); }
	public void setSex(String sex) { put("sex", sex); }
	/** The device id that setDeviceId stores; "-1" (none) until set, as callers parse it as an int. */
	public String getSavedDeviceId() { return get("deviceId", "-1"); }
	public void setDeviceId(String deviceId) { put("deviceId", deviceId); }
	public String getServerTime() { return get("serverTime", ""); }
	public void setServerTime(String serverTime) { put("serverTime", serverTime); }
	public String getSafeTime() { return get("safeTime", ""); }
	public void setSafeTime(String safeTime) { put("safeTime", safeTime); }
	public String getSafeState() { return get("safeState", "0"); }
	public void setSafeState(String safeState) { put("safeState", safeState); }
	public String getSnnum() { return get("snnum", ""); }
	public void setSnnum(String snnum) { put("snnum", snnum); }
	public String getStarttime() { return get("starttime", ""); }
	public void setStarttime(String starttime) { put("starttime", starttime); }
	public String getImgUrl() { return get("imgUrl", ""); }
	public void setImgUrl(String imgUrl) { put("imgUrl", imgUrl); }
	public String getAlarmStr() { return get("alarmStr", ""); }
	public void setAlarmStr(String alarmStr) { put("alarmStr", alarmStr); }
	public String getSafeImgUpUrl() { return get("safeImgUpUrl", ""); }
	public void setSafeImgUpUrl(String url) { put("safeImgUpUrl", url); }
	public String getSafeImgDownUrl() { return get("safeImgDownUrl", ""); }
	public void setSafeImgDownUrl(String url) { put("safeImgDownUrl", url); }

	public int getScreenWidth() {
		// The stored width wins once setScreenWidth has run; before that the current display width
		// in pixels is returned.
		return sp().getInt("screenWidth", getResources().getDisplayMetrics().widthPixels);
	}

	public void setScreenWidth(int width) {
		sp().edit().putInt("screenWidth", width).apply();
	}

	public void setScreenHeight(int height) {
		sp().edit().putInt("screenHeight", height).apply();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addRegistActivity(Activity activity) {
		registActivities.add(activity);
	}

	public void addInfoChangeRegist(Activity activity) {
		infoChangeActivities.add(activity);
	}

	/** Number of screens added with addActivity that are still alive. */
	public int getActivityCount() {
		// Removal goes through the iterator because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity a = it.next();
			// Example: three screens added, one of them finishing, gives one removal and a count
			// of 2.
			if (a.isFinishing() || a.isDestroyed()) {
				it.remove();
			}
		}
		return activities.size();
	}

	private void finishAll(List<Activity> list) {
		for (Activity a : list) {
			// Screens already finishing are not asked to finish again; clearing afterwards means a
			// second call does nothing until screens are added anew.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		list.clear();
	}

	public void exit() {
		finishAll(activities);
	}

	public void clearRegist() {
		finishAll(registActivities);
	}

	public void clearInfoChangeRegist() {
		finishAll(infoChangeActivities);
	}

	private DisplayImageOptions.Builder builder() {
		// Common base for all three option sets: every image is cached both in memory and on disk.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	public DisplayImageOptions GetOption() {
		if (option == null) {
			option = builder().build();
		}
		return option;
	}

	public DisplayImageOptions GetCircleOption() {
		if (circleOption == null) {
			circleOption = builder().displayer(new CircleBitmapDisplayer()).build();
		}
		return circleOption;
	}

	public DisplayImageOptions getFilletOptions() {
		if (filletOptions == null) {
			// Converts 8 dp to pixels, truncated by the cast: density 2.0 gives 16 px, density 1.5
			// gives 12 px.
			int radius = (int) (8 * getResources().getDisplayMetrics().density);
			filletOptions = builder().displayer(new RoundedBitmapDisplayer(radius)).build();
		}
		return filletOptions;
	}
}
