/*
 * Shows the result screen after registration, after a device joins the network, or for an
 * insurance check, with the intent's "type" extra (1, 2 or 3) choosing the title, button text and
 * where the back arrow, back key and main button lead. For type 3 it requests "insuStatus" on
 * creation. The response callback stores the returned state in the application and rewrites the
 * texts. A later button press reads that stored state to either return home or request
 * "getInsuDetail". Both requests answer through OnDoInUI, which branches on the method name and
 * treats state 0 as success.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.MySafeModel;
import com.selvirio.ElectricCar2.model.ReqSafe2Net;
import com.selvirio.ElectricCar2.utile.LoginUtil;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner {
	private TitleView title;//标题栏.
	private ImageView img;
	private TextView txt_result;
	private TextView resultdetail;
	private ImageView open;
	private Button next;//下一步按钮
	private Context mContext;
	private BaseApplication app;//app
	private TextView look;
	/**
	 * Read once in initView; every click and back handler below branches on it.
	 */
	private int type;//1.成功注册，2，添加设备成功，3，由保险中心跳转过来,投保中
	private boolean success;//成功or 失败
	private String resultString;//结果信息
	private String detailString;//详细信息
	private MySafeModel safeModel;
	/**
	 * Filled only for type 1, from the "phone" and "psw" extras; they decide whether the main
	 * button logs in directly.
	 */
	String phone;
	String psw;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		mContext = this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		app.addRegistActivity(this);
		findViewsById();
		initView();
	}
	private void initView() {
		// A missing extra falls back to 1, so the screen then behaves as the registration result.
		type = getIntent().getIntExtra("type", 1);//type默认值为1也就是注册成功
		success = getIntent().getBooleanExtra("success", false);//成功or 失败
		resultString = getIntent().getStringExtra("resultString");//显示结果
		detailString = getIntent().getStringExtra("detailString");//显示信息
		// Only picks the icon; for type 3 the insuStatus callback may replace it.
		if (success) {
			img.setImageResource(R.drawable.img_success);
		} else {
			img.setImageResource(R.drawable.img_fail);
		}
		if (type == 1) {	//注册成功
			title.setLeftValue("注册成功");
			next.setText("立即登陆");
			open.setVisibility(View.GONE);
			look.setVisibility(View.GONE);
			app.setPsw("");
			txt_result.setText(resultString);
			resultdetail.setText(Html.fromHtml(detailString));
			phone = getIntent().getStringExtra("phone");
			psw = getIntent().getStringExtra("psw");
		} else if (type == 2) {
			title.setLeftValue("设备入网成功");
			open.setVisibility(View.VISIBLE);
			look.setVisibility(View.VISIBLE);
			next.setText("立即为我的爱车购买保险");
			txt_result.setText(resultString);
			resultdetail.setText(Html.fromHtml(detailString));
		} else if (type==3){//投保中
			title.setLeftValue("投保状态");
			next.setText("返回首页");
			open.setVisibility(View.GONE);
			look.setVisibility(View.GONE);
			// Type 3 sets no result texts here; they stay as the layout has them until the
			// insuStatus response arrives with safeState "2" or "-1".
			WebServiceUtils serviceUtils = new WebServiceUtils(mContext);
			serviceUtils.addDoInUIListner(this);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("dvcid", app.getSavedDeviceId());
			// The answer comes back in OnDoInUI with method "insuStatus", shown with a loading
			// message.
			serviceUtils.loadMore("insuStatus", 1, params, "加载中...", true);
		}
			// The phone link is wired for every type, not just the three handled above.
			TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
			tx_ph.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MyDialog().startPhone(mContext);

				}
			});
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.result_title);
		img = (ImageView) findViewById(R.id.result_img);
		txt_result = (TextView) findViewById(R.id.result_result);
		resultdetail = (TextView) findViewById(R.id.result_prompt);
		open = (ImageView) findViewById(R.id.result_switch);
		next = (Button) findViewById(R.id.result_login);
		look = (TextView) findViewById(R.id.result_look);
		look.setOnClickListener(this);
		next.setOnClickListener(this);
		title.setLeftImg(R.drawable.img_back);
		// The back arrow differs from the back key for type 1: it calls clearInfoChangeRegist and
		// opens no login screen.
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				if (type == 1) {//注册成功
					app.clearInfoChangeRegist();
				} else if (type == 2) {//立即购买保险
					Intent mIntent = new Intent(mContext, OpenSafeIntrolActivity.class);
					startActivity(mIntent);
					app.clearRegist();
				} else if (type == 3) {//投保状态
					Intent mIntent = new Intent(mContext, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes
					// the activities above it.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}				
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.result_login:
			if (type == 1) {//注册成功
				//用户使用的是当前注册的账号登录
				if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(psw)) {
					Intent mIntent = new Intent(mContext, LoginActivity.class);
					startActivity(mIntent);
				} else {
					//调用登录业务
					new LoginUtil(mContext).login(phone, psw);
				}
				// Runs after either branch, so the registration screens are cleared whether or not
				// login is started here.
				app.clearRegist();//清除注册流程的相关Activity
				finish();
			} else if (type == 2) {//立即购买保险
				Intent mIntent = new Intent(mContext, OpenSafeIntrolActivity.class);
				startActivity(mIntent);
				app.clearRegist();
				finish();
			} else if (type == 3) {//投保状态
				// Uses the state that the insuStatus callback stored. If that call failed or has
				// not returned, whatever value the application held before decides. Only "-1"
				// (rejected) fetches the details to edit; any other value goes home.
				if (!TextUtils.equals(app.getSafeState(), "-1")) {
					Intent mIntent = new Intent(mContext, MainActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();
				} else if(TextUtils.equals(app.getSafeState(), "-1")) {
					WebServiceUtils serviceUtils = new WebServiceUtils(mContext);
					serviceUtils.addDoInUIListner(this);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("dvcid", app.getSavedDeviceId());
					// No loading message here, unlike the status request.
					serviceUtils.loadMore("getInsuDetail", 1, params, "", true);
				}
				
			}

			break;

		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Type 1 goes to the login screen here, while the back arrow does not.
			if (type == 1) {
				//跳转到登录页
				Intent mIntent = new Intent(mContext, LoginActivity.class);
				startActivity(mIntent);
				app.clearRegist();
			}  else if (type == 2) {
				//跳转到保险介绍页面
				Intent mIntent = new Intent(mContext, OpenSafeIntrolActivity.class);
				startActivity(mIntent);
				app.clearRegist();
			} else if (type == 3) {
				//回到首页
				Intent mIntent = new Intent(mContext, MainActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			}
			// Finishes for every type before reporting the key.
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		if (state == 0) {
			if (TextUtils.equals(method, "getInsuDetail")) {
				// A newly built request object travels with the parsed model, so
				// OpenSafeTwoActivity receives both as extras.
				ReqSafe2Net req = new ReqSafe2Net();
				safeModel = JSON.parseObject(result, MySafeModel.class);
				Intent mIntent = new Intent(mContext, OpenSafeTwoActivity.class);//跳转到人保详情
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("safeModel", safeModel);
				mIntent.putExtra("req", req);
				startActivity(mIntent);
				finish();
			} else if(TextUtils.equals(method, "insuStatus")){
				try {
					JSONObject json = new JSONObject(result);
					// A missing safeState becomes "0", which matches neither branch below, so the
					// texts stay unchanged. It is still stored, so the button then goes home.
					String safeState = json.optString("safeState", "0");
					app.setSafeState(safeState);
					if (TextUtils.equals(safeState, "2")) {//投保审核中
						title.setLeftValue("保险审核中");
						next.setText("返回首页");
						img.setImageResource(R.drawable.img_success);
						txt_result.setText("您好~"+ app.getName()+"用户");
						resultdetail.setText(Html.fromHtml("您的保险已经提交，审核中请耐心等待"));
					}
					// This state also makes the main button request getInsuDetail, turning it into
					// "modify insurance info".
					if (TextUtils.equals(safeState, "-1")) {//投保被驳回
						title.setLeftValue("保险审核失败");
						next.setText("修改保险信息");
						img.setImageResource(R.drawable.img_fail);//失败的图片
						// The server's msg is shown when present, else this default text.
						String msg = json.optString("msg", "您的保险审核未通过，请修改信息后重新提交审核");
						txt_result.setText("您好~"+ app.getName()+"用户");
						resultdetail.setText(Html.fromHtml(msg));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} else {
			// A failed status request only shows a toast; the stored safe state keeps its previous
			// value.
			if (TextUtils.equals(method, "insuStatus")) {
				ToastUtile.show(mContext, "保险信息获取失败");
			} else if(TextUtils.equals(method, "getInsuDetail")){
				ToastUtile.show(mContext, "保险信息获取失败请重新填写提交");
				// A failed detail request sends the user to the insurance intro page to fill the
				// form in again.
				Intent mIntent = new Intent(mContext, OpenSafeIntrolActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				finish();//都是走到保险介绍页面
			}
		}
		
	}
}
