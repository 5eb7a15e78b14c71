/*
 * Draws a bar-like list of LeiJiShouYi monthly amounts. Each row gets a background block rl whose
 * width grows with the amount relative to 50000, a label block rl_1 with a minimum width that
 * depends on how many digits the amount has, the month text and the grouped amount. The available
 * width whith is passed once to the constructor and used for every row, and the first row gets a
 * different background drawable from the rest. refreshValues replaces the list and invalidates the
 * views, and binding errors are caught inside getView.
 */
package com.lk.qf.pay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.LeiJiShouYi;
import com.lk.qf.pay.tool.Logger;

import java.text.DecimalFormat;
import java.util.List;

public class LeiJiAdapter extends BaseAdapter {
    private List<LeiJiShouYi> mCards;
    private Context mContext;
    private LayoutInflater inflater;
    private final int TYPE1 = 0;
    private int count = 0;
    private int positions;
    private String sendcontent;
    ViewHolder1 holder1 = null;
    private int type = 0;
    private String status;
    /**
     * Width the bars are scaled against, in the pixel units that LayoutParams.width uses; set once
     * by the constructor.
     */
    private int whith;
    /**
     * widths and widths2 are fields reused by every getView call; they only hold the values for
     * the row just bound.
     */
    private int widths;
    private int widths2;

    public LeiJiAdapter(Context mContext, List<LeiJiShouYi> mCards,int whith) {
        this.mContext = mContext;
        this.mCards = mCards;
        this.whith = whith;
        this.type = type;
        inflater = LayoutInflater.from(mContext);
    }

    public void refreshValues(List<LeiJiShouYi> mCards) {
        this.mCards = null;
        this.mCards = mCards;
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
                                R.layout.item_leijishouyi, null, false);
                        holder1 = new ViewHolder1();
                        holder1.tv_amount = convertView.findViewById(R.id.tv_amount);
                        holder1.tv_month = convertView.findViewById(R.id.tv_month);
                        holder1.rl = convertView.findViewById(R.id.rl);
                        holder1.rl_1 = convertView.findViewById(R.id.rl_1);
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
                   // Scales the amount to 10/11 of whith per 50000: with whith 1000 and an amount
                   // of 25000 this is 1000 * 25000 / 50000 * 10 / 11 = 454.5, cast down to 454.
                   widths = (int)(whith * mCards.get(position).getAmount()/50000.0*10.0/11.0);
                   // Amounts above 50000 are set to 9/10 of whith, which is 900 for a whith of
                   // 1000.
                   if(mCards.get(position).getAmount() > 50000){
                       widths = whith*9/10;
                   }
                    // Small amounts still get a 100 pixel bar; an amount of 5 with whith 1000
                    // gives 0 and is raised to 100.
                    if(widths<100){
                        widths = 100;
                    }
                    // widths2 sizes the label area, starting from widths, with a minimum that grows
                    // with the number of digits.
                    widths2 = widths;
                    // Continuing that example, an amount of 5 is below 10 and widths 100 is below
                    // 150, so widths2 becomes 150.
                    if(mCards.get(position).getAmount() < 10){
                        if(widths<150){
                           widths2 = 150;
                        }
                     }else if(mCards.get(position).getAmount() < 100){
                        if(widths<160){
                            widths2 = 160;
                        }
                    }else if(mCards.get(position).getAmount() < 1000){
                        if(widths<180){
                            widths2 = 180;
                        }
                    }else if(mCards.get(position).getAmount() < 10000){
                        if(widths<200){
                            widths2 = 200;
                        }
                    }else{
                        widths2 = widths;
                    }


                    // The layout params are changed in place and set back so the row is laid out
                    // with the new widths: widths for rl, widths2 for rl_1.
                    ViewGroup.LayoutParams lp = holder1.rl.getLayoutParams();
                    lp.width =widths;
                    holder1.rl.setLayoutParams(lp);
                    ViewGroup.LayoutParams lp2 = holder1.rl_1.getLayoutParams();
                    lp2.width =widths2;
                    holder1.rl_1.setLayoutParams(lp2);
                   // Both branches set a background, so a recycled row never keeps the first row's
                   // drawable.
                   if(position ==0){
                       holder1.rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_lei_ji_shou_yi));
                   }else{
                       holder1.rl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_lei_ji_shou_yi_2));
                   }
                    // Drops the first five characters of the month string and adds 月; a string
                    // shorter than five characters throws and is caught below.
                    holder1.tv_month.setText(mCards.get(position).getMonth().substring(5)+"月");
                    // The ###,### part groups thousands and .00 forces two decimals, so 1234.5
                    // shows as 1,234.50 and 0.5 shows as .50.
                    holder1.tv_amount.setText(new DecimalFormat("###,###.00").format(mCards.get(position).getAmount()));
                   break;
                }

            }

        } catch (Exception e) {
            // Any exception is printed, and the view is returned with whatever was set before it.
            e.printStackTrace();
        }

        return convertView;
    }




    public class ViewHolder1 {
        TextView tv_amount,tv_month;
        RelativeLayout rl,rl_1;

    }

}
