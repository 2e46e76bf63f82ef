/*
 * Shows the insurance-opening explanation screen, which has two exits: Next opens AgreeActivity
 * with the int extra "type" set to 3, and the detail text opens WebViewtActivity on a fixed
 * insurance page with its own title.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.TitleView;

public class OpenSafeIntrolActivity extends Activity implements View.OnClickListener {
	private TitleView title;
    private Context mContext;
    private BaseApplication app;
    private Button next;
    private TextView introl,buy,detail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opensafe_introl);
		// Views are found before initView sets the title on them.
		findViewsById();
		initView();
	}

	private void initView() {
		mContext = this;
		app = (BaseApplication) getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("保险开通说明");
		app.addActivity(this);
		app.addRegistActivity(this);
		
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.safeintrol_title);
		introl = (TextView) findViewById(R.id.safeintrol_promit);
		next = (Button) findViewById(R.id.safeintrol_next);
		detail = (TextView) findViewById(R.id.safeintrol_pinandetail);
		// Only the Next button and the detail text get click handling; the intro text is looked up
		// but not wired.
		next.setOnClickListener(this);
		detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.safeintrol_next:
			Intent mIntent = new Intent(mContext, AgreeActivity.class);
			mIntent.putExtra("type", 3);
			startActivity(mIntent);
			break;
		case R.id.safeintrol_pinandetail:
			// The page address and heading travel to the web view screen as the "url" and "title"
			// extras.
			startActivity(new Intent(mContext,WebViewtActivity.class)
			.putExtra("url", "http://api.vendor.example/static/insu.html")
			.putExtra("title", "保险相关说明"));
			break;
		default:
			break;
		}
	}

}
