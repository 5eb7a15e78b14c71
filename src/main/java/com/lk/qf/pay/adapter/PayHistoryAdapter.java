/*
 * Lists bill payment orders (WZJFOrder), showing each order's number, payment status, total and a
 * note on any late fee and service fee. getView reuses rows through a ViewHolder stored as the tag
 * and hands each row to initValue, which fills it. A null list counts as zero rows.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.WZJFOrder;

import java.util.List;

public class PayHistoryAdapter extends BaseAdapter {
	Context context;

	public PayHistoryAdapter(Context context, List<WZJFOrder> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	List<WZJFOrder> dataList;

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public WZJFOrder getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_pay_history, null);
			viewHolder.timeText = (TextView) view.findViewById(R.id.timeText);
			viewHolder.numText = (TextView) view.findViewById(R.id.numText);
			viewHolder.moneyText = (TextView) view.findViewById(R.id.moneyText);
			viewHolder.stateText = (TextView) view.findViewById(R.id.stateText);
			viewHolder.moneyText2 = (TextView) view.findViewById(R.id.moneyText2);
			viewHolder.moneyText3 = (TextView) view.findViewById(R.id.moneyText3);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// initValue sets each view it fills on every branch, so a recycled row shows no stale
		// number, state, total or note.
		initValue(position, viewHolder);

		return view;
	}

	public void initValue(int position, ViewHolder vh) {

		WZJFOrder pi = getItem(position);
		if (!TextUtils.isEmpty(pi.jfNo)) {
			vh.numText.setText(pi.jfNo);
		} else {
			vh.numText.setText("");
		}
		
		
		// State 2 shows paid and 3 shows failed; any other value, including 0 or an unknown code,
		// shows in progress.
		if(pi.state==2){//已经支付
			vh.stateText.setText("缴费成功");
		}else if(pi.state==3){//支付失败
			vh.stateText.setText("缴费失败");
		}else{
			vh.stateText.setText("缴费中");
		}

		if (!TextUtils.isEmpty(pi.total)) {
			vh.moneyText.setText(pi.total);

			StringBuffer sb = new StringBuffer();

			// The note is built only when at least one fee is present: lateFee "5" with an empty
			// counterFee gives "(含滞纳金5元)", "5" and "2" give "(含滞纳金5元，手续费2元)", and with neither fee
			// the note stays empty.
			if (!(TextUtils.isEmpty(pi.lateFee) && TextUtils.isEmpty(pi.counterFee))) {
				
				if (!TextUtils.isEmpty(pi.lateFee)
						&& !TextUtils.isEmpty(pi.counterFee)) {
					sb.append("(含滞纳金" + pi.lateFee + "元，手续费"
							+ pi.counterFee + "元" + ")");
				} else if (!TextUtils.isEmpty(pi.lateFee)
						&& TextUtils.isEmpty(pi.counterFee)) {
					sb.append("(含滞纳金" + pi.lateFee + "元" + ")");
				} else if (TextUtils.isEmpty(pi.lateFee)
						&& !TextUtils.isEmpty(pi.counterFee)) {
					sb.append("(含手续费" + pi.counterFee + "元" + ")");
				} 
				
			} 
			
			vh.moneyText3.setText(sb.toString());
		} else {
			vh.moneyText.setText("");
			vh.moneyText3.setText("");
		}

	}

	class ViewHolder {
		TextView timeText, numText, moneyText, moneyText2,moneyText3, stateText;
	}
}
