/*
 * Shows a list of PayInfo entries, each with its number, total and a fee note, reusing rows
 * through a ViewHolder stored as the tag; initValue fills each row. A null or empty list counts as
 * zero rows.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.PayInfo;

import java.util.List;

public class PayInfoAdapter2 extends BaseAdapter {
	Activity activity;

	public PayInfoAdapter2(Activity activity, List<PayInfo> dataList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.dataList = dataList;

	}

	List<PayInfo> dataList;

	@Override
	public int getCount() {
		if(dataList!=null&&dataList.size()>0){
			return dataList.size();
		}else{
			return 0;
		}
		
	}

	@Override
	public PayInfo getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_pay_info2, null);
			viewHolder.totalMoneyText = (TextView) view
					.findViewById(R.id.totalMoneyText);
			viewHolder.tipText = (TextView) view.findViewById(R.id.tipText);
			viewHolder.numText = (TextView) view.findViewById(R.id.numText);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		initValue(position, viewHolder);

		return view;
	}

	public void initValue(int position, ViewHolder vh) {

		PayInfo pi = getItem(position);
		vh.numText.setText(pi.getNum());
		// Appending an empty string passes a String to setText, so a numeric total is shown as
		// text and is not read as a resource id.
		vh.totalMoneyText.setText(pi.getTotal()+"");
		
		StringBuffer sb=new StringBuffer();
		sb.append("(含");
		// A zero late fee is left out, but the service fee is always listed, even when it is zero:
		// with lateFee 0 the note reads (含手续费X元), otherwise (含滞纳金Y元，手续费X元), with each fee in its
		// default string form.
		if(pi.lateFee!=0){
			sb.append("滞纳金" + pi.lateFee + "元，");
		} 
		sb.append("手续费"+pi.counterFee+"元)");
		
		vh.tipText.setText(sb.toString());

	}

	class ViewHolder {
		TextView totalMoneyText, tipText, numText;
	}
}
