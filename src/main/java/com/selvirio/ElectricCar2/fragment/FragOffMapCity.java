/*
 * Gets the offline map manager from the host activity, creating it and storing it there if absent.
 * The full city list is copied into allCities, and shown holds the subset that matches the search
 * text. A tap on a row, or on its download button, starts a download by city name. Download
 * progress reaches onDownload, which is posted to the main thread and passed on to the host's
 * download fragment. filter, the list and the adapter all share the same shown list.
 */
package com.selvirio.ElectricCar2.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.OffLineMapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * City tab of the offline map screen: creates the shared OfflineMapManager, lists its cities
 * (filtered by the search field) and downloads the one tapped; download progress is passed to the
 * download tab.
 */
public class FragOffMapCity extends Fragment implements OfflineMapManager.OfflineMapDownloadListener {
	/**
	 * Main-looper handler, so progress updates touch the UI only on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OfflineMapCity> allCities = new ArrayList<OfflineMapCity>();
	private final List<OfflineMapCity> shown = new ArrayList<OfflineMapCity>();
	/**
	 * Shared with the host activity; this fragment becomes the download listener only when it is
	 * the one that creates the manager.
	 */
	private OfflineMapManager mOffline;
	private CityAdapter adapter;

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_offmap_city, container, false);
		OffLineMapActivity host = (OffLineMapActivity) getActivity();
		mOffline = host.getmOffline();
		// If the host already holds a manager, it was built with another listener, so this
		// fragment's onDownload is not called for it.
		if (mOffline == null) {
			mOffline = new OfflineMapManager(host, this);
			host.setmOffline(mOffline);
		}
		allCities.clear();
		// Starts unfiltered, with shown equal to every city the manager knows.
		allCities.addAll(mOffline.getOfflineMapCityList());
		shown.clear();
		shown.addAll(allCities);
		ListView list = (ListView) view.findViewById(R.id.country_lvcountry);
		adapter = new CityAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes shown rather than allCities, so a tap on a filtered list
				// downloads the row the user sees.
				download(shown.get(position).getCity());
			}
		});
		EditText search = (EditText) view.findViewById(R.id.clearedit);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed text; an empty key matches every city, since contains("") is always
				// true.
				filter(s.toString().trim());
			}
		});
		return view;
	}

	private void filter(String key) {
		shown.clear();
		for (OfflineMapCity c : allCities) {
			// City names match case-sensitively; codes match case-insensitively, since both sides
			// are lowercased with Locale.ROOT. For example, key "AB" matches a code "xaby".
			if (c.getCity().contains(key) || c.getCode().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
				shown.add(c);
			}
		}
		// shown is changed in place and the adapter reads it directly, so this call alone redraws
		// the list.
		adapter.notifyDataSetChanged();
	}

	private void download(String city) {
		try {
			// AMapException is caught here, so a failed start only prints the trace and shows a
			// toast.
			mOffline.downloadByCityName(city);
			Toast.makeText(getActivity(), city + " 开始下载", Toast.LENGTH_SHORT).show();
		} catch (AMapException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** Progress may come from any thread; the download tab is told on the main thread. */
	@Override
	public void onDownload(final int status, final int completeCode, final String cityName) {
		// Posted to the main thread, since the listener may be called on a background thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OffLineMapActivity host = (OffLineMapActivity) getActivity();
				// By the time this runs the fragment may be detached, so getActivity() can be
				// null, or the host may be finishing; either way the update is dropped.
				if (host == null || host.isFinishing()) {
					return;
				}
				FragOffMapDownload download = host.getDownloadFrag();
				if (download != null) {
					// completeCode is passed on as text.
					download.setList(status, String.valueOf(completeCode), cityName);
				}
			}
		});
	}

	/**
	 * Update checks and removals are not handled; these callbacks do nothing.
	 */
	@Override
	public void onCheckUpdate(boolean hasNew, String cityName) {
	}

	@Override
	public void onRemove(boolean success, String cityName, String describe) {
	}

	/**
	 * Reads shown directly, so it always reflects the latest filter once notified.
	 */
	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; a new row is inflated only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_offmap_city, parent, false);
			}
			// city is final so the button's listener captures this row's city. The size text below
			// divides bytes by 1024 twice and shows one decimal: 5242880 bytes gives "5.0M".
			final OfflineMapCity city = shown.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(city.getCity());
			((TextView) convertView.findViewById(R.id.txt_size)).setText(
					String.format(Locale.ROOT, "%.1fM", city.getSize() / 1024f / 1024f));
			// The listener is set again on each bind, so a recycled row downloads its current
			// city, not the one it showed before.
			convertView.findViewById(R.id.imgbt_down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					download(city.getCity());
				}
			});
			return convertView;
		}
	}
}
