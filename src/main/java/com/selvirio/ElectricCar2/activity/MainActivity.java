/*
 * Hosts the four bottom tabs (home, car, find, my) as fragments swapped inside one frame, and
 * links them to device tracking, location and push messages. A tab tap goes through switchFrag,
 * which adds each fragment once and afterwards only hides and shows it, while switchImg restyles
 * the bottom labels and the shared title bar, using currentFragTag as the tab being left. refresh
 * sends a getTracking request whose reply in OnDoInUI sets the state icon and, when asked, opens
 * the position popup. The single location fix requested in onCreate feeds setJPushTag, which
 * registers push tags and uploads them. Pushed broadcasts set the unread dot, and launch extras
 * can forward straight to another screen.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragElecCar;
import com.selvirio.ElectricCar2.fragment.FragFind;
import com.selvirio.ElectricCar2.fragment.FragHome;
import com.selvirio.ElectricCar2.fragment.FragMy;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.model.DeviceLocationModel;
import com.selvirio.ElectricCar2.utile.DirectUtil;
import com.selvirio.ElectricCar2.utile.OutLog;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.utile.jpush.ExampleUtil;
import com.selvirio.ElectricCar2.view.TitleView;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,WebServiceUtils.DoInUIListner , AMapLocationListener {

	private TitleView title;
	private TextView home, car, find, my;
	private ImageView main_news;

	/**
	 * Tag of the visible tab. It starts as home to match the fragment added in initView, and
	 * switchImg reads it as the tab to reset before switchFrag updates it.
	 */
	private String currentFragTag = "home";

	/**
	 * The tab tags double as fragment-manager tags and must equal the FragTags constant names,
	 * since FragTags.valueOf converts them.
	 */
	private static final String TAG_home = "home";
	private static final String TAG_car = "car";
	private static final String TAG_find = "find";
	private static final String TAG_my = "my";

	private FragmentManager fragmentManager;
	private FragHome homeFrag;
	Context mContext;

	Dialog dialog;
	TextView addressDetail;
	TextView time;
	Button mfind;
	ImageView close;
	
	ImageView home_ad_close;
	ImageView home_ad_img;

	/**
	 * Phone position from the last successful location fix. It stays 0.0 until onLocationChanged
	 * runs, and it is passed as the navigation start.
	 */
	double lat;
	double lng;
	
	private BaseApplication app;

	/**
	 * Last getTracking reply. It is null until the first reply reaches OnDoInUI, and it is read by
	 * initDialog and by the navigate button.
	 */
	private DeviceLocationModel dLocation;
	public static final String MESSAGE_RECEIVED_ACTION = "com.selvirio.ElectricCar2.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private MessageReceiver mMessageReceiver;

	/**
	 * Set true in onResume and false in onPause, so other code can tell whether this screen is in
	 * front.
	 */
	public static boolean isForeground = false;

	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption = null;

	String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		app=(BaseApplication) getApplication();
		app.addActivity(this);
		initView();
		// Launch extras under the key value, as built by getCallingIntent, may forward straight to
		// another screen.
		setGoClass(getIntent().getStringArrayListExtra("value"));
		registerMessageReceiver();
		initaddress();
		UmengUpdateAgent.update(this);
	}

	/**
	 * The first element of the list picks the target screen. Matching is by prefix for bx and by
	 * exact text for the other keys, and an empty or null list starts nothing.
	 */
	private void setGoClass(ArrayList<String> value){
		if(value!=null&&value.size()>0){
			Intent i=new Intent();
			if(value.get(0).startsWith("bx")){//保险
				i=new Intent(mContext,MySafeActivity.class);
			}else if (TextUtils.equals(value.get(0), "gf")) {//围栏
				i=new Intent(mContext,ElecFenceMapActivity.class);
			}else if (TextUtils.equals(value.get(0), "msg")) {//报警
				i=new Intent(mContext,AlarmInfoActivity.class);
				// The alarm case takes an optional second element: ["msg","42"] opens
				// AlarmInfoActivity with nft=42, while ["msg"] opens it with no extra.
				if(value.size()>=2){
					i.putExtra("nft", value.get(1));//nft:nft记录
				}
			}else if (TextUtils.equals(value.get(0), "9")) {//生活百科
				i=new Intent(mContext,ElectricCarLifeActivity.class);
			}else if (TextUtils.equals(value.get(0), "7")) {//消息列表
				i=new Intent(mContext,NoticesActivity.class);
			}else if (TextUtils.equals(value.get(0), "imglinkUrl")) {
				i=new Intent(mContext,WebViewtActivity.class);
				// The link is expected as the second element of the list.
				i.putExtra("url", value.get(1));//地址
				i.putExtra("title", "北斗360");//标题
			}else {
				i=new Intent(mContext,MainActivity.class);
			}
			try {
				// NEW_TASK and CLEAR_TOP are set on every target, and a failure to start is only
				// printed, so onCreate carries on.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the launch intent that onCreate reads; the first element of the list picks the target
	 * screen in setGoClass.
	 */
	public static Intent getCallingIntent(Context context,ArrayList<String> value) {
		Intent callIntent = new Intent(context, MainActivity.class);
		callIntent.putExtra("value", value);
	    return callIntent;
	}
	
	/**
	 * Opens the web view directly, with the same fixed title that the imglinkUrl branch of
	 * setGoClass uses.
	 */
	public static Intent getCallingWebIntent(Context context, String url) {
		Intent callIntent = new Intent(context, WebViewtActivity.class);
		callIntent.putExtra("url", url);
		callIntent.putExtra("title", "北斗360");
	    return callIntent;
	}
	
	/**
	 * Requests one high-accuracy fix with address. The client is created only once, and the result
	 * arrives in onLocationChanged.
	 */
	private void initaddress() {
		if (mlocationClient == null) {
			// 初始化定位
			mlocationClient = new AMapLocationClient(getApplicationContext());
			// 设置定位回调监听
			mlocationClient.setLocationListener(this);
		}
		// 初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);// 需要地址信息
		mLocationOption.setOnceLocation(true);// 定位一次
		mLocationOption.setWifiActiveScan(true);// 强制刷新WIFI
		mLocationOption.setInterval(-1);
		// 设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		// 启动定位
		mlocationClient.startLocation();
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.main_title);

		// main
		home = (TextView) findViewById(R.id.main_home);
		car = (TextView) findViewById(R.id.main_car);
		find = (TextView) findViewById(R.id.main_find);
		my = (TextView) findViewById(R.id.main_my);
		main_news = (ImageView) findViewById(R.id.main_news);
		home.setOnClickListener(this);
		car.setOnClickListener(this);
		find.setOnClickListener(this);
		my.setOnClickListener(this);
		main_news.setOnClickListener(this);

		homeFrag = new FragHome();

		fragmentManager = getSupportFragmentManager();
		// Using replace keeps only the home fragment in the frame at start; switchFrag later adds
		// the other tabs beside it.
		fragmentManager.beginTransaction()
				.replace(R.id.main_frame, homeFrag, TAG_home).commit();

		// currentFragTag is already home here, so switchImg resets the home label and then
		// highlights it again.
		switchImg(TAG_home);
		title.setTitle("北斗360");
		title.setRightImg(R.drawable.img_title_mess);

		// This listener acts only on the car tab, where it opens vehicle settings without waiting
		// for a result.
		title.setRightBtnListner(new TitleView.OnRightBtnListener() {

			@Override
			public void onBtnClicked() {
				if(!TextUtils.equals(TAG_home, currentFragTag)){
					if (TextUtils.equals(TAG_car, currentFragTag))/*车辆设置*/ {
						startActivity(new Intent(MainActivity.this, OpenDeviceTwolActivity.class)
						.putExtra("type", "changeCarInfo"));
					}
				}
				
			}
		});
		// On home or find this clears the unread dot and opens notices. On car it opens settings
		// with request code 1, so that onActivityResult can refresh the tab.
		title.setRightClickListner(new TitleView.OnRightClickListener() {

			@Override
			public void onBtnClicked() {
				if (TextUtils.equals(TAG_home, currentFragTag) || TextUtils.equals(TAG_find, currentFragTag)) {
					title.setRightImgMsgGone();
					titleRimgIsShow = false;
					startActivity(new Intent(MainActivity.this, NoticesActivity.class));
				}else if (TextUtils.equals(TAG_car, currentFragTag))/*车辆设置*/ {
					startActivityForResult(new Intent(MainActivity.this, OpenDeviceTwolActivity.class)
					.putExtra("type", "changeCarInfo"), 1);
				}	
			}
		});
		
		// With a saved device, this fetches its state quietly so that the state icon is set; no
		// popup appears because showdialog is false.
		if (Integer.parseInt(app.getSavedDeviceId()) > 0) {
			refresh("",false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// main
		case R.id.main_home:
			switchFrag(currentFragTag, TAG_home);
			break;
		case R.id.main_car:

			// The car tab needs a saved device id above zero; otherwise the user is sent to device
			// setup.
			if (Integer.parseInt(app.getSavedDeviceId()) > 0) {
				switchFrag(currentFragTag, TAG_car);
			}else {
				startActivity(new Intent(this, OpenDeviceIntrolActivity.class));
			}
			break;
		case R.id.main_news:
			if (Integer.parseInt(app.getSavedDeviceId()) > 0) {
				// Fetches with showdialog true, so that OnDoInUI opens the position popup once the
				// reply arrives.
				refresh("",true);
			}else {
				startActivity(new Intent(mContext,OpenDeviceIntrolActivity.class));
			}

			break;
		case R.id.main_find:
			switchFrag(currentFragTag, TAG_find);
			break;
		case R.id.main_my:
			switchFrag(currentFragTag, TAG_my);
			break;

			// dialog
		case R.id.bikeaddress_close:
			dialog.dismiss();
			break;
		case R.id.bikeaddress_find:
			dialog.dismiss();

			// Navigation runs from the phone's last fix to the device's last tracked point; the
			// device coordinates arrive as strings and are parsed here.
			Intent mIntent = new Intent(this, NavigatActivity.class);
			mIntent.putExtra("startLat", lat);
			mIntent.putExtra("startLng", lng);
			mIntent.putExtra("endLat", Double.valueOf(dLocation.getLat()));
			mIntent.putExtra("endLng", Double.valueOf(dLocation.getLng()));
			startActivity(mIntent);
			break;

		case R.id.home_ad_close:
			dialog.dismiss();
			break;
		}

	}

	/**
	 * Set by each refresh call and read when its reply arrives, so a later refresh overrides the
	 * choice of an earlier one.
	 */
	boolean showDialog = false;

	/**
	 * Posts getTracking for the saved device. The reply comes back through OnDoInUI because this
	 * activity registers itself as the listener.
	 */
	public void refresh(String msg, boolean showdialog) {
		showDialog = showdialog;

		WebServiceUtils serviceUtils = new WebServiceUtils(this);
		serviceUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		serviceUtils.loadMore("getTracking", 0, param, msg, true);

	}
    
	/**
	 * Constant names must match the tag strings, because valueOf throws IllegalArgumentException
	 * for any other string.
	 */
	enum FragTags{
		home,
		car,
		find,
		my
	}
	/**
	 * 切换Fragment
	 * 
	 * @param fromTag
	 * @param toTag
	 */
	private void switchFrag(String fromTag, String toTag) {

		// A tap on the current tab returns before switchImg, so the highlight and the title stay
		// as they are.
		if (fromTag.equals(toTag)) {
			return;
		}

		// Restyle first, while currentFragTag still names the old tab whose label switchImg
		// resets.
		switchImg(toTag);

		Fragment from = fragmentManager.findFragmentByTag(fromTag);
		Fragment to = fragmentManager.findFragmentByTag(toTag);

		// Each tab's fragment is created on its first visit and kept afterwards; later switches
		// only hide and show, so fragment state survives. Example: the first move from home to car
		// adds a new FragElecCar tagged car and hides home, and car back to home shows the
		// existing home fragment.
		if (to == null) {
			String tag = "";
			Fragment storeFrag=null;
			switch ( FragTags.valueOf( toTag)) {
			
			case home:
				tag = TAG_home;
				storeFrag = new FragHome();
				break;
			case car:
				tag = TAG_car;
				storeFrag = new FragElecCar();
				break;
			case find:
				tag = TAG_find;
				storeFrag = new FragFind();
				break;
			case my:
				storeFrag = new FragMy();
				tag = TAG_my;
				break;
			}

			fragmentManager.beginTransaction().hide(from).add(R.id.main_frame, storeFrag, tag).commit();
		} else {
			fragmentManager.beginTransaction().hide(from).show(to).commit();
		}
		// Updated last because switchImg above needed the old value.
		currentFragTag = toTag;
	}

	private void switchImg(String tag) {

		// Resets the label of the tab that was selected, which currentFragTag names.
		FragTags currenttag=   FragTags.valueOf(currentFragTag);
		// 先把原来颜色还原
		switch (currenttag) {
		case home:
			home.setTextColor(getResources().getColor(R.color.icon_btm_normal));
			Drawable draw_home_normal = this.getResources().getDrawable(R.drawable.icon_home_normal);
			draw_home_normal.setBounds(0, 0, draw_home_normal.getMinimumWidth(), draw_home_normal.getMinimumHeight());
			home.setCompoundDrawables(null, draw_home_normal, null, null);
			
			break;
		case car:
			car.setTextColor(getResources().getColor(R.color.icon_btm_normal));

			Drawable draw_car_normal = this.getResources().getDrawable(R.drawable.icon_car_normal);
			draw_car_normal.setBounds(0, 0, draw_car_normal.getMinimumWidth(), draw_car_normal.getMinimumHeight());
			car.setCompoundDrawables(null, draw_car_normal, null, null);
			
			break;
		case find:	
			find.setTextColor(getResources().getColor(R.color.icon_btm_normal));
			Drawable draw_find_normal = this.getResources().getDrawable(R.drawable.icon_find_normal);
			draw_find_normal.setBounds(0, 0, draw_find_normal.getMinimumWidth(), draw_find_normal.getMinimumHeight());
			find.setCompoundDrawables(null, draw_find_normal, null, null);
			
			break;
		case my:
			my.setTextColor(getResources().getColor(R.color.icon_btm_normal));

			Drawable draw_my_normal = this.getResources().getDrawable(R.drawable.icon_my_normal);
			draw_my_normal.setBounds(0, 0, draw_my_normal.getMinimumWidth(), draw_my_normal.getMinimumHeight());
			my.setCompoundDrawables(null, draw_my_normal, null, null);
			
			break;
		}

		// 设置选中颜色
		switch (FragTags.valueOf(tag)) {
		case home:
			title.setTitle("北斗360");
			title.setRightImg(R.drawable.img_title_mess);
			// The unread dot shows only on home and find, and only while titleRimgIsShow is set by
			// a pushed message.
			if (titleRimgIsShow) {
				title.setRightImgMsg(R.drawable.img_point);
			}else {
				title.setRightImgMsgGone();
			}
			title.setVisibility(View.VISIBLE);
			home.setTextColor(getResources().getColor(R.color.icon_btm_press));
			Drawable draw_home_press = this.getResources().getDrawable(R.drawable.icon_home_press);
			draw_home_press.setBounds(0, 0, draw_home_press.getMinimumWidth(), draw_home_press.getMinimumHeight());
			home.setCompoundDrawables(null, draw_home_press, null, null);
			break;
		case car:

			title.setTitle("车辆");
			title.setRightImg(R.drawable.imt_title_edit);
			title.setRightImgMsgGone();
			title.setVisibility(View.VISIBLE);
			car.setTextColor(getResources().getColor(R.color.icon_btm_press));

			Drawable draw_car_press = this.getResources().getDrawable(R.drawable.icon_car_press);
			draw_car_press.setBounds(0, 0, draw_car_press.getMinimumWidth(), draw_car_press.getMinimumHeight());
			car.setCompoundDrawables(null, draw_car_press, null, null);

			break;
		case find:
			title.setTitle("发现");
			title.setRightImg(R.drawable.img_title_mess);
			if (titleRimgIsShow) {
				title.setRightImgMsg(R.drawable.img_point);
			}else {
				title.setRightImgMsgGone();
			}
			title.setVisibility(View.VISIBLE);
			find.setTextColor(getResources().getColor(R.color.icon_btm_press));

			Drawable draw_find_press = this.getResources().getDrawable(R.drawable.icon_find_press);
			draw_find_press.setBounds(0, 0, draw_find_press.getMinimumWidth(), draw_find_press.getMinimumHeight());
			find.setCompoundDrawables(null, draw_find_press, null, null);
			break;
			
		case my:
			title.setVisibility(View.GONE);
			my.setTextColor(getResources().getColor(R.color.icon_btm_press));

			Drawable draw_my_press = this.getResources().getDrawable(R.drawable.icon_my_press);
			draw_my_press.setBounds(0, 0, draw_my_press.getMinimumWidth(), draw_my_press.getMinimumHeight());
			my.setCompoundDrawables(null, draw_my_press, null, null);
			break;
		}

	}

	/**
	 * 页面间的跳转
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The home, car and my result codes all call RefreshFrag, which acts on whichever tab is
		// visible rather than on the tab named by the code.
		if (resultCode == Const.RESULTCODE_TYPE_FRAGHOME) {

			RefreshFrag();
		} else if (resultCode == Const.RESULTCODE_TYPE_FRAGELECCAR) {

			RefreshFrag();
		} else if (resultCode == Const.RESULTCODE_TYPE_FRAGFIND) {
			// 不刷新
		} else if (resultCode == Const.RESULTCODE_TYPE_FRAGMY) {


			RefreshFrag();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * What gets refreshed depends on the visible tab. On home it is the my fragment, if that was
	 * ever created; on car and my it is the visible fragment itself; on find nothing is refreshed.
	 */
	public void RefreshFrag() {
		Fragment currentfrag = fragmentManager.findFragmentByTag(currentFragTag);
		switch (FragTags.valueOf( currentFragTag)) {
		case home:
			Fragment myfrag = fragmentManager.findFragmentByTag(TAG_my);
			if (myfrag != null)
				((FragMy) myfrag).refreshUI();
			break;
			case car:// 刷新车辆页面
				((FragElecCar) currentfrag).refresh("");
				break;
			case my:
				((FragMy) currentfrag).refreshUI();
				break;
		}

	}
	/**
	 * Builds a full-width popup at 75% of screen height, pinned to the top and pushed down by the
	 * title bar's measured height; for example, a 1920-pixel display gives a 1440-pixel popup.
	 * Each call toggles it between shown and hidden.
	 */
	private void initADDialog(){
		if (null == dialog) {
			View mview = View.inflate(mContext, R.layout.layout_home_ad, null);
			// 在dialog资源文件里面声明dialog的所有控件，直接加载即可
			home_ad_close= (ImageView) mview.findViewById(R.id.home_ad_close);
			home_ad_img= (ImageView) mview.findViewById(R.id.home_ad_img);
			

			home_ad_close.setOnClickListener(this);
			home_ad_img.setOnClickListener(this);
			// 这里dialog使用的style在style.xml里面定义
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(mview);
			dialog.setCancelable(true);
			// 重新设置dialog的宽度

			int height = title.getMeasuredHeight();
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = d.getWidth();
			p.height = (int) (d.getHeight() * 0.75);
			p.y = height;
			window.setAttributes(p);
			window.setGravity(Gravity.TOP);// 让对话框在顶部显示
			window.setWindowAnimations(R.style.mystyle);
		}
		if(dialog.isShowing()){
			dialog.dismiss();
		}else{
			dialog.show();
		}

		
	}
	
	
	/**
	 * Builds the device position popup once, anchored at the bottom at full screen width, then
	 * fills it from dLocation and toggles it.
	 */
	private void initDialog() {
		if (null == dialog) {
			View mview = View.inflate(mContext, R.layout.layout_bikedddress, null);
			// 在dialog资源文件里面声明dialog的所有控件，直接加载即可
			close = (ImageView) mview.findViewById(R.id.bikeaddress_close);
			mfind = (Button) mview.findViewById(R.id.bikeaddress_find);
			addressDetail = (TextView) mview.findViewById(R.id.bikeaddress_address);
			time = (TextView) mview.findViewById(R.id.bikeaddress_time);

			close.setOnClickListener(this);
			mfind.setOnClickListener(this);
			// 这里dialog使用的style在style.xml里面定义
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(mview);
			dialog.setCancelable(true);
			// 重新设置dialog的宽度

			int height = title.getMeasuredHeight();
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = d.getWidth();
			p.y = height;
			window.setAttributes(p);
			window.setGravity(Gravity.BOTTOM);// 让对话框在底部显示
			window.setWindowAnimations(R.style.mystyle);

		}
		// Status 1 means stationary, 2 means moving with the heading named from course by
		// DirectUtil, and 3 means offline; any other status adds no text after the address.
		String str = "";
		if (dLocation.getStatus() == 1) {
			str = "目前静止中。";
		} else if (dLocation.getStatus() == 2) {
			str = "目前向" + DirectUtil.GetCoureNameCN(Integer.parseInt(dLocation.getCourse())) + "行驶中...";
		} else if (dLocation.getStatus() == 3) {
			str = "目前已离线...";
		}
		addressDetail.setText(dLocation.getAddress() + str);
		time.setText(dLocation.getTime());
		// A second call while the popup is shown dismisses it instead of reopening it.
		if(dialog.isShowing()){
			dialog.dismiss();
		}else{
			dialog.show();
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int act, String result) {

		// Only a getTracking reply with act 0 is handled; the faceForPush reply is not a location.
		// The result is parsed as a DeviceLocationModel, and status 1, 2 or 3 chooses the icon. Any
		// other status leaves the icon unchanged.
		if (act == 0 && TextUtils.equals(method, "getTracking")) {

			dLocation = JSON.parseObject(result, DeviceLocationModel.class);
			if (dLocation.getStatus() == 1) {
				main_news.setImageResource(R.drawable.icon_car_state_static);
			} else if (dLocation.getStatus() == 2) {
				main_news.setImageResource(R.drawable.icon_car_state_run);
			} else if (dLocation.getStatus() == 3) {
				main_news.setImageResource(R.drawable.icon_car_state_offline);
			}

			// showDialog comes from the refresh call that sent this request, and is true only for
			// the state-icon tap.
			if (showDialog) {

				initDialog();
			}
		}
	}

	/**
	 * Not calling super leaves the outgoing bundle without fragment state, so a recreated activity
	 * begins again with the home fragment that initView adds.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	private void init() {
		// 初始化极光推送
		JPushInterface.init(getApplicationContext());
	}

	// for receive customer msg from jpush server
	public void registerMessageReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so pushed messages reach this
		// screen for the activity's whole life, even while it is paused.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every value of the extras JSON is collected as the keys are iterated. A
			// JSONException stops the reading, but whatever was collected is still passed on, and
			// empty extras send nothing.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				ArrayList<String> myAList = new ArrayList<String>();
				String extras = intent.getStringExtra(KEY_EXTRAS);
				if (!ExampleUtil.isEmpty(extras)) {
					try {
						JSONObject json = new JSONObject(extras);
						Iterator<String> it = json.keys();
						while (it.hasNext()) {
							String myKey = it.next().toString();
							String myKeyValues = json.optString(myKey);
							myAList.add(myKeyValues);
						}
					} catch (JSONException e) {

					}
					setCostomMsg(myAList);
				}
			}
		}
	}

	/**
	 * Remembers an unread pushed notice, so that switchImg can show the dot again when the user
	 * returns to home or find; it is cleared when notices are opened from the title.
	 */
	boolean titleRimgIsShow = false;

	/**
	 * Only a first value of 7 counts as a new notice. The dot appears now if home or find is
	 * visible, and otherwise on the next switch to one of them.
	 */
	private void setCostomMsg(ArrayList<String> msg) {
		if (!msg.isEmpty() && TextUtils.equals(msg.get(0), "7")) {
			titleRimgIsShow = true;
			if (TextUtils.equals(TAG_home, currentFragTag) || TextUtils.equals(TAG_find, currentFragTag)) {
				title.setRightImgMsg(R.drawable.img_point);
			}
		}

	}

	@Override
	protected void onResume() {

		isForeground = true;
		OutLog.e("onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		OutLog.e("onPause");
		super.onPause();
		// Detaches this listener and stops the one-shot request if it has not yet delivered.
		mlocationClient.unRegisterLocationListener(this);
		mlocationClient.stopLocation(); // 停止定位
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is released first; the location client is destroyed
		// only if it exists.
		unregisterReceiver(mMessageReceiver);
		OutLog.e("onDestroy");
		super.onDestroy();
		if (null != mlocationClient) {
			mlocationClient.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 means success. Only then are the city and coordinates stored and the
			// push tags sent, since the tags include the city.
			if (amapLocation.getErrorCode() == 0) {
				city = amapLocation.getCity();
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				setJPushTag();
			} else {
				OutLog.e("AmapErrorlocation Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}

	String tag = "";

	private void setJPushTag() {
		// LinkedHashSet keeps insertion order, so the tag set matches the comma-joined tag string
		// uploaded below.
		Set<String> tags = new LinkedHashSet<String>();

		tag = "北斗360";
		tags.add(tag);

		// 保险状态: 0、-1未投保，1已投保，2审核中
		if (!TextUtils.isEmpty(app.getPsw())) {
			if (TextUtils.equals(app.getSafeState(), "0") || TextUtils.equals(app.getSafeState(), "-1")) {
				tag += ",未投保";
				tags.add("未投保");
			} else if (TextUtils.equals(app.getSafeState(), "1")) {
				tag += ",已投保";
				tags.add("已投保");
			} else if (TextUtils.equals(app.getSafeState(), "2")) {
				tag += ",审核中";
				tags.add("审核中");
			}
		}

		// Example: insurance state 1 and city C give the string title,已投保,C and three tags.
		if (!TextUtils.isEmpty(city)) {
			tag += "," + city;
			tags.add(city);
		}

		JPushInterface.filterValidTags(tags);
		JPushInterface.getRegistrationID(this);
		// The alias is the saved user id, and the callback ignores the result code.
		JPushInterface.setAliasAndTags(this, app.getSavedUserId(), tags, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {

			}
		});

		// The server copy gets the registration id, the user id as both alias and user, and the
		// joined tag string.
		uploadAliasTags(JPushInterface.getRegistrationID(this), app.getSavedUserId(), tag, app.getSavedUserId());
	}

	/**
	 * The fixed values sysid 2 and ostype 0 are sent with every upload; the reply reaches
	 * OnDoInUI, which ignores faceForPush.
	 */
	private void uploadAliasTags(String regid, String alias, String tags,String usid) {
		WebServiceUtils serviceUtils = new WebServiceUtils(this);
		serviceUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("regid", regid);
		param.put("usid", usid);
		param.put("tags", tags);
		param.put("alias", alias);
		param.put("sysid", "2");
		param.put("ostype", "0");
		serviceUtils.loadMore("faceForPush", 0, param, "", true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so this activity and
		// its fragments stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
