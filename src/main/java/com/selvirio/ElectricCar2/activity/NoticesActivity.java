/*
 * Shows a list of notices. It sets a login flag from whether a password is stored, then places a
 * NoticesList fragment that requests the "getMsgList" method with type 7. NoticesList parses the
 * response array into ElecCarLifeModel items with fastjson and fills each row's picture, title,
 * tag and summary. Clicking a row opens the item's link in WebViewtActivity. The fragment is an
 * inner class that reads mContext and app from this activity.
 */
package com.selvirio.ElectricCar2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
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
import com.selvirio.ElectricCar2.model.ElecCarLifeModel;
import com.selvirio.ElectricCar2.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class NoticesActivity extends FragmentActivity {
	Context mContext;
	BaseApplication app;

	TitleView title;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// the list fragment is made anew below; the system cannot re-create it
		setContentView(R.layout.activity_eleccar_life);
		mContext = NoticesActivity.this;
		app = (BaseApplication) getApplication();
		fm = getSupportFragmentManager();
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		title = (TitleView) findViewById(R.id.elec_carlife_title);
		title.setLeftValue("通知公告");
		title.setLeftImg(R.drawable.img_back);
		// 返回
		title.setLeftClickListner(new TitleView.OnLeftClickListener() {

			@Override
			public void onBtnClicked() {
				NoticesActivity.this.finish();
			}
		});
		// 判断是否登录
		if (TextUtils.isEmpty(app.getPsw()))
		{
			// An empty stored password is treated as logged out and sends "0"; any stored password
			// sends "1".
			getDataList("0");
		} else {
			getDataList("1");
		}
	}

	// 加载页面
	private void getDataList(String islogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", 7);// 通知公告
		params.put("islogin", islogin);
		
		NoticesList noticesFrag = new NoticesList("getMsgList",
				params, R.layout.item_elec_carlife_list);
		// Because this is a replace, any fragment already in the container is swapped out rather
		// than a second list being stacked on top.
		fm.beginTransaction()
				.replace(R.id.frag_elec_carlife, noticesFrag, "notices")
				.commit();
	}

	private class NoticesList extends BaseListFragment<ElecCarLifeModel> {
		/**
		 * 创建通知公告列表
		 * 
		 * @param methodName
		 *            调用的接口方法
		 * @param params
		 *            参数
		 * @param resId
		 *            列表的每一项的布局资源ID
		 */
		public NoticesList(String methodName, HashMap<String, Object> params,
				int resId) {
			super(methodName, params, resId);
		}

		@Override
		public void OnItemClicked(AdapterView<?> parent,
				List<ElecCarLifeModel> itemDatas, View view, int position,
				long id) {
			Intent intent = new Intent(mContext, WebViewtActivity.class);
			// The data index is position - 1; for example, a tap at position 3 opens
			// itemDatas.get(2).
			intent.putExtra("url", itemDatas.get(position - 1).getLink());
			intent.putExtra("title", "通知公告");
			startActivity(intent);
		}

		@Override
		public List<ElecCarLifeModel> HandleData(String response) {
			// fastjson maps the response JSON array directly onto ElecCarLifeModel objects by
			// property name.
			return JSON.parseArray(response, ElecCarLifeModel.class);
		}

		@Override
		public void SetChildViewsData(ViewHolder mViewHolder,
				ElecCarLifeModel itemData, int position) {
			LinearLayout bunner = (LinearLayout) mViewHolder
					.getChildView(R.id.item_elec_car_life_bunner);
			RelativeLayout childView = (RelativeLayout) mViewHolder
					.getChildView(R.id.item_elec_list_rel);
			ImageView img = (ImageView) mViewHolder
					.getChildView(R.id.item_elec_list_img);
			TextView title = (TextView) mViewHolder
					.getChildView(R.id.item_elec_list_txt_title);
			TextView type = (TextView) mViewHolder
					.getChildView(R.id.item_elec_list_txt_type);
			TextView content = (TextView) mViewHolder
					.getChildView(R.id.item_elec_list_txt_content);
			// The banner section of the shared row layout is always hidden for notices.
			bunner.setVisibility(View.GONE);
			// The picture is loaded only for a non-empty URL; otherwise img is not touched.
			if (!TextUtils.isEmpty(itemData.getPic())) {
				ImageLoader.getInstance().displayImage(itemData.getPic(), img,
						app.GetOption());
			}
			title.setText(itemData.getTitle());
			// Type "1" and type "2" get a blue tag, and any other value, including null, gets the
			// red one; TextUtils.equals accepts null.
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
