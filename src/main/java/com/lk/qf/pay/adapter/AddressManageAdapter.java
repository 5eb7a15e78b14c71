/*
 * Shows AddressInfo entries in the item_address_manage layout. Each row has a radio button, name,
 * phone and address, and one entry is selected at a time. The selection lives in checkList, one
 * flag per entry, and in checkIndex. Both are reset to the first entry by the constructor and by
 * refreshValues. A row tap moves them and redraws, and getCheckIndex hands the choice to the
 * caller.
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

public class AddressManageAdapter extends BaseAdapter {

	Activity activity;
	private LayoutInflater inflater;
	private Context mContext;

	private List<AddressInfo> arrayList;

	/**
	 * Not tied to the list size: it remains 0 when there are no entries, so check getCount before
	 * using it.
	 */
	private int checkIndex = 0;

	List<Boolean> checkList;

	public AddressManageAdapter(Activity activity, List<AddressInfo> arrayList) {
		this.activity = activity;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(activity);
		checkList = new ArrayList<>();
		// A null list here would throw on size(). With zero entries, checkList stays empty and
		// nothing is preselected.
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
		// The new list replaces the old reference without copying and must not be null. Row 0
		// becomes selected again.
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
		// The whole backing list changed, so the list view is told its previous data is no longer
		// valid.
		notifyDataSetInvalidated();
		Logger.i("refreshValues");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		try {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// A null parent means the root layout parameters from item_address_manage are
				// ignored when the row is measured.
				convertView = inflater.inflate(R.layout.item_address_manage,
						null);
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
			// Rebinding the listener on each call ties a reused view to its current position
			// instead of its first one.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For example, with 3 entries and row 1 tapped, checkIndex becomes 1 and
					// checkList becomes false, true, false before the list redraws.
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
			// Only a non-empty street that is not the text "null" is added after province, city
			// and area. Any other value leaves the street off.
			if(!TextUtils.isEmpty(item.getAddress())&&!item.getAddress().equals("null")&&item.getAddress()!=null){
				viewHolder.address.setText(item.getProvice() + item.getCity()+item.getArea()
						+ item.getAddress());
			}else{
				viewHolder.address.setText(item.getProvice() + item.getCity()+item.getArea());
			}

			// The radio button is set explicitly either way, so state from an earlier item does
			// not linger in a reused row.
			if (checkList.get(position))
				viewHolder.radioButton.setChecked(true);
			else
				viewHolder.radioButton.setChecked(false);

		}
	}

	/**
	 * Rebuilds the flags from checkIndex alone, so at most one entry is true afterward.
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
