package com.lk.qf.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.CreditCardOrder;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;

import java.util.List;

/**
 * Credit card repayment records: time, the repaid card (name and masked number), the repaid amount
 * and the fee. Amounts arrive in fen and are shown in yuan.
 */
public class CreditCardRecordAdapter extends ItemsAdapter<CreditCardOrder> {

	public CreditCardRecordAdapter(Context context, List<CreditCardOrder> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_credit_card_record, null);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			holder.cardText = (TextView) convertView.findViewById(R.id.cardText);
			holder.amountText = (TextView) convertView.findViewById(R.id.amountText);
			holder.feeText = (TextView) convertView.findViewById(R.id.feeText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditCardOrder order = getItem(position);
		holder.timeText.setText(order.payTime == null ? "" : order.payTime);
		StringBuilder card = new StringBuilder();
		if (!TextUtils.isEmpty(order.creditName)) {
			card.append(order.creditName).append(" ");
		}
		if (!TextUtils.isEmpty(order.creditAccount)) {
			card.append(Utils.hiddenCardNo(order.creditAccount));
		}
		holder.cardText.setText(card.toString());
		String amount = !TextUtils.isEmpty(order.amountRepay) ? order.amountRepay : order.amount;
		try {
			holder.amountText.setText(AmountUtils.changeFen2Yuan(amount) + "元");
			holder.feeText.setText("手续费" + AmountUtils.changeFen2Yuan(order.poundage) + "元");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView timeText, cardText, amountText, feeText;
	}
}
