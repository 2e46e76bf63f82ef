/*
 * Shows a device's electronic fence as a circle and marker on an AMap map, and lets the user
 * switch map layers or delete the fence. Turning on my-location makes the map call activate, which
 * starts a one-shot location request. Each location callback then asks the web service for
 * "getGeofence", and OnDoInUI either draws the returned fence through addFence or, on failure,
 * centres the camera on the last known position. The fence id, centre and radius are fields shared
 * by the click handlers, the save/restore path and the delete request, and a non-zero radius marks
 * that a fence is known. Deleting goes through the confirmation dialog and a "rmeGeofence"
 * request, and the activity finishes once that request succeeds.
 */
package com.selvirio.ElectricCar2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.utile.OutLog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own location source, location listener, web-service callback, marker
 * listener and click listener, so every callback reads and writes the same fields.
 */
public class ElecFenceMapActivity extends Activity implements AMapLocationListener, WebServiceUtils.DoInUIListner, AMap.OnMarkerClickListener, View.OnClickListener, LocationSource,
		AMap.OnMapLoadedListener {

	TitleView fence_map_title;
	private AMap mAMap;
	private MapView mMapView;
	BaseApplication app;
	Context mContext;
	Button btn_map_normal, btn_map_satellite, btn_dismiss;
	private AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Fallback position, used as the default fence centre and as the camera target when the fence
	 * request fails; each successful location fix replaces it.
	 */
	private double lat_person = 34.746414;
	private double lng_person = 113.66138;
	private boolean isSucessLocation = false;
	CircleOptions circleOptions;
	TextView txt_title, txt_contant;
	Dialog dialog;
	private Circle mCircle;
	private String fenceId;
	/**
	 * Zero means no fence is known, and both the layer buttons and onSaveInstanceState skip the
	 * fence while it is zero.
	 */
	int radius = 0;
	/**
	 * Fence centre, set by addFence or restored from saved state; it is read only while radius is
	 * non-zero.
	 */
	LatLng latLng;
	private String fenceName;
	private Marker mMarker;

	/**
	 * Passed to both addGeoFenceAlert and removeGeoFenceAlert, so onDestroy removes the alert
	 * registered with this same intent.
	 */
	private PendingIntent mPendingIntent;

	/**
	 * 地理围栅触发的action，用于地理围栅的通知
	 */
	public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

	/**
	 * The fence centre and radius are saved only when radius is non-zero, because latLng is
	 * assigned only by addFence.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The MapView keeps its own state in the same bundle, so it is forwarded here just as in
		// the other lifecycle methods.
		mMapView.onSaveInstanceState(outState);
		if (radius != 0) {
			outState.putDouble("lat", latLng.latitude);
			outState.putDouble("lng", latLng.longitude);
			outState.putInt("radius", radius);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elec_fence_map);
		mContext = this;
		app = (BaseApplication) getApplication();
		initView(savedInstanceState);
		initMap(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		fence_map_title = (TitleView) findViewById(R.id.fence_map_title);
		btn_map_normal = (Button) findViewById(R.id.btn_map_normal);
		btn_map_satellite = (Button) findViewById(R.id.btn_map_satellite);
		// Restores the fence saved by onSaveInstanceState; a missing "radius" key reads as 0,
		// which leaves latLng unset.
		if (savedInstanceState != null) {
			radius = savedInstanceState.getInt("radius");
			if (radius != 0) {
				latLng = new LatLng(savedInstanceState.getDouble("lat"), savedInstanceState.getDouble("lng"));
			}
		}
		fence_map_title.setLeftValue("电子栅栏");
		fence_map_title.setLeftImg(R.drawable.img_back);

		btn_map_normal.setOnClickListener(this);
		btn_map_satellite.setOnClickListener(this);
		
		fence_map_title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		// The right title button toggles the delete dialog; its icon is set only after a fence
		// with a non-empty id has been loaded.
		fence_map_title.setRightClickListner(new TitleView.OnRightClickListener() {

			@Override
			public void onBtnClicked() {
				initDialog();
			}
		});
	}

	private void initMap(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.fence_map);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		mAMap = mMapView.getMap();
		mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		mAMap.setOnMapLoadedListener(this);

		mAMap.setLocationSource(this);
		// Enabling my-location makes the map call activate with its listener, which starts the
		// location request that in turn loads the fence.
		mAMap.setMyLocationEnabled(true);
		mAMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
		mAMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onMapLoaded() {

	}

	@SuppressLint("ResourceAsColor")
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_map_normal:
			// Redraws the fence in the red normal-map style before switching the layer; when no
			// fence is known, only the buttons and the layer change.
			if (radius != 0) {
				addFence(fenceId, latLng.latitude, latLng.longitude, radius, true);
			}

			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_press);
			btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_press));
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_normal);
			btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_normal));
			setLayer(Const.MAP_TYPE_NORMAL);
			break;
		case R.id.btn_map_satellite:
			if (radius != 0) {
				// The false flag selects the translucent white style used on the satellite layer.
				addFence(fenceId, latLng.latitude, latLng.longitude, radius, false);
			}
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_press);
			btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_press));
			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_normal);
			btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_normal));
			setLayer(Const.MAP_TYPE_SATELLITE);
			break;
		// Tapping the dialog's confirm button calls initDialog, which hides the showing dialog,
		// and then sends the delete request only if a fence id was loaded.
		case R.id.btn_dismiss:
			initDialog();
			if(!TextUtils.isEmpty(fenceId)){
				deleteFence();
			}
			
			break;
		}
	}

	private void deleteFence() {
		// The reply comes back through OnDoInUI under the method name "rmeGeofence", and on
		// success the activity finishes.
		WebServiceUtils util=new WebServiceUtils(mContext);
		util.addDoInUIListner(this);
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("dvcid", app.getSavedDeviceId());
		params.put("usid", app.getSavedUserId());
		params.put("gfid", fenceId);
		util.loadMore("rmeGeofence", -1, params, "删除中...", false);
	}

	/**
	 * 设置底图：normal地图，satellite卫星地图，night黑夜模式地图
	 */
	private void setLayer(String layerName) {
		// A name other than the three constants leaves the map type unchanged.
		if (layerName.equals(Const.MAP_TYPE_NORMAL)) {
			mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
		} else if (layerName.equals(Const.MAP_TYPE_SATELLITE)) {
			mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equals(Const.MAP_TYPE_NIGHT)) {
			mAMap.setMapType(AMap.MAP_TYPE_NIGHT);
		}
	}


	@Override
	public void OnDoInUI(String method,int index,int state, String result) {
		// Only state 0 counts as success; any other state matters only for "getGeofence".
		if (state== 0) {
			try {
				JSONObject json=new JSONObject(result);
				if (TextUtils.equals(method, "rmeGeofence")) {
					ToastUtile.show(mContext, "电子栅栏已删除成功");
					finish();
				}else if (TextUtils.equals(method, "getGeofence")) {
					// Missing keys fall back to the current person position and radius 0, so a
					// reply without a fence still draws a zero-radius fence at the user's
					// position, and the layer buttons then skip redrawing it.
					String gfid=json.optString("gfid", "");
					double lat=json.optDouble("lat", lat_person);
					double lng=json.optDouble("lng", lng_person);
					radius=json.optInt("radius", 0);
					fenceId=gfid;
					if (!TextUtils.isEmpty(gfid)) {
						fence_map_title.setRightImg(R.drawable.img_delect_fence);
					}
					// Always draws with the red normal-map style, whichever layer is currently
					// selected.
					addFence(gfid, lat, lng, radius, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			if (TextUtils.equals(method, "getGeofence")) {
				// Bounds around a single point only centre the camera on it, and the zoomTo that
				// follows sets the level to 15; addFence frames the fence the same way.
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();  
				LatLngBounds bounds = boundsBuilder.include(new LatLng(lat_person, lng_person)).build();  
				mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
				mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			}
		}
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		if (mAMap != null) {
			// A redraw replaces the marker, as addFence replaces the circle.
			if (mMarker != null) {
				mMarker.remove();
			}
			MarkerOptions markOptions = new MarkerOptions();
			markOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_fence_marker)))
					.anchor(0.5f, 0.5f);
			// latLng must already hold the fence centre, which addFence sets before it calls this
			// method.
			markOptions.position(latLng);
			mMarker = mAMap.addMarker(markOptions);
			// The tag lets onMarkerClick tell the fence marker apart and open the delete dialog.
			mMarker.setObject("1001");
			mMarker.showInfoWindow();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void addFence(String fenceId, double lat, double lng, int radius, Boolean cirType) {

		// Stored first so that addMarkersToMap, later layer switches and state saving all use this
		// centre.
		latLng = new LatLng(lat, lng);

		// Only one circle is kept, so the previous one is removed before the new one is added.
		// mlocationClient is non-null on the fence-response path because activate created it
		// before onLocationChanged sent the request.
		if (mCircle != null) {
			mCircle.remove();
		}

		// 1800000 ms
		mlocationClient.addGeoFenceAlert(fenceId, lat, lng, radius, 1800 * 1000, mPendingIntent);

		circleOptions = new CircleOptions();
		// cirType true gives a translucent red fill and stroke for the normal map, and false gives
		// a translucent white pair for satellite; in both, the stroke alpha is a little higher
		// than the fill.
		if (cirType) {
			circleOptions.center(latLng).radius(radius).fillColor(Color.argb(50, 255, 91, 91)).strokeColor(Color.argb(55, 255, 91, 91));
		} else {
			circleOptions.center(latLng).radius(radius).fillColor(Color.argb(80, 255, 255, 255)).strokeColor(Color.argb(85, 255, 255, 255));
		}

		mCircle = mAMap.addCircle(circleOptions);
		
		LatLng fencelatLng=new LatLng(lat, lng);
		LatLngBounds bounds = new LatLngBounds.Builder().include(fencelatLng).build();  
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// The marker is placed last, after latLng has been updated to this fence.
		addMarkersToMap();
	}

	// 定义接收广播的BroadcastReceiver
	private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收广播
			if (intent.getAction().equals(GEOFENCE_BROADCAST_ACTION)) {
				// Only logs the event value and the current fence id; no activity state changes.
				Bundle bundle = intent.getExtras();
				int status = bundle.getInt("event");
				OutLog.e("WHMstatus=="+status);
				OutLog.e("WHMfenceId=="+fenceId);
			}
		}
	};

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		OutLog.e("onPause()onPause()");
		mMapView.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		OutLog.e("onDestroy()onDestroy()");
		// Unregisters the fence alert with the same PendingIntent before the location client
		// itself is destroyed.
		mlocationClient.removeGeoFenceAlert(mPendingIntent);
		mMapView.onDestroy();
		mlocationClient.onDestroy();
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once and reused; each activation only replaces its options and
		// restarts it.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mlocationClient.setLocationListener(this);
		}

		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(false);
		mLocationOption.setOnceLocation(true);// 默认连续定位，设置为true为获取单次定位
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setInterval(-1);

		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A failed fix is only logged and keeps the previous person position.
		if (mListener != null && location != null) {
			if (location != null && location.getErrorCode() == 0) {
				lat_person = location.getLatitude();
				lng_person = location.getLongitude();
				mListener.onLocationChanged(location);

			} else {
				OutLog.e("AmapErrorlocation Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
			}
		}

		// The fence is requested after every callback, whether or not the fix succeeded or a map
		// listener is attached.
		WebServiceUtils web = new WebServiceUtils(mContext);
		web.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		web.loadMore("getGeofence", -1, param, "数据获取中...", true);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the fence marker tagged in addMarkersToMap opens the delete dialog.
		if (marker.getObject() == "1001") {
			initDialog();
		}
		return false;
	}

	// 显示或隐藏删除电子栅栏确认框
	private void initDialog() {
		// The dialog is built on first use and reused; later calls only toggle whether it is
		// shown.
		if (dialog == null) {
			View view = View.inflate(mContext, R.layout.layout_remotepower, null);
			txt_title = (TextView) view.findViewById(R.id.txt_title);
			txt_contant = (TextView) view.findViewById(R.id.txt_contant);
			btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
			txt_title.setText("删除电子栅栏");
			txt_contant.setText("是否删除当前电子栅栏？\n    提示：删除后，新电子栅栏将在车辆停止时间大于等于设定的时间后，重新设定");
			btn_dismiss.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes();
			// Stretches the dialog to the full display width.
			p.width = d.getWidth();
			window.setAttributes(p);
			window.setGravity(Gravity.CENTER);
		}
		// Toggling lets one method open the dialog from the title and the marker, and close it
		// from its own confirm button.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

}
