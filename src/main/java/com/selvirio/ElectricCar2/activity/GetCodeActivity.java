/*
 * Requests an SMS verification code for a mobile number and, once the user enters it, forwards the
 * phone and code to the next step: registration when type is 1, password reset when it is 2.
 * Requesting the code also registers an SMS content observer that posts the received code to the
 * handler, which fills the code box. A successful server reply starts a 60-second countdown on the
 * request button and stores the verification id in req; onDestroy removes the observer and cancels
 * the countdown.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.ReqRegist;
import com.selvirio.ElectricCar2.utile.FormatUtile;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.utile.WebServiceUtils.DoInUIListner;
import com.selvirio.ElectricCar2.view.GetVerifyCodeButtonTimer;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.bordcase.SMSContent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 * 
 * 类型 1是手机注册，2是找回密码
 */
public class GetCodeActivity extends Activity implements OnClickListener,
		DoInUIListner {
	private TitleView title;
	private BaseApplication app;
	/**
	 * Carries phone, code and verification id to the next activity as an Intent extra.
	 */
	private ReqRegist req;
	private EditText phone;
	private EditText code;
	private Button chronm;
	private Button next;
	private WebServiceUtils webservice;
	private SMSContent verifySMSUtil;
	private Context mContext;
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getcode);
		app = (BaseApplication) getApplication();
		mContext = this;
		findViewsById();
		initView(savedInstanceState);
		// Defaults to 1 when the extra is absent; only button clicks read it, so setting it after
		// initView has no effect on setup.
		type = getIntent().getIntExtra("type", 1);
	}

	private void initView(Bundle savedInstanceState) {
		app.addRegistActivity(this);
		app.addActivity(this);
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("获取验证码");
		req = new ReqRegist();
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.getcode_title);
		phone = (EditText) findViewById(R.id.getcode_phone);
		code = (EditText) findViewById(R.id.getcode_code);
		chronm = (Button) findViewById(R.id.getcode_time);
		next = (Button) findViewById(R.id.getcode_next);
		next.setOnClickListener(this);
		chronm.setOnClickListener(this);
		code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// At least four characters enable the next button and switch it to the normal
				// style; fewer disable it.
				if (code.getText().toString().length() >= 4) {
					next.setClickable(true);
					next.setBackgroundResource(R.drawable.btn_normal);
					next.setTextColor(getResources().getColor(R.color.white));
				} else {
					next.setClickable(false);
					next.setBackgroundResource(R.drawable.btn_enable);
					next.setTextColor(getResources().getColor(R.color.black));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private String smsNo;
	/**
	 * Number the code was requested for, compared with the box when the user continues.
	 */
	private String phoneStr;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode_time:
			if (phone.getText() == null
					|| !FormatUtile.checkMobile(phone.getText().toString())) {
				ToastUtile.show(mContext, "请输入正确的手机号");
			} else {
				// 重复获取时先注销上一次注册的短信监听
				if (verifySMSUtil != null) {
					getContentResolver().unregisterContentObserver(verifySMSUtil);
				}
				// The observer is handed this activity's handler and the type, and reports a code
				// as a what-0 message.
				verifySMSUtil = new SMSContent(handler, this, "", "", type);
				getContentResolver().registerContentObserver(
						Uri.parse("content://sms"), true, verifySMSUtil);
				phoneStr = phone.getText().toString();
				webservice = new WebServiceUtils(mContext);
				webservice.addDoInUIListner(this);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", phone.getText().toString());
				webservice.loadMore("getVerCode", -1, param, "请求验证码，请稍后...",
						false);
			}
			break;
		case R.id.getcode_next:
			if (code.getText() != null
					&& !TextUtils.isEmpty(code.getText().toString())) {
				// Also fails when no code was requested yet, since phoneStr is still null and
				// TextUtils.equals returns false.
				if (TextUtils.equals(phoneStr, phone.getText().toString())) {
					if (type == 1) {
						Intent mIntent = new Intent(this,
								RegistOneActivity.class);
						mIntent.putExtra("type", type);
						req.setPhone(phoneStr);
						req.setCode(code.getText().toString());
						mIntent.putExtra("req", req);
						startActivity(mIntent);
					} else if (type == 2) {
						Intent mIntent = new Intent(this,
								SetPswActivity.class);
						req.setPhone(phoneStr);
						req.setCode(code.getText().toString());
						mIntent.putExtra("req", req);
						mIntent.putExtra("type", 2);
						startActivity(mIntent);
					}
				} else {
					ToastUtile.show(mContext, "和获取验证码的手机号不一致");
				}
			} else {
				ToastUtile.show(mContext, "请输入验证码");
			}
			break;
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		if (state == 0) {
			if (TextUtils.equals(method, "getVerCode")) {
				ToastUtile.show(mContext, "验证码已经发送，请您查收");
				// Counts down 60,000 ms in 1,000 ms ticks; the timer is stored in the button's tag
				// so onDestroy can cancel it.
				GetVerifyCodeButtonTimer time = new GetVerifyCodeButtonTimer(
						chronm, 60 * 1000, 1000);
				time.start();
				chronm.setTag(time);
				try {
					JSONObject mobj = new JSONObject(result);
					// A reply without verID stores 0.
					req.setCodeId(mobj.optInt("verID", 0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (verifySMSUtil != null) {
			getContentResolver().unregisterContentObserver(verifySMSUtil);
		}
		// The tag is set only after a successful code request.
		if (chronm.getTag() != null) {
			((GetVerifyCodeButtonTimer) chronm.getTag()).cancel();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// msg.obj carries the code as a String and is written straight into the code box,
				// which also triggers the length check.
				smsNo = (String) msg.obj;
				code.setText(smsNo);
				break;
			}
		}
	};
}
