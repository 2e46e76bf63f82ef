/*
 * Collects a contact name, gender, phone and address for an installation booking and sends them
 * through WebServiceUtils under the method name insAppOrder. The submit click checks that the name
 * is non-blank and that the phone passes FormatUtile.checkMobile; submitDate then builds the
 * parameter map. The activity registers itself as the result listener and closes with a
 * confirmation toast when the reported state is 0.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.FormatUtile;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;

/*
 * 预约安装Activity
 */
public class InstallAppointmentActivity extends Activity implements WebServiceUtils.DoInUIListner {
	
	private TitleView title;
	private EditText name,phone,address;
	private RadioGroup sexGroup;
	private RadioButton man,woman;
	private Button bt_submit;
	/**
	 * If the radio group is never touched, 0 is what gets sent.
	 */
	int sex = 0;//性别，0 为男 , 1为女
	
	Context mContext;
	BaseApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_appointment);
		mContext = this;
		app = (BaseApplication)getApplication();
		initView();
	}
	
	private void initView(){
		title = (TitleView)findViewById(R.id.install_appoint_title);
		name = (EditText)findViewById(R.id.install_appoint_name);
		phone = (EditText)findViewById(R.id.install_appoint_phone);
		address = (EditText)findViewById(R.id.install_appoint_address);
		sexGroup = (RadioGroup)findViewById(R.id.install_appoint_sexgroup);
		man = (RadioButton)findViewById(R.id.install_appoint_man);
		woman = (RadioButton)findViewById(R.id.install_appoint_woman);
		bt_submit = (Button)findViewById(R.id.bt_submit);
		
	    
		//标题
		title.setLeftValue("预约安装");
		title.setLeftImg(R.drawable.img_back);
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the man button counts as female, and the two button
				// drawables are swapped to show the pressed choice.
				if(checkedId == man.getId()){
					sex = 0;//男
					man.setButtonDrawable(R.drawable.img_man_press);
					woman.setButtonDrawable(R.drawable.img_woman_normal);
				}else{
					sex = 1;//女
					man.setButtonDrawable(R.drawable.img_man_normal);
					woman.setButtonDrawable(R.drawable.img_woman_press);
				}
			}
		});
		
		//提交订单
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (name, then phone); the first failure shows a toast and
				// returns without submitting.
				if(TextUtils.isEmpty(name.getText().toString().trim())){
					ToastUtile.show(mContext, "请输入联系人姓名");
					return;
				}else if(phone.getText().toString().trim()== null || !FormatUtile.checkMobile(phone.getText().toString())){
					ToastUtile.show(mContext, "请输入正确的手机号");
					return;
				}else if(address.getText().toString().trim()== null){
					address.setText("");
				}
				// Reached only after both checks pass; the address may still be empty.
				submitDate();
			}
		});
	}
	
	private void submitDate(){
		WebServiceUtils webserUtils = new WebServiceUtils(mContext);
		webserUtils.addDoInUIListner(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name.getText().toString().trim());
		params.put("sex", sex);
		params.put("phone", phone.getText().toString().trim());
		params.put("address", address.getText().toString().trim());
		// The request is tagged with the method name insAppOrder, and its outcome comes back
		// through OnDoInUI.
		webserUtils.loadMore("insAppOrder",-1, params,"信息提交中...",true );
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Any nonzero state leaves the screen open with the entered data and shows nothing from
		// this method.
		if(state ==0){
			ToastUtile.show(mContext, "预约成功, 稍后我们会通过电话联系您");
			finish();
		}
	}

}
