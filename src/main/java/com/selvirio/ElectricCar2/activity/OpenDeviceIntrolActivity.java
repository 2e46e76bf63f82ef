/*
 * Shows the device-activation introduction screen and registers itself in both of the
 * application's activity lists. Its two controls lead on: the buy link opens ImgPaperRollActivity,
 * and the next button opens AgreeActivity with the integer extra "type" set to 2.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.TitleView;

/**
 * 开通说明 Activity
 * 
 */
public class OpenDeviceIntrolActivity extends Activity implements
		View.OnClickListener {
	private TitleView title;
	private Button next;
	private TextView buy;

	private Context mContext;
	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendevice_introl);

		// findViewsById must run first, because initView sets values on the title and buy views it
		// looks up.
		findViewsById();
		initView();
	}

	private void initView() {
		mContext = this;
		app = (BaseApplication) getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("开通说明");
		app.addActivity(OpenDeviceIntrolActivity.this);
		app.addRegistActivity(OpenDeviceIntrolActivity.this);
		// Html.fromHtml turns the font tag into styled text, so only the trailing "buy now" part
		// is drawn in orange.
		buy.setText(Html
				.fromHtml("我还没有设备! <font color='#FF7803'> 立即购买 >>></font>"));

	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.opendevice_introl_title);
		next = (Button) findViewById(R.id.opendevice_introl_next);
		buy = (TextView) findViewById(R.id.opendevice_introl_open);
		next.setOnClickListener(this);
		buy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opendevice_introl_open:
			startActivity(new Intent(mContext, ImgPaperRollActivity.class));
			break;
		case R.id.opendevice_introl_next:
			// The extra "type" is 2 here, the same value OpenDeviceOneActivity passes to
			// ScanActivity.
			Intent mIntent = new Intent(mContext, AgreeActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}
}
