/*
 * Labelled on/off switch row that pushes each change to the server. onFinishInflate finds the
 * title, image and SlipButton and installs a change handler. The handler records isOpen and sends
 * a "setSafeSetting" request holding the saved device id, the type code derived from the title,
 * and "1" or "0". This view registers itself for the request's UI callback, OnDoInUI, which may
 * force the switch back off.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.slipbutton.OnChangedListener;
import com.selvirio.ElectricCar2.view.slipbutton.SlipButton;

import java.util.HashMap;

public class TxtSlipView extends RelativeLayout implements WebServiceUtils.DoInUIListner{
	private TextView title;
	private ImageView img;
	private SlipButton slip;
	private Context mContext;

	public TxtSlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// app is assigned only in this constructor, and the change handler reads it, so the row
		// must be built through this one (as XML inflation does).
		app = (BaseApplication) mContext.getApplicationContext();
	}

	public TxtSlipView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.slip_title);
		slip = (SlipButton) findViewById(R.id.slip_slip);
		img = (ImageView) findViewById(R.id.slip_img);
		
		slip.SetOnChangedListener(new OnChangedListener() {
			public void OnChanged(boolean CheckState){
				isOpen = CheckState;
				if(isOpen){
					getIsOpen();
				}
				String value;
    			if(isOpen){
    				value="1";
    			}else{
    				value="0";
    			}
    			// Each change builds a new WebServiceUtils and registers this view as its UI
    			// listener.
    			WebServiceUtils serviceUtil = new WebServiceUtils(mContext);
    			serviceUtil.addDoInUIListner(TxtSlipView.this);
    			HashMap<String, Object> param = new HashMap<String, Object>();
    			param.put("dvcid", app.getSavedDeviceId());
    			// The code comes from the current title text, so setTitle must have set a matching
    			// label before the first toggle, or type is sent as "".
    			param.put("type", getType());
    			param.put("value", value);
    			serviceUtil.loadMore("setSafeSetting",
    					-1, param, "", true);
				}
		});
	}

	public void setImgRes(int resId){
		img.setImageResource(resId);
	}
	public void setTitle(String value){
		title.setText(value);
	}
	public void setSlip(boolean state){
		slip.setStatetwo(state);
		// Keeps isOpen in step with the state given to the switch.
		isOpen=state;
	}
	BaseApplication app;
	public boolean getIsOpen(){
		return isOpen;
	}
	// maps the displayed title to the setting type code sent to the server
	public String getType() {
		// Titles are compared in order and the first match wins; a title equal to the alarm_lower
		// string yields "lr".
		return TextUtils.equals(title.getText().toString(),mContext.getResources().getString(R.string.alarm_shake))?
				"sk":TextUtils.equals(title.getText().toString(), mContext.getResources().getString(R.string.alarm_lower))?
						"lr":TextUtils.equals(title.getText().toString(), mContext.getResources().getString(R.string.alarm_offline))? "oe":
							TextUtils.equals(title.getText().toString(), mContext.getResources().getString(R.string.alarm_cat))? "or":
								TextUtils.equals(title.getText().toString(),mContext.getResources().getString(R.string.alarm_out))? "oc":
									TextUtils.equals(title.getText().toString(),mContext.getResources().getString(R.string.searve_endtime))? "se":
										TextUtils.equals(title.getText().toString(),mContext.getResources().getString(R.string.notifcation))? "ns":"";
	}
	private boolean isOpen;
	
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// State 0 clears the app's alarm string. Any other state forces the switch, and isOpen,
		// off, whichever way the user moved it.
		if(state==0){
			app.setAlarmStr("");;
		}else{
			setSlip(false);
		}
		
	}

}
