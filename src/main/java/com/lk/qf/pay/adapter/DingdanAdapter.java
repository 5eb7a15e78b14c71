/*
 * Binds a list of Dingdan orders to rows of the item_dingdan layout, using one view type and a
 * ViewHolder1 kept in each row's tag. Each row shows the express code line only when one is
 * present, the project name, pos_count with the 台 suffix, the order id, the insert time as a
 * formatted date string, a status label chosen from order_statue, the getExpress value in brackets
 * and pos_money with two decimals. refreshValues replaces the whole list and invalidates the
 * views. Exceptions while binding are caught inside getView, so one record that fails to parse
 * does not stop the others from showing.
 */
package com.lk.qf.pay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.Dingdan;
import com.lk.qf.pay.tool.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DingdanAdapter extends BaseAdapter {
    private List<Dingdan> mCards;
    private Context mContext;
    private LayoutInflater inflater;
    private final int TYPE1 = 0;
    private int count = 0;
    private int positions;
    private String sendcontent;
    /**
     * Shared across getView calls and reassigned on each one, so it only refers to the row being
     * bound.
     */
    ViewHolder1 holder1 = null;
    /**
     * Always 0, so every switch in getView takes the TYPE1 branch.
     */
    private int type = 0;
    /**
     * A field, not a local: an order_statue outside 1 to 4 leaves the text set for the previously
     * bound row, or null on the first bind.
     */
    private String status;

    public DingdanAdapter(Context mContext, List<Dingdan> mCards) {
        this.mContext = mContext;
        this.mCards = mCards;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps in the new list and calls notifyDataSetInvalidated so the attached list view rebuilds
     * all rows.
     */
    public void refreshValues(List<Dingdan> mCards) {
        this.mCards = null;
        this.mCards = mCards;
        notifyDataSetInvalidated();
        Logger.i("refreshValues");
    }

    @Override
    public int getCount() {
        // mCards must not be null here, so both the constructor and refreshValues need a list.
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
        return 0;
    }

    @SuppressLint({"SetTextI18n", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                switch (type) {
                
                    case TYPE1:
                        convertView = inflater.inflate(
                                R.layout.item_dingdan, null, false);
                        holder1 = new ViewHolder1();
                        holder1.yfd = convertView.findViewById(R.id.yfd);
                        holder1.tv_sbxh = convertView.findViewById(R.id.tv_sbxh);
                        holder1.tv_sbts = convertView.findViewById(R.id.tv_sbts);
                        holder1.tv_ddbh = convertView.findViewById(R.id.tv_ddbh);
                        holder1.tv_time = convertView.findViewById(R.id.tv_time);
                        holder1.order_studus = convertView.findViewById(R.id.order_studus);
                        holder1.kdgs = convertView.findViewById(R.id.kdgs);
                        holder1.amount = convertView.findViewById(R.id.amount);
                        holder1.rl_yfd = convertView.findViewById(R.id.rl_yfd);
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
            
                case TYPE1: {
                   // Empty, null and the literal text "null" all hide the express row; the GONE
                   // branch also keeps a recycled row from showing an older code.
                   if(!TextUtils.isEmpty(mCards.get(position).getExpress_code())&&mCards.get(position).getExpress_code()!=null&&!mCards.get(position).getExpress_code().equals("null")){
                       holder1.rl_yfd.setVisibility(View.VISIBLE);
                       holder1.yfd.setText(mCards.get(position).getExpress_code());
                   }else{
                       holder1.rl_yfd.setVisibility(View.GONE);
                   }
                   holder1.tv_sbxh.setText(mCards.get(position).getProject_name());
                    holder1.tv_sbts.setText(mCards.get(position).getPos_count()+"台");
                    holder1.tv_ddbh.setText(mCards.get(position).getOrder_id());
                   SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                   // Characters 6 to 18 of the insert time are parsed as epoch milliseconds for
                   // Date; a shorter or non-numeric string throws, the catch below prints it, and
                   // the later fields of this row keep what the recycled view held.
                   Date curDate3 = new Date(Long.parseLong(mCards.get(position).getInsert_time().substring(6, 19)));
                   String time3 = sdf3.format(curDate3);
                    holder1.tv_time.setText(time3);
                    // Maps order_statue values 1 to 4 onto the four status labels; see the status
                    // field for other values.
                    if(mCards.get(position).getOrder_statue()==1){
                        status = "未支付";
                    }else if(mCards.get(position).getOrder_statue()==2){
                        status = "支付成功";
                    }else if(mCards.get(position).getOrder_statue()==3){
                        status = "支付失败";
                    }else if(mCards.get(position).getOrder_statue()==4){
                        status = "已发货";
                    }
                    holder1.order_studus.setText(status);
                    holder1.kdgs.setText("("+mCards.get(position).getExpress()+")");
                    // DecimalFormat("0.00") always gives two decimals and no grouping, so a
                    // pos_money of 1280.5 shows as 1280.50.
                    String zongjia = new DecimalFormat("0.00").format(mCards.get(position).getPos_money());
                    holder1.amount.setText(zongjia);
                    break;
                }

            }

        } catch (Exception e) {
            // The exception is printed and swallowed, so getView still returns the view, which is
            // null if inflating the first time failed.
            e.printStackTrace();
        }

        return convertView;
    }




    public class ViewHolder1 {
        TextView yfd,tv_sbxh,tv_sbts,tv_ddbh,tv_time,order_studus,kdgs,amount;
        RelativeLayout rl_yfd;

    }

}
