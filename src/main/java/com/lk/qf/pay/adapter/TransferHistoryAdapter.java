/*
 * Shows TradeBean transfer records, one row per record with date, amount, account name and card
 * number. getView inflates or recycles the row, then passes its holder to initValues, which reads
 * the record and fills the four text views. Both methods catch and print any exception, so a
 * record that fails to bind does not throw out of getView.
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
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.utils.Utils;

import java.util.List;

public class TransferHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<TradeBean> dataList;
    private LayoutInflater inflater;


    public TransferHistoryAdapter(Context context, List<TradeBean> list) {
        this.mContext = context;
        this.dataList = list;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the list reference. The rows on screen change once the caller calls
     * notifyDataSetChanged on this adapter.
     */
    public void refreshValues(List<TradeBean> list) {
        dataList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows before data is set.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public TradeBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while inflating or binding is printed, and the current convertView is
        // returned.
        try{
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_transfer_history,null);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                viewHolder.amountText = (TextView) convertView.findViewById(R.id.amountText);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                viewHolder.cardNumText = (TextView) convertView.findViewById(R.id.cardNumText);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            initValues(viewHolder,position);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    public void initValues(ViewHolder viewHolder,int position) {
        try{
            TradeBean item = getItem(position);
            viewHolder.dateText.setText(item.getTarnTime());
            // The amount is shown as an outflow, so "50.00" becomes "-50.00".
            viewHolder.amountText.setText("-" + item.getTranAmt());
            viewHolder.nameText.setText(item.getAccountName());
            // With no card number the text is cleared, so a recycled row does not show the
            // previous row's card.
            if (!TextUtils.isEmpty(item.getBankCardNo())) {
                viewHolder.cardNumText.setText(Utils.hiddenCardNo(item.getBankCardNo()));
            } else {
                viewHolder.cardNumText.setText("");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class ViewHolder {
        TextView dateText;
        TextView amountText;
        TextView nameText;
        TextView cardNumText;
    }

}
