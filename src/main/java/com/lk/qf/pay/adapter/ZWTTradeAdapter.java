/*
 * Shows ZWTTradeHistory entries as rows of date and signed amount. getView recycles a row through
 * its holder and reads the entry at that position straight from tradelist. It clears both texts,
 * then fills the date and, for flags "C" and "D", an amount passed through
 * AmountUtils.changeFen2Yuan and AmountUtil.KeepTwo with a sign and colour.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.ZWTTradeHistory;
import com.lk.qf.pay.utils.AmountUtil;
import com.lk.qf.pay.utils.AmountUtils;

import java.util.ArrayList;
import java.util.List;

public class ZWTTradeAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with its argument, which may be null. getCount and
     * getView both check for that.
     */
    private List<ZWTTradeHistory> tradelist = new ArrayList<ZWTTradeHistory>();
    private Activity activity;
    LayoutInflater inflater;

    public ZWTTradeAdapter(Activity context, List<ZWTTradeHistory> list) {
        this.activity = context;
        this.tradelist = list;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {

        // A null list and an empty list both give 0 rows.
        return tradelist != null && tradelist.size() > 0 ? tradelist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item. Rows read tradelist directly by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_zwt_trade, null);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.numText = (TextView) convertView.findViewById(R.id.numText);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Guards the lookup when the list is null or empty. getCount returns 0 in that case, so no
        // row should be requested.
        if (tradelist != null && tradelist.size() > 0) {
            ZWTTradeHistory zwt = tradelist.get(position);
            String tradeTime = zwt.date;
            String cardAmout = zwt.amount;
            String type = zwt.flag;

            // An empty date shows as blank text.
            holder.timeText.setText("");
            // Resetting numText keeps a recycled row from showing the previous row's amount when
            // this row has none.
            holder.numText.setText("");
            if (!TextUtils.isEmpty(tradeTime)) {
                holder.timeText.setText(tradeTime);
            }

            try {
                if (!TextUtils.isEmpty(type)) {
                    // Flag "C" is shown as a green plus amount and "D" as a red minus amount. Any
                    // other flag shows no amount.
                    if (type.equals("C")) {
                        if (!TextUtils.isEmpty(cardAmout)) {
                            // The amount string goes through changeFen2Yuan, is parsed with
                            // Float.valueOf and formatted by KeepTwo, then gets the prefix "￥+".
                            holder.numText.setText("￥+" + AmountUtil.KeepTwo(Float.valueOf(AmountUtils.changeFen2Yuan(cardAmout)).floatValue()));
                        }
                        // The colour is set even when the amount is empty, in which case the text
                        // stays blank.
                        holder.numText.setTextColor(Color.GREEN);
                    } else if (type.equals("D")) {
                        if (!TextUtils.isEmpty(cardAmout)) {
                            holder.numText.setText("￥-" + AmountUtil.KeepTwo(Float.valueOf(AmountUtils.changeFen2Yuan(cardAmout)).floatValue()));
                        }
                        holder.numText.setTextColor(Color.RED);
                    }
                }


            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        }
        return convertView;
    }

    /**
     * Holds the date and amount views of one row, stored in its tag.
     */
    private class ViewHolder {

        TextView timeText;

        TextView numText;
    }

}
