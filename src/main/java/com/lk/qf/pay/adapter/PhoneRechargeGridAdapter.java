package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.RechargeGrid;
import com.lk.qf.pay.utils.AmountUtil;

import java.util.List;

/**
 * Grid of phone recharge amounts: each cell shows the face value and the price paid.
 */
public class PhoneRechargeGridAdapter extends ItemsAdapter<RechargeGrid> {

	public PhoneRechargeGridAdapter(Context context, List<RechargeGrid> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_phone_recharge_grid, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RechargeGrid item = getItem(position);
		holder.nameText.setText(item.name);
		holder.priceText.setText("售价" + AmountUtil.KeepTwo(item.price) + "元");
		return convertView;
	}

	class ViewHolder {
		TextView nameText, priceText;
	}
}
