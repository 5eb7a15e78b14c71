package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.Bank;

import java.util.List;

/**
 * Banks offering a credit card application: each row shows the bank logo and name on the bank's
 * background shape.
 */
public class CreditCardEntryAdapter extends ItemsAdapter<Bank> {

	public CreditCardEntryAdapter(Context context, List<Bank> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_credit_card_entry, null);
			holder.bgLayout = convertView.findViewById(R.id.bgLayout);
			holder.flagImage = (ImageView) convertView.findViewById(R.id.flagImage);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bank bank = getItem(position);
		holder.bgLayout.setBackgroundResource(bank.bankBackGround);
		holder.flagImage.setImageResource(bank.bankFlag);
		holder.nameText.setText(bank.bankName);
		return convertView;
	}

	class ViewHolder {
		View bgLayout;
		ImageView flagImage;
		TextView nameText;
	}
}
