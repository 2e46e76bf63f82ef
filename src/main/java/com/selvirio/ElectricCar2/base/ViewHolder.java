package com.selvirio.ElectricCar2.base;

import android.util.SparseArray;
import android.view.View;

/** Holds one list row and caches its child views by id; kept in the row's tag. */
public class ViewHolder {
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getChildView(int id) {
		View v = views.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			views.put(id, v);
		}
		return (V) v;
	}

	View getConvertView() {
		return convertView;
	}
}
