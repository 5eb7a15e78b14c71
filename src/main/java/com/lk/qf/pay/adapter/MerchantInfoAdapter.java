/*
 * Lists MerchantInfo records as selectable rows and marks the row whose index matches the static
 * MerchantInfoActivity.select_item. Clicking a row writes its index to that shared field and calls
 * notifyDataSetChanged, so the next binding pass moves the marker. When the shared preference
 * "tradetype" equals "YSF", each row is also enabled or greyed out. That depends on whether
 * characters 7 to 10 of its merchant number appear in the merchant_code string array. Any
 * exception while binding is caught and printed, and the row view is still returned.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.MerchantInfoActivity;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;

import java.util.List;

public class MerchantInfoAdapter extends BaseAdapter {

	/**
	 * The only view type: getViewTypeCount returns 1 and every position maps to it.
	 */
	private final int TYPE1 = 0;

	/**
	 * Holds the result of isenacle and is overwritten on each call.
	 */
	Boolean isenacles;
	String[] merchant_code;
	private Context mContext;
	private List<MerchantInfo> mCards;
	private LayoutInflater inflater;
	private int count = 0;

	ViewHolder1 holder1 = null;

	/**
	 * Stays 0, so every switch on it takes the TYPE1 branch.
	 */
	private int type = 0;

	public MerchantInfoAdapter(Context mContext,  List<MerchantInfo> mCards) {
		this.mContext = mContext;
		this.mCards = mCards;
		inflater = LayoutInflater.from(mContext);
	}

	// 刷新数据源和控件更新
	public void refreshValues(List<MerchantInfo> mCards) {
		// notifyDataSetInvalidated tells the list view the old data is no longer valid, so it
		// rebuilds its rows from the new list.
		this.mCards = null;
		this.mCards = mCards;
		this.notifyDataSetInvalidated();// 刷新数据
		Logger.i("refreshValues");
	}

	public int getCount() {
		// Throws if the list passed in is null.
		return mCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return TYPE1;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The code array is reloaded on every bind; isenacle reads this field and needs it filled
		// before its first call.
		merchant_code=mContext.getResources().getStringArray(R.array.merchant_code);
		try {
			if (convertView == null) {
				switch (type) {
				case TYPE1:
					convertView = inflater.inflate(R.layout.item_merchant_info,
							null, false);
					holder1 = new ViewHolder1();
					holder1.tv_merchant_name = (TextView) convertView
							.findViewById(R.id.tv_merchant_name);
					holder1.tv_merchant_mno = (TextView) convertView
							.findViewById(R.id.tv_merchant_mno);
					holder1.iv_select = (ImageView) convertView
							.findViewById(R.id.iv_select);
					holder1.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
					convertView.setTag(holder1);
					break;
				}

			} else {
				switch (type) {
				case TYPE1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE1:
				// Text is set only for a real value; an empty, null or literal "null" name leaves
				// the TextView unchanged.
				if (!TextUtils.isEmpty(mCards.get(position).mname)
						&& mCards.get(position).mname != null
					    &&	!mCards.get(position).mname.equals("null")) {
					holder1.tv_merchant_name.setText(mCards.get(position).mname);
				}
				if (!TextUtils.isEmpty(mCards.get(position).mno)
						&& mCards.get(position).mno != null
						&&	!mCards.get(position).mno.equals("null")) {
					holder1.tv_merchant_mno.setText(mCards.get(position).mno);
				}
				// select_item is a static field shared with MerchantInfoActivity, so the marker
				// follows whatever index was last stored there, including by the click listener
				// below.
				if(MerchantInfoActivity.select_item == position){
					holder1.iv_select.setVisibility(View.VISIBLE);
				}else{
					holder1.iv_select.setVisibility(View.GONE);
				}
				break;
			}
			// Enable state and background are only touched in YSF mode; in other modes a row keeps
			// the state it was inflated or recycled with.
			if(MApplication.getInstance()
					.getMySharedPref()
					.getSharePrefString("tradetype").equals("YSF")){
				if(!isenacle(position)){
					Log.i("jin",mCards.get(position).mno+"免密不可用");
					// A disabled row is set back to enabled below when it is recycled for an
					// allowed merchant.
					convertView.setEnabled(false);
					holder1.rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_rect_corner_gray));//背景色
				}else{
					convertView.setEnabled(true);
					holder1.rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_rect_corner_white));//背景色

				}
			}
			// The listener captures this row's position and replaces the old one on each bind, so
			// a recycled view always reports its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MerchantInfoActivity.select_item = position;
					notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Returns true when the four characters at indexes 7 to 10 of the row's mno equal any
	 * merchant_code entry; for example mno "123456789012345" gives "8901". An mno shorter than 11
	 * characters makes substring throw, and getView's catch absorbs that. The loop keeps scanning
	 * after a match.
	 */
	public boolean  isenacle(int pos){
		isenacles=false;
		for (int i =0;i<merchant_code.length;i++){
			if (mCards.get(pos).mno.substring(7,11).equals(merchant_code[i])){
				isenacles=true;
			}
		}
		return isenacles;
	}

	public class ViewHolder1 {
		TextView tv_merchant_name;
		TextView tv_merchant_mno;
		ImageView iv_select;
		RelativeLayout rl;
	}


}
