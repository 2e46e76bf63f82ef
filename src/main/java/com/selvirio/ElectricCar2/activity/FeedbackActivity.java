/*
 * Collects a feedback message of at most 300 characters plus up to three photos, then submits them
 * through two web-service calls. Each photo is taken with the camera, or comes back from the
 * gallery branch, and is cropped; only after the crop result does the delayed handler show it in a
 * slot and queue its path in imglist. On submit, each queued photo is sent as "upPic" from a
 * worker thread, and OnDoInUI routes every reply into checkImg, which records the returned name in
 * the matching slot and counts down upCount. When the count reaches zero and every upload
 * succeeded, upAll sends "feedBack" with the text and the three slot values; with no photos queued
 * it is sent at once.
 */
package com.selvirio.ElectricCar2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.utile.PhotoUtil;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.utile.WebServiceUtils.DoInUIListner;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TitleView.OnLeftClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements OnClickListener,DoInUIListner {
	// 头部标题
	TitleView title;
	EditText edit_content;
	ImageView img_fb_add,img_one,img_two,img_three;
	Button bt_fb_up;
	/**
	 * Shows the live character count as "length/300".
	 */
	TextView feedback_monitor;
	private ProgressDialog progress;
	private Context mContext;
	BaseApplication app;
	/**
	 * Local file path resolved from a gallery result; the handler consumes it and resets it to ""
	 * so a later camera shot falls back to the slot's own path.
	 */
	private String imgPath = "";
	/**
	 * Each slot string is empty while the slot is free, holds a local jpg path after a photo is
	 * started, and is overwritten by the server's name in optCantrol after a successful upload.
	 */
	private String imgOne = "";
	private String imgPathTwo = "";
	private String imgPathThree = "";
	/**
	 * Copy of the slot path currently being captured; results and cancellations find their slot by
	 * comparing it by value with the three slot strings.
	 */
	private String imgkind = "";
	/**
	 * Number of photos still awaiting an upload reply: raised once per photo the handler adds,
	 * reset to imglist.size() on submit and lowered in checkImg.
	 */
	private int upCount = 0;
	/**
	 * Looper of the upload worker thread, kept so checkImg can end that thread's loop after the
	 * last reply.
	 */
	private Looper upLooper;
	private List<String> imglist;
	/**
	 * Stays true only while no upload reply has failed.
	 */
	private boolean upResult;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgPath", imgPath);
		outState.putString("imgOne", imgOne);
		outState.putString("imgPathTwo", imgPathTwo);
		outState.putString("imgPathThree", imgPathThree);
		outState.putString("imgkind", imgkind);
		// The cast works because imglist is created as an ArrayList and restored with
		// getStringArrayList.
		outState.putStringArrayList("imglist", (ArrayList<String>) imglist);
		outState.putInt("upCount", upCount);
		outState.putBoolean("upResult", upResult);
		outState.putString("content", edit_content.getText().toString());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		title = (TitleView) this.findViewById(R.id.feedback_title);
		edit_content = (EditText) this.findViewById(R.id.edit_content);
		img_fb_add = (ImageView) this.findViewById(R.id.img_fb_add);
		img_one = (ImageView) this.findViewById(R.id.img_one);
		img_two = (ImageView) this.findViewById(R.id.img_two);
		img_three = (ImageView) this.findViewById(R.id.img_three);
		bt_fb_up = (Button) this.findViewById(R.id.bt_fb_up);
		feedback_monitor = (TextView) findViewById(R.id.feedback_monitor);

		// Created before initView so a saved queue can replace it.
		imglist = new ArrayList<String>();
		initView(savedInstanceState);
	}
	private void initView(Bundle savedInstanceState){
		if (savedInstanceState!=null) {
			imgPath = savedInstanceState.getString("imgPath");
			imgOne = savedInstanceState.getString("imgOne");
			imgPathTwo = savedInstanceState.getString("imgPathTwo");
			imgPathThree = savedInstanceState.getString("imgPathThree");
			imgkind = savedInstanceState.getString("imgkind");
			imglist = savedInstanceState.getStringArrayList("imglist");
			upCount = savedInstanceState.getInt("upCount");
			// Restores into the content field declared further down, then pushes it back into the
			// text box.
			content = savedInstanceState.getString("content");
			upResult = savedInstanceState.getBoolean("upResult");
			
			edit_content.setText(content);
			if (!TextUtils.isEmpty(imgOne)) {
				ImageLoader.getInstance().displayImage("file:/"
						+ imgOne, img_one);
			}
			if (!TextUtils.isEmpty(imgPathTwo)) {
				ImageLoader.getInstance().displayImage("file:/"
						+ imgPathTwo, img_two);
			}
			if (!TextUtils.isEmpty(imgPathThree)) {
				ImageLoader.getInstance().displayImage("file:/"
						+ imgPathThree, img_three);
			}
			// Refreshes the counter for restored text, which the TextWatcher added below does not
			// see.
			if (edit_content.getText().toString()
					.length() <= 300) {
				feedback_monitor.setText(edit_content
						.getText().toString().length()
						+ "/" + 300);
			}
		}
		title.setLeftValue("意见反馈");
		title.setLeftImg(R.drawable.img_back);
		title.setLeftClickListner(new OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				FeedbackActivity.this.finish();
			}
		});

		// Caps input at 300 characters, so the counter never passes "300/300".
		edit_content.setFilters(new InputFilter[] { new LengthFilter(300) });
		edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (edit_content.getText().toString()
						.length() <= 300) {
					feedback_monitor.setText(edit_content
							.getText().toString().length()
							+ "/" + 300);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		img_fb_add.setOnClickListener(this);
		img_one.setOnClickListener(this);
		img_two.setOnClickListener(this);
		img_three.setOnClickListener(this);
		bt_fb_up.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_fb_add:
			// Slots fill in reverse order: the first tap uses slot three, the second slot two, the
			// third slot one, and a fourth only shows a toast.
			if (TextUtils.isEmpty(imgPathThree)) {
				// The timestamp makes each new file name unique.
				imgPathThree = PathGloble.getImgPath()
						+ "safe360" + System.currentTimeMillis()
						+ ".jpg";
				imgkind = imgPathThree;
				addImg(imgPathThree);
			} else {
				if (TextUtils.isEmpty(imgPathTwo)) {
					imgPathTwo = PathGloble.getImgPath()
							+ "safe360" + System.currentTimeMillis()
							+ ".jpg";
					imgkind = imgPathTwo;
					addImg(imgPathTwo);
				} else {
					if (TextUtils.isEmpty(imgOne)) {
						imgOne = PathGloble.getImgPath()
								+ "safe360" + System.currentTimeMillis()
								+ ".jpg";
						imgkind = imgOne;
						addImg(imgOne);
					} else {
						ToastUtile.show(mContext, "最多传3张图片");
					}
				}
			}
			break;

		case R.id.bt_fb_up:
			if (edit_content.getText() == null
			|| TextUtils.isEmpty(edit_content.getText().toString())) {
			ToastUtile.show(mContext, "请输入建议内容");
			break;
		  }
			// Six characters or fewer are rejected: "abcdef" fails, "abcdefg" passes.
			if (edit_content.getText().toString().length() <= 6) {
				ToastUtile.show(mContext, "您的建议文字有点少哦");
				break;
			}
			if (imglist.size() > 0) {
				progress = new ProgressDialog(mContext);
				progress.setMessage("正在提交");
				progress.setCancelable(false);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.show();
				// Each reply to a queued upload decrements this, so it starts at the queue size.
				upCount = imglist.size();
				new Thread() {
					public void run() {
						if (upCount != 0) {
							upResult = true;
							// Gives the worker thread a message queue; Looper.loop below blocks
							// until checkImg calls quit when upCount reaches zero.
							Looper.prepare();
							upLooper = Looper.myLooper();
							for (int i = 0; i < imglist.size(); i++) {
								WebServiceUtils webservice = new WebServiceUtils(
										FeedbackActivity.this,
										"http://api.example/commonService.asmx");
								webservice
										.addDoInUIListner(FeedbackActivity.this);
								HashMap<String, Object> param = new HashMap<String, Object>();
								param.put("fileByte", PhotoUtil
										.getbyte(imglist.get(i)));
								String path = imglist.get(i);
								// Sends only the last path segment, e.g. "/x/safe3601.jpg" becomes
								// "safe3601.jpg"; with no '/', lastIndexOf gives -1 and the whole
								// path is kept.
								param.put("fileName", path.substring(
										path.lastIndexOf("/") + 1, path.length()));
								// The 1-based index comes back in OnDoInUI and picks the slot in
								// optCantrol, so photo 1 maps to slot three, matching the fill
								// order.
								webservice.loadMore("upPic", i + 1, param, "",
										true);
							}
							Looper.loop();
						} else {
							upAll();
						}
						super.run();
					};
				}.start();
			} else {
				// No photos: the feedback is sent straight away.
				upAll();
			}
			break;
		default:
			break;
		}
	}
	String content = "";
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		if (state == 0) {
			if (TextUtils.equals(method, "upPic")) {
				try {
					JSONObject mobj = new JSONObject(result);
					String thumname = mobj.optString("thumname", "");
					// The server's name for the stored picture replaces the local path in its
					// slot.
					checkImg(true, index, thumname);
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON counts as a failure so the countdown still
					// reaches zero.
					checkImg(false, index, "");
				}
			}else if (TextUtils.equals(method, "feedBack")) {
				if (progress!=null&&progress.isShowing()) {
					progress.dismiss();
				}
				ToastUtile.show(mContext, "感谢您的反馈信息");
				finish();
			}
		} else {
			if (TextUtils.equals(method, "upPic")) {
				checkImg(false, index, "");
			} else if (progress!=null&&progress.isShowing()) {
				progress.dismiss();
			}
		}
	}
	/**
	 * 判断所有的图片是否上传成功过
	 */
	private void checkImg(boolean success, int index, String thumname) {
		// Example with two photos: the first fails, so upResult becomes false and upCount drops to
		// 1; the second succeeds and upCount drops to 0, so the loop quits and the failure toast
		// appears instead of upAll.
		if (!success) {
			upResult = false;
		} else {
			optCantrol(index, thumname);
		}
		upCount--;
		if (upCount == 0) {
			upLooper.quit();
		}
		if (upCount == 0 && upResult) {
			upAll();
		} else {
			if (upCount == 0) {
				ToastUtile.show(mContext, "提交失败，请重新提交...");
				if (progress!=null&&progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
	}
	private void upAll() {
		// Built on the calling thread's context; the text is trimmed before sending.
		WebServiceUtils webservice = new WebServiceUtils(this);
		webservice.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("usid", app.getSavedUserId());
		param.put("msg", edit_content.getText().toString().trim());
		// "img", "img1" and "img2" carry slots three, two and one, which hold server names after
		// uploads or stay empty when unused.
		param.put("img", imgPathThree);
		param.put("img1", imgPathTwo);
		param.put("img2", imgOne);
		webservice.loadMore("feedBack", -1, param, "", true);
	}
	/**
	 * 按上传序号记录服务器返回的图片名
	 */
	private void optCantrol(int kind, String url) {
		// Index 1 is slot three, 2 is slot two, 3 is slot one; any other index changes nothing.
		if (kind == 1) {
			imgPathThree = url;
		} else if (kind == 2) {
			imgPathTwo = url;
		} else if (kind == 3) {
			imgOne = url;
		}
	}
	/**
	 * 拍照添加图片
	 */
	private void addImg(String path) {
		TakePicUtils takepic = new TakePicUtils();
		// The camera writes to the given path, which is the slot's path held in imgkind.
		takepic.startNormalTack(mContext, path);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-OK result falls to the branches below, which free the slot whose path matches
		// imgkind.
		if (resultCode == Activity.RESULT_OK) {
			Message msg = Message.obtain();
			switch (requestCode) {
			case TakePicUtils.REQUEST_CAMERA:// 拍照的返回
				// The camera wrote to the slot path, so that file is cropped.
				TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgkind)), 1);
				break;

			case TakePicUtils.REQUEST_GALLERY:// 本地相册的返回
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				// Before KitKat the file path is read from the MediaStore DATA column; later
				// versions resolve the URI through TakePicUtils.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					imgPath = cursor.getString(column_index);
				} else {
					imgPath = TakePicUtils.getPath(mContext, originalUri);
				}
				TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 1);
				break;

			case TakePicUtils.REQUEST_CROP:// 剪裁完成的返回
				// The handler runs one second after the crop result and shows and queues the
				// photo.
				handler.sendMessageDelayed(msg, 1000);
				break;
			default:
				break;
			}
		} else if (TextUtils.equals(imgkind, imgOne)) {// 取消了拍照、选图或剪裁，空出这一格
			imgOne = "";
		} else if (TextUtils.equals(imgkind, imgPathTwo)) {
			imgPathTwo = "";
		} else if (TextUtils.equals(imgkind, imgPathThree)) {
			imgPathThree = "";
		}
	}

	/**
	 * Finds the slot being captured by matching imgkind; a gallery path in imgPath takes
	 * precedence over the slot path, and slots one and two return early after using it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (TextUtils.equals(imgOne, imgkind)) {
				if (!TextUtils.isEmpty(imgPath)) {
					ImageLoader.getInstance().displayImage("file:/"
							+ imgPath, img_one);
					// Each photo added to the queue raises the pending count used on submit.
					imglist.add(imgPath);
					upCount++;
					imgPath = "";
					return;
				} else {
					ImageLoader.getInstance()
							.displayImage("file:/" + imgOne, img_one);
					imglist.add(imgOne);
					upCount++;
				}
			}
			if (TextUtils.equals(imgPathTwo, imgkind)) {
				if (!TextUtils.isEmpty(imgPath)) {
					ImageLoader.getInstance().displayImage("file:/"
							+ imgPath, img_two);
					imglist.add(imgPath);
					upCount++;
					imgPath = "";
					return;
				} else {
					ImageLoader.getInstance().displayImage("file:/"
							+ imgPathTwo, img_two);
					imglist.add(imgPathTwo);
					upCount++;
				}
			}
			if (TextUtils.equals(imgPathThree, imgkind)) {
				if (!TextUtils.isEmpty(imgPath)) {
					ImageLoader.getInstance().displayImage("file:/"
							+ imgPath, img_three);
					imglist.add(imgPath);
					upCount++;
					imgPath = "";
				} else {
					ImageLoader.getInstance().displayImage("file:/"
							+ imgPathThree, img_three);
					imglist.add(imgPathThree);
					upCount++;
				}
			}
		}
	};
}
