/*
 * Fetches the full insurance record for the saved device through the "getInsuDetail" web-service
 * method. On a reply with state 0, it writes the policyholder and bike fields into labelled rows.
 * From the same JSON it builds eight photo entries in a fixed order and shows them in a grid
 * through GridAdapter, which loads each picture with Universal Image Loader and sets its caption.
 * All work after onCreate happens in the OnDoInUI callback, and a reply that cannot be parsed
 * shows a toast.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.GeneralListAdapter;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.ImgModel;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.MyGridView;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is used only by the adapter field; the grid itself is filled with ImgModel items through a raw
 * GridAdapter.
 */
public class MySafeDetailActivity<T> extends Activity implements
		WebServiceUtils.DoInUIListner {
	private BaseApplication app;
	private Context mContext;

	private TitleView title;

	// 投保人信息
	private TxtImgHeView name, sex, phone, email, cardNo;
	// 电动车信息
	private TxtImgHeView bikeNo, powerNo, brand, model, battery, batteryno,
			price, driveno;
	// 电动车照片
	private MyGridView mGrid;

	/**
	 * Photo entries that OnDoInUI appends to; the adapter is created over this same list.
	 */
	private List<ImgModel> imags = new ArrayList<ImgModel>();
	private GeneralListAdapter<T> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safedetail);
		mContext = MySafeDetailActivity.this;
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		
		findViewsById();
		initView();
	}

	private void initView() {
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("保险信息");
		// Registering this activity routes the reply to OnDoInUI.
		WebServiceUtils mUtils = new WebServiceUtils(mContext);
		mUtils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		mUtils.loadMore("getInsuDetail", -1, param, "正在加载，请稍后...",
				true);
	}

	private void findViewsById() {
		title = (TitleView) findViewById(R.id.safedetail_title);
		
		name = (TxtImgHeView) findViewById(R.id.safedetail_name);
		sex = (TxtImgHeView) findViewById(R.id.safedetail_sex);
		phone = (TxtImgHeView) findViewById(R.id.safedetail_phone);
		email = (TxtImgHeView) findViewById(R.id.safedetail_email);
		cardNo = (TxtImgHeView) findViewById(R.id.safedetail_cardid);

		bikeNo = (TxtImgHeView) findViewById(R.id.safedetail_bikeno);
		powerNo = (TxtImgHeView) findViewById(R.id.safedetail_power);
		brand = (TxtImgHeView) findViewById(R.id.safedetail_brand);
		model = (TxtImgHeView) findViewById(R.id.safedetail_model);
		battery = (TxtImgHeView) findViewById(R.id.safedetail_battery);
		batteryno = (TxtImgHeView) findViewById(R.id.safedetail_batteryno);
		price = (TxtImgHeView) findViewById(R.id.safedetail_price);
		driveno = (TxtImgHeView) findViewById(R.id.safedetail_driveno);

		mGrid = (MyGridView) findViewById(R.id.safedetail_grid);

	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only results with state == 0 are handled; any other value is ignored.
		if (state == 0) {
			try {
				// Only parsing can throw here. Each optString falls back to "", so a missing key
				// leaves an empty row instead of raising an error.
				JSONObject mjson = new JSONObject(result);
				name.setValue(mjson.optString("name", ""));
				sex.setValue(mjson.optString("sex", ""));
				phone.setValue(mjson.optString("phone", ""));
				email.setValue(mjson.optString("email", ""));

				cardNo.setValue(mjson.optString("idcard", ""));// 身份证号
				bikeNo.setValue(mjson.optString("frame", ""));// 车架号
				powerNo.setValue(mjson.optString("motor", ""));
				brand.setValue(mjson.optString("band", ""));
				model.setValue(mjson.optString("model", ""));// 车型
				battery.setValue(mjson.optString("voltage", ""));// 蓄电池电压
				batteryno.setValue(mjson.optString("battery", ""));// 蓄电池数量
				price.setValue(mjson.optString("price", ""));// 售价
				driveno.setValue(mjson.optString("elecode", ""));

				// All eight entries are added even when a key is missing, in which case the path
				// is empty. The order here is the grid order, from the front of the ID card to the
				// right-side bike photo.
				imags.add(new ImgModel(mjson.optString("idfront", ""), "身份证正面"));
				imags.add(new ImgModel(mjson.optString("idback", ""), "身份证反面"));
				imags.add(new ImgModel(mjson.optString("certificate", ""), "合格证"));
				imags.add(new ImgModel(mjson.optString("invoice", ""), "购车凭据"));
				imags.add(new ImgModel(mjson.optString("front", ""), "车辆前照"));
				imags.add(new ImgModel(mjson.optString("back", ""), "车辆后照"));
				imags.add(new ImgModel(mjson.optString("left", ""), "车辆左照"));
				imags.add(new ImgModel(mjson.optString("right", ""), "车辆右照"));

				// A new adapter is created on each successful reply, over the shared imags list.
				adapter = new GridAdapter(mContext, imags, (R.layout.item_upimg));
				mGrid.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtile.show(mContext, "保险信息获取失败");
			}
		}
	}

	/**
	 * This is an inner class, so it can read the activity's app for the image display options.
	 */
	class GridAdapter<T> extends GeneralListAdapter<T> {

		public GridAdapter(Context ct, List<T> data, int itemLayoutId) {
			super(ct, data, itemLayoutId);
		}

		@Override
		public void SetChildViewData(ViewHolder mViewHolder, T itemData,
				int position) {

			// The only list handed to this adapter is imags, so each item is an ImgModel.
			ImgModel model = (ImgModel) itemData;

			ImageView img = (ImageView) mViewHolder
					.getChildView(R.id.upimg_img);
			TextView txt = (TextView) mViewHolder.getChildView(R.id.up_txt);

			ImageLoader.getInstance().displayImage(model.getPath(), img,
					app.GetOption());
			txt.setText(model.getTxt());
		}
	}

}
