/*
 * Binds a list of MerchantInfo records into rows of the adapter_merchant_list layout for an
 * Android list view. getView reuses a recycled row through the ViewHolder in its tag. It then
 * fills the name and number text, sets a status label from canUse and shstatus, and shows or hides
 * the default marker. A null or empty list gives a count of zero, so no rows are requested.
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

public class MerchantAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with its argument, which may be null; getCount checks for
	 * null but getItem does not.
	 */
	private List<MerchantInfo> tradelist = new ArrayList<MerchantInfo>();

	private Activity activity;
	LayoutInflater inflater;

	public MerchantAdapter(Activity activity, List<MerchantInfo> list) {
		this.activity = activity;
		this.tradelist = list;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		if (tradelist != null && tradelist.size() > 0) {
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// TextViews are looked up once and stored in the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_merchant_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
			holder.isDefaultText = (TextView) convertView.findViewById(R.id.isDefaultText);
			holder.mnoText = (TextView) convertView.findViewById(R.id.mnoText);
			holder.stateText = (TextView) convertView.findViewById(R.id.stateText);
			holder.jszqText = (TextView) convertView.findViewById(R.id.jszqText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (tradelist != null && tradelist.size() > 0) {
			MerchantInfo info = tradelist.get(position);
			// An empty or null value is written as "" rather than skipped, because a recycled row
			// would otherwise keep the previous merchant's text.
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
			if (!TextUtils.isEmpty(info.jszq)) {
			}
			// canUse 1 overrides shstatus. Otherwise shstatus "3", "4" and "0" map to their own
			// labels and any other value falls to the last branch. shstatus must be non-null here,
			// or equals throws.
			if (info.canUse == 1) {
				holder.stateText.setText("已认证");
			} else {
				// 认证状态
				if (info.shstatus.equals("3")) {// 待审核
					holder.stateText.setText("待审核");
				} else if (info.shstatus.equals("4")) {// 审核通过
					holder.stateText.setText("审核通过");
				} else if (info.shstatus.equals("0")) {// 审核未通过
					holder.stateText.setText("审核未通过");
				} else {// 审核中
					holder.stateText.setText("审核中");
				}

			}

			// Visibility is set in both branches so a recycled row does not keep a marker shown
			// for another merchant.
			if (info.isDefault == 1) {
				holder.isDefaultText.setVisibility(View.VISIBLE);
			} else {
				holder.isDefaultText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameText;
		TextView isDefaultText;
		TextView mnoText;
		TextView stateText;
		TextView jszqText;
	}


}
