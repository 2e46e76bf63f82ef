/*
 * Shows seven alarm-related switches and takes their state from a hyphen-joined string cached on
 * the application. When that cache is empty, it instead sends a getSafeSetting web request for the
 * saved device id. The result comes back through OnDoInUI, which parses the JSON, rebuilds the
 * same string, sets the switches and stores the string back in the cache. A text item opens a
 * phone dialog.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.utile.WebServiceUtils.DoInUIListner;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TitleView.OnLeftClickListener;
import com.selvirio.ElectricCar2.view.TxtSlipView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报警设置
 */
public class AlarmSettingsActivity extends Activity implements DoInUIListner {
	TitleView setcall_title;
	TxtSlipView setcall_shake, setcall_offline,
			setcall_lower, setcall_cat, setcall_out, setcall_endtime,
			setcall_notifcation;
	Context mContext;
	WebServiceUtils webservice;
	BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_call);
		mContext = this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		// findViewById must run before initView, which sets titles and switch states on the views
		// it looks up.
		findViewById();
		initView(savedInstanceState);
	}

	private void findViewById() {
		setcall_title = (TitleView) findViewById(R.id.setcall_title);
		setcall_shake = (TxtSlipView) findViewById(R.id.setcall_shake);
		setcall_offline = (TxtSlipView) findViewById(R.id.setcall_offline);
		setcall_lower = (TxtSlipView) findViewById(R.id.setcall_lower);
		setcall_cat = (TxtSlipView) findViewById(R.id.setcall_cat);
		setcall_out = (TxtSlipView) findViewById(R.id.setcall_out);
		setcall_endtime = (TxtSlipView) findViewById(R.id.setcall_endtime);
		setcall_notifcation = (TxtSlipView) findViewById(R.id.setcall_notifcation);
		setcall_title.setLeftValue("报警设置");
		setcall_title.setLeftImg(R.drawable.img_back);
		setcall_title.setLeftClickListner(new OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				AlarmSettingsActivity.this.finish();
			}
		});

	}

	private void initView(Bundle savedInstanceState) {
		setcall_shake
				.setTitle(getResources().getString(R.string.alarm_shake));
		setcall_shake.setImgRes(R.drawable.img_shake);
		setcall_offline.setTitle(getResources().getString(
				R.string.alarm_offline));
		setcall_offline.setImgRes(R.drawable.img_find_address);
		setcall_lower.setTitle(getResources().getString(R.string.alarm_lower));
		setcall_lower.setImgRes(R.drawable.img_elec_safety);
		setcall_cat.setTitle(getResources().getString(R.string.alarm_cat));
		setcall_cat.setImgRes(R.drawable.img_remote_power);
		setcall_out.setTitle(getResources().getString(R.string.alarm_out));
		setcall_out.setImgRes(R.drawable.img_raing);
		setcall_endtime.setTitle(getResources().getString(
				R.string.searve_endtime));
		setcall_endtime.setImgRes(R.drawable.img_find_ser_install);
		setcall_notifcation.setTitle(getResources().getString(
				R.string.notifcation));
		setcall_notifcation.setImgRes(R.drawable.img_sound);
		// An empty or null cache triggers the request; until OnDoInUI answers, the switches keep
		// their layout state.
		if (TextUtils.isEmpty(app.getAlarmStr())) {// 重新获取信息
			webservice = new WebServiceUtils(mContext);
			webservice.addDoInUIListner(AlarmSettingsActivity.this);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("dvcid", app.getSavedDeviceId());
			webservice.loadMore("getSafeSetting", -1, param, "加载中...", true);

		} else {
			// The cached string holds seven parts in a fixed order: shake, offline, low voltage,
			// cut power, out of fence, service end time and notification. "1" turns a switch on
			// and any other text turns it off, and a string with fewer than seven parts makes the
			// indexing throw. Example: "1-0-1-1-1-1-0" turns offline and notification off.
			String[] alarm = app.getAlarmStr().split("-");
			if (TextUtils.equals(alarm[0], "1")) {
				setcall_shake.setSlip(true);
			} else
				setcall_shake.setSlip(false);
			if (TextUtils.equals(alarm[1], "1")) {
				setcall_offline.setSlip(true);
			} else
				setcall_offline.setSlip(false);
			if (TextUtils.equals(alarm[2], "1")) {
				setcall_lower.setSlip(true);
			} else
				setcall_lower.setSlip(false);
			if (TextUtils.equals(alarm[3], "1")) {
				setcall_cat.setSlip(true);
			} else
				setcall_cat.setSlip(false);
			if (TextUtils.equals(alarm[4], "1")) {
				setcall_out.setSlip(true);
			} else
				setcall_out.setSlip(false);
			if (TextUtils.equals(alarm[5], "1")) {
				setcall_endtime.setSlip(true);
			} else
				setcall_endtime.setSlip(false);
			if (TextUtils.equals(alarm[6], "1")) {
				setcall_notifcation.setSlip(true);
			} else
				setcall_notifcation.setSlip(false);
		}

		TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDialog dialog = new MyDialog();
				dialog.startPhone(mContext);

			}
		});
	}

	@Override
	public void OnDoInUI(String method, final int index, int state, String result) {
		JSONObject obj;
		try {
			// Only state 0 is handled; any other state leaves the switches untouched, and a
			// JSONException is printed and otherwise ignored.
			if (state == 0) {
				obj = new JSONObject(result);
				// optString defaults each missing key to "1", so an absent field counts as on; a
				// response of {"sk":"0"} builds "0-1-1-1-1-1-1". The key order matches the split
				// order used in initView.
				String alarmStr = obj.optString("sk", "1") + "-"
						+ obj.optString("oe", "1") + "-"
						+ obj.optString("lr", "1") + "-"
						+ obj.optString("or", "1") + "-"
						+ obj.optString("oc", "1") + "-"
						+ obj.optString("se", "1") + "-"
						+ obj.optString("ns", "1");
				// When the rebuilt string equals the cache, the switches are left as they are and
				// the cache is not rewritten.
				if (!TextUtils.equals(app.getAlarmStr(), alarmStr)) {
					if (TextUtils.equals(obj.optString("sk", "1"), "1")) {
						setcall_shake.setSlip(true);
					} else
						setcall_shake.setSlip(false);
					if (TextUtils.equals(obj.optString("oe", "1"), "1")) {
						setcall_offline.setSlip(true);
					} else
						setcall_offline.setSlip(false);
					if (TextUtils.equals(obj.optString("lr", "1"), "1")) {
						setcall_lower.setSlip(true);
					} else
						setcall_lower.setSlip(false);
					if (TextUtils.equals(obj.optString("or", "1"), "1")) {
						setcall_cat.setSlip(true);
					} else
						setcall_cat.setSlip(false);
					if (TextUtils.equals(obj.optString("oc", "1"), "1")) {
						setcall_out.setSlip(true);
					} else
						setcall_out.setSlip(false);
					if (TextUtils.equals(obj.optString("se", "1"), "1")) {
						setcall_endtime.setSlip(true);
					} else
						setcall_endtime.setSlip(false);
					if (TextUtils.equals(obj.optString("ns", "1"), "1")) {
						setcall_notifcation.setSlip(true);
					} else
						setcall_notifcation.setSlip(false);
					app.setAlarmStr(alarmStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
