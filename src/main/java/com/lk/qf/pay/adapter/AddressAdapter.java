/*
 * Lists AddressInfo entries as single-choice rows, each with a radio button, name, phone and
 * composed address. checkList keeps one Boolean per entry and checkIndex holds the chosen
 * position. Both are rebuilt with the first entry selected whenever data is set, and tapping a row
 * moves the choice and redraws. Callers read the chosen entry through getCheckIndex.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.AddressInfo;
import com.lk.qf.pay.tool.Logger;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater inflater;
	private Context mContext;

	private List<AddressInfo> arrayList;

	/**
	 * Stays 0 even for an empty list, so a value of 0 does not prove there is an entry to pick.
	 */
	private int checkIndex = 0;

	List<Boolean> checkList;

	public AddressAdapter(Activity activity, List<AddressInfo> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
		checkList = new ArrayList<>();
		// The passed list must not be null, since its size is read here. An empty list leaves
		// checkList empty.
		for (int i = 0; i < arrayList.size(); i++) {
			if (i == 0) {
				checkList.add(true);
				checkIndex = i;
			} else
				checkList.add(false);

		}
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		RadioButton radioButton;
		TextView name;
		TextView phone;
		TextView address;

	}

	public void refreshValues(List<AddressInfo> arrayLists) {
		// arrayLists must be non-null, because its size is read to rebuild checkList. The
		// selection always resets to the first entry.
		arrayList = null;
		arrayList = arrayLists;
		checkList = new ArrayList<>();
		for (int i = 0; i < arrayList.size(); i++) {
			if (i == 0) {
				checkList.add(true);
				checkIndex = i;
			} else
				checkList.add(false);
		}
		// Invalidation, rather than a change notice, tells the list that the old data set is gone,
		// since the whole list object was swapped.
		notifyDataSetInvalidated();
		Logger.i("refreshValues");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		try {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflating with a null parent means the root layout parameters of item_address
				// are not applied.
				convertView = inflater.inflate(R.layout.item_address, null);
				viewHolder.radioButton = (RadioButton) convertView
						.findViewById(R.id.radioButton);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.phone = (TextView) convertView
						.findViewById(R.id.tv_phone);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			initValue(position, viewHolder);
			// A new listener is set on every bind, so a recycled view selects the position it now
			// shows, not the one it first held.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example, tapping row 2 of 4 sets checkIndex to 2. updataList then makes
					// checkList false, false, true, false, and the redraw checks only that row.
					checkIndex = position;
					updataList();
					notifyDataSetChanged();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void initValue(int position, ViewHolder viewHolder) {
		if (arrayList != null && arrayList.size() > 0) {
			AddressInfo item = getItem(position);
			viewHolder.name.setText(item.getName());
			viewHolder.phone.setText(item.getPhone());
			// The street part is appended only when it is non-empty and not the literal text
			// "null". Otherwise province, city and area are joined alone.
			if(!TextUtils.isEmpty(item.getAddress())&&!item.getAddress().equals("null")&&item.getAddress()!=null){
				viewHolder.address.setText(item.getProvice() + item.getCity()+item.getArea()
						+ item.getAddress());
			}else{
				viewHolder.address.setText(item.getProvice() + item.getCity()+item.getArea());
			}

			// Both branches set the button, so a recycled row never keeps the check state of the
			// item it showed before.
			if (checkList.get(position))
				viewHolder.radioButton.setChecked(true);
			else
				viewHolder.radioButton.setChecked(false);

		}
	}

	/**
	 * Rewrites every flag from checkIndex. When checkIndex is in range, exactly one entry ends up
	 * true.
	 */
	public void updataList() {
		for (int i = 0; i < checkList.size(); i++) {
			if (i == checkIndex)
				checkList.set(i, true);
			else
				checkList.set(i, false);
		}
	}

	public int getCheckIndex() {
		return checkIndex;
	}

}
