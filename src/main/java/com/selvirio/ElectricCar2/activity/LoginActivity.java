/*
 * Login screen that switches between a saved-account mode and a fresh mode. Saved-account mode
 * shows the stored phone masked, with only a password field; fresh mode shows an editable phone
 * field and a register button. onCreate registers the activity with BaseApplication, stores the
 * screen size there and binds the views; initView then picks the mode from app.getPhone() and logs
 * in automatically through LoginUtil when a stored password also exists. A manual login hashes the
 * typed password with MD5Utils.string2MD5 and uses either the typed or the stored phone, depending
 * on whether the phone field is shown. Submission is gated by check().
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.FormatUtile;
import com.selvirio.ElectricCar2.utile.LoginUtil;
import com.selvirio.ElectricCar2.utile.MD5Utils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

/*
 * 登入界面
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	
	private TitleView title; //登入标题栏
	private ImageView header; //头像
	private EditText phone, psw; //账号，密码
	private Button login; //登入
	private Button regist; //注册
	private Button loginOther; //其他账号登入
	private ImageView del; //删除键
	private ImageView look; //明文/密文
	private TextView registTxt; //注册文字
	private TextView forgetPsw; //忘记密码
	private TextView phoneTxt; //显示号码
	private BaseApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		app = (BaseApplication)getApplication();
		app.addRegistActivity(this);
	    app.addActivity(this);
		// Screen width and height are read once here and kept in the application object for other
		// screens to use.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screenWidth = dm.widthPixels;
    	int screenHeigh = dm.heightPixels;
    	app.setScreenWidth(screenWidth);
    	app.setScreenHeight(screenHeigh);
		findViewsById();
		initView();
	}
	
	private void initView(){
		title.setLeftValue("登陆");
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				// The back button calls app.exit rather than just finishing this screen.
				app.exit();
			}
		});
		//判断是否已经保存有用户信息
		if(!TextUtils.isEmpty(app.getPhone())){
			// Digits 3 through 8 are masked; for example, 12345678901 becomes 123******01. The
			// stored phone needs at least nine characters for substring to succeed.
			phoneTxt.setText(app.getPhone().replace(app.getPhone().substring(3, 9), "******"));
			if(!TextUtils.isEmpty(app.getUserHeader())){
				ImageLoader.getInstance().displayImage(app.getUserHeader(), header,app.GetOption());
			}
				// Saved-account layout: masked phone text replaces the phone field, and the
				// register button gives way to the register text link.
				look.setImageResource(R.drawable.img_look1);
				phoneTxt.setVisibility(View.VISIBLE);
				phone.setVisibility(View.GONE);
				psw.setVisibility(View.VISIBLE);
				look.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
				loginOther.setVisibility(View.VISIBLE);
				regist.setVisibility(View.GONE);
				registTxt.setVisibility(View.VISIBLE);
			// The stored password is passed to login unchanged, whereas a manual login hashes what
			// is typed.
			if(!TextUtils.isEmpty(app.getPsw())){
				//自动登入
				LoginUtil util = new LoginUtil(LoginActivity.this);
				util.login(app.getPhone(), app.getPsw());
			}else{
				look.setImageResource(R.drawable.img_look1);
				phoneTxt.setVisibility(View.VISIBLE);
				phone.setVisibility(View.GONE);
				del.setVisibility(View.GONE);
				psw.setVisibility(View.VISIBLE);
				look.setVisibility(View.VISIBLE);
				loginOther.setVisibility(View.VISIBLE);
				regist.setVisibility(View.GONE);
				registTxt.setVisibility(View.VISIBLE);
			}
		}else{
			// With no saved phone, the default avatar and the editable phone field with its clear
			// icon are shown.
			header.setImageResource(R.drawable.icon_header);
			look.setImageResource(R.drawable.img_look1);
			phoneTxt.setVisibility(View.GONE);
			phone.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			psw.setVisibility(View.VISIBLE);
			look.setVisibility(View.VISIBLE);
			loginOther.setVisibility(View.GONE);
			regist.setVisibility(View.VISIBLE);
			registTxt.setVisibility(View.GONE);
		}
		
	}
	
	private void findViewsById(){
		title = (TitleView)findViewById(R.id.login_title);
		header = (ImageView)findViewById(R.id.login_header);
		phoneTxt = (TextView)findViewById(R.id.login_phonetxt);
		phone = (EditText)findViewById(R.id.login_phone);
		psw = (EditText)findViewById(R.id.login_psw);
		login = (Button)findViewById(R.id.login_submit);
		regist = (Button)findViewById(R.id.login_regist);
		loginOther = (Button)findViewById(R.id.login_other);
		del = (ImageView)findViewById(R.id.login_del);
		look = (ImageView)findViewById(R.id.login_look);
		registTxt = (TextView)findViewById(R.id.login_registtxt);
		forgetPsw = (TextView)findViewById(R.id.login_forgetpsw);
		
		title.setLeftImg(R.drawable.img_back);
		
		login.setOnClickListener(this);
		regist.setOnClickListener(this);
		look.setOnClickListener(this);
		del.setOnClickListener(this);
		loginOther.setOnClickListener(this);
		registTxt.setOnClickListener(this);
		forgetPsw.setOnClickListener(this);
		
		psw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					look.setImageResource(R.drawable.img_look1);
				}else{
					//当前输入类型判断
					if(psw.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
						look.setImageResource(R.drawable.img_look2);
					}else{
						look.setImageResource(R.drawable.img_look1);
					}
				}
			}
		});
		
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit, including clearing the field, makes the clear icon visible again.
				del.setVisibility(View.VISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					del.setImageResource(R.drawable.img_del1);
				}else{
					del.setImageResource(R.drawable.img_del2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The field switches to visible text only when it is currently hidden and holds non-blank
		// text; in every other case it is set to hidden.
		case R.id.login_look: //显示密文或者明文
			//判断自前显示类型
			if((psw.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD))&&psw.getText()!=null&&!TextUtils.isEmpty(psw.getText().toString().trim())){
				//显示
				psw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				look.setImageResource(R.drawable.img_look1);
			}else{
				//隐藏
				psw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				look.setImageResource(R.drawable.img_look2);
				
			}
			break;
		case R.id.login_submit: //登入按钮
			if(check()){
				// A visible phone field means fresh mode, so the typed number is used; otherwise
				// the stored phone is used.
				if(phone.isShown()){
					LoginUtil util = new LoginUtil(LoginActivity.this);
					util.login(phone.getText().toString(), MD5Utils.string2MD5(psw.getText().toString()));
				}else{
					//登入
					LoginUtil util = new LoginUtil(LoginActivity.this);
					util.login(app.getPhone(), MD5Utils.string2MD5(psw.getText().toString()));
				}
			}
			break;
		case R.id.login_regist: // 立即注册
			// GetCodeActivity receives type 1 for registration here and at the register text link,
			// and type 2 for a forgotten password.
			startActivity(new Intent(LoginActivity.this,GetCodeActivity.class).putExtra("type", 1));
			break;
		case R.id.login_other: //其他账号登入
			//其他账号
			header.setImageResource(R.drawable.icon_header);
			look.setImageResource(R.drawable.img_look1);
			phoneTxt.setVisibility(View.GONE);
			psw.setVisibility(View.VISIBLE);
			look.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);
			del.setVisibility(View.VISIBLE);
			loginOther.setVisibility(View.GONE);
			regist.setVisibility(View.VISIBLE);
			registTxt.setVisibility(View.GONE);
			break;
		case R.id.login_forgetpsw: //忘记密码
			Intent mIntent = new Intent(LoginActivity.this,GetCodeActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			break;
		case R.id.login_registtxt: //立即注册
			Intent intent = new Intent(LoginActivity.this,GetCodeActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.login_del://删除手机号
			phone.setText("");
			del.setImageResource(R.drawable.img_del1);
		// login_del has no break of its own and falls into this default case, which only breaks.
		default:
			break;
		}
	}
	
	private boolean check(){
		boolean res = false;
		// When the phone field is hidden, the stored phone is validated instead of the typed one.
		if(!phone.isShown()){
			if(app.getPhone()!=null&&FormatUtile.checkMobile(app.getPhone())){
				
			}else{
				ToastUtile.show(LoginActivity.this, "请填写正确的手机号");
				return res;
			}
		}else if(!FormatUtile.checkMobile(phone.getText().toString())){
			// A typed phone that fails validation hides the clear icon and shows a blue inline
			// error on the field, then returns false.
			del.setVisibility(View.GONE);
			phone.setError(Html.fromHtml("<font color='blue'>请填写正确的手机号</font>"));
			return res;
		}
		// The password only has to be non-empty; no length or format rule is applied.
		if(TextUtils.isEmpty(psw.getText())){
			ToastUtile.show(LoginActivity.this, "请填写密码");
		}else{
			res = true;
		}
		return res;
	}

}
