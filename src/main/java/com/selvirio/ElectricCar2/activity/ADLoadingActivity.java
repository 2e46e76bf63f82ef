/*
 * Shows a full-screen splash image and then leads to the main or login screen, with a server
 * banner possibly replacing the image on the way. One second after start, mHandler asks the server
 * for one banner. Its reply lands in OnDoInUI, which loads the banner image and, two seconds
 * later, lets mIntentRunnable on mIntentHandler pick the next screen by whether a password is
 * stored. Tapping the image skips the wait: with a stored password and a banner link it opens the
 * main screen carrying that link, and without a password it opens login. onDestroy removes both
 * pending tasks.
 */
package com.selvirio.ElectricCar2.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.model.Bunner;
import com.selvirio.ElectricCar2.utile.AsyncImageLoader;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 闪屏页面
 */
public class ADLoadingActivity extends InstrumentedActivity implements WebServiceUtils.DoInUIListner{
	private BaseApplication app;
	private ImageView  img_adloading;
	/**
	 * Stays empty until a banner reply arrives, so a tap before then with a stored password does
	 * nothing.
	 */
	String imglinkUrl = "";//图片跳转的链接
	String imgUrl = "";//默认图片的链接
	AsyncImageLoader loader;//异步加载图片
	public Handler mIntentHandler = new Handler();
	/**
	 * Picks the next screen by whether a password is saved. It finishes this activity in both
	 * branches so back does not return to the splash.
	 */
	Runnable mIntentRunnable = new Runnable() {
		@Override
		public void run() {
			if (!TextUtils.isEmpty(app.getPsw())) {
				startActivity(new Intent(ADLoadingActivity.this, MainActivity.class));
				finish();
			} else {
				Intent i = new Intent(ADLoadingActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		}
	};
	/**
	 * Posted from onCreate; it only sends an empty message, whose handleMessage below starts the
	 * banner request.
	 */
	Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};

	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Asks for type "1" with count "1"; OnDoInUI reads only the first item of the reply
			// anyway.
			getBunner("1", "1");
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.actiity_adloading);
		loader = new AsyncImageLoader(this);
		loader.setCache2File(true);
		app = (BaseApplication) getApplication();
		img_adloading = (ImageView) findViewById(R.id.img_adloading);
		img_adloading.setBackgroundResource(R.drawable.img_adloading);
		
		// The request starts after 1 s, and navigation comes 2 s after the reply, so the splash
		// lasts at least about 3 s plus the request time.
		mHandler.postDelayed(timeOutTask, 1 * 1000);
		
		
		
		img_adloading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(app.getPsw())) {
					if (!TextUtils.isEmpty(imglinkUrl)) {
						// Drops the pending navigation so mIntentRunnable cannot open a second
						// screen after this tap has already left.
						mIntentHandler.removeCallbacks(mIntentRunnable);
						ArrayList<String> values = new ArrayList<String>();
						values.add("imglinkUrl");
						values.add(imglinkUrl);
						// The extra is a flat list, key then value: ["imglinkUrl", link].
						Intent i = MainActivity.getCallingIntent(ADLoadingActivity.this, values);
						startActivity(i);
						finish();
					}
				} else {
					mIntentHandler.removeCallbacks(mIntentRunnable);
					Intent i = new Intent(ADLoadingActivity.this, LoginActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}
	
	/**请求图片数据*/
	public void getBunner(String type,String count) {
		WebServiceUtils wsu = null;
		wsu = new WebServiceUtils(this);
		wsu.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("sysid", "2");
		param.put("type", type);
		param.put("count", count);
		// The reply comes back through OnDoInUI, which was registered on the line above.
		wsu.loadMore("getBunner", -1, param, "", true);

	}
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is parsed. Any other state skips straight to the navigation step below.
		if (state == 0) {
			List<Bunner> list = new ArrayList<Bunner>();
			list = JSON.parseArray(result, Bunner.class);
			if (list!=null && !list.isEmpty()) {
				this.imgUrl = list.get(0).getImgUrl();
				if (!TextUtils.isEmpty(imgUrl)) {//获取图片链接后
					// The comparison uses the raw URL, but every "s_" is removed before saving.
					// For example, "x/s_a.jpg" is stored as "x/a.jpg", so a raw URL containing
					// "s_" never equals the stored value and is rewritten on each reply.
					if (!TextUtils.equals(app.getImgUrl(), imgUrl)) {//设置本地图片地址
						app.setImgUrl(imgUrl.replace("s_", ""));
					}
					// Loads the stored, stripped address with file caching. If the bitmap is null,
					// the callback falls back to ImageLoader with the same stripped URL.
					loader.downloadImage(app.getImgUrl(), true, new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap!=null) {
								img_adloading.setImageBitmap(bitmap);
							} else {
								if (!TextUtils.isEmpty(imgUrl.replace("s_", ""))) {
									ImageLoader.getInstance().displayImage(imgUrl.replace("s_", ""), img_adloading);
								}
							}
						}
					});
				}
				
				// The link is read even when the image URL is empty, so a tap can still follow it.
				this.imglinkUrl = list.get(0).getLinkUrl();
			}
			
			
			
		}
		// Runs whatever the state is, so a failed request still leads on after 2 s, unless this
		// screen has already been left (back, or a tap that opened the next screen).
		if (!isFinishing()) {
			mIntentHandler.postDelayed(mIntentRunnable, 2*1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both pending tasks so no banner request or screen change fires after this
		// activity is destroyed.
		mHandler.removeCallbacks(timeOutTask);
		mIntentHandler.removeCallbacks(mIntentRunnable);
	}
}
