/*
 * Upload row that captures a photo for an OpenSafeThreeActivity host and shows it. Tapping the add
 * image builds a new file path, starts the camera through TakePicUtils and registers this view
 * with the activity via setCurrentUtile. updateImg then displays whatever imgPath holds. imgPath
 * is the capture target and urlPath the last displayed source, and updateImg overwrites urlPath
 * with imgPath.
 */
package com.selvirio.ElectricCar2.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.OpenSafeThreeActivity;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TxtUpImgView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private BaseApplication app;
	public TxtUpImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		app = (BaseApplication) mContext.getApplicationContext();
	}

	public TxtUpImgView(Context context) {
		super(context);
		mContext = context;
		app = (BaseApplication) mContext.getApplicationContext();
	}

	private TextView title;
	private ImageView add,example;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		title = (TextView) findViewById(R.id.upimg_title);
		add = (ImageView) findViewById(R.id.upimg_add);
		example = (ImageView) findViewById(R.id.upimg_example);
		
		add.setOnClickListener(this);
		example.setOnClickListener(this);
		// Kept so onClick can hand this view to the activity.
		current=this;
	}
	private TxtUpImgView current;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upimg_add:
			// Created on the first tap and reused for later ones.
			if(picUtils==null){
				picUtils = new TakePicUtils();
			}
			// The current time in the name gives each tap its own file.
			imgPath = PathGloble.getImgPath()
					+ "bd360" + System.currentTimeMillis()
					+ ".jpg";
			setimgPath(imgPath);
			picUtils.startNormalTack(mContext, imgPath);
			((OpenSafeThreeActivity) mContext)
			.setCurrentUtile(current);
			break;

		default:
			break;
		}
	}
	private TakePicUtils picUtils;
	public void setTitle(String value){
		title.setText(Html.fromHtml(value));
	}
	public void setExampleImgRes(int resId){
		example.setImageResource(resId);
	}
	public void setExampleURLImg(String imgUrl){
		ImageLoader.getInstance().displayImage(imgUrl,
				add, app.GetOption());
	}
	public void updateImg(){
		urlPath=imgPath;
		if(urlPath.startsWith("http://")){
			ImageLoader.getInstance().displayImage(urlPath,
					add, app.GetOption());
		}else{
			// An empty path shows the add placeholder instead of loading anything.
			if(TextUtils.isEmpty(urlPath)){
				add.setImageResource(R.drawable.img_add);
			}else{
				ImageLoader.getInstance().displayImage("file:/"+urlPath,
						add, app.GetOption());
			}
		}
	}
	private String imgPath,urlPath;
	public String getimgPath(){
		return imgPath;
	}
	public void setimgPath(String imgPath){
		this.imgPath = imgPath;
	}
	public String getUrlPath(){
		return urlPath;
	}
	public void setUrlPath(String url){
		urlPath = url;
	}
}
