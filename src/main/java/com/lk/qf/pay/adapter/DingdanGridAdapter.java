package com.lk.qf.pay.adapter;

import android.content.Context;

import com.callatro.pay.R;

import java.util.List;

/**
 * Grid of the reader SNs (pos_no) delivered with an order, one SN per cell. A null list counts as empty.
 */
public class DingdanGridAdapter extends ActivityDeviceGridAdapter {

	public DingdanGridAdapter(Context context, List<String> dataList) {
		super(context, dataList, R.layout.adapter_dingdan_grid);
	}
}
