package com.lk.qf.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.QianGouDanActivity;
import com.lk.qf.pay.beans.TradeListData;

import java.util.List;

/**
 * Trade records of TradeListNewActivity: amount (yuan), time, masked card and the pay result
 * ("Succeeded" success, "Failed" failure, anything else in progress). Tapping a row opens its
 * sales slip (QianGouDanActivity, extra "data").
 */
public class DealRecordNewAdapter extends ItemsAdapter<TradeListData> {

	private Context context;

	public DealRecordNewAdapter(Context context, List<TradeListData> list) {
		super(context, list);
		this.context = context;
	}

	/**
	 * Shows a new list, e.g. after a further page was appended.
	 */
	public void refreshValues(List<TradeListData> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_deal_record_new, null);
			holder.amountText = (TextView) convertView.findViewById(R.id.tv_deal_record_amount);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_deal_record_date);
			holder.cardText = (TextView) convertView.findViewById(R.id.tv_deal_record_card);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_deal_record_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TradeListData item = getItem(position);
		holder.amountText.setText(item.getAmount() + " 元");
		holder.dateText.setText(isBlank(item.getPayTime()) ? "" : item.getPayTime());
		holder.cardText.setText(isBlank(item.getCardNo()) ? "" : item.getCardNo());
		if ("Succeeded".equals(item.getPayResult())) {
			holder.statusText.setText("成功");
		} else if ("Failed".equals(item.getPayResult())) {
			holder.statusText.setText("失败");
		} else {
			holder.statusText.setText("处理中");
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QianGouDanActivity.class);
				intent.putExtra("data", item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static boolean isBlank(String s) {
		return TextUtils.isEmpty(s) || s.equals("null");
	}

	class ViewHolder {
		TextView amountText, dateText, cardText, statusText;
	}
}
