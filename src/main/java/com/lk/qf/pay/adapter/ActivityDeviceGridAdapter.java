package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;

import java.util.List;

/**
 * Grid of the activated readers (14-character SNs) of the device activation info screen,
 * one SN per cell. A null list counts as empty.
 */
public class ActivityDeviceGridAdapter extends BaseAdapter {

	private List<String> dataList;
	private LayoutInflater inflater;
	private final int layout;

	public ActivityDeviceGridAdapter(Context context, List<String> dataList) {
		this(context, dataList, R.layout.adapter_activity_device_grid);
	}

	/** the same grid with another cell layout (holding R.id.snText) */
	protected ActivityDeviceGridAdapter(Context context, List<String> dataList, int layout) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(layout, null);
			holder.snText = (TextView) convertView.findViewById(R.id.snText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.snText.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView snText;
	}
}
