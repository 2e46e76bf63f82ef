/*
 * Shows a tracked device's latest position on an AMap map next to the phone's own location, and
 * keeps it fresh by polling. A Handler-posted runnable calls loadDate, which requests
 * "getTracking" through WebServiceUtils. The reply arrives in OnDoInUI, which fills the info
 * panel, picks the next poll delay from the device status and calls updateLocation. Markers are
 * drawn only once onMapLoaded has set isLoad and a tracking result exists, so either event may
 * come first. The phone fix arrives through the LocationSource activate/onLocationChanged pair and
 * is shared through lat, lng and hasFix with the marker, polyline and navigation code.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.model.DeviceLocationModel;
import com.selvirio.ElectricCar2.utile.DirectUtil;
import com.selvirio.ElectricCar2.utile.OutLog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.MultiDirectionSlidingDrawer;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The activity is itself the click listener for its buttons and for the dialog's buttons, the
 * web-result callback, the map-loaded, marker-click and location listener, the map's location
 * source and the info window adapter.
 */
public class MapActivity extends Activity implements View.OnClickListener,
		WebServiceUtils.DoInUIListner, AMap.OnMapLoadedListener, LocationSource, AMapLocationListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

	private TitleView title;
	private TextView history, raling, safe, go, set;
	private ImageView bike, person, alarm, top, left;
	private TxtImgHeView todaym, allm, direct, address, acc, status, electric,
			signal;
	private TextView addressDetail, time;
	private ImageView close;
	private Button find;
	private MultiDirectionSlidingDrawer leftSlid, topslide;
	private DeviceLocationModel dLocation;
	/**
	 * Set to true by onMapLoaded and never reset; updateLocation draws nothing while it is false.
	 */
	private boolean isLoad;
	private BaseApplication app;
	private Context mContext;

	// ===================map====================
	private MapView mapView;
	private AMap aMap;
	/**
	 * Replaced on each refresh, so the map holds at most one bike marker from this field.
	 */
	private Marker bikeMark;
	/**
	 * Built once with the icon; each refresh only moves its position.
	 */
	private MarkerOptions bikeOptions;
	/**
	 * Stays null until the first refresh that has both a tracking result and a phone fix.
	 */
	private Polyline polyline;

	/**
	 * Supplied by the map in activate; onLocationChanged drops every fix while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption = null;
	/**
	 * Last phone fix. Both stay 0.0, and hasFix false, until onLocationChanged stores a successful fix.
	 */
	private double lat, lng;
	private boolean hasFix;

	/**
	 * Delay in milliseconds before the next poll. OnDoInUI resets it on each successful tracking
	 * reply.
	 */
	private long updatTime=Const.timeUpdate;
	/**
	 * Number of addMarkersToMap calls; 0 marks the first refresh, which always frames the camera.
	 */
	private int reqCount = 0;

	Handler handler = new Handler();
	/**
	 * Reposts itself after each loadDate, so the single post in onResume keeps polling until
	 * onPause removes it. updatTime is read at repost time, so a status change from a reply
	 * applies to whichever post comes after that reply.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// If loadDate throws, the repost is skipped and polling stays stopped until the next
			// onResume.
			try {
				loadDate();
				handler.postDelayed(this, updatTime);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mContext = this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		// Views must be bound before initView, which writes to title and address.
		findViewsById();
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		initMap(savedInstanceState);
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("实时位置");
		address.setRbtnValue("  查看   ");
	}

	/**
	 * The saved bundle must reach mapView.onCreate before the map is used. The aMap null check
	 * keeps the setup from running twice.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map_map);
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.setOnMapLoadedListener(this);
			aMap.setLocationSource(this);
			// With this activity as the location source, enabling my-location makes the map call
			// activate, which starts the phone fix.
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.img_locat_person));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			// A tap on the bike marker toggles the address dialog through onMarkerClick.
			aMap.setOnMarkerClickListener(this);
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Replies for other methods, or with a non-zero state, are ignored and leave the panel as
		// it was.
		if (state == 0 && TextUtils.equals(method, "getTracking")) {
			// An empty or missing today or total shows as 0, e.g. for a newly bound device.
			// parseDouble and parseInt throw on a non-numeric today, total or course.
			dLocation = JSON.parseObject(result, DeviceLocationModel.class);
			// One decimal place and no grouping, e.g. "1234.56" shows as "1234.6 KM" and "0.04" as
			// "0.0 KM".
			DecimalFormat df = new DecimalFormat("##0.0");
			todaym.setValue(df.format(TextUtils.isEmpty(dLocation.getToday()) ? 0 : Double.parseDouble(dLocation.getToday()))
					+ " KM");
			allm.setValue(df.format(TextUtils.isEmpty(dLocation.getTotal()) ? 0 : Double.parseDouble(dLocation.getTotal()))
					+ " KM");
			// The course is parsed to an int and mapped to a direction name by DirectUtil.
			direct.setValue(DirectUtil.GetCoureNameCN(Integer
					.parseInt(dLocation.getCourse())));
			acc.setValue(dLocation.getAcc());
			status.setValue("静止");
			// Defaults to timeLongUpdate (100 minutes) before the status check. Only status 2
			// shortens it to timeUpdate (10 s), and any status other than 2 keeps the long interval.
			updatTime = Const.timeLongUpdate;
			if (dLocation.getStatus() == 1) {
				status.setValue("静止");
				updatTime = Const.timeLongUpdate;
			} else if (dLocation.getStatus() == 2) {
				status.setValue("移动");
				updatTime = Const.timeUpdate;
			} else if (dLocation.getStatus() == 3) {
				status.setValue("离线");
				updatTime = Const.timeLongUpdate;
			}
			// Both values are shown as received, without parsing.
			electric.setValue(dLocation.getState1());
			signal.setValue(dLocation.getState2());
			// Draws only if the map has already loaded; otherwise onMapLoaded draws later.
			updateLocation();
		}
	}

	private void findViewsById() {
		// =======map=================================================
		title = (TitleView) findViewById(R.id.map_title);
		history = (TextView) findViewById(R.id.map_history);
		raling = (TextView) findViewById(R.id.map_raling);
		safe = (TextView) findViewById(R.id.map_safe);
		go = (TextView) findViewById(R.id.map_go);
		set = (TextView) findViewById(R.id.map_set);

		bike = (ImageView) findViewById(R.id.map_bike);
		person = (ImageView) findViewById(R.id.map_person);
		alarm = (ImageView) findViewById(R.id.map_alarm);
		top = (ImageView) findViewById(R.id.map_tophandle);
		left = (ImageView) findViewById(R.id.map_lefthandle);

		todaym = (TxtImgHeView) findViewById(R.id.map_today_m);
		allm = (TxtImgHeView) findViewById(R.id.map_all_m);
		direct = (TxtImgHeView) findViewById(R.id.map_direct);
		address = (TxtImgHeView) findViewById(R.id.map_address);
		acc = (TxtImgHeView) findViewById(R.id.map_acc);
		status = (TxtImgHeView) findViewById(R.id.map_state);
		electric = (TxtImgHeView) findViewById(R.id.map_electric);
		signal = (TxtImgHeView) findViewById(R.id.map_signal);
		topslide = (MultiDirectionSlidingDrawer) findViewById(R.id.map_topdrawer);
		leftSlid = (MultiDirectionSlidingDrawer) findViewById(R.id.map_leftdrawer);

		// Both buttons are fields declared further down. The pressed one is highlighted in
		// onClick.
		btn_map_normal = (Button) findViewById(R.id.btn_map_normal);
		btn_map_satellite = (Button) findViewById(R.id.btn_map_satellite);

		btn_map_normal.setOnClickListener(this);
		btn_map_satellite.setOnClickListener(this);
		history.setOnClickListener(this);
		raling.setOnClickListener(this);
		safe.setOnClickListener(this);
		go.setOnClickListener(this);
		history.setOnClickListener(this);
		set.setOnClickListener(this);
		bike.setOnClickListener(this);
		person.setOnClickListener(this);
		alarm.setOnClickListener(this);
		address.setOnClickListener(this);
		topslide.setAnimationCacheEnabled(true);
		leftSlid.setAnimationCacheEnabled(true);

		// The close and open listeners keep the handle icons in step when a drawer is dragged
		// rather than tapped.
		topslide.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				top.setImageResource(R.drawable.img_bottom);
			}
		});

		leftSlid.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				left.setImageResource(R.drawable.img_right);
			}
		});

		// Opening one drawer closes the other, so at most one is open after either opens.
		topslide.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				top.setImageResource(R.drawable.img_top);
				if (leftSlid.isOpened()) {
					leftSlid.animateClose();
				}
			}
		});

		leftSlid.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				left.setImageResource(R.drawable.img_left);
				if (topslide.isOpened()) {
					topslide.animateClose();
				}
			}
		});

	}

	Button btn_map_normal, btn_map_satellite;

	@Override
	public void onClick(View v) {
		// Also receives the dialog's close and find buttons, because initDialog sets this activity
		// as their listener.
		switch (v.getId()) {
		// Highlights the pressed layer button, dims the other, then switches the map layer.
		case R.id.btn_map_normal:
			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_press);
			btn_map_normal.setTextColor(getResources().getColor(
					R.color.bt_gray_press));
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_normal);
			btn_map_satellite.setTextColor(getResources().getColor(
					R.color.bt_gray_normal));
			setLayer(Const.MAP_TYPE_NORMAL);
			break;
		case R.id.btn_map_satellite:
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_press);
			btn_map_satellite.setTextColor(getResources().getColor(
					R.color.bt_gray_press));
			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_normal);
			btn_map_normal.setTextColor(getResources().getColor(
					R.color.bt_gray_normal));
			setLayer(Const.MAP_TYPE_SATELLITE);
			break;

		case R.id.map_bike:
			if (dLocation != null) {
				LatLng bikelatLng = new LatLng(dLocation.getLat(),
						dLocation.getLng());
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				LatLngBounds bounds = boundsBuilder.include(bikelatLng).build();
				// Bounds of a single point only center the camera; the following zoomTo sets level
				// 16.
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			}
			break;

		case R.id.map_person:
			// Creates the client here if the map has not yet called activate.
			if (mlocationClient == null) {
				mlocationClient = new AMapLocationClient(this);
				mlocationClient.setLocationListener(this);
			}
			mlocationClient.startLocation();

				// Centers on lat and lng as they stand now. A fix from the startLocation above
				// arrives later through onLocationChanged.
				LatLng personlatLng = new LatLng(lat, lng);
				LatLngBounds.Builder boundsBu = new LatLngBounds.Builder();
				LatLngBounds bou = boundsBu.include(personlatLng).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bou, 150));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			break;

		case R.id.map_alarm:
			startActivity(new Intent(MapActivity.this, AlarmInfoActivity.class));
			break;

		case R.id.map_tophandle:
			if (topslide.isOpened()) {
				topslide.animateClose();
				top.setImageResource(R.drawable.img_bottom);
			} else {
				topslide.animateOpen();
				top.setImageResource(R.drawable.img_top);
			}
			break;

		case R.id.map_address:
			// Resets both handle icons and closes any open drawer before toggling the dialog.
			top.setImageResource(R.drawable.img_bottom);
			left.setImageResource(R.drawable.img_right);
			if (leftSlid.isOpened()) {
				leftSlid.animateClose();
			}
			if (topslide.isOpened()) {
				topslide.animateClose();
			}
			initDialog();
			break;

		case R.id.map_leftdrawer:
			if (leftSlid.isOpened()) {
				leftSlid.animateClose();
				left.setImageResource(R.drawable.img_right);
			} else {
				leftSlid.animateOpen();
				left.setImageResource(R.drawable.img_left);
			}
			break;

		case R.id.map_history:
			startActivity(new Intent(mContext, HistoryActivity.class));

			break;

		case R.id.map_raling:
			// The saved device id must parse as an int; zero or below leads to the intro screen,
			// and any other value to the fence screen.
			if (Integer.parseInt(app.getSavedDeviceId())<=0) {
				startActivity(new Intent(this, OpenDeviceIntrolActivity.class));
			}else {
				startActivity(new Intent(this, SetElecFenceActivity.class));
			}
			break;

		case R.id.map_safe:
			// Safe state "0" opens the intro and "1" opens the policy screen. Any other state
			// opens the result screen with type 3 and finishes this activity.
			if (Integer.parseInt(app.getSavedDeviceId()) > 0) {
				if (TextUtils.equals(app.getSafeState(),"0")) {
					startActivity(new Intent(mContext,OpenSafeIntrolActivity.class));
				}else if (TextUtils.equals(app.getSafeState(),"1")) {
					startActivity(new Intent(mContext,MySafeActivity.class));
				}else {
					Intent mIntent = new Intent(mContext,ResultActivity.class);
					mIntent.putExtra("type", 3);
					startActivity(new Intent(mIntent));
					finish();
				}
			}else {
				ToastUtile.show(this, "请先购买设备，之后再购买保险");
			}
			
			break;

		case R.id.map_go:
			 // Navigation needs the device position, so nothing happens before the first tracking
			 // reply.
			 if (dLocation == null) {
				 break;
			 }
			 Intent mIntent = new Intent(this,
			 NavigatActivity.class);
			 // Starts at the phone's stored fix and ends at the device's reported position.
			 mIntent.putExtra("startLat", lat);
			 mIntent.putExtra("startLng", lng);
			 mIntent.putExtra("endLat", Double.valueOf(dLocation.getLat()));
			 mIntent.putExtra("endLng", Double.valueOf(dLocation.getLng()));
			 startActivity(mIntent);
			break;

		case R.id.map_set:
			startActivity(new Intent(this, RelatedSettingsActivity.class));
			break;

		case R.id.bikeaddress_close:
			// Only the dialog's close button has this id, and it exists only after initDialog has
			// built the dialog.
			dialog.dismiss();
			break;

		case R.id.bikeaddress_find:
			// The find button exists only after initDialog has built the dialog, which it does
			// only when dLocation is set.
			Intent intent = new Intent(this, NavigatActivity.class);
			intent.putExtra("startLat", lat);
			intent.putExtra("startLng", lng);
			intent.putExtra("endLat", Double.valueOf(dLocation.getLat()));
			intent.putExtra("endLng", Double.valueOf(dLocation.getLng()));
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Maps the Const layer names to AMap map types; any other name leaves the current type.
	 */
	private void setLayer(String layerName) {
		if (layerName.equals(Const.MAP_TYPE_NORMAL)) {
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		} else if (layerName.equals(Const.MAP_TYPE_SATELLITE)) {
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		} else if (layerName.equals(Const.MAP_TYPE_NIGHT)) {
			aMap.setMapType(AMap.MAP_TYPE_NIGHT);
		}
	}

	private void updateLocation() {
		OutLog.e("isLoad=" + isLoad + "   dLocation=" + dLocation);
		// Called from OnDoInUI, onMapLoaded and onLocationChanged; it draws only when both the map
		// and the data are ready.
		if (isLoad && dLocation != null) {
			addMarkersToMap();
		}
	}

	@Override
	public void onMapLoaded() {
		OutLog.e("isLoad=" + isLoad);
		isLoad = true;
		updateLocation();
	}

	// ============aMap============================================
	// 在地图上添加marker
	private void addMarkersToMap() {
		if (aMap != null) {
			LatLng bikelatLng = new LatLng(dLocation.getLat(),
					dLocation.getLng());
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			// The first call frames the bike, and the phone fix too once it is known; a fix that
			// comes later frames both once more. Later refreshes leave the camera where the user
			// put it.
			if(reqCount == 0 || (polyline == null && hasFix)){
				if (hasFix) {
					boundsBuilder.include(new LatLng(lat, lng));
				}
				LatLngBounds bounds = boundsBuilder.include(bikelatLng).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
			}
 
			// The old marker is removed first, so repeated refreshes do not stack markers.
			if (bikeMark != null) {
				bikeMark.remove();
			}
			if (bikeOptions == null) {
				bikeOptions = new MarkerOptions();
				bikeOptions.draggable(false);
				bikeOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.img_locate_bike));
			}
			bikeOptions.position(bikelatLng);
			bikeMark = aMap.addMarker(bikeOptions);
			// The info window's view comes from getInfoWindow.
			bikeMark.showInfoWindow();

			// Created only once, when both ends are known. Later refreshes leave its two end
			// points where they were first set.
			if (polyline == null && hasFix) {
				polyline = aMap.addPolyline(new PolylineOptions()
						.add(new LatLng(lat, lng),
								new LatLng(dLocation.getLat(),
										dLocation.getLng())).width(5)
						.setDottedLine(true).geodesic(false)
						.color(Color.argb(200, 255, 91, 91)));
			}
		}
		// Counts every call, including one made while aMap is null.
		reqCount++;
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Keeps the listener so later fixes can be passed to the map for its location dot.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mlocationClient.setLocationListener(this);
		}
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(false);
		// 设置只定位一次
		mLocationOption.setOnceLocation(true);
		// 开启wifi扫描
		mLocationOption.setWifiActiveScan(true);
		// 设置请求间隔
		mLocationOption.setInterval(-1);
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mlocationClient.startLocation();
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are dropped until the map has called activate.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				OutLog.e("AmapErr:" + amapLocation.getAddress());
				// Stores the fix and sets hasFix, which lets addMarkersToMap frame both points and
				// draw the polyline.
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				hasFix = true;
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				LatLng latLng = new LatLng(lat, lng);
				boundsBuilder.include(latLng).build();
				// Passes the fix to the map so it draws the styled location dot.
				mListener.onLocationChanged(amapLocation);
				// Zooms to level 16; the updateLocation call below may then reframe to fit both
				// points.
				aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
				updateLocation();
			} else {
				// Failures are logged and shown in a toast with the error code and text; the
				// stored fix is kept.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				OutLog.e("AmapErr:" + errText);
				ToastUtile.show(mContext, errText);
			}
		}
	}

	private void loadDate() {
		// Creates a new helper for each poll. The result comes back to OnDoInUI under the method
		// name "getTracking".
		WebServiceUtils utils = new WebServiceUtils(mContext);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The device is identified by the saved device id.
		param.put("dvcid", app.getSavedDeviceId());
		utils.loadMore("getTracking", -1, param, "", true);
	}

	// ========================info bike address=================================
	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null here leaves the whole window to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Every marker's info window is a freshly inflated copy of the bike address layout.
		View infoWindow = getLayoutInflater().inflate(
				R.layout.layout_bikedddress, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	private void render(Marker marker, View view) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false lets the map also run its default handling for the tap.
		initDialog();
		return false;
	}

	private Dialog dialog;

	private void initDialog() {
		// No address to show before the first tracking response.
		if (dLocation == null) {
			return;
		}
		// The dialog and its texts are built only the first time, from dLocation as it is then.
		if (dialog == null) {
			View view = View.inflate(mContext,
					R.layout.layout_bikedddress, null);
			close = (ImageView) view.findViewById(R.id.bikeaddress_close);
			find = (Button) view.findViewById(R.id.bikeaddress_find);
			addressDetail = (TextView) view
					.findViewById(R.id.bikeaddress_address);
			time = (TextView) view.findViewById(R.id.bikeaddress_time);
			close.setOnClickListener(this);
			find.setOnClickListener(this);
			String str = "";
			if (dLocation.getStatus()==1) {
				str ="目前静止中。";	
			}else if (dLocation.getStatus()==2) {			
				// When moving, the text includes the direction derived from the parsed course.
				str ="目前向"+DirectUtil.GetCoureNameCN(Integer.parseInt(dLocation.getCourse()))+"行驶中...";		
			}else if (dLocation.getStatus()==3) {
				str ="目前已离线...";	
			}
			
			addressDetail.setText(dLocation.getAddress()+str);
			time.setText(dLocation.getTime());
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);

			// With bottom gravity, y lifts the dialog above the screen bottom by the title bar's
			// measured height.
			int height = title.getMeasuredHeight();

			// 对话框宽度设为屏幕宽度，贴底显示
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			// Width is the full display width.
			p.width = d.getWidth(); // 宽度设置为屏幕
			p.y = height;
			window.setAttributes(p); // 设置生效
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
		}
		// Each call toggles the dialog, so a second tap on the marker or the address row hides it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each Activity lifecycle call is passed on to MapView.
		mapView.onResume();
		deactivate();
		// A delay of 0 makes the first poll run at once on resume.
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops polling while the screen is not visible.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client and dismisses the dialog along with the map.
		mapView.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
