/*
 * Builds the electric-car-life screen, which has a title bar with a back action, a banner request
 * and a paged message list hosted in a fragment. initView sends the "getBunner" request and then
 * attaches the list fragment, choosing the login flag by whether a password is saved. The banner
 * reply arrives in OnDoInUI, which stores the parsed banners and builds the carousel view. The
 * inner list fragment reads that shared state in both HandleData and SetChildViewsData. Because
 * the two requests race, whether bunners is set at the moment a page is parsed decides whether the
 * carousel row appears.
 */
package com.selvirio.ElectricCar2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.BaseListFragment;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.Bunner;
import com.selvirio.ElectricCar2.model.ElecCarLifeModel;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.bunner.BunnerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a banner carousel above a paged "getMsgList" list (type 9). A first page parsed once
 * banners have loaded starts with a placeholder row that holds the carousel.
 */
public class ElectricCarLifeActivity extends FragmentActivity implements WebServiceUtils.DoInUIListner {

	Context mContext;
	BaseApplication app;
	TitleView title;
	FragmentManager fm;
	BunnerView bunnerView;
	/**
	 * Null until the banner request succeeds; HandleData and SetChildViewsData both branch on it.
	 */
	List<Bunner> bunners;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// the list fragment is made anew below; the system cannot re-create it
		setContentView(R.layout.activity_eleccar_life);
		mContext = this;
		app = (BaseApplication) getApplication();
		fm = getSupportFragmentManager();
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		title = (TitleView) findViewById(R.id.elec_carlife_title);

		title.setLeftValue("电动车生活");
		title.setLeftImg(R.drawable.img_back);
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		getBunner("5");

		// An empty saved password sends islogin "0", and any other password sends "1".
		if (TextUtils.isEmpty(app.getPsw())) {
			getDataList("0");
		} else {
			getDataList("1");
		}
	}

	/**
	 * 加载电动车生活列表（type 9）
	 * 
	 * @param islogin
	 *            0 未登录 1 已登录
	 */
	private void getDataList(String islogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 9);
		params.put("islogin", islogin);
		ElecCarList eleclistFrag = new ElecCarList("getMsgList", params, R.layout.item_elec_carlife_list);
		// Replacing under the tag "elec" keeps a single list fragment in the container.
		fm.beginTransaction().replace(R.id.frag_elec_carlife, eleclistFrag, "elec").commit();
	}

	private void getBunner(String type) {
		WebServiceUtils utils = new WebServiceUtils(mContext);
		utils.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("sysid", "2");
		param.put("type", type);
		param.put("count", "5");
		// The reply is handled by this activity's OnDoInUI, which does not check the method name.
		utils.loadMore("getBunner", -1, param, "", true);
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {

		// A non-zero state leaves bunners null, so the list shows no carousel row.
		if (state == 0) {
			bunners = new ArrayList<Bunner>();
			// The empty list assigned above is replaced at once by the parsed array.
			bunners = JSON.parseArray(result, Bunner.class);
			bunnerView = new BunnerView(mContext, 1);
			bunnerView.openPager(bunners);
		}
	}

	class ElecCarList extends BaseListFragment<ElecCarLifeModel> {

		public ElecCarList(String method, HashMap<String, Object> params, int itemLayoutId) {
			super(method, params, itemLayoutId);
		}

		@Override
		public void OnItemClicked(AdapterView<?> parent, List<ElecCarLifeModel> itemDatas, View view, int position, long id) {
			Intent intent = new Intent(mContext, WebViewtActivity.class);
			// The row is read at position - 1, so list position 1 opens itemDatas entry 0.
			intent.putExtra("url", itemDatas.get(position - 1).getLink());
			intent.putExtra("title", "1");
			startActivity(intent);
		}

		@Override
		public List<ElecCarLifeModel> HandleData(String result) {

			List<ElecCarLifeModel> newElecLife = new ArrayList<ElecCarLifeModel>();
			List<ElecCarLifeModel> elecLife = JSON.parseArray(result, ElecCarLifeModel.class);
			// If the banners have not arrived yet, the page is returned unchanged with no
			// placeholder row.
			if (bunners == null) {
				return elecLife;
			} else {
				if (isTop()) {
					// The null entry becomes the carousel row in SetChildViewsData.
					newElecLife.add(null);
				}
				for (int i = 0; i < elecLife.size(); i++) {
					newElecLife.add(elecLife.get(i));
				}
				return newElecLife;
			}
		}

		@Override
		public void SetChildViewsData(ViewHolder mViewHolder, ElecCarLifeModel itemData, int position) {

			LinearLayout bunner = (LinearLayout) mViewHolder.getChildView(R.id.item_elec_car_life_bunner);
			RelativeLayout item = (RelativeLayout) mViewHolder.getChildView(R.id.item_elec_list_rel);
			ImageView img = (ImageView) mViewHolder.getChildView(R.id.item_elec_list_img);
			TextView title = (TextView) mViewHolder.getChildView(R.id.item_elec_list_txt_title);
			TextView type = (TextView) mViewHolder.getChildView(R.id.item_elec_list_txt_type);
			TextView content = (TextView) mViewHolder.getChildView(R.id.item_elec_list_txt_content);

			// Both parts of the row are hidden first, because a recycled row may have shown the
			// other part.
			bunner.setVisibility(View.GONE);
			// 设置轮播图片大小
			int width = app.getScreenWidth();
			// Keeps the carousel height at about 26/45 of the screen width; for example, a
			// 1080-pixel-wide screen gives a banner roughly 624 pixels high.
			int height = (int) (width * 0.5777777777777777);
			ViewGroup.LayoutParams param = bunner.getLayoutParams();
			param.height = height;
			bunner.setLayoutParams(param);

			item.setVisibility(View.GONE);

			// Without banners every row is a normal item, and its picture is loaded with the
			// application's image options.
			if (bunners == null) {
				item.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(itemData.getPic(), img, app.GetOption());
				title.setText(itemData.getTitle());

				if (TextUtils.equals(itemData.getType(), "1")) {
					type.setBackgroundResource(R.color.bg_rel_blue);
					type.setText("独家");
				} else if (TextUtils.equals(itemData.getType(), "2")) {
					type.setBackgroundResource(R.color.bg_rel_blue);
					type.setText("转载");
				} else {
					type.setBackgroundResource(R.color.bg_rel_red);
					type.setText("活动");
				}
				content.setText(itemData.getAbs());
			} else {
				// The null placeholder row holds the carousel, so itemData must not be read here.
				if (itemData == null) {

					// A view can have only one parent, so the shared carousel view is detached
					// from the row that held it before it is added here.
					ViewGroup parent = (ViewGroup) bunnerView.getView().getParent();
					if (parent != null) {
						parent.removeAllViews();
					}
					// An empty banner list leaves the placeholder row blank.
					if (bunners != null && bunners.size() > 0) {
						bunner.setVisibility(View.VISIBLE);
						bunner.addView(bunnerView.getView());
					}
				} else {

					item.setVisibility(View.VISIBLE);
					// An item without a picture keeps whatever image the recycled view showed
					// last.
					if (!TextUtils.isEmpty(itemData.getPic())) {
						ImageLoader.getInstance().displayImage(itemData.getPic(), img);
					}
					title.setText(itemData.getTitle());

					if (TextUtils.equals(itemData.getType(), "1")) {
						type.setBackgroundResource(R.color.bg_rel_blue);
						type.setText("独家");
					} else if (TextUtils.equals(itemData.getType(), "2")) {
						type.setBackgroundResource(R.color.bg_rel_blue);
						type.setText("转载");
					} else {
						type.setBackgroundResource(R.color.bg_rel_red);
						type.setText("活动");
					}
					content.setText(itemData.getAbs());
				}
			}
		}
	}
}
