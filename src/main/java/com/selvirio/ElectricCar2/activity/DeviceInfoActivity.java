/*
 * Fills a device page from values held by the application object: start time, service time and
 * device serial, plus a fixed provider name. The title back button closes the page, and one item
 * opens WebViewtActivity with a page address and heading passed as extras.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TitleView.OnLeftClickListener;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

/**
 * 设备信息页面
 */
public class DeviceInfoActivity extends Activity {

	TitleView title;
	TextView device_state;
	TxtImgHeView open_time, end_time, device_code,
			device_provider, getdevice_info;
	ImageView img_device;
	BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		app = (BaseApplication) getApplication();
		// The activity adds itself to two application-held lists, through addRegistActivity and
		// addActivity.
		app.addRegistActivity(this);
		app.addActivity(this);
		initView();
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.dev_info_title);
		device_state = (TextView) findViewById(R.id.txt_state);
		open_time = (TxtImgHeView) findViewById(R.id.ti_open_time);
		end_time = (TxtImgHeView) findViewById(R.id.ti_end_time);
		device_code = (TxtImgHeView) findViewById(R.id.ti_device_code);
		device_provider = (TxtImgHeView) findViewById(R.id.ti_device_provider);
		getdevice_info = (TxtImgHeView) findViewById(R.id.ti_getdevice_info);
		open_time.setValue(app.getStarttime());
		// The end-time row is filled from getServerTime.
		end_time.setValue(app.getServerTime());
		device_code.setValue(app.getSnnum());
		device_provider.setValue("示例企业");

		title.setLeftValue("设备信息");
		title.setLeftImg(R.drawable.img_back);
		title.setLeftClickListner(new OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				DeviceInfoActivity.this.finish();
			}
		});
		getdevice_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page address and heading are passed under the keys url and title.
				startActivity(new Intent(DeviceInfoActivity.this,
						WebViewtActivity.class).putExtra("url",
						"http://device-info.example/static/device.html").putExtra(
						"title", "关于设备的更多说明"));
			}
		});
	}
}
