/*
 * Binds FeedBackInfo entries to rows of the item_feedback layout, each showing the posted text and
 * time and, when present, a reply with its time. Every text field treats empty, null and the
 * literal "null" alike, and a missing reply hides the ll_huifu block. Row views are recycled
 * through a ViewHolder1 stored in the view tag. refreshValues replaces the list and invalidates
 * the views, and binding errors are caught inside getView.
 */
package com.lk.qf.pay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.FeedBackInfo;
import com.lk.qf.pay.tool.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
    private List<FeedBackInfo> mCards;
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
     * Always 0, so each switch in getView takes the TYPE1 branch.
     */
    private int type = 0;
    private String status;

    public FeedBackAdapter(Context mContext, List<FeedBackInfo> mCards) {
        this.mContext = mContext;
        this.mCards = mCards;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list and calls notifyDataSetInvalidated so the attached list view rebuilds all
     * rows.
     */
    public void refreshValues(List<FeedBackInfo> mCards) {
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
                                R.layout.item_feedback, null, false);
                        holder1 = new ViewHolder1();
                        holder1.tv_fk = convertView.findViewById(R.id.tv_fk);
                        holder1.tv_time_tw = convertView.findViewById(R.id.tv_time_tw);
                        holder1.tv_time_hf = convertView.findViewById(R.id.tv_time_hf);
                        holder1.tv_hf = convertView.findViewById(R.id.tv_hf);
                        holder1.ll_huifu = convertView.findViewById(R.id.ll_huifu);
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
                    // Empty, null and the literal "null" all show as blank text, so a recycled row
                    // keeps no old text for that field.
                    if(!TextUtils.isEmpty(mCards.get(position).getPostContext())&&mCards.get(position).getPostContext()!=null&&!mCards.get(position).getPostContext().equals("null")){
                        holder1.tv_fk.setText(mCards.get(position).getPostContext());
                    }else {
                        holder1.tv_fk.setText("");
                    }
                    if(!TextUtils.isEmpty(mCards.get(position).getPostTime())&&mCards.get(position).getPostTime()!=null&&!mCards.get(position).getPostTime().equals("null")){
                        // Characters 6 to 18 of the post time are read as epoch milliseconds for
                        // Date; a string shorter than 19 characters or with non-digits there
                        // throws, and the catch below leaves this and later fields of the row as
                        // the recycled view held them.
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate3 = new Date(Long.parseLong(mCards.get(position).getPostTime().substring(6, 19)));
                        String time3 = sdf3.format(curDate3);
                        holder1.tv_time_tw.setText(time3);
                    }else {
                        holder1.tv_time_tw.setText("");
                    }
                    // Without a reply the ll_huifu block is hidden, and tv_hf keeps whatever the
                    // recycled row held, out of sight.
                    if(!TextUtils.isEmpty(mCards.get(position).getReplyContext())&&mCards.get(position).getReplyContext()!=null&&!mCards.get(position).getReplyContext().equals("null")){
                        holder1.tv_hf.setText(mCards.get(position).getReplyContext());
                        holder1.ll_huifu.setVisibility(View.VISIBLE);
                    }else {
                        holder1.ll_huifu.setVisibility(View.GONE);
                    }
                    // The reply time is written when present and cleared otherwise.
                    if(!TextUtils.isEmpty(mCards.get(position).getReplyTime())&&mCards.get(position).getReplyTime()!=null&&!mCards.get(position).getReplyTime().equals("null")){
                        // Same parse as the post time, so the same length and digit rule applies
                        // to the reply time.
                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate3 = new Date(Long.parseLong(mCards.get(position).getReplyTime().substring(6, 19)));
                        String time4 = sdf3.format(curDate3);
                        holder1.tv_time_hf.setText(time4);
                    }else {
                        holder1.tv_time_hf.setText("");
                    }
                    break;
                }

            }

        } catch (Exception e) {
            // A failure in any field is printed and swallowed; the fields after it in this row
            // keep their old values and the view is still returned.
            e.printStackTrace();
        }

        return convertView;
    }




    /**
     * Views are found once at inflate time and reused through the row tag; ll_huifu is the block
     * shown or hidden by whether a reply is present.
     */
    public class ViewHolder1 {
        TextView tv_fk,tv_time_tw,tv_time_hf,tv_hf;
        LinearLayout ll_huifu;
    }

}
