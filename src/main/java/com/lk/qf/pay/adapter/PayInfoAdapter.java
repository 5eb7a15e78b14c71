package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.PayInfo;
import com.lk.qf.pay.utils.AmountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable list of traffic fine tickets: per row the ticket number, the fine and the late fee; the
 * row total is fine + late fee + counter fee. addItem() appends an empty row, the delete button
 * removes one (the last row stays). The screen reads the rows and the sums.
 */
public class PayInfoAdapter extends ItemsAdapter<PayInfo> {

	/** Counter fee per ticket in yuan; the tree gives no fee rule, so none is added here. */
	private static final float COUNTER_FEE = 0f;

	private Activity activity;

	public PayInfoAdapter(Activity activity) {
		super(activity, new ArrayList<PayInfo>());
		this.activity = activity;
	}

	/**
	 * Appends an empty ticket row.
	 */
	public void addItem() {
		dataList.add(new PayInfo("", 0f, 0f, COUNTER_FEE));
		notifyDataSetChanged();
	}

	public List<PayInfo> getDataList() {
		return dataList;
	}

	public float getTotal() {
		float sum = 0f;
		for (PayInfo pi : dataList) {
			sum += pi.getTotal();
		}
		return sum;
	}

	public float getTotalLatefee() {
		float sum = 0f;
		for (PayInfo pi : dataList) {
			sum += pi.getLateFee();
		}
		return sum;
	}

	public float getTotalCounterfee() {
		float sum = 0f;
		for (PayInfo pi : dataList) {
			sum += pi.getCounterFee();
		}
		return sum;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_pay_info, null);
			vh.numEdit = (EditText) view.findViewById(R.id.numEdit);
			vh.fineEdit = (EditText) view.findViewById(R.id.fineEdit);
			vh.lateFeeEdit = (EditText) view.findViewById(R.id.lateFeeEdit);
			vh.totalMoneyText = (TextView) view.findViewById(R.id.totalMoneyText);
			vh.deleteText = view.findViewById(R.id.deleteText);
			vh.numEdit.addTextChangedListener(new Watcher(vh) {
				@Override
				void apply(PayInfo pi, String s) {
					pi.setNum(s.trim());
				}
			});
			vh.fineEdit.addTextChangedListener(new Watcher(vh) {
				@Override
				void apply(PayInfo pi, String s) {
					pi.setFine(parse(s));
					updateTotal(pi, vh);
				}
			});
			vh.lateFeeEdit.addTextChangedListener(new Watcher(vh) {
				@Override
				void apply(PayInfo pi, String s) {
					pi.setLateFee(parse(s));
					updateTotal(pi, vh);
				}
			});
			vh.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dataList.size() > 1 && vh.position < dataList.size()) {
						dataList.remove(vh.position);
						notifyDataSetChanged();
					}
				}
			});
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.binding = true;
		vh.position = position;
		PayInfo pi = getItem(position);
		vh.numEdit.setText(pi.getNum());
		vh.fineEdit.setText(pi.getFine() == 0 ? "" : AmountUtil.KeepTwo(pi.getFine()));
		vh.lateFeeEdit.setText(pi.getLateFee() == 0 ? "" : AmountUtil.KeepTwo(pi.getLateFee()));
		updateTotal(pi, vh);
		vh.deleteText.setVisibility(dataList.size() > 1 ? View.VISIBLE : View.GONE);
		vh.binding = false;
		return view;
	}

	private void updateTotal(PayInfo pi, ViewHolder vh) {
		pi.setTotal(pi.getFine() + pi.getLateFee() + pi.getCounterFee());
		vh.totalMoneyText.setText(AmountUtil.KeepTwo(pi.getTotal()));
	}

	private static float parse(String s) {
		if (TextUtils.isEmpty(s) || s.trim().equals(".")) {
			return 0f;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/**
	 * Writes an edit into the row's PayInfo; edits made while a row is being bound are skipped.
	 */
	private abstract class Watcher implements TextWatcher {
		private ViewHolder vh;

		Watcher(ViewHolder vh) {
			this.vh = vh;
		}

		abstract void apply(PayInfo pi, String s);

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (vh.binding || vh.position >= dataList.size()) {
				return;
			}
			apply(dataList.get(vh.position), s.toString());
		}
	}

	class ViewHolder {
		int position;
		boolean binding;
		EditText numEdit, fineEdit, lateFeeEdit;
		TextView totalMoneyText;
		View deleteText;
	}
}
