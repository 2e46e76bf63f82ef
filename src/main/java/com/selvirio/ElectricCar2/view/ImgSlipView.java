/*
 * Wraps an inflated layout holding an image, a title and a SlipButton, and mirrors the switch's
 * checked state in a field. getSlipValue reads the state from that field, never from the switch
 * itself.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.view.slipbutton.OnChangedListener;
import com.selvirio.ElectricCar2.view.slipbutton.SlipButton;

public class ImgSlipView extends RelativeLayout {
	public ImgSlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImgSlipView(Context context) {
		super(context);
	}

	private ImageView img;
	private TextView title;
	private SlipButton slip;

	@Override
	protected void onFinishInflate() {
		// The children exist only after inflation, so the lookups happen here. The inflated layout
		// must contain the three ids, or the listener call below fails on null.
		super.onFinishInflate();
		img = (ImageView) findViewById(R.id.imgbtn_img);
		title = (TextView) findViewById(R.id.imgbtn_txt);
		slip = (SlipButton) findViewById(R.id.imgbtn_slip);
		
		slip.SetOnChangedListener(new OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				// Keeps the field in step with each change made on the switch.
				state = CheckState;
			}
		});
	}

	public void setImgRes(int resId) {
		img.setImageResource(resId);
	}

	public void setTitle(String value) {
		title.setText(Html.fromHtml(value));
	}

	private boolean state;

	public boolean getSlipValue() {
		return state;
	}
	/**
	 * Updates both the field and the switch, so a later getSlipValue matches what is shown.
	 */
	public void setSlip(boolean state){
		this.state=state;
		slip.setState(state);
	}
}
