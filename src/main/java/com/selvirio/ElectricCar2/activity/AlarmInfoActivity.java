/*
 * Hosts two alarm tabs in one frame: a current-alarm list and a history list. Each is a fragment
 * kept alive and swapped with hide and show, so the hidden list keeps its state. A dialog dropped
 * from the top holds six filter buttons. Picking one stores a kind code for whichever tab is
 * current, highlights that button and asks the current fragment to reload with that code.
 * currentFragTag and the two per-tab codes are the shared state: onClick, switchFrag and
 * RefreshFrag read and update them, and they are saved on rotation and restored in initView.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.fragment.FragAlarmHistory;
import com.selvirio.ElectricCar2.fragment.FragAlarmInfo;

/**
 * 报警信息
 */
public class AlarmInfoActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Tag strings must equal the FragTags constant names, because switchFrag, switchImg and
	 * RefreshFrag turn them back into enum values with valueOf, which throws for any other text.
	 */
	private static final String TAG_info = "info";
	private static final String TAG_history = "history";
	/**
	 * Tag of the fragment now visible; switchImg reads it before switchFrag overwrites it, so
	 * during a switch it still names the previous tab.
	 */
	private String currentFragTag = TAG_info;
	public FragmentManager fragmentManager;
	private FragAlarmInfo infoFrag;
	/**
	 * Selected filter code for the current-alarm tab, and on the next line for the history tab; 0
	 * is both the start value and the code the all-alarms button stores.
	 */
	private int infotag = 0;
	private int hostorytag = 0;
	Button info, history, bt_shock, bt_offline, bt_low_power, bt_break_power,
			bt_out_fence, bt_all_alarm;
	Dialog dialog;
	ImageView img_choose;
	RelativeLayout rel;
	TextView offmap_back;
	private BaseApplication app;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFragTag", currentFragTag);
		outState.putInt("infotag", infotag);
		outState.putInt("hostorytag", hostorytag);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager gets no saved state: the list fragments inside the tabs cannot be
		// re-created from it, and initView builds the tabs anew.
		super.onCreate(null);
		setContentView(R.layout.activity_offline_map);
		app = (BaseApplication) getApplication();
		app.addActivity(this);
		initView(savedInstanceState);
		// The optional "nft" extra preselects a filter code for the current-alarm tab and
		// overrides any restored value. Integer.parseInt throws NumberFormatException if the text
		// is not a whole number. Only the dialog highlight is set here; the fragment is not
		// refreshed.
		String type = getIntent().getStringExtra("nft");
		if (!TextUtils.isEmpty(type)) {
			infotag = Integer.parseInt(type);
			choseDialogBacGr(infotag);

		}
	}

	private void initView(Bundle savedInstanceState) {
		info = (Button) findViewById(R.id.btn_choose_city);
		history = (Button) findViewById(R.id.btn_download);
		img_choose = (ImageView) findViewById(R.id.img_choose);
		offmap_back = (TextView) findViewById(R.id.tx_offmap_back);
		rel = (RelativeLayout) findViewById(R.id.rel);
		if (savedInstanceState != null) {// 恢复数据
			currentFragTag = savedInstanceState.getString("currentFragTag");
			infotag = savedInstanceState.getInt("infotag");
			hostorytag = savedInstanceState.getInt("hostorytag");
		}
		info.setText("报警信息");
		history.setText("历史记录");
		offmap_back.setText("报警信息");
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.img_title_message);
		img_choose.setOnClickListener(this);
		info.setOnClickListener(this);
		history.setOnClickListener(this);
		offmap_back.setOnClickListener(this);

		// replace puts a new info fragment under TAG_info. This runs on every create; a restored
		// history tab is then opened again through switchFrag.
		infoFrag = new FragAlarmInfo();
		fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.off_map_frame, infoFrag, TAG_info).commit();
		fragmentManager.executePendingTransactions();
		// After replace only the info fragment exists, so currentFragTag is forced to TAG_info to
		// match it before switching. When the restored tab is info as well, switchFrag only
		// records the tag and leaves the button styling as laid out.
		String restoredTag = currentFragTag;
		currentFragTag = TAG_info;
		switchFrag(TAG_info, restoredTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tx_offmap_back:
			finish();
			break;
		case R.id.btn_choose_city:
			// Switching tabs re-highlights the code saved for the target tab, so each tab shows
			// its own selection in the shared dialog; choseDialogBacGr builds the dialog first if
			// needed.
			switchFrag(currentFragTag, TAG_info);
			choseDialogBacGr(infotag);
			break;
		case R.id.btn_download:
			switchFrag(currentFragTag, TAG_history);
			choseDialogBacGr(hostorytag);
			break;
		case R.id.img_choose:// 弹出Diola
			// The dialog is built lazily on the first tap, and the same icon then toggles it open
			// or closed.
			if (dialog == null)
				initDialog();
			if (dialog.isShowing()) {

				dialog.dismiss();
			} else {
				dialog.show();
			}

			break;
		case R.id.bt_shock:// 震动报警
			// Each filter button writes its code into the field of the current tab only, greys all
			// six buttons, highlights itself and reloads the current fragment with the same code
			// as text. For example, tapping low power while history is shown sets hostorytag to 3
			// and calls refresh("3", "1") on FragAlarmHistory.
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 7;
			else
				hostorytag = 7;
			btBackGr();
			bt_shock.setTextColor(getResources().getColor(R.color.white));
			bt_shock.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("7");
			dialog.dismiss();
			break;
		case R.id.bt_offline:// 离线报警
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 9;
			else
				hostorytag = 9;
			btBackGr();
			bt_offline.setTextColor(getResources().getColor(R.color.white));
			bt_offline.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("9");
			dialog.dismiss();
			break;
		case R.id.bt_low_power:// 低电压报警
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 3;
			else
				hostorytag = 3;
			btBackGr();
			bt_low_power.setTextColor(getResources().getColor(R.color.white));
			bt_low_power.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("3");
			dialog.dismiss();
			break;
		case R.id.bt_break_power:// 剪断电源报警
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 6;
			else
				hostorytag = 6;
			btBackGr();
			bt_break_power.setTextColor(getResources().getColor(R.color.white));
			bt_break_power.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("6");
			dialog.dismiss();
			break;
		case R.id.bt_out_fence:// 出电子围栏报警
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 2;
			else
				hostorytag = 2;
			btBackGr();
			bt_out_fence.setTextColor(getResources().getColor(R.color.white));
			bt_out_fence.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("2");
			dialog.dismiss();
			break;
		case R.id.bt_all_alarm:// 所有报警
			if (TextUtils.equals(currentFragTag, TAG_info))
				infotag = 0;
			else
				hostorytag = 0;
			btBackGr();
			bt_all_alarm.setTextColor(getResources().getColor(R.color.white));
			bt_all_alarm.setBackgroundResource(R.drawable.btn_state);
			RefreshFrag("0");
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Only the six known codes change the highlight; any other value, such as one passed in
	 * through the intent extra, leaves the buttons as they were. Building the dialog first ensures
	 * the button fields are set before btBackGr touches them.
	 */
	private void choseDialogBacGr(int tag) {
		if (dialog == null)
			initDialog();
		if (tag == 7) { // 震动报警
			btBackGr();
			bt_shock.setTextColor(getResources().getColor(R.color.white));
			bt_shock.setBackgroundResource(R.drawable.btn_state);
		} else if (tag == 9) {// 离线报警
			btBackGr();
			bt_offline.setTextColor(getResources().getColor(R.color.white));
			bt_offline.setBackgroundResource(R.drawable.btn_state);
		} else if (tag == 3) {// 低电压报警
			btBackGr();
			bt_low_power.setTextColor(getResources().getColor(R.color.white));
			bt_low_power.setBackgroundResource(R.drawable.btn_state);
		} else if (tag == 6) {// 剪断电源报警
			btBackGr();
			bt_break_power.setTextColor(getResources().getColor(R.color.white));
			bt_break_power.setBackgroundResource(R.drawable.btn_state);
		} else if (tag == 2) {// 出电子围栏报警
			btBackGr();
			bt_out_fence.setTextColor(getResources().getColor(R.color.white));
			bt_out_fence.setBackgroundResource(R.drawable.btn_state);
		} else if (tag == 0) {// 所有报警

			btBackGr();
			bt_all_alarm.setTextColor(getResources().getColor(R.color.white));
			bt_all_alarm.setBackgroundResource(R.drawable.btn_state);
		}
	}

	/**
	 * When both tags match it only records fragTag. Otherwise it finds the target fragment by tag,
	 * creating and adding it on first use or showing it if it already exists, and hides the
	 * previous one in the same transaction; no fragment is removed.
	 */
	private void switchFrag(String preFrag, String fragTag) {
		if (!preFrag.equals(fragTag)) {
			switchImg(fragTag);
			Fragment tempFragment = fragmentManager.findFragmentByTag(fragTag);
			Fragment preFragment = fragmentManager.findFragmentByTag(preFrag);
			if (tempFragment == null) {
				// The tag decides which fragment class is created, and RefreshFrag relies on this
				// same mapping when it casts the fragment found under the current tag.
				FragTags tag = FragTags.valueOf(fragTag);
				String tagStr = "";
				Fragment storeFrag = null;
				switch (tag) {
				case info:
					tagStr = TAG_info;
					storeFrag = new FragAlarmInfo();
					break;
				case history:
					tagStr = TAG_history;
					storeFrag = new FragAlarmHistory();
					break;

				default:
					break;
				}
				fragmentManager.beginTransaction().hide(preFragment)
						.add(R.id.off_map_frame, storeFrag, tagStr).commit();

			} else {
				fragmentManager.beginTransaction().hide(preFragment)
						.show(tempFragment).commit();

			}
		}
		// Must come after switchImg, which still needs the old tag to restyle the previous tab
		// button.
		currentFragTag = fragTag;
	}

	/**
	 * Turns the leaving tab button grey with black text and the entering one blue with white text;
	 * the left and right drawables match each button's side of the pair.
	 */
	private void switchImg(String fragTag) {
		FragTags currenttag = FragTags.valueOf(currentFragTag);
		switch (currenttag) {
		case info:
			info.setTextColor(getResources().getColor(R.color.black));
			info.setBackgroundResource(R.drawable.bg_coner_left_gray);
			break;
		case history:
			history.setTextColor(getResources().getColor(R.color.black));
			history.setBackgroundResource(R.drawable.bg_coner_right_gray);
			break;

		default:
			break;
		}
		FragTags tag = FragTags.valueOf(fragTag);
		switch (tag) {
		case info:
			info.setTextColor(getResources().getColor(R.color.white));
			info.setBackgroundResource(R.drawable.bg_coner_left_blue);
			break;
		case history:
			history.setTextColor(getResources().getColor(R.color.white));
			history.setBackgroundResource(R.drawable.bg_coner_right_blue);
			break;
		default:
			break;
		}
	}

	// Diola中button 背景色
	private void btBackGr() {
		// Resets all six filter buttons to the grey look; it dereferences the button fields, so
		// the dialog must already have been built.
		bt_shock.setTextColor(getResources().getColor(R.color.txt_an_gray));
		bt_shock.setBackgroundResource(R.drawable.bg_coner_gray);
		bt_offline.setTextColor(getResources().getColor(R.color.txt_an_gray));
		bt_offline.setBackgroundResource(R.drawable.bg_coner_gray);
		bt_low_power
				.setTextColor(getResources().getColor(R.color.txt_an_gray));
		bt_low_power.setBackgroundResource(R.drawable.bg_coner_gray);
		bt_break_power.setTextColor(getResources()
				.getColor(R.color.txt_an_gray));
		bt_break_power.setBackgroundResource(R.drawable.bg_coner_gray);
		bt_out_fence.setTextColor(getResources().getColor(R.color.txt_an_gray));
		bt_out_fence.setBackgroundResource(R.drawable.bg_coner_gray);
		bt_all_alarm.setTextColor(getResources().getColor(R.color.txt_an_gray));
		bt_all_alarm.setBackgroundResource(R.drawable.bg_coner_gray);
	}

	/**
	 * Takes the fragment under currentFragTag, casts it to the class switchFrag created for that
	 * tag and passes the kind code, plus "0" for the current-alarm tab or "1" for history.
	 */
	public void RefreshFrag(String kind) {
		Fragment currentfrag = fragmentManager
				.findFragmentByTag(currentFragTag);
		FragTags currenttag = FragTags.valueOf(currentFragTag);
		switch (currenttag) {
		case info:
			if (dialog != null) {
				dialog.dismiss();
			}
			((FragAlarmInfo) currentfrag).refresh(kind, "0");
			break;
		case history:
			if (dialog != null) {
				dialog.dismiss();
			}
			((FragAlarmHistory) currentfrag).refresh(kind, "1");
			break;
		default:
			break;
		}
	}

	/**
	 * Inflates the filter layout once, sends every button's clicks to this activity's onClick, and
	 * places the dialog at the top of the window at full display width.
	 */
	private void initDialog() {
		if (dialog == null) {
			View view = View.inflate(this, R.layout.item_alarm_popview, null);
			bt_shock = (Button) view.findViewById(R.id.bt_shock);
			bt_offline = (Button) view.findViewById(R.id.bt_offline);
			bt_low_power = (Button) view.findViewById(R.id.bt_low_power);
			bt_break_power = (Button) view.findViewById(R.id.bt_break_power);
			bt_out_fence = (Button) view.findViewById(R.id.bt_out_fence);
			bt_all_alarm = (Button) view.findViewById(R.id.bt_all_alarm);
			bt_shock.setOnClickListener(this);
			bt_offline.setOnClickListener(this);
			bt_low_power.setOnClickListener(this);
			bt_break_power.setOnClickListener(this);
			bt_out_fence.setOnClickListener(this);
			bt_all_alarm.setOnClickListener(this);
			dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			WindowManager m = window.getWindowManager();
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = d.getWidth();
			// The vertical offset is one and a half title heights, measured from the top because
			// gravity is set to TOP below; a title height of 48 px gives y = 72.
			p.y = (int) (getResources().getDimension(R.dimen.title_height) * 1.5);

			window.setAttributes(p);
			window.setGravity(Gravity.TOP);
		}
	}

	/**
	 * Constant names double as fragment tags and must stay identical to TAG_info and TAG_history.
	 */
	enum FragTags {
		info, history
	}
}
