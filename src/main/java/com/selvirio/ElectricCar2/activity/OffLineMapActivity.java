/*
 * Hosts two offline-map fragments, a city chooser and a download list, in one frame and toggles
 * between them with two segmented buttons. currentFragTag records the visible tab; switchFrag
 * hides the previous fragment and either shows the existing one under the new tag or adds a new
 * one, while switchImg restyles both buttons. The OfflineMapManager is held through a public
 * getter and setter and stays null until set. getDownloadFrag creates the download fragment on
 * demand, and the back control removes cities on the downloading list before finishing.
 */
package com.selvirio.ElectricCar2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragOffMapCity;
import com.selvirio.ElectricCar2.fragment.FragOffMapDownload;

import java.util.List;

public class OffLineMapActivity extends FragmentActivity implements
		View.OnClickListener {

	private BaseApplication app;
	Button city;
	Button download;
	TextView offmap_back;

	private FragOffMapCity cityFrag;

	public FragmentManager fragmentManager;

	/**
	 * The two tag strings must stay spelled exactly like the FragTags constants, because
	 * switchFrag and switchImg turn them back into enum values with FragTags.valueOf.
	 */
	private final static String TAG_city = "city";

	private final static String TAG_download = "download";

	/**
	 * Starts as the city tag because initView installs the city fragment first.
	 */
	private String currentFragTag = TAG_city;

	private OfflineMapManager mOffline;

	public OfflineMapManager getmOffline() {
		return mOffline;
	}

	public void setmOffline(OfflineMapManager mOffline) {
		this.mOffline = mOffline;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_map);
		app = (BaseApplication) getApplication();
		app.addRegistActivity(OffLineMapActivity.this);
		app.addActivity(OffLineMapActivity.this);

		initView();
	}

	private void initView() {
		city = (Button) findViewById(R.id.btn_choose_city);
		download = (Button) findViewById(R.id.btn_download);
		offmap_back = (TextView) findViewById(R.id.tx_offmap_back);
		city.setOnClickListener(this);
		download.setOnClickListener(this);
		offmap_back.setOnClickListener(this);
		// 选择城市
		cityFrag = new FragOffMapCity();
		fragmentManager = getSupportFragmentManager();
		// Replace installs the city fragment under TAG_city, so later lookups by tag find it.
		fragmentManager.beginTransaction()
				.replace(R.id.off_map_frame, cityFrag, TAG_city).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_offmap_back:
			// Only when the manager has been set and has cities downloading does this loop remove
			// each one by its city name, calling stop after each removal; in both branches the
			// activity finishes.
			if (mOffline != null
					&& mOffline.getDownloadingCityList().size() > 0) {
				List<OfflineMapCity> downloadingCityList = mOffline
						.getDownloadingCityList();
				for (int i = 0; i < downloadingCityList.size(); i++) {
					mOffline.remove(downloadingCityList.get(i).getCity());
					mOffline.stop();
				}
				finish();
			} else {
				finish();
			}
			break;
		case R.id.btn_choose_city:
			switchFrag(currentFragTag, TAG_city);
			break;
		case R.id.btn_download:
			switchFrag(currentFragTag, TAG_download);
			break;
		default:
			break;
		}
	}

	private void switchFrag(String preFrag, String fragTag) {
		// Choosing the tab that is already shown runs no transaction and leaves the button styles
		// as they are.
		if (!preFrag.equals(fragTag)) {
			// switchImg must run before currentFragTag is updated below, since it reads the old
			// tag to grey out the old button.
			switchImg(fragTag);
			Fragment tempFragment = fragmentManager.findFragmentByTag(fragTag);
			Fragment preFragment = fragmentManager.findFragmentByTag(preFrag);
			// On the first visit to a tab its fragment is created and added, not replaced, so the
			// previous fragment is only hidden and can be shown again later.
			if (tempFragment == null) {
				FragTags tag = FragTags.valueOf(fragTag);
				String tagStr = "";
				Fragment storeFrag = null;
				switch (tag) {
				case city:
					tagStr = TAG_city;
					storeFrag = new FragOffMapCity();
					break;
				case download:
					tagStr = TAG_download;
					storeFrag = new FragOffMapDownload();
					break;
				default:
					break;
				}
				fragmentManager.beginTransaction().hide(preFragment)
						.add(R.id.off_map_frame, storeFrag, tagStr).commit();
			} else {
				fragmentManager.beginTransaction().hide(preFragment)
						.show(tempFragment).commit();
			}
		}
		currentFragTag = fragTag;
	}

	private void switchImg(String fragTag) {
		// For example, going from city to download gives the city button black text on the left
		// grey background and the download button white text on the right blue background.
		FragTags currenttag = FragTags.valueOf(currentFragTag);
		int temUnChecked;
		int temColor;
		switch (currenttag) {
		case city:
			temUnChecked = R.drawable.bg_coner_left_gray;
			temColor = getResources().getColor(R.color.black);
			city.setTextColor(temColor);
			city.setBackgroundResource(temUnChecked);
			break;

		case download:
			temUnChecked = R.drawable.bg_coner_right_gray;
			temColor = getResources().getColor(R.color.black);
			download.setTextColor(temColor);
			download.setBackgroundResource(temUnChecked);
			break;
		default:
			break;
		}
		FragTags tag = FragTags.valueOf(fragTag);
		int temChecked;
		switch (tag) {
		case city:
			temChecked = R.drawable.bg_coner_left_blue;
			temColor = getResources().getColor(R.color.white);
			city.setTextColor(temColor);
			city.setBackgroundResource(temChecked);
			break;
		case download:
			temChecked = R.drawable.bg_coner_right_blue;
			temColor = getResources().getColor(R.color.white);
			download.setTextColor(temColor);
			download.setBackgroundResource(temChecked);
			break;
		default:
			break;
		}

	}

	enum FragTags {
		city, download
	}

	/**
	 * Returns the download fragment; if it does not exist yet it is created, which also switches
	 * the visible tab to download.
	 */
	public FragOffMapDownload getDownloadFrag() {
		Fragment preFragment = fragmentManager
				.findFragmentByTag(TAG_download);
		if (preFragment == null) {
			switchFrag(currentFragTag, TAG_download);
			// The commit is asynchronous; run it now so that the lookup below finds the fragment.
			fragmentManager.executePendingTransactions();
		}
		return (FragOffMapDownload) fragmentManager
				.findFragmentByTag(TAG_download);
	}

}
