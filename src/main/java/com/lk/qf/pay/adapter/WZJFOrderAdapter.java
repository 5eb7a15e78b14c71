/*
 * Lists JFOrder entries, one row per order, showing pay time, order number and pay state. getView
 * builds or recycles a row with its cached holder, and initValue copies the order's public fields
 * into the holder's text views.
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
import com.lk.qf.pay.db.entity.JFOrder;

import java.util.List;

public class WZJFOrderAdapter extends BaseAdapter {


    Context context;
    List<JFOrder> dataList;
    private LayoutInflater inflater;

    public WZJFOrderAdapter(Context context, List<JFOrder> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public JFOrder getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_wzjf_order, null);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            viewHolder.orderNoText = (TextView) convertView.findViewById(R.id.orderNoText);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.stateText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for new and recycled rows alike, so each row always reflects
        // the order at its position.
        initValue(position, viewHolder);
        return convertView;
    }

    public void initValue(int position, ViewHolder viewHolder) {
        JFOrder order = getItem(position);
        // Empty time or order number values show as blank text, so a recycled view keeps no old text.
        if (!TextUtils.isEmpty(order.payTime)) {
            viewHolder.timeText.setText(order.payTime);
        } else {
            viewHolder.timeText.setText("");
        }
        if (!TextUtils.isEmpty(order.orderNo)) {
            viewHolder.orderNoText.setText(order.orderNo);
        } else {
            viewHolder.orderNoText.setText("");
        }
        // Only payState 1 shows "成功". Every other value, 0 included, shows "失败", so each row
        // always gets one of the two.
        if (order.payState == 1) {
            viewHolder.stateText.setText("成功");
        }else{
            viewHolder.stateText.setText("失败");
        }
    }

    /**
     * Text views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView timeText;
        TextView orderNoText;
        TextView stateText;
    }
}
