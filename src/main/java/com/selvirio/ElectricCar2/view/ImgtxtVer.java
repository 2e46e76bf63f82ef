/*
 * Builds a vertical stack with an image above centred text, configured entirely from the
 * VerimgTxtIndicator XML attributes. Only the attribute constructor creates the children and reads
 * the attributes. The one-argument constructor leaves the layout empty.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;

/**
 * 竖型图文显示框
 * 
 */
public class ImgtxtVer extends LinearLayout {

	private ImageView img;
	private TextView txt;
	private int mSrc = 0;
	private String mText = "";
	/**
	 * Holds a resource id only until the attribute constructor replaces it with a pixel value read
	 * from XML.
	 */
	private int txtPadding = R.dimen.txt_margin;
	/**
	 * Overwritten in the attribute constructor by the size attribute, which becomes 0 when that
	 * attribute is absent.
	 */
	private float txtsize = 2.1312963E09F;
	private int txtcolor;

	public ImgtxtVer(Context context) {
		super(context);
	}

	public ImgtxtVer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerimgTxtIndicator);
		mSrc = a.getResourceId(R.styleable.VerimgTxtIndicator_imgsrc, 0);
		mText = a.getString(R.styleable.VerimgTxtIndicator_imgtxt);
		// getDimension already returns pixels, and the cast truncates them. The value becomes the
		// top padding of the text, which sets the gap below the image.
		txtPadding = (int) a.getDimension(R.styleable.VerimgTxtIndicator_padding, 0);
		txtcolor = a.getColor(R.styleable.VerimgTxtIndicator_color, context.getResources().getColor(R.color.txt_home_icon));
		txtsize = a.getDimension(R.styleable.VerimgTxtIndicator_size, 0);
		img = new ImageView(context);
		txt = new TextView(context);
		txt.setText(mText);
		// The size is applied in raw pixels because getDimension has already converted it.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
		txt.setTextColor(txtcolor);
		txt.setPadding(0, txtPadding, 0, 0);
		img.setImageResource(mSrc);
		// Recycled only after every attribute has been read, since the array must not be used
		// afterwards.
		a.recycle();
		addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Replaces any layout params, forcing wrap-content width and match-parent height.
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
	}

}
