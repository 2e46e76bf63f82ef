/*
 * Shows the user's emergency contacts in a list and lets them add or delete entries. The list is a
 * BaseListFragment subclass given the service method "getSpareList", the saved user id and a row
 * layout; HandleData turns the response text into UrgentContactModel objects with fastjson. Adding
 * goes through AddurgentConActivity, started with request code 1, and deleting calls
 * "rmeSpareContact" through WebServiceUtils. Both paths end in refresh(), which swaps in a fresh
 * fragment under the tag "check".
 */
package com.selvirio.ElectricCar2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.BaseListFragment;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.UrgentContactModel;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;

import java.util.HashMap;
import java.util.List;

/**
 * 紧急联系人列表界面
 */
public class UrgentConActivity extends FragmentActivity implements WebServiceUtils.DoInUIListner {
	/**
	 * Registered in onCreate through both addRegistActivity and addActivity; its saved user id
	 * keys every list and delete request.
	 */
	private BaseApplication app;
	private FragmentManager fm;

	TitleView urgent_contact_title;
	FrameLayout frag_urgent_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// the list fragment is made anew below; the system cannot re-create it
		setContentView(R.layout.activity_urgent_contact_manager);
		app = (BaseApplication) getApplication();
		app.addRegistActivity(this);
		app.addActivity(this);
		urgent_contact_title = (TitleView) findViewById(R.id.urgent_contact_title);
		frag_urgent_contact = (FrameLayout) findViewById(R.id.frag_urgent_contact);
		fm = getSupportFragmentManager();
		initView();
	}

	private void initView() {
		urgent_contact_title.setLeftValue("紧急联系人管理");
		urgent_contact_title.setLeftImg(R.drawable.img_back);
		urgent_contact_title.setRightImg(R.drawable.img_title_add);
		urgent_contact_title.setLeftClickListner(new TitleView.OnLeftClickListener() {
			@Override
			public void onBtnClicked() {
				finish();
			}
		});
		urgent_contact_title.setRightClickListner(new TitleView.OnRightClickListener() {
			@Override
			public void onBtnClicked() {
				// Request code 1 is the value onActivityResult checks, so the list reloads on
				// return from the add screen.
				startActivityForResult(new Intent(UrgentConActivity.this, AddurgentConActivity.class), 1);
			}
		});
		refresh();
	}

	private void refresh() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usid", app.getSavedUserId());
		// A new fragment on every call makes the list query run again rather than reusing old
		// rows; params carries only usid.
		UrgentComList urConFrag = new UrgentComList("getSpareList", params, R.layout.item_urgent_contact);
		// replace removes whatever fragment the container held, so repeated refreshes still leave
		// a single list.
		fm.beginTransaction().replace(R.id.frag_urgent_contact, urConFrag, "check").commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so the list reloads however the add screen was left.
		if (requestCode == 1)
			refresh();
	}

	/**
	 * 删除紧急联系人
	 */
	private void delectDate(String scid) {
		// A new WebServiceUtils per delete, with this activity as its listener, so OnDoInUI
		// receives the delete callback.
		WebServiceUtils webservice = new WebServiceUtils(UrgentConActivity.this);
		webservice.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("usid", app.getSavedUserId());
		param.put("scid", scid);
		webservice.loadMore("rmeSpareContact", -1, param, "", false); // 删除
	}

	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Only state 0 triggers a reload; method and index are not checked, so any callback to
		// this listener with state 0 refreshes the list.
		if (state == 0) {
			refresh();
		}

	}

	/**
	 * Inner (non-static) class so a row's delete click can call delectDate on the enclosing
	 * activity.
	 */
	class UrgentComList extends BaseListFragment<UrgentContactModel> {

		public UrgentComList(String method, HashMap<String, Object> params, int itemLayoutId) {
			super(method, params, itemLayoutId);
		}

		/**
		 * Row taps do nothing; the delete icon is the only row action.
		 */
		@Override
		public void OnItemClicked(AdapterView<?> parent, List<UrgentContactModel> itemDatas, View view, int position,
				long id) {
		}

		@Override
		public List<UrgentContactModel> HandleData(String result) {
			return JSON.parseArray(result, UrgentContactModel.class);
		}

		@Override
		public void SetChildViewsData(ViewHolder mViewHolder, final UrgentContactModel itemData, int position) {

			TextView txt_name = mViewHolder.getChildView(R.id.txt_name);
			TextView txt_phone = mViewHolder.getChildView(R.id.txt_phone);
			ImageView img_delect = mViewHolder.getChildView(R.id.img_delect);
			txt_name.setText(itemData.getName());
			txt_phone.setText(itemData.getPhone());
			// Captures this row's itemData, so a click sends that item's scid to delectDate.
			img_delect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delectDate(itemData.getScid());
				}
			});
		}

	}

}
