package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list and grid adapters here: the items shown (a null list counts as empty), the
 * inflater for their rows, and each row's position as its id.
 */
public abstract class ItemsAdapter<T> extends BaseAdapter {

	protected List<T> dataList;
	protected final LayoutInflater inflater;

	protected ItemsAdapter(Context context, List<T> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
