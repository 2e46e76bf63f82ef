/*
 * Collects a password for one of three flows, chosen by the intent's "type" extra: 1 finishes a
 * registration, 2 resets a forgotten password and 3 changes the current password. Types 1 and 2
 * take their other fields from a ReqRegist extra. Type 3 treats the two boxes as current and new
 * password. Submit validates the boxes, then sends the matching web service call, with passwords
 * passed through MD5Utils.string2MD5. Registration with a header image first uploads the picture,
 * keeps the returned thumbnail name and only then calls registMember. OnDoInUI routes replies by
 * method name and opens ResultActivity on success.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.ReqRegist;
import com.selvirio.ElectricCar2.utile.MD5Utils;
import com.selvirio.ElectricCar2.utile.PhotoUtil;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPswActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner{

	private TitleView title;
	private EditText psw;                         
	private EditText rePsw;
	private ImageView look,del;
	private Button submit;
	/**
	 * Request data carried over from earlier screens. It is set only for types 1 and 2, and only
	 * those types' paths read it.
	 */
	private ReqRegist req;
	/**
	 * Flow selector from the intent; it is 1 when the extra is absent.
	 */
	private int type;
	private BaseApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpsw);
		findViewsById();
		initView();
	}
	private Context mContext;
	private void initView(){
		mContext=this;
		app=(BaseApplication) getApplication();
		app.addRegistActivity(this);
		app.addInfoChangeRegist(this);
		type=getIntent().getIntExtra("type", 1);
		if (type==1) {
			req=(ReqRegist) getIntent().getSerializableExtra("req");
		}else if (type==2) {
			req=(ReqRegist) getIntent().getSerializableExtra("req");
		}else {
			psw.setHint("请输入当前密码");
			rePsw.setHint("请输入新密码");
		}
	}
	private void findViewsById(){
		title=(TitleView) findViewById(R.id.setpsw_title);
		psw=(EditText) findViewById(R.id.setpsw_psw);
		rePsw=(EditText) findViewById(R.id.setpsw_repsw);
		look=(ImageView) findViewById(R.id.setpsw_pswimg);
		del=(ImageView) findViewById(R.id.setpsw_repswimg);
		submit=(Button) findViewById(R.id.setpsw_next);
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("密码设置");
		// Keeps the eye icon in step with the first box: empty shows img_look1, hidden non-empty
		// text shows img_look2, and visible text shows img_look1.
		psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					look.setImageResource(R.drawable.img_look1);
				}else {
					if (psw.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
						look.setImageResource(R.drawable.img_look2);
					}else {
						look.setImageResource(R.drawable.img_look1);
					}
				}
				
			}
		});
		// The clear icon changes with whether the second box holds text.
		rePsw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					del.setImageResource(R.drawable.img_del1);
				}else {
					del.setImageResource(R.drawable.img_del2);
				}
				
			}
		});
		look.setOnClickListener(this);
		del.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setpsw_pswimg:
			
			// Text is revealed only when it is hidden and non-empty. An empty box stays hidden,
			// and visible text is hidden again.
			if (psw.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				if (psw.getText()!=null&&!TextUtils.isEmpty(psw.getText().toString())) {
					psw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					look.setImageResource(R.drawable.img_look1);
				}else {
					psw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					look.setImageResource(R.drawable.img_look2);
				}
			}else {
				psw.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				look.setImageResource(R.drawable.img_look2);
			}
			break;
		case R.id.setpsw_repswimg:
			// Clears the second box; its watcher then resets the icon.
			rePsw.setText("");
			break;
		case R.id.setpsw_next:
			// For types 1 and 2 the boxes are password and confirmation and must match. Each break
			// leaves the switch, so no request is sent.
			if (type==1||type==2) {
				if (psw.getText()!=null&&!TextUtils.isEmpty(psw.getText().toString())) {
					if (rePsw.getText()!=null&&!TextUtils.isEmpty(rePsw.getText().toString())) {
						if (!TextUtils.equals(psw.getText().toString(), rePsw.getText().toString())) {
							ToastUtile.show(mContext, "密码输入不一致");
							break;
						}
					}else {
						ToastUtile.show(mContext, "请输入重复密码");
						break;
					}
				}else {
					ToastUtile.show(mContext, "请输入密码");
					break;
				}
			}else{
				// Type 3 boxes hold the old and new passwords, so only their presence is checked.
				if (psw.getText()!=null&&!TextUtils.isEmpty(psw.getText().toString())) {
				}else {
					ToastUtile.show(mContext, "请输入当前密码");
					break;
				}
				if (rePsw.getText()!=null&&!TextUtils.isEmpty(rePsw.getText().toString())) {
				}else {
					ToastUtile.show(mContext, "请输入新密码");
					break;
				}
			}
			
			if(type==1){
				app.setPhone("");
				// The progress dialog is created only here, so only the type 1 calls (upPic and
				// registMember) dismiss it in OnDoInUI.
				progress= new ProgressDialog(mContext);
				progress.setIndeterminate(true);
				progress.setMessage("正在上传...");
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(false);
				progress.show();
				// Without a header image path, registration goes out directly with an empty
				// thumname.
				if (TextUtils.isEmpty(req.getHeader())) {
					upAll();
				}else {
					// A thumname kept from an earlier successful upload skips the upload when
					// submit is pressed again.
					if (TextUtils.isEmpty(thumname)) {
						WebServiceUtils utils=new WebServiceUtils(mContext,"http://api.fleet-service.example/commonService.asmx");
						utils.addDoInUIListner(this);
						HashMap<String, Object> param = new HashMap<String, Object>();
						param.put("fileByte",PhotoUtil.getbyte(req.getHeader()));
						// The file name is the part of the header path after the last slash, e.g.
						// "/sdcard/pic/a.jpg" gives "a.jpg".
						param.put("fileName",req.getHeader().substring(req.getHeader().lastIndexOf("/")+1,req.getHeader().length()) );
						// The result returns as "upPic", and its handler continues with upAll.
						utils.loadMore("upPic", -1, param, "", true);
					}else {
						upAll();
					}
					
				}
			}else if (type==2) {
				WebServiceUtils utils=new WebServiceUtils(mContext);
				utils.addDoInUIListner(this);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", req.getPhone());
				// The new password is sent hashed, together with the code and code id from the
				// earlier step.
				param.put("pwd", MD5Utils.string2MD5(psw.getText().toString()));//密码
				param.put("code", req.getCode());//验证码
				param.put("verid", req.getCodeId());
				utils.loadMore("forgetPwd", -1, param, "正在修改，请稍后...", true);
			}else if (type==3) {
				WebServiceUtils utils=new WebServiceUtils(mContext);
				utils.addDoInUIListner(this);
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The old and new passwords are hashed the same way before sending.
				param.put("opwd",MD5Utils.string2MD5( psw.getText().toString()));//旧密码
				param.put("npwd", MD5Utils.string2MD5(rePsw.getText().toString()));//新密码
				param.put("usid", app.getSavedUserId());
				utils.loadMore("chgPwd", -1, param, "正在修改，请稍后...", true);
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Sends registMember with the ReqRegist fields, the hashed password and thumname. It must run
	 * after any picture upload so that headimg carries the returned name.
	 */
	private void upAll() {
		WebServiceUtils utils=new WebServiceUtils(mContext);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", req.getPhone());
		param.put("psw", MD5Utils.string2MD5(psw.getText().toString()));//密码
		param.put("code", req.getCode());//验证码
		param.put("headimg", thumname);
		param.put("name", req.getName());
		param.put("sex", req.getSex());
		param.put("rec", req.getRemend());
		param.put("verid", req.getCodeId());
		utils.loadMore("registMember", -1, param, "", true);
	}
	/**
	 * Thumbnail name from the last successful upPic; it stays empty until then.
	 */
	private String thumname="";
	private ProgressDialog progress;
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// State 0 is success. Each successful flow opens ResultActivity with its own message.
		if (state==0) {
			if (TextUtils.equals("registMember", method)) {
				progress.dismiss();
				Intent intent=new Intent(this,ResultActivity.class);
				intent.putExtra("success", true);
				intent.putExtra("resultString","恭喜您注册成功");
				intent.putExtra("detailString", "您的账号为：<font color='#FF7803'>"+req.getPhone()+"</font>  欢迎您加入示例出行");
				intent.putExtra("phone",req.getPhone());
				// Passes the phone and the hashed password on to ResultActivity.
				intent.putExtra("psw",MD5Utils.string2MD5(psw.getText().toString()));
				startActivity(intent);
			}else if (TextUtils.equals("forgetPwd", method)) {
				Intent mIntent=new Intent(this,ResultActivity.class);
				mIntent.putExtra("success", true);
				mIntent.putExtra("resultString","密码修改成功");
				mIntent.putExtra("detailString", "您的账号为：<font color='#FF7803'>"+req.getPhone()+"</font>  密码修改成功，请登录");
				startActivity(mIntent);
			}else if (TextUtils.equals(method, "chgPwd")) {
				Intent mIntent=new Intent(this,ResultActivity.class);
				mIntent.putExtra("success", true);
				mIntent.putExtra("resultString","密码修改成功");
				mIntent.putExtra("detailString", "您的账号为：<font color='#FF7803'>"+app.getPhone()+"</font>  密码修改成功，请登录");
				startActivity(mIntent);
			}else if (TextUtils.equals("upPic", method)) {
				try {
					JSONObject obj=new JSONObject(result);
					// A missing "thumname" gives an empty string, and upAll still runs.
					thumname=obj.optString("thumname", "");
					app.setUserHeader(obj.optString("thumname", ""));
					upAll();
				} catch (JSONException e) {
					// A malformed reply is only printed, so upAll is not called.
					e.printStackTrace();
				}
			}
			
		}else{
			// On failure, only the type 1 calls close the progress dialog; other failures are not
			// handled here.
			if (TextUtils.equals("upPic", method)) {
				progress.dismiss();
			}else if (TextUtils.equals("registMember", method)) {
				progress.dismiss();
			}
		}
	}
}
