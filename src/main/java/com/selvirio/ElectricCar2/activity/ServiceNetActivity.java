/*
 * Shows service points on an AMap map near the device's location and opens navigation to a chosen
 * point. onCreate builds the views and the map, then asks WebServiceUtils for the "serviceMap"
 * list. OnDoInUI parses the JSON reply into serList and draws one marker per entry. Each marker
 * carries its serList index as its object. render uses that index to fill the marker's info
 * window, and initDialog uses it to fill a details dialog. The dialog's button passes the device
 * coordinates saved by onLocationChanged, plus the chosen point's coordinates, to NavigatActivity.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;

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
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.model.ServiceNetModel;
import com.selvirio.ElectricCar2.utile.OutLog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 服务网点
 */
public class ServiceNetActivity extends Activity implements View.OnClickListener, LocationSource, AMapLocationListener,
		CompoundButton.OnCheckedChangeListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		WebServiceUtils.DoInUIListner, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener {
	private BaseApplication app;
	private MapView mapView;
	private AMap amap;
	private Context mContext ;
	TitleView service_map_title;
	/**
	 * Service points parsed from the web-service reply; each marker's object is an index into this
	 * list.
	 */
	private List<ServiceNetModel>serList;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption = null;
	private MarkerOptions mMarkerOptions;
	private Marker mMarker;
	/**
	 * Appended together with latLngList in addMarkersToMap, one entry per service point, so entry
	 * i matches serList entry i after the first reply.
	 */
	private List<Marker>markerList;
	private List<LatLng>latLngList;
	/**
	 * Device coordinates from the last successful fix; they stay 0.0 until onLocationChanged
	 * succeeds and become the navigation start point.
	 */
	private double lat,lng;
	private ServiceNetModel mLocation;
	/**
	 * Set to true once the map reports that it has loaded; it is only read in log output.
	 */
	private boolean isLoad;

	Button btn_map_normal ;
	Button btn_map_satellite ;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state, so it is saved into the activity's bundle and restored
		// by mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elec_fence_map);
		app = (BaseApplication) getApplication();
		mContext = this;
		initView();
		// initView must run first because it creates serList and the marker lists that the map
		// callbacks and the web reply use.
		initMap(savedInstanceState);
		mLocation = new ServiceNetModel();
		WebServiceUtils serviceUtil = new WebServiceUtils(mContext);
		serviceUtil.addDoInUIListner(this);
		HashMap<String,Object>params = new HashMap<String,Object>();
		// Requests the service point list with empty parameters; the reply is handled
		// asynchronously in OnDoInUI, not here.
		serviceUtil.loadMore("serviceMap", 0, params, "加载中...", true);
	}

	/***
	 * 初始化地图
	 * @param savedInstanceState
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.fence_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// The null check stops the listeners and the location style from being set a second time
		// if initMap runs again.
		if (amap == null) {
			amap = mapView.getMap();
			// 设置定位监听
			amap.setLocationSource(this);
			// 设置默认定位按钮是否显示，非必需设置。
			amap.getUiSettings().setMyLocationButtonEnabled(false);
			// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
			amap.setMyLocationEnabled(true);
			//设置显示定位层级类型
			amap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
					fromResource(R.drawable.img_locat_person));				// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
			amap.setMyLocationStyle(myLocationStyle);
			// Marker clicks, info window clicks and info window views all route back to this
			// activity.
			amap.setOnMarkerClickListener(this);
			amap.setOnInfoWindowClickListener(this);
			amap.setInfoWindowAdapter(this);	
		}
	}

	/****
	 * 初始化界面
	 */
	private void initView() {
		service_map_title = (TitleView) findViewById(R.id.fence_map_title);
		btn_map_normal = (Button) findViewById(R.id.btn_map_normal) ;
		btn_map_satellite = (Button) findViewById(R.id.btn_map_satellite) ;
		service_map_title.setLeftValue("服务网点");
		service_map_title.setLeftImg(R.drawable.img_back);
		btn_map_normal.setOnClickListener(this);
		btn_map_satellite.setOnClickListener(this);
		serList = new ArrayList<ServiceNetModel>();
		markerList = new ArrayList<Marker>();
		latLngList = new ArrayList<LatLng>();
		
		service_map_title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
			finish();
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each button marks itself pressed and the other one normal before it switches the layer,
		// so the pair shows which layer is active.
		switch (v.getId()) {
		case R.id.btn_map_normal:
			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_press) ;
			btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_press)) ;
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_normal) ;
			btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_normal)) ;
			setLayer(Const.MAP_TYPE_NORMAL) ;
			break;
		case R.id.btn_map_satellite:
			btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_press) ;
			btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_press)) ;
			btn_map_normal.setBackgroundResource(R.drawable.bg_gray_normal) ;
			btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_normal)) ;
			setLayer(Const.MAP_TYPE_SATELLITE) ;
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 

	}

	@Override
	public void onMapLoaded() {
		OutLog.e("isLoad=" + isLoad);
		isLoad = true;
	}

	private void updateLocation() {
		OutLog.e("isLoad=" + isLoad + "   mLocation=" + mLocation);

			addMarkersToMap();// 刷新标记点
	}



	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is handled; any other state leaves serList and the markers as they were.
		if (state == 0) {	
			serList = new ArrayList<ServiceNetModel>() ;
			// fastjson reads the result as a JSON array of ServiceNetModel; an empty array gives
			// an empty list, and addMarkersToMap then draws nothing.
			serList = JSON.parseArray(result, ServiceNetModel.class) ;           
			updateLocation();
		}
	}

	private void setLayer(String layerName) {  
		// The name is compared against the Const values; a name matching none of the three leaves
		// the map type unchanged.
		if (layerName.equals(Const.MAP_TYPE_NORMAL)) {  
			amap.setMapType(AMap.MAP_TYPE_NORMAL);  
		} else if (layerName.equals(Const.MAP_TYPE_SATELLITE)) {  
			amap.setMapType(AMap.MAP_TYPE_SATELLITE);  
		} else if (layerName.equals(Const.MAP_TYPE_NIGHT)) {  
			amap.setMapType(AMap.MAP_TYPE_NIGHT);  
		}  
	}

	/**
	 * 往地图上添加Marker
	 */
	private void addMarkersToMap() {
		// Nothing is drawn before the map exists or when the reply held no service points.
		if (amap == null || serList.size() <= 0) {
			return;
		}
		// The first loop appends one slot and one coordinate per service point, and the second
		// loop reads them back by the same index i.
		for (int i = 0; i < serList.size(); i++) {
			markerList.add(mMarker);
			latLngList.add(new LatLng(serList.get(i).getLat(),serList.get(i).getLng()));
		}
		for (int i = 0; i < serList.size(); i++) {
			if (markerList.get(i) != null) {
				markerList.get(i).remove();
			}
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			boundsBuilder.include(latLngList.get(i)).include(new LatLng(lat, lng)).build();
			// The options object is built once and reused, so later markers only get a new
			// position.
			if(mMarkerOptions==null){
				mMarkerOptions = new MarkerOptions();
				mMarkerOptions.draggable(false);// 设置Marker不可拖动
				mMarkerOptions.title(serList.get(i).getName());// 设置Marker覆盖物的标题

				mMarkerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.img_locate_bike));// 设置Marker覆盖物的图像
			}
			mMarkerOptions.position(latLngList.get(i));
			mMarker = markerList.get(i);
			mMarker = amap.addMarker(mMarkerOptions);
			// The marker stores its serList index, for example 2 for the third point; render and
			// initDialog read it back with an Integer cast.
			mMarker.setObject(i);
		}

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are only handled after activate has stored mListener; an error code of 0 means the
		// fix succeeded.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null	&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				LatLng latLng = new LatLng(lat, lng);
				boundsBuilder.include(latLng).build();
				mListener.onLocationChanged(amapLocation);
				// Zooms to level 14 without re-centring; the blue location dot comes from passing
				// the fix to mListener.
				amap.moveCamera(CameraUpdateFactory.zoomTo(14));
			} else {
				// A failed fix is shown to the user with the location SDK's error code and
				// message.
				String errText = "定位失败," + amapLocation.getErrorCode() + ": "
						+ amapLocation.getErrorInfo();
				ToastUtile.show(mContext, errText);
			}
		}

	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once and reused, while the options are rebuilt on every activate
		// call.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mlocationClient.setLocationListener(this);
		}
		mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);	// 设置定位模式为高精度模式
		mLocationOption.setNeedAddress(false); // 设置为true,开启定位包含地址
		// Only a single fix is requested, so lat and lng are set at most once per activation.
		mLocationOption.setOnceLocation(true);	// 设置只定位一次	
		mLocationOption.setWifiActiveScan(true); // 设置是否强制刷新WIFI
		mLocationOption.setInterval(-1);	// 设置发送定位请求的时间间隔
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation(); 
	}

	@Override
	public void deactivate() {
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.layout_infowindows, null);		
		render(marker, infoContent);		
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Used as the whole info window and inflated anew each time a marker's window is shown.
		View infoWindow = getLayoutInflater().inflate(R.layout.layout_infowindows, null);
		render(marker,infoWindow);
		return infoWindow;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if(marker.isInfoWindowShown()){
			marker.hideInfoWindow();
		}else{
			marker.showInfoWindow();
		}
		// Returning true consumes the click, so the map skips its default handling; the info
		// window is toggled here instead.
		return true;
	}
	/**
	 * Fills an info window view from the serList entry indexed by the marker's object. Its find
	 * button hides the window and opens the details dialog for the same index.
	 */
	public void render(final Marker marker,View view){
		TxtImgHeView title = (TxtImgHeView) view.findViewById(R.id.servicenet_txt);
		TxtImgHeView phone = (TxtImgHeView) view.findViewById(R.id.servicenet_phone);
		TxtImgHeView address = (TxtImgHeView) view.findViewById(R.id.servicenet_address);
		Button find =  (Button) view.findViewById(R.id.servicenet_find);
		
		Window window = getWindow();
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = new WindowManager.LayoutParams(); // not the activity window's own
		// The info window is 80% of the display width, for example 864 px on a 1080 px screen.
		p.width = (int) (d.getWidth() * 0.8);
		view.setLayoutParams(p);
		
		title.setValue(serList.get((Integer)marker.getObject()).getName());
		phone.setValue(serList.get((Integer)marker.getObject()).getPhone());
		address.setValue(serList.get((Integer)marker.getObject()).getAddress());
		find.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				marker.hideInfoWindow();
					
				initDialog((Integer)marker.getObject());
			}
		});
	}
	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs resume and pause forwarded so its drawing follows the activity's
		// lifecycle.
		mapView.onResume();
		deactivate();
	}

	@Override
	protected void onPause() {
	
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		mapView.onDestroy();
		// The location client only exists once activate has run, hence the null check before
		// releasing it.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}
	/**
	 * Dialog views are looked up once, when the dialog is first built, and refilled on every
	 * initDialog call.
	 */
	TxtImgHeView name, phone,contact, address, location, mobile;
	Button btn_dismiss, bt_gofind;
	Dialog dialog;
	/**
	 * position is an index into serList.
	 */
	private void initDialog(int position) {
		View view = View.inflate(mContext, R.layout.layout_servicenet_dialog,null);

		// The dialog, its size and its view lookups are set up only on the first call; later calls
		// reuse them.
		if (dialog == null) {
			name = (TxtImgHeView) view.findViewById(R.id.txtimg_name);
			phone = (TxtImgHeView) view
					.findViewById(R.id.txtimg_phone);
			contact = (TxtImgHeView) view
					.findViewById(R.id.txtimg_contact);
			address = (TxtImgHeView) view
					.findViewById(R.id.txtimg_address);
			location = (TxtImgHeView) view
					.findViewById(R.id.txtimg_location);
			mobile = (TxtImgHeView) view
					.findViewById(R.id.txtimg_mobile);
			bt_gofind = (Button) view.findViewById(R.id.bt_gofind);
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			// The dialog window is set to 80% of the display width, for example 864 px on a 1080
			// px screen, and centred.
			p.width = (int) (d.getWidth() * 0.8);
			window.setAttributes(p);
			window.setGravity(Gravity.CENTER);
		}
		name.setValue(serList.get(position).getName());
		contact.setValue(serList.get(position).getContact());
		phone.setValue(serList.get(position).getPhone());
		mobile.setValue(serList.get(position).getMobile());
		address.setValue(serList.get(position).getAddress());
		location.setValue(serList.get(position).getLocation());
		// The go-find listener reads index at click time, so it navigates to the point the dialog
		// was last filled with.
		index = position;
		bt_gofind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ServiceNetActivity.this,NavigatActivity.class);
				intent.putExtra("startLat",lat);
				intent.putExtra("startLng",lng);
				// The start is the device fix saved in lat and lng, and the end is the chosen
				// point; all four are passed as double extras.
				intent.putExtra("endLat",Double.valueOf(serList.get(index).getLat()));
				intent.putExtra("endLng",Double.valueOf(serList.get(index).getLng()));
				startActivity(intent);
			}
		});
		// Calling this while the dialog is open closes it rather than showing the new contents.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
	int index;
}
