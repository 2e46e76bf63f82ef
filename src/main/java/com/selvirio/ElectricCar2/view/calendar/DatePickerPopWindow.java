/*
 * Reads a Date into six NumberPickers, keeps the day picker's range equal to the length of the
 * chosen month, and turns the picker values back into text when the popup closes. The constructor
 * configures every picker through picker(), which also registers this popup as the picker's change
 * listener. The six pickers are the only state that onValueChange, chosen and dismiss share. The
 * time pickers are filled even when hidden, so chosen() can always read all six.
 */
package com.selvirio.ElectricCar2.view.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.selvirio.ElectricCar2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Pop-up with year/month/day pickers (and hour/minute/second when withTime) starting at the given
 * date. When it is dismissed the chosen value is written into target as "yyyy-MM-dd" or
 * "yyyy-MM-dd HH:mm:ss", and the dialog it was opened from (if any) is shown again.
 */
public class DatePickerPopWindow extends PopupWindow implements NumberPicker.OnValueChangeListener {
	private final Context context;
	private final Button target;
	private final Dialog parentDialog;
	private final boolean withTime;
	private final NumberPicker year, month, day, hour, min, sec;

	public DatePickerPopWindow(Context context, Date date, Button target, Dialog parentDialog, boolean withTime) {
		super(context);
		this.context = context;
		this.target = target;
		this.parentDialog = parentDialog;
		this.withTime = withTime;
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, null);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// The range widens to take in the start year, so the initial value always fits: a 1985
		// date with the current year 2024 gives 1985..2034, and a 2040 date gives 1990..2040.
		year = picker(view, R.id.year, Math.min(1990, c.get(Calendar.YEAR)), Math.max(nowYear + 10, c.get(Calendar.YEAR)),
				c.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so January shows as 1; chosen() and onValueChange subtract
		// the 1 again.
		month = picker(view, R.id.month, 1, 12, c.get(Calendar.MONTH) + 1);
		// The limit comes from the start date's own month, so a date in February 2024 allows
		// 1..29.
		day = picker(view, R.id.day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
		hour = picker(view, R.id.time, 0, 23, c.get(Calendar.HOUR_OF_DAY));
		min = picker(view, R.id.min, 0, 59, c.get(Calendar.MINUTE));
		sec = picker(view, R.id.sec, 0, 59, c.get(Calendar.SECOND));
		// Hidden time pickers still hold the start time, but the date-only format in chosen()
		// leaves them out.
		if (!withTime) {
			hour.setVisibility(View.GONE);
			min.setVisibility(View.GONE);
			sec.setVisibility(View.GONE);
		}
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Bounds are set before the value, because NumberPicker clamps a value to its current range.
	 */
	private NumberPicker picker(View root, int id, int minValue, int maxValue, int value) {
		NumberPicker p = (NumberPicker) root.findViewById(id);
		p.setMinValue(minValue);
		p.setMaxValue(maxValue);
		p.setValue(value);
		p.setOnValueChangedListener(this);
		return p;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Only year and month change a month's length; after a switch to February 2023 the day
		// maximum becomes 28, and NumberPicker lowers a current day of 31 to that maximum.
		if (picker == year || picker == month) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(year.getValue(), month.getValue() - 1, 1);
			day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	/** The chosen date in the format the callers parse or send. */
	private String chosen() {
		Calendar c = Calendar.getInstance();
		// clear() keeps the current moment's fields out of the result, so only the six picker
		// values reach the format.
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), min.getValue(), sec.getValue());
		return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(c.getTime());
	}

	@Override
	public void dismiss() {
		// isShowing is read before super.dismiss() clears it; a dismiss on a popup that is already
		// closed leaves the button and the parent dialog untouched.
		boolean wasShowing = isShowing();
		super.dismiss();
		if (!wasShowing) {
			return;
		}
		target.setText(chosen());
		// The parent dialog is reopened only while the owning Activity is alive, because showing a
		// dialog on a finishing or destroyed Activity fails; a non-Activity context always passes
		// this check.
		if (parentDialog != null && !(context instanceof Activity
				&& (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
			parentDialog.show();
		}
	}
}
