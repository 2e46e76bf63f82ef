/*
 * Shows a selection dialog anchored to the bottom of the screen, with six text rows from
 * view_dialog_select. The caller fills a row with setTop, setCenter1 and the other text setters,
 * which also make that row visible. The caller registers a callback per row with the matching
 * set...Click method. onClick dispatches by view id, runs the callback and dismisses. Only the
 * four-argument constructor looks up the rows and wires the clicks, so the setters need a dialog
 * built with it.
 */
package com.selvirio.ElectricCar2.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;

import java.util.EventListener;

/**
 * 选择弹出框显示
 */
public class DialogSelect extends Dialog implements View.OnClickListener {
	private Context mContext;
	private View view;

	public DialogSelect(Context context) {
		super(context);
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_select, null);
		setContentView(view);
	}

	/**
	 * width and height are fractions of the display size. For example, width 0.9 on a 1080-px wide
	 * display gives 972 px. A height of 0 or less keeps the layout's own height.
	 */
	public DialogSelect(Context context, int theme, double width, double height) {
		super(context, theme);
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_select, null);
		setContentView(view);
		WindowManager m = getWindow().getWindowManager(); // 获取屏幕宽、高用
		Display d = m.getDefaultDisplay(); // 创建Display对象
		// 弹出框的属性
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (d.getWidth() * width); // 改变弹出框宽度
		if (height > 0) {
			p.height = (int) (d.getHeight() * height);// 改变弹出框高度
		}
		/**
		 * 以下三行设置弹出框属性
		 */
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.BOTTOM); // 设置弹出框显示在界面下方
		getWindow().setWindowAnimations(R.style.mystyle); // 设置弹出时动画属性

		top = (TextView) view.findViewById(R.id.takephoto_top);
		center1= (TextView) view.findViewById(R.id.takephoto_center1);
		center2 = (TextView) view.findViewById(R.id.takephoto_center2);
		center3 = (TextView) view.findViewById(R.id.takephoto_center3);
		bottom = (TextView) view.findViewById(R.id.takephoto_bottom);
		all = (TextView) view.findViewById(R.id.takephoto_all);
		// The dialog is the single click listener for all six rows, so onClick tells them apart by
		// id.
		top.setOnClickListener(this);
		center1.setOnClickListener(this);
		center2.setOnClickListener(this);
		center3.setOnClickListener(this);
		bottom.setOnClickListener(this);
		all.setOnClickListener(this);
	}
	/**
	 * Each listener is null until set. Tapping a row without a listener does nothing and leaves
	 * the dialog open, except for the all row.
	 */
	private OnBtnClickListener topListner,oneListner,twoListner,threeListner,bottomListner,allListner;
	private TextView top,center1,center2,center3,bottom, all;
	/**
	 * The text is parsed as HTML, so markup such as font tags styles it. Setting the text also
	 * makes the row visible.
	 */
	public void setTop(String Value) {
		this.top.setVisibility(View.VISIBLE);
		this.top.setText(Html.fromHtml(Value));
	}
	public void setCenter1(String Value) {
		this.center1.setVisibility(View.VISIBLE);
		this.center1.setText(Html.fromHtml(Value));
	}
	public void setCenter2(String Value) {
		this.center2.setVisibility(View.VISIBLE);
		this.center2.setText(Html.fromHtml(Value));
	}
	public void setCenter3(String Value) {
		this.center3.setVisibility(View.VISIBLE);
		this.center3.setText(Html.fromHtml(Value));
	}
	public void setBottom(String Value) {
		this.bottom.setVisibility(View.VISIBLE);
		this.bottom.setText(Html.fromHtml(Value));
	}
	public void setAll(String Value) {
		this.all.setVisibility(View.VISIBLE);
		this.all.setText(Html.fromHtml(Value));
	}
	public void setTopClick(OnBtnClickListener toClick) {
		this.topListner = toClick;
	}
	public void setCenter1Click(OnBtnClickListener toClick) {
		this.oneListner = toClick;
	}
	public void setCenter2Click(OnBtnClickListener toClick) {
		this.twoListner = toClick;
	}
	public void setCenter3Click(OnBtnClickListener toClick) {
		this.threeListner = toClick;
	}
	public void setBottomClick(OnBtnClickListener toClick) {
		this.bottomListner = toClick;
	}
	public void setAllClick(OnBtnClickListener toClick) {
		this.allListner = toClick;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.takephoto_top:
			if (topListner != null) {
				topListner.onBtnClicked();
				this.dismiss();
			}
			break;
		case R.id.takephoto_center1:
			if (oneListner != null) {
				oneListner.onBtnClicked();
				this.dismiss();
			}
			break;
		case R.id.takephoto_center2:
			if (twoListner != null) {
				twoListner.onBtnClicked();
				this.dismiss();
			}
			break;
		case R.id.takephoto_center3:
			if (threeListner != null) {
				threeListner.onBtnClicked();
				this.dismiss();
			}
			break;
		case R.id.takephoto_bottom:
			if (bottomListner != null) {
				bottomListner.onBtnClicked();
				this.dismiss();
			}
			break;
		// The all row closes the dialog even without a listener. With a listener, dismiss runs
		// twice.
		case R.id.takephoto_all:
			if (allListner != null) {
				allListner.onBtnClicked();
				this.dismiss();
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Takes no arguments. The caller knows which row fired from the setter it registered the
	 * listener with.
	 */
	public interface OnBtnClickListener extends EventListener {
		public void onBtnClicked();
	}
}
