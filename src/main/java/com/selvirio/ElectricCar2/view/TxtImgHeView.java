/*
 * Row view built entirely in code from HerimgTxtIndicator attributes: a left icon, a label beside
 * it, a value text pinned to the right edge and a button-like text just left of the value. The
 * attribute constructor reads every attribute first, then creates and adds the four children with
 * RelativeLayout rules, and recycles the TypedArray last. Only that constructor builds children,
 * and setValue, setRbtnValue and showBtn work on them afterwards.
 */
package com.selvirio.ElectricCar2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;

public class TxtImgHeView extends RelativeLayout {

	public TxtImgHeView(Context context) {
		super(context);
	}

	private TextView txt, txt_right,rbt;
	private ImageView imgleft;
	/**
	 * Resource id of the drawable shown on the right side of rbt; 0 means none.
	 */
	private int rSrc;
	private String lText = "",rtxt="",bttxt="";
	private int txtPadding, topbompadding, leftimg, rcolor,bttxtcolor,
			rtxtpadding,rbtpadding;
	private int txtcolor, btbg;
	private float btxtsize;
	@SuppressLint("NewApi")
	public TxtImgHeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.HerimgTxtIndicator);
		rSrc = typedArray.getResourceId(
				R.styleable.HerimgTxtIndicator_btimg, 0);
		lText = typedArray.getString(R.styleable.HerimgTxtIndicator_ltxt);
		// getDimension returns pixels as a float; the int cast truncates, so 10.6px becomes 10.
		txtPadding = (int) typedArray.getDimension(R.styleable.HerimgTxtIndicator_txtpadding, 0);
		topbompadding = (int) typedArray.getDimension(R.styleable.HerimgTxtIndicator_topbompadding, 0);
		txtcolor = typedArray.getColor(R.styleable.HerimgTxtIndicator_txtcolor,getResources().getColor(R.color.txt_home_icon));
		// Kept in pixels; with no attribute it is 0.
		btxtsize = typedArray.getDimension(R.styleable.HerimgTxtIndicator_txtsize, 0);		
		leftimg = typedArray.getResourceId(R.styleable.HerimgTxtIndicator_leftimg, 0);
		rtxt = typedArray.getString(R.styleable.HerimgTxtIndicator_rtxt);
		bttxt = typedArray.getString(R.styleable.HerimgTxtIndicator_bttxt);
		rcolor = typedArray.getColor(R.styleable.HerimgTxtIndicator_rcolor, getResources().getColor(R.color.black));
		bttxtcolor = typedArray.getColor(R.styleable.HerimgTxtIndicator_bttxtcolor, getResources().getColor(R.color.gray));
		btbg = typedArray.getResourceId(R.styleable.HerimgTxtIndicator_btbg, android.R.color.transparent);
		rbtpadding = (int) typedArray.getDimension(R.styleable.HerimgTxtIndicator_rbtpadding, 0);
		rtxtpadding = (int) typedArray.getDimension(R.styleable.HerimgTxtIndicator_rtxtpadding, 0);

		imgleft = new ImageView(context);
		// Fixed ids 1 and 2 let the RIGHT_OF and LEFT_OF rules below refer to these children.
		imgleft.setId(1);
		imgleft.setImageResource(leftimg);
		imgleft.setPadding(txtPadding, 0, txtPadding, 0);
		imgleftlay = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imgleftlay.addRule(RelativeLayout.CENTER_VERTICAL);
		imgleftlay.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		addView(imgleft, imgleftlay);

		txt = new TextView(context);
		txt.setText(lText);
		// Size is set in COMPLEX_UNIT_PX because btxtsize is already in pixels; SP units would
		// scale it a second time.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btxtsize);
		txt.setTextColor(txtcolor);
		txtlayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		txtlayout.addRule(RelativeLayout.CENTER_VERTICAL);
		txtlayout.addRule(RelativeLayout.RIGHT_OF, imgleft.getId());
		txtlayout.setMargins(txtPadding, topbompadding, txtPadding,
				topbompadding);
		
		addView(txt, txtlayout);
		
		txt_right = new TextView(context);
		txt_right.setId(2);
		// Starts empty whatever the attributes hold; setValue fills it.
		txt_right.setText("");
		txt_right.setTextColor(rcolor);
		txt_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, btxtsize);
		txt_right.setPadding(rtxtpadding, 0,rtxtpadding, 0);
		txtrightlay = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		txtrightlay.addRule(RelativeLayout.CENTER_VERTICAL);
		txtrightlay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		
		addView(txt_right, txtrightlay);
		
		
		rbt = new TextView(context);
		rbt.setText(bttxt);
		rbt.setTextColor(bttxtcolor);
		rbt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btxtsize);
		rbt.setBackgroundResource(btbg);
		// rbt gets no left padding, and rbtpadding only on its right.
		rbt.setPadding(0, topbompadding, rbtpadding, topbompadding);
		rbt.setGravity(Gravity.CENTER);
		
		// 0 is the default returned when btimg is absent, so no drawable is attached then.
		if(rSrc!=0){
			Drawable dw_back = getResources().getDrawable(rSrc);
			// Bounds must be set for setCompoundDrawables to draw the drawable.
			dw_back.setBounds(0, 0, dw_back.getMinimumWidth(), dw_back.getMinimumHeight());
			rbt.setCompoundDrawables(null, null, dw_back, null);
		}
		imglayout = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imglayout.addRule(RelativeLayout.CENTER_VERTICAL);
		// Anchors rbt to the left of the value text, so as the value widens rbt moves further
		// left.
		imglayout.addRule(RelativeLayout.LEFT_OF, txt_right.getId());
		imglayout.setMargins(0, topbompadding, txtPadding,
				topbompadding);
		addView(rbt, imglayout);
		// Recycled only after the last attribute read; the TypedArray must not be used after this.
		typedArray.recycle();
	}
	RelativeLayout.LayoutParams txtlayout,imgleftlay,txtrightlay,imglayout;
	public void setValue(String value){
		txt_right.setText(value);
	}
	public void setRbtnValue(String value){
		rbt.setText(value);
	}
	public void showBtn(boolean show){
		if(show){
			// Switching between VISIBLE and GONE adds rbt to the layout or removes it, rather than
			// only hiding it.
			rbt.setVisibility(VISIBLE);
		}else{
			rbt.setVisibility(GONE);
		}
	}
}
