/*
 * Shows and edits a device's safety settings: a stop-time threshold, a fence radius, and adding a
 * fence at the car's current position. On creation it requests getSafeSetting for the saved device
 * id, fills both rows from the reply and keeps the radius. Stop time and radius are picked in one
 * shared option dialog, and its title decides which setting upSetDate sends. A successful
 * setSafeSetting triggers a fresh getSafeSetting. Adding a fence goes through a confirm dialog,
 * sends setGeofence with the stored radius and opens the fence map on success. OnDoInUI handles
 * every reply, keyed by method name.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetElecFenceActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner {
	
	TitleView railingset_title;
	TxtImgHeView railingset_time,railingset_radius,railingset_lookradius,railingset_app,railingset_msg,railingset_call;
	TxtImgHeView railingset_add_fence;
	BaseApplication app;
	Context mContext;
	/**
	 * Both dialogs are built on first use and then reused for the life of the activity, and their
	 * buttons stay wired to this activity's onClick.
	 */
	Dialog dialog,setElecFenceDialog;
	TextView txt_title, txt_one, txt_two, txt_three, txt_four,txt_start;
	TextView txt_setElecFence_title, txt_setElecFence_contant;
	Button btn_setElecFence_dismiss;
	/**
	 * Setting key last sent by upSetDate: "fe" for stop time or "rs" for radius.
	 */
	String type;
	/**
	 * Radius sent with setGeofence. It starts at "100" and is replaced by the "rs" field of each
	 * successful getSafeSetting reply, so once loading succeeds an added fence uses the server's
	 * radius.
	 */
	String radius="100";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_elec_fence);
		app = (BaseApplication) getApplication();
		mContext=this;
		initView();
		
	}
	private void initView(){
		railingset_title=(TitleView) findViewById(R.id.railingset_title);
		railingset_time=(TxtImgHeView) findViewById(R.id.railingset_time);
		railingset_radius=(TxtImgHeView) findViewById(R.id.railingset_radius);
		railingset_lookradius=(TxtImgHeView) findViewById(R.id.railingset_lookradius);
		railingset_app=(TxtImgHeView) findViewById(R.id.railingset_app);
		railingset_msg=(TxtImgHeView) findViewById(R.id.railingset_msg);
		railingset_call=(TxtImgHeView) findViewById(R.id.railingset_call);
		railingset_add_fence=(TxtImgHeView) findViewById(R.id.railingset_add_fence);
		railingset_title.setLeftValue("车辆安全");
		railingset_title.setLeftImg(R.drawable.img_back);
		railingset_title.setLeftClickListner(new TitleView.OnLeftClickListener() {
	        public void onBtnClicked() {
	        	finish();
	        }
	    });
		railingset_time.setOnClickListener(this);
		railingset_radius.setOnClickListener(this);
		railingset_lookradius.setOnClickListener(this);
		railingset_add_fence.setOnClickListener(this);
		// Loading starts as soon as the views exist, so the rows show server values rather than
		// the layout's defaults.
		getSetDate("加载中...");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.railingset_time:
			initSetTimeDialog("车辆停止时间", "5分钟", "10分钟", "20分钟", "30分钟","不启用");
			break;
		case R.id.railingset_radius:
			initSetTimeDialog("电子栅栏半径", "100米", "200米", "500米", "1000米","");
			break;
		case R.id.railingset_add_fence:
			initSetElecFenceDialog();
			break;
		case R.id.railingset_lookradius:
			startActivity(new Intent(this, ElecFenceMapActivity.class));
			break;
		// The txt_* ids below belong to the option dialog's views and only get this listener
		// inside initSetTimeDialog, so dialog already exists when these cases run.
		case R.id.txt_start:
			// "0" is the disabled stop time. upSetDate leaves it as is because it is shorter than
			// two characters.
			upSetDate("0");
			dialog.dismiss();
			break;
		case R.id.txt_one:
			// Sends the option's label, e.g. "10分钟"; upSetDate strips the unit.
			upSetDate(txt_one.getText().toString().trim());
			dialog.dismiss();
			break;
		case R.id.txt_two:
			upSetDate(txt_two.getText().toString().trim());
			dialog.dismiss();
			break;
		case R.id.txt_three:
			upSetDate(txt_three.getText().toString().trim());
			dialog.dismiss();
			break;
		case R.id.txt_four:
			upSetDate(txt_four.getText().toString().trim());
			dialog.dismiss();
			break;
		// Confirm button of the fence dialog: it submits setGeofence, then closes the dialog.
		case R.id.btn_dismiss:
			addFence();
			setElecFenceDialog.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fetches the stored settings for the saved device id. Msg is handed to loadMore with the
	 * request and is empty when refreshing after a save. The reply is handled in OnDoInUI under
	 * "getSafeSetting".
	 */
	private void getSetDate(String Msg){
		WebServiceUtils webservice = new WebServiceUtils(mContext);
		webservice.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		webservice.loadMore("getSafeSetting", -1, param, Msg, false);
	}
	/**
	 * Asks the server to add a fence for the saved device with the current radius string; on
	 * success OnDoInUI opens the map.
	 */
	private void addFence(){
		WebServiceUtils webservice = new WebServiceUtils(mContext);
		webservice.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		param.put("radius", radius);
		webservice.loadMore("setGeofence", -1, param, "正在添加...", false);
	}
	/**
	 * setSafeSetting 请求
	 */
	private void upSetDate(String v){
		// The dialog title identifies the setting, so txt_title must already hold the title that
		// initSetTimeDialog set for the open dialog.
		String value=v;
		if (TextUtils.equals(txt_title.getText().toString(), "车辆停止时间")) {
			type="fe";
			// Stop time drops its two-character unit, e.g. "20分钟" becomes "20". Values shorter
			// than two characters, such as "0", are sent unchanged.
			if(!TextUtils.isEmpty(value)){
				if (value.length()>=2) {
					value=value.substring(0,  value.length()-2);//去掉分钟
				}
			}	
		}else {
			// Radius drops its one-character unit, e.g. "500米" becomes "500".
			type="rs";
			value=value.substring(0,  value.length()-1);//去掉米
		}
		WebServiceUtils serviceUtil = new WebServiceUtils(mContext);
		serviceUtil.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		param.put("type", type);
		param.put("value", value);
		// The reply returns to OnDoInUI as "setSafeSetting", which reloads the settings.
		serviceUtil.loadMore("setSafeSetting", -1, param, "", true);
	}
	
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is acted on; any other state leaves the screen unchanged.
		if (state == 0) {
			if (TextUtils.equals(method, "getSafeSetting")) {
				try {
					JSONObject jsb = new JSONObject(result);
					// An "fe" of "0" shows the disabled label. Otherwise the minutes are shown
					// with a unit, e.g. "5" shows as "5分钟".
					if (TextUtils.equals(jsb.optString("fe"), "0")) {
						railingset_time.setRbtnValue("不启用 ");
					}else {
						railingset_time.setRbtnValue(jsb.optString("fe")+"分钟  ");
					}
					// Keeps the server radius for addFence as well as displaying it.
					radius=jsb.optString("rs");
					railingset_radius.setRbtnValue(jsb.optString("rs")+"米  ");
				} catch (JSONException e) {
					// A malformed reply is only printed, leaving the rows and radius as they were.
					e.printStackTrace();
				}
			}else if (TextUtils.equals(method, "setSafeSetting")) {
				// Re-reads the settings so the rows show what the server saved.
				getSetDate("");
			}else if (TextUtils.equals(method, "setGeofence")) {
				startActivity(new Intent(this, ElecFenceMapActivity.class));
			}
		}
	}
	
	/**
	 * Fills the shared option dialog with a title and four option labels and shows it, or hides it
	 * if it is already showing. setStart only controls whether the disable option is visible:
	 * empty hides it, as for radius. The option's text comes from the layout.
	 */
	private void initSetTimeDialog(String title, String state_one, String state_two, String state_three, String state_four,String setStart) {
		// Inflation, dialog creation and window sizing run once; later calls only relabel and
		// toggle.
		if (dialog == null) {
			View view = View.inflate(mContext, R.layout.layout_fence_time, null);
			txt_title = (TextView) view.findViewById(R.id.txt_title);
			txt_one = (TextView) view.findViewById(R.id.txt_one);
			txt_two = (TextView) view.findViewById(R.id.txt_two);
			txt_three = (TextView) view.findViewById(R.id.txt_three);
			txt_four = (TextView) view.findViewById(R.id.txt_four);
			txt_start = (TextView) view.findViewById(R.id.txt_start);
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);

			// 获得dialog的window窗口
			Window window = dialog.getWindow();
			// 获得window窗口的属性
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			// Stretches the dialog to the full screen width.
			p.width = d.getWidth(); // 设置dialog的宽度为当前手机屏幕的宽度
			window.setAttributes(p); // 设置生效

			window.setGravity(Gravity.CENTER); // 设置对话框位置
			window.setWindowAnimations(R.style.mystyle); // 设置动画

		}

		txt_title.setText(title);
		txt_one.setText(state_one);
		txt_two.setText(state_two);
		txt_three.setText(state_three);
		txt_four.setText(state_four);
		if (TextUtils.isEmpty(setStart)) {
			txt_start.setVisibility(View.GONE);
		}else {
			txt_start.setVisibility(View.VISIBLE);
		}
		// These listeners route option clicks back to onClick, where the current title picks the
		// setting type.
		txt_one.setOnClickListener(this);
		txt_two.setOnClickListener(this);
		txt_three.setOnClickListener(this);
		txt_four.setOnClickListener(this);
		txt_start.setOnClickListener(this);
		// 判断dialog是否显示 
		if (dialog.isShowing()) {
			dialog.dismiss();   
		} else {
			dialog.show();
		}

	}
	/**
	 * 添加防盗栅栏对话框
	 */
	private void initSetElecFenceDialog(){
		// The confirm dialog is built once with fixed text, and its button leads to addFence
		// through onClick.
		if (setElecFenceDialog == null) {
			View view = View.inflate(mContext, R.layout.layout_remotepower, null);
			txt_setElecFence_title = (TextView) view.findViewById(R.id.txt_title);
			txt_setElecFence_contant= (TextView) view.findViewById(R.id.txt_contant);
			btn_setElecFence_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
			txt_setElecFence_title.setText("添加电子栅栏");
			txt_setElecFence_contant.setText("立即在车辆当前位置添加电子栅栏？\n");
			btn_setElecFence_dismiss.setOnClickListener(this);
			setElecFenceDialog = new Dialog(mContext, R.style.Dialog);
			setElecFenceDialog.setContentView(view);
			setElecFenceDialog.setCancelable(true);

			// 获得dialog的window窗口
			Window window = setElecFenceDialog.getWindow();
			// 获得window窗口的属性
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth(); // 设置dialog的宽度为当前手机屏幕的宽度
			window.setAttributes(p); // 设置生效

			window.setGravity(Gravity.CENTER); // 设置对话框位置
		}
		// 判断dialog是否显示 
		if (setElecFenceDialog.isShowing()) {
			setElecFenceDialog.dismiss();   
		} else {
			setElecFenceDialog.show();
		}
	}

}
