/*
 * Draws a gauge: a background image and a needle image are centred on each other, and two captions
 * sit under the background, aligned to its left and right edges. setRotate turns the needle with a
 * RotateAnimation. currentDegree remembers the last target, so the next animation starts from
 * there. Only the attribute constructor builds the children, so the setters need an instance
 * inflated from XML.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.OutLog;

public class Speedbox extends RelativeLayout {
	private Context mContext;
	private ImageView bg, needle;
	private TextView lTxt, rTxt;
	private int bgSrc, needleSrc;
	private String Lstr, Rstr;

	public Speedbox(Context context) {
		super(context);
		mContext = context;
	}

	public Speedbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedIndicator);
		Lstr = a.getString(R.styleable.SpeedIndicator_lefttxt);
		Rstr = a.getString(R.styleable.SpeedIndicator_righttxt);
		bgSrc = a.getResourceId(R.styleable.SpeedIndicator_bgsrc, 0);
		needleSrc = a.getResourceId(R.styleable.SpeedIndicator_speedsrc, 0);
		// Field initializers run before the rest of the constructor body, so this attribute value
		// is not reset to 0 by the field's declaration.
		currentDegree = a.getFloat(R.styleable.SpeedIndicator_degree, 0);
		a.recycle();
		bg = new ImageView(context);
		// Fixed ids give the captions' ALIGN_LEFT, ALIGN_RIGHT and BELOW rules a view to refer to.
		// The ids must be set before those rules are built.
		bg.setId(1101);
		bg.setImageResource(bgSrc);
		RelativeLayout.LayoutParams bgparam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bgparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(bg, bgparam);

		needle = new ImageView(context);
		needle.setId(1102);
		needle.setImageResource(needleSrc);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(needle, param);

		lTxt = new TextView(context);
		lTxt.setText(Lstr);
		lTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mContext.getResources().getDimensionPixelOffset(R.dimen.txt_normal));
		lTxt.setTextColor(Color.GRAY);
		RelativeLayout.LayoutParams Ltxtlayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Ltxtlayout.addRule(RelativeLayout.ALIGN_LEFT, bg.getId());
		Ltxtlayout.addRule(RelativeLayout.BELOW, bg.getId());
		// The same margin is used above and below both captions.
		int pading = mContext.getResources().getDimensionPixelOffset(R.dimen.txt_margin);
		Ltxtlayout.setMargins(0, pading, 0, pading);
		addView(lTxt, Ltxtlayout);

		rTxt = new TextView(context);
		rTxt.setText(Rstr);
		rTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				mContext.getResources().getDimensionPixelOffset(R.dimen.txt_normal));
		rTxt.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams Rtxtlayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Rtxtlayout.addRule(RelativeLayout.ALIGN_RIGHT, bg.getId());
		Rtxtlayout.addRule(RelativeLayout.BELOW, bg.getId());
		Rtxtlayout.setMargins(0, pading, 0, pading);
		addView(rTxt, Rtxtlayout);
		// This animates from currentDegree to itself, so the needle is simply held at the starting
		// angle from XML.
		setRotate(currentDegree, false);
	}

	private float currentDegree = 0;

	/**
	 * 设置旋转指针
	 * 
	 * @param rotat
	 *           转动角度
	 * @param isadd
	 *           是否是在原来基础上旋转
	 */
	public void setRotate(float rotat, boolean isadd) {
		// Relative mode adds to the current angle: current 30 with rotat 20 animates from 30 to
		// 50. Absolute mode animates from 30 to 20.
		if (isadd) {
			rotat += currentDegree;
		}
		// The pivot is the centre of the needle image (0.5 of its own width and height), so the
		// needle must be drawn centred on its hub.
		RotateAnimation ra = new RotateAnimation(this.currentDegree, rotat,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// fillAfter keeps the needle drawn at the end angle. Only the animation transform holds
		// the angle; the view's own rotation stays unchanged.
		ra.setFillAfter(true);
		ra.setDuration(1000);
		needle.startAnimation(ra);
		OutLog.e("currentDegree:" + currentDegree + "  rotat:" + rotat);
		// Stored right after start, so the next call begins from this target even if the running
		// animation has not finished.
		this.currentDegree = rotat;
	}

	public void setLeftValue(String value) {
		lTxt.setText(value);
	}

	public void setRightValue(String value) {
		rTxt.setText(value);
	}

	/**
	 * Changing the background keeps the captions aligned to it, because their rules point at the
	 * bg view's id.
	 */
	public void setBgRes(int ResId) {
		bg.setImageResource(ResId);
	}

}
