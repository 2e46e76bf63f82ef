/*
 * Form for adding an emergency contact with a name, a phone number and a relation. Submit requires
 * a non-empty name and a phone number accepted by FormatUtile.checkMobile. It then sends
 * addSpareContact with the saved user id and the three fields. On a state 0 reply the activity
 * sets result code 1 and finishes. Any other reply leaves the form open.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.FormatUtile;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;

/**
 * 添加紧急联系人
 */
public class AddurgentConActivity extends Activity implements WebServiceUtils.DoInUIListner{
	TitleView add_urgent_title;
	EditText  add_urgent_name;
	EditText  add_urgent_phone;
	EditText  add_urgent_relation;
	Button    add_urgent_submit;
	private Context mContext;
	BaseApplication app;
	String name;
	String phone;
	String relation;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the three fields under "name", "phone" and "relation"; initView reads back only
		// "name".
		outState.putString("name", add_urgent_name.getText().toString());
		outState.putString("phone", add_urgent_phone.getText().toString());
		outState.putString("relation", add_urgent_relation.getText().toString());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_urgentcon);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		mContext = this;
		initView(savedInstanceState);
	}
	private void initView(Bundle savedInstanceState) {
		add_urgent_title = (TitleView) findViewById(R.id.add_urgent_title);
		add_urgent_name = (EditText) findViewById(R.id.add_urgent_name);
		add_urgent_phone = (EditText) findViewById(R.id.add_urgent_phone);
		add_urgent_relation = (EditText) findViewById(R.id.add_urgent_relation);
		add_urgent_submit = (Button) findViewById(R.id.add_urgent_submit);
		if (savedInstanceState!=null) {
			add_urgent_name.setText(name);
			add_urgent_phone.setText(phone);
			add_urgent_relation.setText(relation);
		}
		// Puts back the name saved by onSaveInstanceState, overwriting whatever the lines above
		// set.
		if (savedInstanceState!=null) {
			add_urgent_name.setText(savedInstanceState.getString("name"));
		}
		
		add_urgent_title.setLeftValue("添加紧急联系人");
		add_urgent_title.setLeftImg(R.drawable.img_back);
		add_urgent_title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			public void onBtnClicked() {
				finish();
			}
		});
		add_urgent_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the name first, then the phone, and never checks the relation, so the
				// relation may be empty. For example, name "Li" with phone "123" shows the
				// phone-number toast and sends nothing.
				if (TextUtils.isEmpty(add_urgent_name.getText().toString())) 
				{
					ToastUtile.show(mContext, "请输入紧急联系人姓名");
				}else if (add_urgent_phone.getText()!=null && (FormatUtile.checkMobile(add_urgent_phone.getText().toString()))){
					getDate();
				}else {
					ToastUtile.show(mContext, "请输入正确的手机号");
				}
			}
		});
	}
	/**提交数据*/
	private void getDate() {
		WebServiceUtils webservice = new WebServiceUtils(mContext);
		webservice.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The contact is tied to the user id held by the application.
		param.put("usid", app.getSavedUserId());
		param.put("name", add_urgent_name.getText().toString());
		param.put("phone", add_urgent_phone.getText().toString());
		param.put("relation", add_urgent_relation.getText().toString());
		// Shows the given progress text while sending; the reply arrives in OnDoInUI.
		webservice.loadMore("addSpareContact", -1, param, "添加中，请稍后...", false);
	}
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 counts as success; on any other state the form stays open with its input.
		if (state == 0) {
			ToastUtile.show(mContext, "添加紧急联系人成功");
			// Result code 1 tells the calling screen that a contact was added.
			setResult(1);
			finish();
		}
	}
}
