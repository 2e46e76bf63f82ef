/*
 * Loads the insurance summary for the saved device through the "getInsu" web-service method and
 * fills the page's rows when OnDoInUI receives a reply with state 0. That reply also stores the
 * two ID-card image values in fields, and stores versions with "s_" removed on BaseApplication.
 * Tapping either thumbnail opens a full-width dialog that is built on first use. If that field is
 * empty, the dialog shows a placeholder; otherwise it downloads the stored URL. The detail row
 * opens a fixed web page, and the look button opens MySafeDetailActivity.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.utile.AsyncImageLoader;
import com.selvirio.ElectricCar2.utile.DateUtils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.selvirio.ElectricCar2.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MySafeActivity extends Activity implements View.OnClickListener,
		WebServiceUtils.DoInUIListner {

	private BaseApplication app;
	private Context mContext;

	private TitleView title;
	private TxtImgHeView name, startTime, endTime, unit, detail, order;
	private Button look;
	private ImageView img1, img2;
	private TextView tell;

	private String detailUrl;
	/**
	 * Raw "img1" and "img2" values from the last reply. They stay null until a reply arrives, and
	 * while they are null or empty, tapping a thumbnail shows the placeholder image.
	 */
	private String imgIdCardUp;
	private String imgIdCardDown;

	AsyncImageLoader loader;
	// Dialog初始化
	Dialog dialog;
	/**
	 * These dialog views stay null until initDialog first runs, so each branch of onClick that
	 * touches them calls initDialog first.
	 */
	ZoomImageView home_ad_zoomimg;
	// 有时间广告界面的控件
	ImageView home_ad_close, home_ad_img;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysafe);
		mContext = MySafeActivity.this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);

		findViewsById();
		initView();

		// The loader is only used after a thumbnail tap, so it need not exist before initView
		// sends its request.
		loader = new AsyncImageLoader(this);
		// 额外还缓存到文件中
		loader.setCache2File(true);
		// 设置缓存路径(请确保有读写磁盘的权限)
		loader.setCachedDir(PathGloble.getSafeImgPath());

	}

	private void initView() {
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("投保信息");
		// This activity is registered as the listener, so the reply to the request below comes
		// back through OnDoInUI.
		WebServiceUtils mUtils = new WebServiceUtils(this);
		mUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		mUtils.loadMore("getInsu", -1, param, "正在加载，请稍后...",
				true);
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.mysafe_title);
		name = (TxtImgHeView) findViewById(R.id.mysafe_name);
		startTime = (TxtImgHeView) findViewById(R.id.mysafe_starttime);
		endTime = (TxtImgHeView) findViewById(R.id.mysafe_endtime);
		unit = (TxtImgHeView) findViewById(R.id.mysafe_insurance);
		detail = (TxtImgHeView) findViewById(R.id.mysafe_detail);
		order = (TxtImgHeView) findViewById(R.id.mysafe_no);
		look = (Button) findViewById(R.id.mysafe_look);
		img1 = (ImageView) findViewById(R.id.mysafe_img1);
		img2 = (ImageView) findViewById(R.id.mysafe_img2);
		tell = (TextView) findViewById(R.id.mysafe_tell);

		detail.setOnClickListener(this);
		look.setOnClickListener(this);
		tell.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mysafe_img2:
			initDialog();
			// If no URL came back, or no reply has arrived yet, the dialog just opened by
			// initDialog shows the placeholder and no download starts.
			if (TextUtils.isEmpty(imgIdCardDown))
			{
				progressBar.setVisibility(View.GONE);
				home_ad_zoomimg.setVisibility(View.GONE);
				home_ad_img.setVisibility(View.VISIBLE);
				home_ad_img.setImageResource(R.drawable.img_adloading);
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			// This loads the stripped URL kept on the application, not imgIdCardDown itself.
			ImageViewSrc(app.getSafeImgDownUrl());
			break;

		case R.id.mysafe_img1:
			initDialog();
			if (TextUtils.isEmpty(imgIdCardUp)) {
				progressBar.setVisibility(View.GONE);
				home_ad_zoomimg.setVisibility(View.GONE);
				home_ad_img.setVisibility(View.VISIBLE);
				home_ad_img.setImageResource(R.drawable.img_adloading);
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			ImageViewSrc(app.getSafeImgUpUrl());
			break;

		case R.id.mysafe_detail:
			startActivity(new Intent(mContext, WebViewtActivity.class).putExtra(
					"url", "http://api.example/static/insu.html").putExtra(
							"title", "保险相关说明"));
			break;
			
		case R.id.mysafe_look:
			startActivity(new Intent(mContext, MySafeDetailActivity.class));
			break;
			
			// The close icon belongs to the dialog layout, and initDialog registers this activity
			// as its listener.
			case R.id.home_ad_close:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
		default:
			break;
		}

	}

	/**
	 * Tries AsyncImageLoader first, which also caches to files in the safe-image directory. On a
	 * null bitmap, it falls back to Universal Image Loader with every "s_" removed from the URL,
	 * so "p/s_a.jpg" becomes "p/a.jpg". Only a bitmap from the first loader goes into the zoom
	 * view; the fallback draws into the plain ImageView.
	 */
	private void ImageViewSrc(final String imgUrl) {
		loader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					progressBar.setVisibility(View.GONE);
					home_ad_zoomimg.setVisibility(View.VISIBLE);
					home_ad_img.setVisibility(View.GONE);
					home_ad_zoomimg.setImage(bitmap);
				} else {
					// If the URL is empty after stripping, there is nothing to fall back to, so
					// the callback returns and leaves the dialog as it is.
					if (TextUtils.isEmpty(imgUrl.replace("s_", ""))) {
						return;
					}
					progressBar.setVisibility(View.GONE);
					home_ad_zoomimg.setVisibility(View.GONE);
					home_ad_img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							imgUrl.replace("s_", ""), home_ad_img);
				}
			}
		});
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only results with state == 0 are handled; any other value is ignored.
		if (state == 0) {
			try {
				// Only this constructor can throw JSONException. Each optString returns the ""
				// default for a missing key, so an absent field shows as an empty row.
				JSONObject mjson = new JSONObject(result);
				name.setValue(mjson.optString("name", ""));
				startTime.setValue(mjson.optString("start", ""));
				endTime.setValue(mjson.optString("end", ""));
				detailUrl = mjson.optString("detail", "");
				unit.setValue(mjson.optString("signer", ""));
				detail.setValue("查看保险细则>>");
				order.setValue(mjson.optString("insunum", ""));

				imgIdCardUp = mjson.optString("img1", "");
				imgIdCardDown = mjson.optString("img2", "");
				// Stored copies have every "s_" removed. A copy is rewritten only when the reply
				// holds a non-empty value that differs from the stored one.
				if (!TextUtils.isEmpty(imgIdCardUp)
						&& !TextUtils.equals(app.getSafeImgUpUrl(), imgIdCardUp)) {
					app.setSafeImgUpUrl(imgIdCardUp.replace("s_", ""));
				}
				if (!TextUtils.isEmpty(imgIdCardDown)
						&& !TextUtils.equals(app.getSafeImgDownUrl(),
								imgIdCardDown)) {
					app.setSafeImgDownUrl(imgIdCardDown.replace("s_", ""));
				}

				// The page thumbnails use the raw values, whereas the dialog uses the stripped
				// URLs stored on the application.
				ImageLoader.getInstance().displayImage(
						mjson.optString("img1", ""), img1, app.GetOption());
				ImageLoader.getInstance().displayImage(
						mjson.optString("img2", ""), img2, app.GetOption());

				// The span is computed in long arithmetic because 30*24*60*60*1000 =
				// 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647), so int math
				// would overflow. The renew button shows when DToNow of the end value is later
				// than now minus 30 days; otherwise the button is hidden.
				if (DateUtils.DToNow(mjson.optString("end", "")) > Calendar
						.getInstance().getTimeInMillis() - 30L * 24 * 60 * 60
						* 1000) {
					endTime.setRbtnValue("续费");
				} else {
					endTime.showBtn(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtile.show(mContext, "保险信息获取失败");
			}
		}
	}

	/**
	 * 初始化主页公告对话框
	 */
	private void initDialog() {
		// The dialog and its views are built once and then reused. Each later call only toggles
		// it, so a call while it is showing dismisses it.
		if (dialog == null) {
			View view = View.inflate(mContext, R.layout.layout_home_ad, null);
			home_ad_close = (ImageView) view.findViewById(R.id.home_ad_close);
			home_ad_img = (ImageView) view.findViewById(R.id.home_ad_img);
			home_ad_zoomimg = (ZoomImageView) view
					.findViewById(R.id.home_ad_zoomimg);
			progressBar = (ProgressBar) view.findViewById(R.id.loading_1);
			home_ad_close.setOnClickListener(this);
			home_ad_img.setOnClickListener(this);

			// 设置对话框的大小
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);

			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值
			// Stretches the dialog window to the full display width.
			p.width = d.getWidth(); // 宽度设置为屏幕
			window.setAttributes(p); // 设置生效
			window.setGravity(Gravity.CENTER); // 设置居中
		}
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
