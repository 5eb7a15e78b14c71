/*
 * Shows CarHistory records as rows of area, plate number and frame number. Row views are reused
 * through a ViewHolder stored in each view's tag. The list is kept by reference as given, and
 * getCount treats a null list as empty. No click handling is attached to rows here.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.CarHistory;

import java.util.List;

public class CarHistoryAdapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater inflater;
	private Context mContext;

	private List<CarHistory> arrayList;

	public CarHistoryAdapter(Activity activity, List<CarHistory> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public CarHistory getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView areaText;
		TextView carNumText;
		TextView frameNumText;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a new row is inflated and has its views looked up. A recycled row takes the holder
		// from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_car_history, null);

			viewHolder.areaText = (TextView) convertView
					.findViewById(R.id.areaText);
			viewHolder.carNumText = (TextView) convertView
					.findViewById(R.id.carNumText);
			viewHolder.frameNumText = (TextView) convertView
					.findViewById(R.id.frameNumText);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initValue(position, viewHolder);

		return convertView;
	}

	public void initValue(int position, ViewHolder viewHolder) {

		// Reached only for positions below getCount, so a null list never gets this far.
		CarHistory item = getItem(position);
		// The area is filled only when both province and city are present, joined with no
		// separator. If either is empty the field is cleared.
		if (!TextUtils.isEmpty(item.province)
				&& !TextUtils.isEmpty(item.city))
			viewHolder.areaText.setText(item.province + item.city);
		else
			viewHolder.areaText.setText("");
		// Empty fields are cleared, so a recycled row keeps no text from an
		// earlier item.
		if (!TextUtils.isEmpty(item.carNum))
			viewHolder.carNumText.setText(item.carNum);
		else
			viewHolder.carNumText.setText("");
		// As with the other fields, a missing frame number clears the text rather than leaving the
		// old one.
		if (!TextUtils.isEmpty(item.frame))
			viewHolder.frameNumText.setText(item.frame);
		else
			viewHolder.frameNumText.setText("");

	}

}
