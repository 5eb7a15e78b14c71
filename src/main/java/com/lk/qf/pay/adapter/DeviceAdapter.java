/*
 * Shows a list of DeviceInfo records as item_device rows using a single view type, where the
 * constructor's type chooses which optional date rows appear. Each row shows getPos_no and
 * getAdd_time. Type 1 adds the getActivity_time row, type 2 adds both the getActivity_time and
 * getBack_time rows, and any other value hides both. refreshValues swaps the list and invalidates
 * the data set so the list view rebuilds.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.DeviceInfo;
import com.lk.qf.pay.tool.Logger;

import java.util.List;

public class DeviceAdapter extends BaseAdapter{

	private List<DeviceInfo> mCards;
	private Context mContext;
	private LayoutInflater inflater;
	private final int TYPE1 = 0;
	private int count = 0;
	/**
	 * Scratch field reused by getView; it only refers to the holder of the row currently being
	 * bound.
	 */
	ViewHolder1 holder1 = null;
	private String sendcontent;
	private int positions;
	/**
	 * Set once in the constructor and read on every bind to choose the optional rows.
	 */
	private int type = 0;

	public DeviceAdapter(Context mContext, List<DeviceInfo> mCards,int type) {
		super();
		this.mContext = mContext;
		this.mCards = mCards;
		this.type = type;
		inflater = LayoutInflater.from(mContext);
	}


	public void refreshValues(List<DeviceInfo> mCards) {
		this.mCards=null;
		this.mCards = mCards;
		// Invalidating rather than only notifying a change makes the list view treat the old data
		// as gone and rebuild from the new list.
		notifyDataSetInvalidated();
		Logger.i("refreshValues");
	}

	@Override
	public int getCount() {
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and swallowed, and convertView is still returned.
		try{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_device, null, false);
				holder1 = new ViewHolder1();
				holder1.tv_device_name =(TextView) convertView.findViewById(R.id.tv_device_name);
				holder1.tv_device_cgrq = (TextView) convertView.findViewById(R.id.tv_device_cgrq);
				holder1.tv_device_jhrq = (TextView) convertView.findViewById(R.id.tv_device_jhrq);
				holder1.tv_device_fxrq = (TextView) convertView.findViewById(R.id.tv_device_fxrq);
				holder1.rl_fxrq =(RelativeLayout) convertView.findViewById(R.id.rl_fxrq);
				holder1.rl_jhrq = (RelativeLayout) convertView.findViewById(R.id.rl_jhrq);
				convertView.setTag(holder1);
			}else{
				holder1 = (ViewHolder1) convertView.getTag();
			}
			holder1.tv_device_name.setText(mCards.get(position).getPos_no());
			holder1.tv_device_cgrq.setText(mCards.get(position).getAdd_time());
			// Every branch sets both optional rows' visibility, so a reused view never keeps the
			// previous bind's visibility.
			if(type == 1){
				holder1.rl_jhrq.setVisibility(View.VISIBLE);
				holder1.tv_device_jhrq.setText(mCards.get(position).getActivity_time());
				holder1.rl_fxrq.setVisibility(View.GONE);
			}else if(type == 2){
				holder1.rl_jhrq.setVisibility(View.VISIBLE);
				holder1.tv_device_jhrq.setText(mCards.get(position).getActivity_time());
				holder1.rl_fxrq.setVisibility(View.VISIBLE);
				holder1.tv_device_fxrq.setText(mCards.get(position).getBack_time());
			}else{
				holder1.rl_fxrq.setVisibility(View.GONE);
				holder1.rl_jhrq.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return convertView;

	}



	public class ViewHolder1 {
		TextView tv_device_name;
		TextView tv_device_cgrq;
		TextView tv_device_jhrq;
		TextView tv_device_fxrq;
		RelativeLayout rl_fxrq;
		RelativeLayout rl_jhrq;
	}

}
