/*
 * First step of device activation: the user types or scans a serial number, and next sends the
 * encoded number to the "snCheck" web service method. A zero state in the callback opens
 * OpenDeviceTwolActivity with the encoded number and type "opendevice". Scanning starts
 * ScanActivity for a result with request code 10, and onActivityResult puts the returned
 * KEY_USER_ID extra into the input field.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.DecodeUtil;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.scan.ScanActivity;

import java.util.HashMap;

public class OpenDeviceOneActivity extends Activity implements View.OnClickListener,WebServiceUtils.DoInUIListner{
	private TitleView title;
	private EditText deviceNo;
	private ImageView scan;
	
	private Button next;
	
	private Context mContext;
	private BaseApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendevice_one);
		findViewsById();
		initView();
	}

	private void initView() {
		mContext=this;
		app=(BaseApplication)getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("设备认证");
		
		app.addActivity(OpenDeviceOneActivity.this);
		app.addRegistActivity(OpenDeviceOneActivity.this);
		
	}

	private void findViewsById() {
		title=(TitleView) findViewById(R.id.opendevice_one_title);
		deviceNo=(EditText) findViewById(R.id.opendevice_one_no);
		scan=(ImageView) findViewById(R.id.opendevice_one_scan);
		
		next=(Button) findViewById(R.id.opendevice_one_next);
		
		next.setOnClickListener(this);
		scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opendevice_one_scan:
			//扫描
			Intent mIntent=new Intent(mContext,ScanActivity.class);
			mIntent.putExtra("type", 2);
			// Request code 10 is the value onActivityResult checks for.
			startActivityForResult(mIntent,10);
			break; 
		case R.id.opendevice_one_next:
			// Null or empty input sends no request and only shows a prompt to enter the device
			// number.
			if(deviceNo.getText()!=null&&!TextUtils.isEmpty(deviceNo.getText().toString())){
				WebServiceUtils utils=new WebServiceUtils(OpenDeviceOneActivity.this);
				// Registering this activity as the listener routes the loadMore result to OnDoInUI
				// below.
				utils.addDoInUIListner(this);
				HashMap<String,Object>param=new HashMap<String,Object>();
				// The serial number is encoded with DecodeUtil.encode before it is sent; the same
				// encoding is applied again when the number is passed to the next screen.
				param.put("snNum", DecodeUtil.encode(deviceNo.getText().toString(),"YOUR_KEY"));
				utils.loadMore("snCheck", -1, param, "正在验证，请稍后...", true);
				
			}else{
				ToastUtile.show(mContext, "请输入设备号");
			}
		
			break;
		default:
			break;
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 moves on; any other state does nothing in this method.
		if(state==0){
			Intent mIntent=new Intent(mContext, OpenDeviceTwolActivity.class);
			// Encodes the field's current text again instead of reusing the value sent in the
			// request.
			mIntent.putExtra("deviceNo", DecodeUtil.encode(deviceNo.getText().toString(),"YOUR_KEY"));
	    	mIntent.putExtra("type", "opendevice");
	    	startActivity(mIntent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 10 is handled; a cancelled scan or another
		// request code leaves the field unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			if (data == null) {
				ToastUtile.show(mContext, "扫描中断,没有返回数据");
				return;
			} else {
				deviceNo.setText(data.getStringExtra("KEY_USER_ID"));
			}
		}
	}

}
