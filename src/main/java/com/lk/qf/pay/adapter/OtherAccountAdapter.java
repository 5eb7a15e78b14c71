/*
 * Binds a list of BankAccount records to rows that show each bank name and its linked card number,
 * reusing inflated rows through a ViewHolder stored as the tag. A null list counts as zero rows.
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
import com.lk.qf.pay.db.entity.BankAccount;

import java.util.List;

public class OtherAccountAdapter extends BaseAdapter {
	public Activity activity;
	public List<BankAccount> dataList;

	public OtherAccountAdapter(Activity activity, List<BankAccount> dataList) {
		this.activity = activity;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public BankAccount getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	private LayoutInflater inflater;
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ViewHolder();

			// Inflating with a null parent means the layout root's layout params are not resolved
			// against a parent.
			view = inflater.inflate(R.layout.adapter_other_adapter, null);
			viewHolder.bankText = (TextView) view.findViewById(R.id.bankText);
			viewHolder.cardNumText = (TextView) view
					.findViewById(R.id.cardNumText);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BankAccount bc = getItem(i);
		// An empty or null field is set to an empty string, so a reused row does not keep the
		// previous account's text.
		if (!TextUtils.isEmpty(bc.relateCard)) {
			viewHolder.cardNumText.setText(bc.relateCard);

		} else {
			viewHolder.cardNumText.setText("");
		}
		if (!TextUtils.isEmpty(bc.bankName)) {
			viewHolder.bankText.setText(bc.bankName);

		} else {
			viewHolder.bankText.setText("");
		}

		return view;
	}

	class ViewHolder {
		TextView bankText, cardNumText;
	}
}
