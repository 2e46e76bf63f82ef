/*
 * Logs a user in through the userLogin web method and, on success, stores the returned profile
 * fields in BaseApplication, starts MainActivity with CLEAR_TOP and finishes the calling screen.
 * The Context passed in must be an Activity, since the callback casts it to finish it.
 */
package com.selvirio.ElectricCar2.utile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.activity.MainActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil implements WebServiceUtils.DoInUIListner{

	private Context mContext;
	private BaseApplication app;
	/**
	 * Kept because the callback receives only the server data and still has to save the
	 * credentials that were sent.
	 */
	private String phone;
	private String psw;

	public LoginUtil(Context mContext) {
		this.mContext = mContext;
		app = (BaseApplication) mContext.getApplicationContext();

	}
	
	public void login(String phone,String psw){
		this.psw = psw;
		this.phone = phone;
		WebServiceUtils utils = new WebServiceUtils(mContext);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", phone);
		param.put("upwd", psw);
		// Index -1 comes back in the callback unused, and the dialog can be cancelled. With no
		// network loadMore only shows a toast, and this callback never runs.
		utils.loadMore("userLogin", -1, param, "登陆中，请稍后...", true);
		
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is handled here; error messages for state -1 are already shown as a toast
		// by WebServiceUtils.
		if(state == 0){
			//完成
			try {
				
				JSONObject object = new JSONObject(result);
				app.setPhone(phone);
				app.setName(object.optString("usName", ""));
				app.setPsw(psw);
				app.setUserId(object.optString("usID", "0"));
				app.setUserHeader(object.optString("usHeadImg", ""));
				app.setSex(object.optString("usSex", "1"));
				app.setDeviceId(object.optString("deviceid", "-1"));
				app.setServerTime(object
						.optString("devicetime", "0000-00-00"));
				app.setSafeTime(object
						.optString("safeTime", "0000-00-00"));
				app.setSafeState(object
						.optString("safeState", "0"));
				app.setSnnum(object.optString("snnum", "0000000"));
				app.setStarttime(object.optString("starttime",
						"0000-00-00"));
				Intent mIntent = new Intent(mContext, MainActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除其它界面
				mContext.startActivity(mIntent);
				((Activity) mContext).finish();

				
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtile.show(mContext, "解析错误");

			}
		}

	}
	
	

}
