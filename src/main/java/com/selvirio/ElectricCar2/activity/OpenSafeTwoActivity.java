/*
 * Collects the vehicle details of the application, prefilled from a saved model, and passes them
 * on to the photo step. The purchase date is picked in a popup that dims the window while it is
 * open. Pressing next checks the required fields, copies all fields into the request received from
 * the previous step (or a new one) and starts OpenSafeThreeActivity with that request and the
 * saved model.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.MySafeModel;
import com.selvirio.ElectricCar2.model.ReqSafe2Net;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.calendar.DatePickerPopWindow;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpenSafeTwoActivity extends Activity implements View.OnClickListener{
	
	private TitleView title;
	private EditText bikeno;
	private EditText powerno;
	private EditText brand;
	private EditText model;
	private EditText color;
	private EditText batteryvolume;
	private EditText batteryno;
	private EditText price;
	private EditText platenumber;
	
	private TextView bikenoHelp;
	private TextView powernoHelp;
	private TextView brandHelp;
	private TextView priceHelp;
	
	private Button next;
	
	private Context mContext;
	
	private Button bikebuytime;
	
	private BaseApplication app;
	
	/**
	 * Saved application whose vehicle fields prefill the form; it is forwarded unchanged to the
	 * next screen.
	 */
	MySafeModel mySafe;
	
	/**
	 * Request carried over from the previous step; if none was passed, next creates one.
	 */
	private ReqSafe2Net req;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opensafe_two);
		findViewsById();
		// Views are bound before initView so that its prefill can write into them.
		initView();
	}
	
	private void initView(){
		mContext=OpenSafeTwoActivity.this;
		app=(BaseApplication) getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("车辆信息");
		app.addActivity(OpenSafeTwoActivity.this);
		app.addRegistActivity(OpenSafeTwoActivity.this);
		mySafe=(MySafeModel) getIntent().getSerializableExtra("safeModel");
		req=(ReqSafe2Net) getIntent().getSerializableExtra("req");
		if(!mySafe.equals("")){
			bikeno.setText(mySafe.getFrame());
			powerno.setText(mySafe.getMotor());
			brand.setText(mySafe.getBand());
			model.setText(mySafe.getModel());
			color.setText(mySafe.getColor());
			batteryvolume.setText(mySafe.getVoltage());
			batteryno.setText(mySafe.getBattery());
			price.setText(mySafe.getPrice());
			platenumber.setText(mySafe.getElecode());
			bikebuytime.setText(mySafe.getBuytime());
		}
	}
	
	private void findViewsById(){
		
		title=(TitleView)findViewById(R.id.opensafe_two_title);
		bikeno=(EditText)findViewById(R.id.opensafe_two_bikeno);
		powerno=(EditText)findViewById(R.id.opensafe_two_powerno);
		brand=(EditText)findViewById(R.id.opensafe_two_brand);
		model=(EditText)findViewById(R.id.opensafe_two_model);
		color=(EditText)findViewById(R.id.opensafe_two_color);
		batteryvolume=(EditText)findViewById(R.id.opensafe_two_batteryvolume);
		batteryno=(EditText)findViewById(R.id.opensafe_two_batteryno);
		price=(EditText)findViewById(R.id.opensafe_two_price);
		platenumber=(EditText)findViewById(R.id.opensafe_two_platenumber);
		
		bikenoHelp=(TextView)findViewById(R.id.opensafe_two_bikeno_help);
		powernoHelp=(TextView)findViewById(R.id.opensafe_two_powerno_help);
		brandHelp=(TextView)findViewById(R.id.opensafe_two_brand_help);
		priceHelp=(TextView)findViewById(R.id.opensafe_two_price_help);
		next=(Button)findViewById(R.id.opensafe_two_next);
		
		bikebuytime=(Button)findViewById(R.id.opensafe_two_bikebuytime);
		// The date button starts empty here; initView, which runs afterwards, may fill it from the
		// saved model.
		bikebuytime.setText("");
		bikebuytime.setOnClickListener(this);
		next.setOnClickListener(this);
		
		bikenoHelp.setOnClickListener(this);
		powernoHelp.setOnClickListener(this);
		brandHelp.setOnClickListener(this);
		priceHelp.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.opensafe_two_bikebuytime:
			
			Date date = new Date(System.currentTimeMillis());
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			try {
				DatePickerPopWindow popWindow=null;
				// An empty button opens the picker on the current date; otherwise its text is
				// parsed as yyyy-MM-dd, so it must be in that form.
				if(TextUtils.equals(bikebuytime.getText().toString().trim(), "")){
					popWindow = new DatePickerPopWindow(OpenSafeTwoActivity.this, date,bikebuytime,null,false);
				}else{
					popWindow = new DatePickerPopWindow(OpenSafeTwoActivity.this,df.parse(bikebuytime.getText().toString()),bikebuytime,null,false);
				}
				//弹出日期选择时使背景变暗
				WindowManager.LayoutParams lp = this.getWindow().getAttributes();
				lp.alpha = 0.5f;
				this.getWindow().setAttributes(lp);
				
				popWindow.showAtLocation(bikebuytime, Gravity.CENTER, 0, 0);
				
				// Restores full opacity when the popup closes, undoing the dimming above.
				popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = OpenSafeTwoActivity.this.getWindow().getAttributes();
						lp.alpha = 1f;
						OpenSafeTwoActivity.this.getWindow().setAttributes(lp);
					}
				});
			} catch (ParseException e) {
				// Text that does not parse ends up here before the window is dimmed or the popup
				// shown, so the click has no visible effect.
				e.printStackTrace();
			}
			
			
			break;
		case R.id.opensafe_two_next:
			if(check()){
				// Creating a request here lets this step work when none was passed in.
				if(req==null){
					req=new ReqSafe2Net();
				}
				req.setBikeNo(bikeno.getText().toString());
				req.setPowerno(powerno.getText().toString());
				req.setBrand(brand.getText().toString());
				req.setModel(model.getText().toString());
				req.setColor(color.getText().toString());
				req.setBatteryvolume(batteryvolume.getText().toString());
				req.setBatteryno(batteryno.getText().toString());
				req.setPrice(price.getText().toString());
				req.setPlatenumber(platenumber.getText().toString());
				// Every field is copied, including the optional ones, so the submission step reads
				// empty strings for fields left blank.
				req.setBuytime(bikebuytime.getText().toString());
				
				Intent mIntent=new Intent(mContext, OpenSafeThreeActivity.class);
				// OpenSafeThreeActivity reads both objects back under the keys req and safeModel.
				mIntent.putExtra("req", req);
				mIntent.putExtra("safeModel", mySafe);
				startActivity(mIntent);
			}
			break;
		}
	}
	/**
	 * Only frame number, motor number, brand, price and purchase time are required; model, color,
	 * battery and plate fields may be empty. The first missing field is reported in a toast and
	 * stops the check.
	 */
	private boolean check(){
		if(bikeno.getText()==null || TextUtils.isEmpty(bikeno.getText().toString())){
			ToastUtile.show(mContext, "请输入车架号");
			return false;
		}
		if(powerno.getText()==null || TextUtils.isEmpty(powerno.getText().toString())){
			ToastUtile.show(mContext, "请输入电机号");
			return false;
		}
		if(brand.getText()==null || TextUtils.isEmpty(brand.getText().toString())){
			ToastUtile.show(mContext, "请输入车辆品牌");
			return false;
		}
		if(price.getText()==null || TextUtils.isEmpty(price.getText().toString())){
			ToastUtile.show(mContext, "请输入购买价钱");
			return false;
		}
		if(bikebuytime.getText()==null || TextUtils.isEmpty(bikebuytime.getText().toString())){
			ToastUtile.show(mContext, "请选择购车时间");
			return false;
		}
		return true;
	}
}
