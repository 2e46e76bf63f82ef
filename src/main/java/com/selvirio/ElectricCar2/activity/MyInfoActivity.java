/*
 * Shows and edits the user's profile: name, phone, sex and avatar are read from BaseApplication. A
 * sex change goes through a full-width dialog and then a chgData request with type "1". An avatar
 * change runs camera or gallery, then crop, then a delayed handler, then upPic to
 * Const.upFileService, and finally chgData with type "0" and the returned thumname. The fields
 * type, sex and thumname hold the pending change until OnDoInUI confirms chgData and writes it
 * back to the application and the views. The logout button clears the saved password and opens
 * LoginActivity.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.PhotoUtil;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner {
	Context mContext;
	TxtImgHeView txtimg_info_name;
	TxtImgHeView txtimg_info_sex;
	TxtImgHeView txtimg_info_phone;
	TxtImgHeView txtimg_info_caraddr;

	/**
	 * Set to a new camera file when the avatar is tapped and replaced by the picked file's path
	 * for a gallery pick. The crop step, the handler and upPic all read it.
	 */
	private String imgPath;

	Button bt_info_back;

	Dialog dialog;
	Button man;
	Button women;
	/**
	 * Pending or current sex code, "0" for male and anything else shown as female.
	 */
	String sex;
	TitleView my_info_title;
	ImageView my_info_header;
	/**
	 * Which chgData request is pending: "0" for an avatar and "1" for sex. OnDoInUI reads it to
	 * decide what to apply.
	 */
	String type;
	/**
	 * Avatar URL, updated from the upload reply before chgData runs.
	 */
	String thumname;

	private BaseApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		mContext = this;
		app = (BaseApplication) MyInfoActivity.this.getApplication();
		app.addRegistActivity(this);
		app.addInfoChangeRegist(this);
		app.addActivity(this);
		initView();
	}

	private void initView() {
		txtimg_info_name = (TxtImgHeView) findViewById(R.id.txtimg_info_name);
		txtimg_info_sex = (TxtImgHeView) findViewById(R.id.txtimg_info_sex);
		txtimg_info_phone = (TxtImgHeView) findViewById(R.id.txtimg_info_phone);
		txtimg_info_caraddr = (TxtImgHeView) findViewById(R.id.txtimg_info_caraddr);
		my_info_header = (ImageView) findViewById(R.id.my_info_header);
		txtimg_info_name.setValue(app.getName());
		sex = app.getSex();
		thumname = app.getUserHeader();
		// Only "0" shows the male label; any other value, null included, shows the female label.
		if (TextUtils.equals(app.getSex(), "0")) {
			txtimg_info_sex.setRbtnValue("男  ");
		} else {
			txtimg_info_sex.setRbtnValue("女  ");
		}
		txtimg_info_phone.setValue(app.getPhone());
		txtimg_info_caraddr.setVisibility(View.GONE);

		bt_info_back = (Button) findViewById(R.id.bt_info_back);
		bt_info_back.setOnClickListener(this);
		txtimg_info_sex.setOnClickListener(this);
		my_info_header.setOnClickListener(this);
		// The avatar is loaded only when a URL is saved, so the layout's default image stays
		// otherwise.
		if (!TextUtils.isEmpty(app.getUserHeader())) {
			ImageLoader.getInstance().displayImage(app.getUserHeader(), my_info_header, app.getFilletOptions());
		}

		my_info_title = (TitleView) findViewById(R.id.my_info_title);
		my_info_title.setLeftValue("个人资料");
		my_info_title.setLeftImg(R.drawable.img_back);
		my_info_title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				MyInfoActivity.this.setResult(Const.RESULTCODE_TYPE_FRAGMY);
				finish();
			}
		});

		TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
		tx_ph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyDialog().startPhone(MyInfoActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_info_header:
			// The millisecond timestamp gives each tap a new file name under the image directory.
			imgPath = PathGloble.getImgPath() + "safe360" + System.currentTimeMillis() + ".jpg";
			new TakePicUtils().startNormalTack(mContext, imgPath);

			break;
		case R.id.txtimg_info_sex:
			initDialog();
			break;
		case R.id.bt_info_back:
			// Logout clears only the password, opens the login screen, and empties the info-change
			// registry; this activity is not finished here.
			app.setPsw("");
			this.startActivity(new Intent(MyInfoActivity.this, LoginActivity.class));

			app.clearInfoChangeRegist();
			break;
		// The two sex buttons live in the dialog but share this listener. type and sex are set
		// before the request so OnDoInUI can apply them on success.
		case R.id.btn_man:
			dialog.dismiss();
			type = "1";
			sex = "0";
			changeInfo("1", "0");
			break;
		case R.id.btn_women:
			dialog.dismiss();
			type = "1";
			sex = "1";
			changeInfo("1", "1");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after a crop, and uploads only if a file exists at imgPath.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (new File(imgPath).exists()) {
				upPic();
			}
		}
	};

	private void upPic() {
		WebServiceUtils utils = new WebServiceUtils(mContext, Const.upFileService);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("fileByte", PhotoUtil.getbyte(imgPath));
		// Keeps the text after the last '/', so "/a/b/x.jpg" becomes "x.jpg". A path with no '/'
		// is kept whole, since lastIndexOf returns -1.
		param.put("fileName", imgPath.substring(imgPath.lastIndexOf("/") + 1, imgPath.length()));
		utils.loadMore("upPic", -1, param, "", true);
	}

	private void changeInfo(String type, String value) {
		WebServiceUtils serviceUtil = new WebServiceUtils(mContext);
		serviceUtil.addDoInUIListner(this);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usid", app.getSavedUserId());
		// Type "0" sends the avatar URL as value and type "1" sends the sex code "0" or "1".
		params.put("type", type);
		params.put("value", value);

		serviceUtil.loadMore("chgData", 0, params, "正在修改...", true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The camera branch crops the file at imgPath. The gallery branch
		// first turns the picked content Uri into a file path and then crops it. The crop branch
		// hands off to the handler, which uploads.
		if (resultCode == Activity.RESULT_OK) {
			// An empty message, used only as a trigger for the handler.
			Message msg = Message.obtain();
			switch (requestCode) {
			case TakePicUtils.REQUEST_CAMERA:
				TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 1);
				break;
			case TakePicUtils.REQUEST_GALLERY:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData();

				// Below KitKat the path is read from the DATA column of the picked Uri. On newer
				// versions the lookup is left to TakePicUtils.getPath.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					// 获得用户选择的图片的索引值
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					imgPath = cursor.getString(column_index);
				} else {
					imgPath = TakePicUtils.getPath(mContext, originalUri);
				}
				TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 1);
				break;
			case TakePicUtils.REQUEST_CROP:
				// The upload waits 1000 ms after the crop returns before the handler checks the
				// file.
				handler.sendMessageDelayed(msg, 1000);
				break;
			}
		}
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		JSONObject json;
		if (state == 0) {
			if (TextUtils.equals(method, "upPic")) {
				try {
					// After an upload succeeds, thumname is kept and chgData saves it as the
					// avatar. The header changes only once that second request succeeds.
					json = new JSONObject(result);
					thumname = json.optString("thumname", "");
					type = "0";
					changeInfo(type, json.optString("thumname", ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (TextUtils.equals(method, "chgData")) {
				// type reflects the request sent most recently, so this chooses between applying
				// the avatar and applying the sex.
				if (TextUtils.equals(type, "0")) {
					app.setUserHeader(thumname);
					ImageLoader.getInstance().displayImage(thumname, my_info_header, app.getFilletOptions());
				} else {
					app.setSex(sex);
					if (TextUtils.equals(sex, "0")) {
						txtimg_info_sex.setRbtnValue("男  ");
					} else {
						txtimg_info_sex.setRbtnValue("女  ");
					}
				}
			}
		}
	}

	private void initDialog() {
		// The dialog is built once and reused. Its width is set to the display width and it is
		// centred.
		if (dialog == null) {
			View view = View.inflate(mContext, R.layout.layout_changesex, null);
			man = (Button) view.findViewById(R.id.btn_man);
			women = (Button) view.findViewById(R.id.btn_women);
			man.setOnClickListener(this);
			women.setOnClickListener(this);
			dialog = new Dialog(mContext, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.width = d.getWidth(); // 宽度设置为全屏
			window.setAttributes(p);
			window.setGravity(Gravity.CENTER);
		}
		// A second call while the dialog is showing closes it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets the same result code as the title back button, then finishes without the
			// default back handling.
			setResult(Const.RESULTCODE_TYPE_FRAGMY);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
