/*
 * Shows the personal-centre menu, whose three rows open the profile, password and second-contact
 * screens, and a phone link that opens the dialer dialog. The activity registers itself in three
 * BaseApplication lists on create. The title back button and the hardware back key both set
 * Const.RESULTCODE_TYPE_FRAGMY before finishing, so the caller can tell the user came back from
 * this screen.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

public class MyCenterActivity extends Activity implements View.OnClickListener {
	TitleView title;
	TxtImgHeView txtimg_my_info;
	TxtImgHeView txtimg_change_psd;
	TxtImgHeView txtimg_second_phone;

	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_center);
		app = (BaseApplication) MyCenterActivity.this.getApplication();
		// Adds this activity to three separate application lists, all filled on each create.
		app.addRegistActivity(this);
		app.addInfoChangeRegist(this);
		app.addActivity(this);
		initView();
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.my_center_title);
		title.setLeftValue("个人中心");
		title.setLeftImg(R.drawable.img_back);
		txtimg_my_info = (TxtImgHeView) findViewById(R.id.txtimg_my_info);
		txtimg_change_psd = (TxtImgHeView) findViewById(R.id.txtimg_change_psd);
		txtimg_second_phone = (TxtImgHeView) findViewById(R.id.txtimg_second_phone);
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				// Sets the result code before finish so it reaches the caller's onActivityResult.
				MyCenterActivity.this.setResult(Const.RESULTCODE_TYPE_FRAGMY);
				finish();
			}
		});

		txtimg_my_info.setOnClickListener(this);
		txtimg_change_psd.setOnClickListener(this);
		txtimg_second_phone.setOnClickListener(this);

		TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a new MyDialog on each tap and passes this activity as the context.
				new MyDialog().startPhone(MyCenterActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtimg_my_info:

			this.startActivity(new Intent(MyCenterActivity.this, MyInfoActivity.class));

			break;
		case R.id.txtimg_change_psd:
			Intent mIntent = new Intent(MyCenterActivity.this, SetPswActivity.class);
			// Extra type 3 tells SetPswActivity which mode to open in.
			mIntent.putExtra("type", 3);
			this.startActivity(mIntent);

			break;
		case R.id.txtimg_second_phone:

			this.startActivity(new Intent(MyCenterActivity.this, UrgentConActivity.class));

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is intercepted so the same result code is set as with the title button.
			// Returning false without calling super skips the default back handling.
			setResult(Const.RESULTCODE_TYPE_FRAGMY);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
