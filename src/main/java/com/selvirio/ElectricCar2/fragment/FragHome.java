/*
 * Builds the home screen: a grid of feature tiles, a banner area filled from a web service, a
 * prompt for users without a device, and a popup advertisement. After the view is inflated,
 * onActivityCreated requests banners and, when the saved device id is zero or less, shows the
 * device prompt. OnDoInUI receives the banner list and either opens the popup ad or fills the
 * carousel. One onClick routes clicks from the tiles and from both dialogs' buttons by view id.
 * Several tiles first check the device id held by the application object and send users without a
 * device to the device-introduction page.
 */
package com.selvirio.ElectricCar2.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.AboutUsActivity;
import com.selvirio.ElectricCar2.activity.ElectricCarLifeActivity;
import com.selvirio.ElectricCar2.activity.HistoryActivity;
import com.selvirio.ElectricCar2.activity.InstallAppointmentActivity;
import com.selvirio.ElectricCar2.activity.MapActivity;
import com.selvirio.ElectricCar2.activity.MyCarActivity;
import com.selvirio.ElectricCar2.activity.MyCenterActivity;
import com.selvirio.ElectricCar2.activity.MySafeActivity;
import com.selvirio.ElectricCar2.activity.NoticesActivity;
import com.selvirio.ElectricCar2.activity.OpenDeviceIntrolActivity;
import com.selvirio.ElectricCar2.activity.OpenSafeIntrolActivity;
import com.selvirio.ElectricCar2.activity.QuesHelpActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;
import com.selvirio.ElectricCar2.activity.SetElecFenceActivity;
import com.selvirio.ElectricCar2.activity.WebViewtActivity;
import com.selvirio.ElectricCar2.model.Bunner;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.ImgtxtVer;
import com.selvirio.ElectricCar2.view.bunner.BunnerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class FragHome extends Fragment implements View.OnClickListener, WebServiceUtils.DoInUIListner {
	/**
	 * Each tile is looked up in initView and handled in onClick by its view id.
	 */
	private ImgtxtVer home_rel_real_time_position,// 实时位置
	home_rel_historcal_track,// 历史轨迹
	home_rel_reserve_install,// 预约安装
	home_rel_vip, // 安全围栏
	home_rel_safe_info, // 车主尊享
	home_rel_center,    //关于我们
	home_rel_car_info,//车辆信息
	home_rel_eleccar_life, // 电动车生活
	home_rel_person, // 个人中心
	home_rel_,//通知消息
	home_rel_common_question; // 常见问题

	/**
	 * Container for the banner carousel; its height is set in OnDoInUI when carousel data arrives.
	 */
	private LinearLayout bunner;// 广告栏
	private BaseApplication app;
	Context mContext;
	View v;
	/**
	 * Device prompt dialog, created on first use in initDialog and reused afterwards.
	 */
	Dialog dialog;
	Button btn_close, btn_ok,btn_cancel;
	/**
	 * Popup advertisement dialog, created on first use in initADDialog and reused afterwards.
	 */
	Dialog dialogAD;
	ImageView home_ad_close,home_ad_img;
	/**
	 * Link of the first banner entry, read when the popup image is tapped.
	 */
	String imgUrlLink;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 // Cast from getActivity().getApplication(); the app field is needed by onActivityCreated
		 // and onClick, which both run later.
		 v = inflater.inflate(R.layout.frag_home_lay, null);
		initView(v);
		// initView runs before this assignment, but the phone listener reads mContext only when
		// clicked, by which time it is set.
		mContext=getActivity();
		app= (BaseApplication) getActivity().getApplication();
		return v;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Banner type "3" and count "5" are sent as request parameters; the response arrives in
		// OnDoInUI because this fragment registers as the listener.
		getBunner("3","5");
		// A device id of zero or less means no device is bound, so the prompt dialog is shown.
		if(Integer.parseInt(app.getSavedDeviceId())<=0) {
			initDialog();
		}
	}

	private void initView(View v) {
		bunner=(LinearLayout) v.findViewById(R.id.picDetail_bunner);

		home_rel_real_time_position = (ImgtxtVer) v.findViewById(R.id.home_rel_real_time_position);
		home_rel_real_time_position.setOnClickListener(this);
		home_rel_historcal_track = (ImgtxtVer) v.findViewById(R.id.home_rel_historcal_track);
		home_rel_historcal_track.setOnClickListener(this);
		home_rel_reserve_install = (ImgtxtVer) v.findViewById(R.id.home_rel_reserve_install);
		home_rel_reserve_install.setOnClickListener(this);
		home_rel_vip= (ImgtxtVer) v.findViewById(R.id.home_rel_vip);
		home_rel_vip.setOnClickListener(this);
		home_rel_safe_info= (ImgtxtVer) v.findViewById(R.id.home_rel_safe_info);
		home_rel_safe_info.setOnClickListener(this);
		home_rel_center= (ImgtxtVer) v.findViewById(R.id.home_rel_center);
		home_rel_center.setOnClickListener(this);
		home_rel_car_info= (ImgtxtVer) v.findViewById(R.id.home_rel_car_info);
		home_rel_car_info.setOnClickListener(this);
		home_rel_eleccar_life= (ImgtxtVer) v.findViewById(R.id.home_rel_eleccar_life);
		home_rel_eleccar_life.setOnClickListener(this);
		home_rel_person= (ImgtxtVer) v.findViewById(R.id.home_rel_person);
		home_rel_person.setOnClickListener(this);
		home_rel_= (ImgtxtVer) v.findViewById(R.id.home_rel_);
		home_rel_.setOnClickListener(this);
		home_rel_common_question= (ImgtxtVer) v.findViewById(R.id.home_rel_common_question);
		home_rel_common_question.setOnClickListener(this);
		TextView tx_ph = (TextView) v.findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyDialog().startPhone(mContext);
			}
		});

	}

	/**
	 * 获取bunner
	 */
	public void getBunner(String type,String count) {
		// A new WebServiceUtils is built on each call, with this fragment as its only registered
		// listener.
		WebServiceUtils utils = new WebServiceUtils(getActivity());
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<>();
		param.put("sysid", "2");
		param.put("type", type);
		param.put("count", count);
		// The method name "getBunner" reaches OnDoInUI as its method argument; OnDoInUI does not
		// check it.
		utils.loadMore("getBunner", -1, param, "", true);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent ;
		// Handles both the home tiles and the buttons of the two dialogs, because initDialog and
		// initADDialog register this fragment as their click listener.
		switch (v.getId()) {
			case R.id.home_rel_real_time_position://实时位置
				// Position, track, fence and car-info tiles all use the same gate: with no device
				// (id zero or less) they open the device-introduction page instead.
				if(Integer.parseInt(app.getSavedDeviceId())<=0){
					startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				}else {
					startActivity(new Intent(getActivity(),MapActivity.class));
				}
				break;
			case R.id.home_rel_historcal_track: //历史轨迹
				if(Integer.parseInt(app.getSavedDeviceId())<=0){
					startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				}else {
					startActivity(new Intent(mContext, HistoryActivity.class));
				}
				break;
			case R.id.home_rel_reserve_install: //预约安装
				mIntent=new Intent(getActivity(), InstallAppointmentActivity.class);
				startActivity(mIntent);

				break;
			case R.id.home_rel_vip://安全围栏
				if(Integer.parseInt(app.getSavedDeviceId())<=0){
					startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				}else {
					mIntent=new Intent(getActivity(), SetElecFenceActivity.class);
					startActivity(mIntent);
				}
				break;
			case R.id.home_rel_safe_info: //车主尊享
				// Insurance needs a device first; then the insurance state picks the page. "0"
				// opens the purchase intro and "1" opens the policy page. Any other value,
				// including "2", "-1" or null, opens ResultActivity with type 3.
				if(Integer.parseInt(app.getSavedDeviceId())<=0) {
					ToastUtile.show(getActivity(),"请先购买设备，之后再购买保险");
				}else {
					if(TextUtils.equals(app.getSafeState(),"0")){//保险状态 0:未投保 1:已开通 2:审核中 -1:审核失败
						startActivity(new Intent(getActivity(),OpenSafeIntrolActivity.class));
					}else if (TextUtils.equals(app.getSafeState(),"1")){
						startActivity(new Intent(getActivity(),MySafeActivity.class));
					}else {
					mIntent = new Intent(getActivity(), ResultActivity.class);
					mIntent.putExtra("type", 3);
					startActivity(new Intent(mIntent));
					}
				}
				break;
			case R.id.home_rel_center://关于我们
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				break;
			case R.id.home_rel_car_info://车辆信息
				if(Integer.parseInt(app.getSavedDeviceId())<=0){
					startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				}else {
					startActivity(new Intent(getActivity(), MyCarActivity.class));
				}
				break;
			case R.id.home_rel_eleccar_life://电动车生活
					startActivity(new Intent(getActivity(), ElectricCarLifeActivity.class));
				break;
			case R.id.home_rel_person://个人中心
				// Registers the activity for info-change updates before opening the personal
				// center, which is started with request code 1.
				app.addInfoChangeRegist(getActivity());
				startActivityForResult(new Intent(getActivity(), MyCenterActivity.class),1);

				break;
			case R.id.home_rel_://通知消息
				startActivity(new Intent(getActivity(), NoticesActivity.class));
				break;
			case R.id.home_rel_common_question: //常见问题
				startActivity(new Intent(getActivity(),QuesHelpActivity.class));
				break;
			case R.id.btn_close:
				dialog.dismiss();
				break;
			case R.id.btn_ok:
				dialog.dismiss();
				// Closes the prompt, then opens the device-introduction page; the close and cancel
				// buttons only dismiss it.
				startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				break;
			case R.id.btn_cancel:
				dialog.dismiss();
				break ;
			case R.id.home_ad_close:
				dialogAD.dismiss();
				break ;
			case R.id.home_ad_img:
				Intent intent =new Intent(getActivity(),WebViewtActivity.class);
				// imgUrlLink comes from the same banner entry that supplied the popup image.
				intent.putExtra("url",imgUrlLink);
				intent.putExtra("title", "北斗360");
				startActivity(intent);
				break;
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is handled; any other state leaves the screen unchanged.
		if (state == 0) {
			List<Bunner> bunners=new ArrayList<>();
			bunners= JSON.parseArray(result, Bunner.class);
			if(bunners.size()>0){
				// The first entry alone decides the mode: ad type "2" shows it as a popup, any
				// other type puts the whole list into the carousel.
				if(TextUtils.equals(bunners.get(0).getAdType(),"2")){
					if(!TextUtils.isEmpty(bunners.get(0).getImgUrl())){
						// Without an image URL no popup appears, and imgUrlLink is left unset.
						initADDialog(bunners.get(0).getImgUrl());
						imgUrlLink=bunners.get(0).getLinkUrl();
					}

				}else {
					//用户广告
					BunnerView bunnerView = new BunnerView(getActivity(), 0);
					bunnerView.openPager(bunners);
					//获取手机屏幕宽高
					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					//图片宽高常量
					int width = dm.widthPixels;//屏幕宽度
					// The banner height is about 58% of the screen width. For example, a
					// 1000-pixel-wide screen gives 1000 × 0.5777… = 577.7, cast to 577.
					int height = (int) (width * 0.5777777777777777);//实现高度
					ViewGroup.LayoutParams param = bunner.getLayoutParams();
					param.height = height;
					bunner.setLayoutParams(param);
					// The carousel view is appended to the container, so each successful response
					// adds one more carousel.
					bunner.addView(bunnerView.getView());
				}
			}
		}
	}
	private void initADDialog(String url) {
		// The view, image and window layout are set only when the dialog is first built; later
		// calls reuse it and do not load the new URL.
		if (dialogAD == null) {
			View view = View.inflate(mContext,R.layout.layout_home_ad,null);
			home_ad_close= (ImageView) view.findViewById(R.id.home_ad_close);
			home_ad_img= (ImageView) view.findViewById(R.id.home_ad_img);

			home_ad_close.setOnClickListener(this);
			home_ad_img.setOnClickListener(this);
			//加载图片时去掉地址中的 "s_"
			ImageLoader.getInstance().displayImage(url.replace("s_",""), home_ad_img);
			dialogAD = new Dialog(mContext, R.style.Dialog);
			dialogAD.setContentView(view);
			dialogAD.setCancelable(true);
			int height=(int)getResources().getDimension(R.dimen.title_height);
			Window window = dialogAD.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = d.getWidth();
			// The dialog spans the full display width and 75% of its height. For example, a
			// display 1920 pixels tall gives a height of 1440.
			p.height = (int) (d.getHeight() * 0.75);
			// With TOP gravity, y moves the dialog down by the title-bar height so it opens below
			// the title.
			p.y = height;
			window.setAttributes(p);
			window.setGravity(Gravity.TOP);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
		}
		// Toggles: a showing dialog is dismissed and a hidden one is shown.
		if (dialogAD.isShowing()) {
			dialogAD.dismiss();
		} else {
			dialogAD.show();
		}
	}

	private void initDialog() {
		// Built once with a full-width, centred window; the three buttons are handled in onClick.
		if (dialog == null) {
			View view = View.inflate(mContext,R.layout.layout_check_device,null);
			btn_close= (Button) view.findViewById(R.id.btn_close);
			btn_ok= (Button) view.findViewById(R.id.btn_ok);
			btn_cancel= (Button) view.findViewById(R.id.btn_cancel);
			btn_close.setOnClickListener(this);
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = d.getWidth(); // 宽度设置为屏幕宽度
			window.setAttributes(p);
			window.setGravity(Gravity.CENTER);
		}
		// Same toggle as the ad dialog: each call flips whether the prompt is visible.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
}
