/*
 * Builds the "my" screen, which shows the user's phone, avatar, device expiry and insurance state,
 * all taken from the application object, plus a list of tiles that open account, vehicle, device,
 * insurance, settings and help pages. onCreateView stores the application object before initView,
 * because initView and refreshUI read from it at once. refreshUI can be called again to re-read
 * the avatar, expiry and insurance state. onClick routes each tile by view id, and device- and
 * insurance-related tiles check the saved device id first.
 */
package com.selvirio.ElectricCar2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.AboutUsActivity;
import com.selvirio.ElectricCar2.activity.DeviceInfoActivity;
import com.selvirio.ElectricCar2.activity.MyCarActivity;
import com.selvirio.ElectricCar2.activity.MyCenterActivity;
import com.selvirio.ElectricCar2.activity.MyInfoActivity;
import com.selvirio.ElectricCar2.activity.MySafeActivity;
import com.selvirio.ElectricCar2.activity.NoticesActivity;
import com.selvirio.ElectricCar2.activity.OpenDeviceIntrolActivity;
import com.selvirio.ElectricCar2.activity.OpenSafeIntrolActivity;
import com.selvirio.ElectricCar2.activity.QuesHelpActivity;
import com.selvirio.ElectricCar2.activity.RelatedSettingsActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.ImgtxtVer;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的
 */
public class FragMy extends Fragment implements View.OnClickListener, WebServiceUtils.DoInUIListner {
	View view;
	ImgtxtVer
			my_itxtv_center,// 个人中心
	my_itxtv_car,   //车辆信息
	my_itxtv_devi_info,//设备信息
	my_itxtv_safe_info,//我的保险

	my_itxtv_set,//关联设置
	my_itxtv_about, //关于我们
	my_itxtv_mess,//消息通知
	my_itxtv_ques_help; // 常见问题
	Button bt_txt_devi_endtime, bt_txt_serv_state;

	/**
	 * Tapping the avatar opens the profile page.
	 */
	ImageView img_person_icon;
	TextView tv_name;
	private BaseApplication app;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// app must be assigned before initView, which reads the phone number and calls refreshUI.
		view = inflater.inflate(R.layout.frag_my_lay, null);
		app = (BaseApplication) getActivity().getApplication();
		initView(view);
		return view;
	}

	private void initView(View v) {
		img_person_icon = (ImageView) v.findViewById(R.id.img_person_icon);//个人头像
		tv_name = (TextView) v.findViewById(R.id.tv_name); //手机号码
		tv_name.setText(app.getPhone());
		bt_txt_devi_endtime = (Button) v.findViewById(R.id.bt_txt_devi_endtime); //设备到期时间
		bt_txt_serv_state = (Button) v.findViewById(R.id.bt_txt_serv_state); //保险状态
		img_person_icon.setOnClickListener(this);
		my_itxtv_center = (ImgtxtVer) v.findViewById(R.id.my_itxtv_center); //个人中心
		my_itxtv_center.setOnClickListener(this);
		my_itxtv_car = (ImgtxtVer) v.findViewById(R.id.my_itxtv_car); //车辆信息
		my_itxtv_car.setOnClickListener(this);
		my_itxtv_devi_info = (ImgtxtVer) v.findViewById(R.id.my_itxtv_devi_info);//设备信息
		my_itxtv_devi_info.setOnClickListener(this);
		my_itxtv_safe_info = (ImgtxtVer) v.findViewById(R.id.my_itxtv_safe_info);//我的保险
		my_itxtv_safe_info.setOnClickListener(this);
		my_itxtv_set = (ImgtxtVer) v.findViewById(R.id.my_itxtv_set);//关联设置
		my_itxtv_set.setOnClickListener(this);
		my_itxtv_about = (ImgtxtVer) v.findViewById(R.id.my_itxtv_about);//关于我们
		my_itxtv_about.setOnClickListener(this);
		my_itxtv_mess = (ImgtxtVer) v.findViewById(R.id.my_itxtv_mess);//消息通知
		my_itxtv_mess.setOnClickListener(this);
		my_itxtv_ques_help = (ImgtxtVer) v.findViewById(R.id.my_itxtv_ques_help);//常见问题
		my_itxtv_ques_help.setOnClickListener(this);

		// Runs after every view it writes to has been looked up.
		refreshUI();
		TextView tx_ph = (TextView) v.findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyDialog().startPhone(getActivity());
			}
		});


	}

	/**
	 * Re-reads display values from the application object on each call.
	 */
	public void refreshUI() {
		//个人头像
		if (!TextUtils.isEmpty(app.getUserHeader()))
			ImageLoader.getInstance().displayImage(app.getUserHeader(), img_person_icon, app.getFilletOptions());
		//设备到期时间
		bt_txt_devi_endtime.setText("设备到期时间 ： " + app.getServerTime());
		//保险状态 0:未投保 1:已开通 2:审核中 -1:审核失败
		if (TextUtils.equals(app.getSafeState(), "-1"))
			bt_txt_serv_state.setText("保险状态 ： 审核失败");
		else if (TextUtils.equals(app.getSafeState(), "0"))
			bt_txt_serv_state.setText("保险状态 ： 未投保");
		else if (TextUtils.equals(app.getSafeState(), "1"))
			bt_txt_serv_state.setText("保险状态 ： 已开通");
		else if (TextUtils.equals(app.getSafeState(), "2"))
			bt_txt_serv_state.setText("保险状态 ： 审核中");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_person_icon: //到个人信息页面
				// Both the avatar and the personal-center tile register for info changes and start
				// their page with request code 1.
				app.addInfoChangeRegist(getActivity());
				startActivityForResult(new Intent(getActivity(), MyInfoActivity.class),1);

				break;
			case R.id.my_itxtv_center: //个人中心页面
				app.addInfoChangeRegist(getActivity());
				startActivityForResult(new Intent(getActivity(), MyCenterActivity.class),1);
				break;
			case R.id.my_itxtv_car: //车辆信息页面
				// With no device (id zero or less), the car tile opens the device-introduction
				// page.
				if(Integer.parseInt(app.getSavedDeviceId())<=0){
					startActivity(new Intent(getActivity(),OpenDeviceIntrolActivity.class));
				}else {
					startActivity(new Intent(getActivity(), MyCarActivity.class));
				}
				break;
			case R.id.my_itxtv_devi_info: //设备信息页面
				// The device-info tile shows a toast instead of opening the introduction page when
				// no device is bound.
				if(Integer.parseInt(app.getSavedDeviceId()) <=0){
					ToastUtile.show(getActivity(),"请确定已购买并开通设备成功");
				}else {
					startActivity(new Intent(getActivity(), DeviceInfoActivity.class));
				}
				break;
			case R.id.my_itxtv_safe_info://我的保险
				if(Integer.parseInt(app.getSavedDeviceId())<=0) {
					ToastUtile.show(getActivity(),"请先购买设备，之后再购买保险");
				}else {
					// Same routing as the home screen: "0" opens the purchase intro and "1" opens
					// the policy page. Every other state opens ResultActivity with type 3.
					if(TextUtils.equals(app.getSafeState(),"0")){//保险状态 0:未投保 1:已开通 2:审核中 -1:审核失败

						startActivity(new Intent(getActivity(),OpenSafeIntrolActivity.class));
					}else if (TextUtils.equals(app.getSafeState(), "1")){
						startActivity(new Intent(getActivity(), MySafeActivity.class));
					}else {
						Intent mIntent = new Intent(getActivity(), ResultActivity.class);
						mIntent.putExtra("type", 3);
						startActivity(new Intent(mIntent));
					}
				}
				break;
			case R.id.my_itxtv_set: //关联设置页面
				startActivity(new Intent(getActivity(), RelatedSettingsActivity.class));
				break;
			case R.id.my_itxtv_about://关于我们页面
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				break;
			case R.id.my_itxtv_mess:  //消息通知页面
				startActivity(new Intent(getActivity(), NoticesActivity.class));
				break;
			case R.id.my_itxtv_ques_help:  //常见问题
				startActivity(new Intent(getActivity(), QuesHelpActivity.class));
				break;


		}
	}

	/**
	 * The body is empty, so any result delivered here is ignored.
	 */
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
	}
}
