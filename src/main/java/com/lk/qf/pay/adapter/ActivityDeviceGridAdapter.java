package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.pay.R;

import java.util.List;

/**
 * Grid of the activated readers (14-character SNs) of the device activation info screen,
 * one SN per cell. A null list counts as empty.
 */
public class ActivityDeviceGridAdapter extends ItemsAdapter<String> {

	private final int layout;

	public ActivityDeviceGridAdapter(Context context, List<String> dataList) {
		this(context, dataList, R.layout.adapter_activity_device_grid);
	}

	/** the same grid with another cell layout (holding R.id.snText) */
	protected ActivityDeviceGridAdapter(Context context, List<String> dataList, int layout) {
		super(context, dataList);
		this.layout = layout;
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
