/*
 * Shows the user's vehicle details and a safe-state icon, and reloads the details whenever a
 * started screen returns. On create it registers itself with BaseApplication, binds the views,
 * sets the icon from the application's saved safe state, and requests "getElectricDetails" for the
 * saved device id through WebServiceUtils. The reply arrives in OnDoInUI, which fills the header
 * image and the detail rows. The title's right button opens the edit screen, and tapping the icon
 * opens one of three screens chosen by the same safe-state string.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends Activity implements WebServiceUtils.DoInUIListner, View.OnClickListener {
	private TitleView title;
	private TxtImgHeView bland;
	private TxtImgHeView battery;
	private TxtImgHeView time;
	private TxtImgHeView color;
	private TxtImgHeView price;
	private ImageView header;
	private ImageView safe;
	private Context mContext;
	private WebServiceUtils serviceUtils;
	private BaseApplication app;
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar);
		mContext = this;
		app = (BaseApplication) this.getApplication();
		app.addActivity(this);
		app.addRegistActivity(this);
		findViewsById();
		initView();
	}

	private void initView() {
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("我的车辆");
		title.setRightImg(R.drawable.imt_title_edit);
		// Request code 1 is not checked later, because onActivityResult reloads the details for
		// every result.
		title.setRightClickListner(new TitleView.OnRightClickListener() {

			@Override
			public void onBtnClicked() {

				MyCarActivity.this.startActivityForResult(new Intent(mContext, OpenDeviceTwolActivity.class).putExtra("type", "changeCarInfo"), 1);
			}
		});
		// The safe state is stored as a string and parsed here, so it must be numeric or parseInt
		// throws. A value of 0 shows the no-safe icon, 1 and 2 show the has-safe icon, and any
		// other number keeps the layout's image.
		int state = Integer.parseInt(app.getSafeState());

		switch (state) {
		case 0:
			safe.setImageResource(R.drawable.img_nosafe);
			break;
		case 1:
			safe.setImageResource(R.drawable.img_hassafe);
			break;
		case 2:
			safe.setImageResource(R.drawable.img_hassafe);
		default:
			break;
		}

		refreshData();
	}

	private void refreshData() {
		// A new WebServiceUtils is built on each refresh, and this activity is registered as its
		// UI callback.
		serviceUtils = new WebServiceUtils(mContext);
		serviceUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		// The method name passed here is the key OnDoInUI matches on when the reply comes back.
		serviceUtils.loadMore("getElectricDetails", 0, param, "正在加载，请稍后...", true);

	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.mycar_title);
		header = (ImageView) findViewById(R.id.mycar_header);
		bland = (TxtImgHeView) findViewById(R.id.mycar_bland);
		battery = (TxtImgHeView) findViewById(R.id.mycar_battery);
		time = (TxtImgHeView) findViewById(R.id.mycar_time);
		color = (TxtImgHeView) findViewById(R.id.mycar_color);
		price = (TxtImgHeView) findViewById(R.id.mycar_price);
		safe = (ImageView) findViewById(R.id.mycar_safe);
		header.setOnClickListener(this);
		safe.setOnClickListener(this);
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only a reply with state 0 for getElectricDetails is applied. Any other reply leaves the
		// rows unchanged.
		if (state == 0) {
			if (TextUtils.equals(method, "getElectricDetails")) {
				try {
					JSONObject object = new JSONObject(result);

					ImageLoader.getInstance().displayImage(object.optString("image", ""), header, app.getFilletOptions());
					bland.setValue(object.optString("band", ""));
					battery.setValue(object.optString("voltage", ""));
					// Keeps only the part before the first space, so "yyyy-MM-dd HH:mm:ss" shows
					// as "yyyy-MM-dd". The default has no space and is shown whole.
					time.setValue(object.optString("buytime", "000-00-00").split(" ")[0]);
					color.setValue(object.optString("color", ""));
					price.setValue(object.optString("price", "0"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycar_safe:
			// Compares strings rather than parsing: "0" opens the intro, "1" opens MySafeActivity,
			// and every other value, including "2", opens ResultActivity with type 3.
			if (TextUtils.equals(app.getSafeState(), "0")) {
				this.startActivity(new Intent(mContext, OpenSafeIntrolActivity.class));
			} else if (TextUtils.equals(app.getSafeState(), "1")) {
				this.startActivity(new Intent(mContext, MySafeActivity.class));
			} else {
				Intent mIntent = new Intent(mContext, ResultActivity.class);
				mIntent.putExtra("type", 3);
				this.startActivity(new Intent(mIntent));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for any request code and any result, including a cancelled one.
		refreshData();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
