package com.selvirio.ElectricCar2.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Adapter over a list of items; each row is inflated once from itemLayoutId and bound by SetChildViewData. */
public abstract class GeneralListAdapter<T> extends BaseAdapter {
	private final LayoutInflater inflater;
	private List<T> data;
	private final int itemLayoutId;

	public GeneralListAdapter(Context ct, List<T> data, int itemLayoutId) {
		this.inflater = LayoutInflater.from(ct);
		this.data = data;
		this.itemLayoutId = itemLayoutId;
	}

	public abstract void SetChildViewData(ViewHolder mViewHolder, T itemData, int position);

	/** Shows the given list (it replaces the one held) and refreshes the rows. */
	public void update(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder(inflater.inflate(itemLayoutId, parent, false));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SetChildViewData(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
