// Stand-in for AMap's AMapLocationClient: reports the position Android's LocationManager knows (GPS or network,
// newest first) to its listeners on the main thread, once per startLocation or every interval in continuous mode.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private final Map<String, Object[]> fences = new HashMap<String, Object[]>();
	private AMapLocationClientOption option = new AMapLocationClientOption();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			AMapLocation result = locate();
			for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners)) {
				l.onLocationChanged(result);
			}
			if (!option.onceLocation) {
				handler.postDelayed(this, option.interval > 0 ? option.interval : 2000);
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listeners.clear();
		fences.clear();
	}

	/** Keeps the fence (centre, radius in metres, expiry time); no alerts are raised. */
	public void addGeoFenceAlert(String fenceId, double lat, double lng, float radius, long expiration,
			PendingIntent intent) {
		// Fences are only stored and no PendingIntent is ever sent, unlike AMap, which fires it
		// when the position enters or leaves the fence.
		fences.put(fenceId, new Object[] { lat, lng, radius, System.currentTimeMillis() + expiration, intent });
	}

	public void removeGeoFenceAlert(PendingIntent intent) {
		for (String id : new ArrayList<String>(fences.keySet())) {
			if (fences.get(id)[4] == intent) {
				fences.remove(id);
			}
		}
	}

	/**
	 * Reads only the fixes Android's LocationManager already holds and measures nothing new,
	 * unlike AMap, which determines a position itself.
	 */
	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location l = lm == null ? null : lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return new AMapLocation(12, "location permission missing");
		}
		return best != null ? new AMapLocation(best) : new AMapLocation(4, "no position available");
	}
}
