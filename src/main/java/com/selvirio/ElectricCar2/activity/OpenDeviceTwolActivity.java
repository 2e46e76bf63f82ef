/*
 * Collects a vehicle's details and photo, then either opens a new device with them or edits the
 * stored vehicle record, depending on the "type" extra. In "opendevice" mode the form starts
 * empty, Next sends dvcOpen, and Ignore sends dvcOpen with blank fields; in any other mode
 * getElectricDetails fills the form and Next sends editElcInfo. A picture from the camera or
 * gallery goes through the system crop and is then shown by the handler, which clears thumname so
 * that the next submit uploads it with upPic first. Every server reply comes back through
 * OnDoInUI, which chains the upload result into the final submit and acts on each method name.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.utile.PhotoUtil;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.calendar.DatePickerPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenDeviceTwolActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner {

	private Context mContext;
	private BaseApplication app;
	private TitleView title;
	private Button next, ignore;
	/**
	 * thumname is the server-side picture name sent as "img"; an empty value means the current
	 * picture has not been uploaded yet. type holds the launch mode, read once in initView.
	 */
	private String thumname, type;
	private Button carbuytime;
	private EditText bikeno, powerno, brand, model, color, voltage, batteryno,
			price;
	private ImageView img;
	/**
	 * Local path of the photo being taken or picked; in edit mode it holds the remote image URL
	 * loaded from the server until a new photo replaces it.
	 */
	private String imgPath;
	/**
	 * Runs after a crop result: shows the new picture if its file exists and blanks thumname, so
	 * the next submit must upload it even when an older image is already on the server.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (new File(imgPath).exists()) {
				ImageLoader.getInstance().displayImage("file:/" + imgPath, img,
						app.GetCircleOption());
			}
			thumname = "";
		}
	};
	/**
	 * Serial number of the device being opened; it is only set in "opendevice" mode and is sent as
	 * snNum by upAll and ignoreAll.
	 */
	private String deviceNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opendevice_two);

		// Views are looked up before initView because initView already uses title and ignore.
		findViewsById();
		initView();
	}

	private void initView() {
		mContext = this;
		app = (BaseApplication) getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("车辆信息");
		app.addActivity(this);
		app.addRegistActivity(this);
		// Any type other than "opendevice", including a missing extra, selects edit mode.
		type = getIntent().getStringExtra("type");
		if (TextUtils.equals(type, "opendevice")) {
			deviceNo = getIntent().getStringExtra("deviceNo");
			ignore.setVisibility(View.VISIBLE);
		} else {
			ignore.setVisibility(View.GONE);
			// Edit mode fetches the stored record, and its reply fills the fields in OnDoInUI.
			getCarInfo();
		}
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.opendevice_two_title);
		next = (Button) findViewById(R.id.opendevice_two_next);
		ignore = (Button) findViewById(R.id.opendevice_two_ignore);
		img = (ImageView) findViewById(R.id.opendevice_two_img);
		bikeno = (EditText) findViewById(R.id.opendevice_two_bikeno);
		powerno = (EditText) findViewById(R.id.opendevice_two_power);
		brand = (EditText) findViewById(R.id.opendevice_two_brand);
		model = (EditText) findViewById(R.id.opendevice_two_model);
		color = (EditText) findViewById(R.id.opendevice_two_color);
		voltage = (EditText) findViewById(R.id.opendevice_two_voltage);
		batteryno = (EditText) findViewById(R.id.opendevice_two_batteryno);
		price = (EditText) findViewById(R.id.opendevice_two_price);
		carbuytime = (Button) findViewById(R.id.opendevice_two_bikebuytime);

		// All four clickable views share onClick, which dispatches on the view id.
		next.setOnClickListener(this);
		img.setOnClickListener(this);
		carbuytime.setOnClickListener(this);
		ignore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Fields are checked in screen order, and the first empty one stops the submit with a
		// toast; voltage, battery number and price may stay empty.
		case R.id.opendevice_two_next:
			if (bikeno.getText() == null
					|| TextUtils.isEmpty(bikeno.getText().toString())) {
				ToastUtile.show(mContext, "请输入车架号");
				return;
			}
			if (powerno.getText() == null
					|| TextUtils.isEmpty(powerno.getText().toString())) {
				ToastUtile.show(mContext, "请输入电机号");
				return;
			}
			if (brand.getText() == null
					|| TextUtils.isEmpty(brand.getText().toString())) {
				ToastUtile.show(mContext, "请输入电车品牌");
				return;
			}
			if (model.getText() == null
					|| TextUtils.isEmpty(model.getText().toString())) {
				ToastUtile.show(mContext, "请输入电车型号");
				return;
			}
			if (color.getText() == null
					|| TextUtils.isEmpty(color.getText().toString())) {
				ToastUtile.show(mContext, "请输入电车颜色");
				return;
			}
			if (carbuytime.getText() == null
					|| TextUtils.isEmpty(carbuytime.getText().toString())) {
				ToastUtile.show(mContext, "请选择购车时间");
				return;
			}
			// A new picture must be a file with content: a cancelled camera leaves no file or an
			// empty one under its name.
			if (TextUtils.isEmpty(imgPath) || (TextUtils.isEmpty(thumname) && new File(imgPath).length() == 0)) {
				ToastUtile.show(mContext, "请上传车辆图片");
				return;
			}
			// A picture that has not been uploaded is sent first; the upPic reply in OnDoInUI then
			// continues to the same submit below, so one click does both steps.
			if (TextUtils.isEmpty(thumname)) {
				upPic();
				return;
			}
			if (TextUtils.equals(type, "opendevice")) {
				upAll();
			} else {
				changeCarInfo();
			}

			break;
		case R.id.opendevice_two_bikebuytime:
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			DatePickerPopWindow popWindow;
			try {
				// An empty purchase-time button opens the picker on today; otherwise its text is
				// parsed as yyyy-MM-dd and the picker starts on that day.
				if (TextUtils.equals(carbuytime.getText().toString().trim(), "")) {
					popWindow = new DatePickerPopWindow(
							OpenDeviceTwolActivity.this, new Date(),
							carbuytime, null, false);
				} else {
					popWindow = new DatePickerPopWindow(
							OpenDeviceTwolActivity.this, df.parse(carbuytime
									.getText().toString()), carbuytime, null,
							false);
				}
				// The window is dimmed to half opacity while the picker is up, and the dismiss
				// listener restores full opacity.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.5f;
				getWindow().setAttributes(lp);
				popWindow.showAtLocation(carbuytime, Gravity.CENTER, 0, 0);
				popWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								WindowManager.LayoutParams lp = getWindow()
										.getAttributes();
								lp.alpha = 1f;
								getWindow().setAttributes(lp);
							}
						});
			} catch (ParseException e) {
				e.printStackTrace();
			}

			break;
		case R.id.opendevice_two_img:
			// Each tap builds a fresh file name from the clock, so a time of 123 gives
			// "safe360123.jpg" under the image directory; the camera result later crops this same
			// path.
			imgPath = PathGloble.getImgPath() + "safe360"
					+ System.currentTimeMillis() + ".jpg"; // 调用相机拍照
			new TakePicUtils().startNormalTack(mContext, imgPath);
			break;
		case R.id.opendevice_two_ignore:
			ignoreAll();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 is handled; any other state leaves the screen unchanged.
		if (state == 0) {
			// dvcOpen is sent by both upAll and ignoreAll, so either path ends on the same success
			// screen, which greets the user by name.
			if (TextUtils.equals(method, "dvcOpen")) {
				Intent mIntent = new Intent(mContext, ResultActivity.class);
				mIntent.putExtra("success", true);
				mIntent.putExtra("resultString", "您好" + app.getName());
				mIntent.putExtra("detailString", "您的设备已经开通成功，请五分钟之后电机车辆定位看车辆位置，如果无法定位，请联系客服");
				startActivity(mIntent);
			} else if (TextUtils.equals(method, "upPic")) {
				try {
					JSONObject object = new JSONObject(result);
					// A reply without "thumname" stores an empty name, so the next Next click
					// uploads the picture again.
					thumname = object.optString("thumname", "");
					if (TextUtils.equals(type, "opendevice")) {
						upAll();
					} else {
						changeCarInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(method, "getElectricDetails")) {
				try {
					JSONObject object = new JSONObject(result);
					bikeno.setText(object.optString("frame", ""));
					powerno.setText(object.optString("motor", ""));
					brand.setText(object.optString("band", ""));
					model.setText(object.optString("model", ""));
					color.setText(object.optString("color", ""));
					voltage.setText(object.optString("voltage", ""));
					batteryno.setText(object.optString("battery", ""));
					price.setText(object.optString("price", ""));
					carbuytime.setText(object.optString("buytime", ""));
					// An empty "image" shows the default drawable and leaves imgPath unset, so
					// Next will ask for a new photo.
					if (TextUtils.equals(object.optString("image", ""), "")) {
						img.setImageResource(R.drawable.img_defalt);
					} else {
						ImageLoader.getInstance().displayImage(
								object.optString("image", ""), img,
								app.GetCircleOption());
						// imgPath and thumname both take the remote URL, so Next passes the
						// picture check without uploading and sends the existing image as "img".
						imgPath = object.optString("image", "");
						thumname = object.optString("image", "");
					}
					// The Next button is relabelled for edit mode.
					next.setText("提交");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(method, "editElcInfo")) {
				// The caller receives this result code as the signal that the record changed.
				setResult(Const.RESULTCODE_TYPE_FRAGELECCAR);
				finish();
			}
		}
	}

	private void upPic() {
		// Unlike the other requests, which pass only the context, the upload names its service URL
		// explicitly.
		WebServiceUtils utils = new WebServiceUtils(OpenDeviceTwolActivity.this,
				"http://api.vendor.example/commonService.asmx");
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("fileByte", PhotoUtil.getbyte(imgPath));
		// The file name is the part after the last slash, so "/pics/safe360123.jpg" gives
		// "safe360123.jpg"; with no slash, lastIndexOf returns -1 and the whole path is used.
		param.put("fileName", imgPath.substring(imgPath.lastIndexOf("/") + 1,
				imgPath.length()));
		utils.loadMore("upPic", -1, param, "", true);
	}

	private void upAll() {
		WebServiceUtils utils = new WebServiceUtils(OpenDeviceTwolActivity.this);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("snNum", deviceNo);
		param.put("usID", app.getSavedUserId());
		param.put("band", brand.getText().toString());
		param.put("model", model.getText().toString());
		param.put("frame", bikeno.getText().toString());
		param.put("motor", powerno.getText().toString());
		param.put("color", color.getText().toString());
		param.put("voltage", voltage.getText().toString());
		param.put("battery", batteryno.getText().toString());
		param.put("price", price.getText().toString());
		param.put("buytime", carbuytime.getText().toString());
		param.put("img", thumname);
		utils.loadMore("dvcOpen", -1, param, "车辆入网中，请稍后...", true);
	}
	/**
	 * Opens the device without vehicle details: every text field is sent empty, and buytime is
	 * today's date in yyyy-MM-dd form.
	 */
	private void ignoreAll() {
		Calendar calendarOne = Calendar.getInstance();
		SimpleDateFormat formatterOne = new SimpleDateFormat("yyyy-MM-dd");
		String oneStr = formatterOne.format(calendarOne.getTime());
		WebServiceUtils utils = new WebServiceUtils(OpenDeviceTwolActivity.this);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("snNum", deviceNo);
		param.put("usID", app.getSavedUserId());
		param.put("band", "");
		param.put("model", "");
		param.put("frame", "");
		param.put("motor", "");
		param.put("color", "");
		param.put("voltage", "");
		param.put("battery", "");
		param.put("price", "");
		param.put("buytime", oneStr);
		param.put("img", "");
		utils.loadMore("dvcOpen", -1, param, "车辆入网中，请稍后...", true);
	}

	private void getCarInfo() {
		WebServiceUtils serviceUtils = new WebServiceUtils(mContext);
		serviceUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The record is keyed by the saved device id rather than deviceNo, which is only set in
		// "opendevice" mode.
		param.put("dvcid", app.getSavedDeviceId());
		serviceUtils
				.loadMore("getElectricDetails", 0, param, "", true);
	}

	private void changeCarInfo() {
		WebServiceUtils serviceUtils = new WebServiceUtils(mContext);
		serviceUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		param.put("band", brand.getText().toString());
		param.put("model", model.getText().toString());
		param.put("frame", bikeno.getText().toString());
		param.put("motor", powerno.getText().toString());
		param.put("color", color.getText().toString());
		param.put("voltage", voltage.getText().toString());
		param.put("battery", batteryno.getText().toString());
		param.put("price", price.getText().toString());
		param.put("buytime", carbuytime.getText().toString());
		param.put("img", thumname);
		serviceUtils.loadMore("editElcInfo", 0, param, "提交中...", true);
	}

	// 调用系统相机后，返回的图片操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks and crops change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// One message object is prepared here, but only the crop branch sends it.
		Message msg = Message.obtain();
		switch (requestCode) {
		case TakePicUtils.REQUEST_GALLERY:// 图库
			// Below KitKat the picked URI is resolved through the MediaStore DATA column; newer
			// versions pass the URI to TakePicUtils.getPath.
			Uri originalUri = data.getData();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// 好像是android多媒体数据库的封装接口，具体的看Android文档
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(originalUri, proj, null, null,
						null);
				// 按我个人理解 这个是获得用户选择的图片的索引值
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				imgPath = cursor.getString(column_index);
			} else {
				imgPath = TakePicUtils.getPath(mContext, originalUri);
			}
			// The gallery file is then cropped like a camera photo, and the crop result reaches
			// the handler.
			TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 2); // 调用系统截图
			break;
		case TakePicUtils.REQUEST_CAMERA:// 相机截图
			// imgPath still holds the name set when the camera was started, so the crop starts
			// from that file.
			TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 2); // 调用系统截图
			break;
		case TakePicUtils.REQUEST_CROP:// 系统剪裁照片
			// Handled 1 s later, once the cropped picture is written.
			handler.sendMessageDelayed(msg, 1000);
			break;
		}
	}

}
