package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.BankMessageParse;

import java.util.List;

/**
 * Account movements parsed from bank text messages: time, content, amount and balance. tradeType
 * "0" is income (green, +), any other value an expense (red, -). Amounts are in yuan, as the
 * message gives them.
 */
public class TradeAdapter extends ItemsAdapter<BankMessageParse> {

	public TradeAdapter(Activity activity, List<BankMessageParse> dataList) {
		super(activity, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_trade, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.numText = (TextView) convertView.findViewById(R.id.numText);
			holder.balanceText = (TextView) convertView.findViewById(R.id.balanceText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankMessageParse item = getItem(position);
		holder.timeText.setText(item.tradeTime == null ? "" : item.tradeTime);
		holder.contentText.setText(item.tradeContent == null ? "" : item.tradeContent);
		String num = item.tradeNum == null ? "" : item.tradeNum;
		if ("0".equals(item.tradeType)) {
			holder.numText.setText("￥+" + num);
			holder.numText.setTextColor(Color.GREEN);
		} else {
			holder.numText.setText("￥-" + num);
			holder.numText.setTextColor(Color.RED);
		}
		holder.balanceText.setText(TextUtils.isEmpty(item.balance) ? "" : "余额：" + item.balance);
		return convertView;
	}

	class ViewHolder {
		TextView timeText, contentText, numText, balanceText;
	}
}
