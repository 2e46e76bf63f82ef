/*
 * Shows the app version and offers three actions: an update check through UmengUpdateAgent, the
 * feedback screen, and a phone call started through MyDialog. The activity registers itself with
 * the application on creation, and the title's back arrow finishes it.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.DeviceUtile;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	TitleView title;
	TextView txt_version;
	TxtImgHeView check_update;
	TxtImgHeView feedback;
	Context mContext;
	private BaseApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		mContext = this;
		initView(savedInstanceState);
	}
	private void initView(Bundle savedInstanceState) {
		title = (TitleView) findViewById(R.id.about_title);
		txt_version = (TextView) findViewById(R.id.txt_version);
		check_update = (TxtImgHeView) findViewById(R.id.txti_check_update);
		feedback = (TxtImgHeView) findViewById(R.id.txti_feedback);
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("关于我们");
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		// The version text comes from DeviceUtile.getVersion for this context.
		txt_version.setText(DeviceUtile.getVersion(this));
		check_update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new MyDialog is built on each tap and asked to start the call.
				new MyDialog().startPhone(mContext);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txti_check_update://检测更新
			// The listener is set before forceUpdate so the result of this check reaches it.
			// Statuses 0–3 map to the update dialog or a toast, and any other value is ignored.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0:// has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1:// has no update
						ToastUtile.show(mContext, "当前已是最新版");
						break;
					case 2:// none wifi
						ToastUtile.show(mContext, "wifi无法打开");
						break;
					case 3:// time out
						ToastUtile.show(mContext, "连接超时，请稍候重试");
						break;
					}
				}
			});
			// Starts the check whose status is delivered to the listener above.
			UmengUpdateAgent.forceUpdate(mContext);
			break;
		case R.id.txti_feedback://意见反馈
			// Opens feedback on top of this screen without finishing it, so back returns here.
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		default:
			break;
		}
	}

}
