/*
 * Title bar that wires its inflated children (a left text view, a title, a right image, a right
 * button and a right message badge) to click callbacks. onFinishInflate looks the children up and
 * registers this view as their click listener, so every setter below needs inflation to have
 * finished first. onClick sends each tap to one of three optional listeners held in fields. A left
 * tap with no listener set finishes the hosting Activity instead. The badge image gets no click
 * listener.
 */
package com.selvirio.ElectricCar2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;

import java.util.EventListener;

public class TitleView extends RelativeLayout implements View.OnClickListener{
	private Context mContext;
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TitleView(Context context) {
		super(context);
		mContext = context;
	}

	private TextView left,title;
	private Button rightBtn;
	private ImageView rightImg,rightImgMsg;
	@Override
	protected void onFinishInflate() {
		// Runs once the XML children exist; findViewById returns null for any id the inflated
		// layout lacks.
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.title_title);
		left = (TextView) findViewById(R.id.title_left);
		rightImg = (ImageView) findViewById(R.id.title_rightimg);
		rightImgMsg = (ImageView) findViewById(R.id.title_rightimg_msg);
		rightBtn = (Button) findViewById(R.id.title_rightbtn);
				
		rightImg.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		left.setOnClickListener(this);
	}
	
	public void setTitle(String value){
		// The value is parsed as HTML, so tags such as <b> render as formatting rather than as
		// text.
		title.setText(Html.fromHtml(value));
	}
	public void setRightImg(int resId){
		rightImg.setVisibility(View.VISIBLE);
		rightImg.setImageResource(resId);
	}
	public void setRightImgMsg(int resId){
		rightImgMsg.setImageResource(resId);
		// isShown is also false while an ancestor is hidden; visibility is only set while the
		// badge is not shown.
		if(!rightImgMsg.isShown()){
			rightImgMsg.setVisibility(View.VISIBLE);
		}
	}
	public void setRightImgMsgGone(){
		rightImgMsg.setVisibility(View.GONE);
	}
	public void setRightBtn(String value){
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(Html.fromHtml(value));
	}
	public void setLeftValue(String value){
		left.setVisibility(View.VISIBLE);
		left.setText(Html.fromHtml(value));
	}
	public String getLeftValue(){
		// Returns plain text: toString drops any markup that setLeftValue applied.
		return left.getText().toString();
	}
	public void setLeftImg(int resId){
		left.setVisibility(View.VISIBLE);
		Drawable dw_back = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; with empty bounds nothing would show.
        dw_back.setBounds(0, 0, dw_back.getMinimumWidth(), dw_back.getMinimumHeight());
        left.setCompoundDrawables(dw_back, null, null, null);
	}
	/**
	 * Puts the drawable after the left text, on its right side; unlike setLeftImg it leaves
	 * visibility unchanged.
	 */
	public void setLeftRImg(int resId){
		Drawable dw_back1 = getResources().getDrawable(resId);
		dw_back1.setBounds(0, 0, dw_back1.getMinimumWidth(), dw_back1.getMinimumHeight());
        left.setCompoundDrawables(null, null, dw_back1, null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// Default back behaviour: the Context must be an Activity or the cast throws
			// ClassCastException.
			if(leftListner==null){
				((Activity)mContext).finish();
			}else{
				leftListner.onBtnClicked();
			}
			break;
		// Right image and right button taps are ignored while their listener is null.
		case R.id.title_rightimg:
			if(rightListner!=null){
				rightListner.onBtnClicked();
			}
			break;
		case R.id.title_rightbtn:
			if(rightBtnListner!=null){
				rightBtnListner.onBtnClicked();
			}
			break;

		default:
			break;
		}
	}
	private OnLeftClickListener leftListner;
	private OnRightClickListener rightListner;
	private OnRightBtnListener rightBtnListner;
	public void setLeftClickListner(OnLeftClickListener onclick){
		leftListner = onclick;
	}
	public void setRightClickListner(OnRightClickListener onclick){
		rightListner = onclick;
	}
	public void setRightBtnListner(OnRightBtnListener onclick){
		rightBtnListner = onclick;
	}
	public interface OnLeftClickListener extends EventListener {
		public void onBtnClicked();
	}
	public interface OnRightClickListener extends EventListener {
		public void onBtnClicked();
	}
	public interface OnRightBtnListener extends EventListener {
		public void onBtnClicked();
	}
}
