/*
 * Shows MerchantInfo records in the same adapter_merchant_list row layout, but with a fixed status
 * label and the default marker always hidden. Rows are recycled through a ViewHolder stored in
 * each view's tag, and a null or empty list gives a count of zero.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.MerchantInfo;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter2 extends BaseAdapter {
	private List<MerchantInfo> tradelist = new ArrayList<MerchantInfo>();

	private Activity activity;
	LayoutInflater inflater;

	public MerchantAdapter2(Activity activity, List<MerchantInfo> list) {
		this.activity = activity;
		this.tradelist = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		if (tradelist != null && tradelist.size() > 0) {
			// The size is returned only for a non-null, non-empty list; getItem still indexes the
			// list directly.
			return tradelist.size();
		} else {
			return 0;
		}
	}

	@Override
	public MerchantInfo getItem(int position) {
		return tradelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its TextViews cached in the tag only when nothing is recycled;
		// later calls read the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_merchant_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.isDefaultText = (TextView) convertView.findViewById(R.id.isDefaultText);
			holder.mnoText = (TextView) convertView.findViewById(R.id.mnoText);
			holder.stateText = (TextView) convertView.findViewById(R.id.stateText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (tradelist != null && tradelist.size() > 0) {
			MerchantInfo info = tradelist.get(position);
			// A missing name or number is written as "" so a recycled row never shows a previous
			// merchant's values.
			if (!TextUtils.isEmpty(info.mname)) {
				holder.nameText.setText(info.mname);
			} else {
				holder.nameText.setText("");
			}
			if (!TextUtils.isEmpty(info.mno)) {
				holder.mnoText.setText(info.mno);
			} else {
				holder.mnoText.setText("");
			}

			// Every row gets the same status text, whatever the record's canUse or shstatus fields
			// hold.
			holder.stateText.setText("已上传");

			// Hidden on every bind, whatever the record's isDefault value.
			holder.isDefaultText.setVisibility(View.GONE);

		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameText;
		TextView isDefaultText;
		TextView mnoText;
		TextView stateText;
	}

}
