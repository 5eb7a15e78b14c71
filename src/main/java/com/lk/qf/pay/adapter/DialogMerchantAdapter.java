/*
 * Backs a single-choice merchant list in a dialog: each row shows a merchant name, its number with
 * the jszq value in brackets, and a radio button whose state comes from the parallel checkList.
 * The constructor checks rows whose isDefault is 1. A row click stores its position in checkIndex,
 * updataList rebuilds checkList from that index, and notifyDataSetChanged redraws the rows. When
 * the saved "tradetype" preference is "YSF", isenacle decides per row whether the name is white
 * and the row can be picked, or grey and clicks on it are ignored. Callers read the choice through
 * getCheckIndex.
 */
package com.lk.qf.pay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;

import java.util.ArrayList;
import java.util.List;

public class DialogMerchantAdapter extends BaseAdapter {


    private Activity activity;
    private List<MerchantInfo> tradelist = new ArrayList<>();
    /**
     * Position of the chosen row. It stays -1 when no merchant has isDefault 1 and nothing has
     * been clicked, so callers of getCheckIndex must handle -1.
     */
    private int checkIndex = -1;
    LayoutInflater inflater;
    /**
     * One flag per row, in the same order as tradelist; getView reads it to set each radio button,
     * so it must stay as long as tradelist.
     */
    List<Boolean> checkList;
    Boolean isenacles;
    /**
     * Filled from the merchant_code string array on each getView call; isenacle reads it, so
     * isenacle needs at least one row bound first.
     */
    String [] merchant_code;

    public DialogMerchantAdapter(Activity activity, List<MerchantInfo> tradelist) {
        this.activity = activity;
        this.tradelist = tradelist;
        inflater = LayoutInflater.from(activity);
        checkList = new ArrayList<>();
        // If several merchants have isDefault 1, each is flagged true but checkIndex keeps the
        // last one; the first click runs updataList and leaves a single flag.
        for (int i = 0; i < tradelist.size(); i++) {
            MerchantInfo info = tradelist.get(i);
            if (info.isDefault == 1) {
                checkList.add(true);
                checkIndex = i;
            } else {
                checkList.add(false);
            }


        }
    }

    @Override
    public int getCount() {
        if (tradelist != null && tradelist.size() > 0) {
            return tradelist.size();
        }
        return 0;
    }

    @Override
    public MerchantInfo getItem(int position) {
        return tradelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        merchant_code = activity.getResources().getStringArray(R.array.merchant_code);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_dialog_merchant, null);
            holder.nameText =  convertView.findViewById(R.id.nameText);
            holder.mnoText =  convertView.findViewById(R.id.mnoText);
            holder.radioButton =  convertView.findViewById(R.id.radioButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (tradelist != null && tradelist.size() > 0) {
            MerchantInfo info = tradelist.get(position);

            if (!TextUtils.isEmpty(info.mname)) {
                holder.nameText.setText(info.mname );
                // Only in "YSF" mode does the colour depend on isenacle; in any other mode every
                // name is white. Setting a colour in every branch keeps a recycled row from
                // keeping an old grey.
                if (MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                    if (!isenacle(position)) {
                        holder.nameText.setTextColor(Color.GRAY);
                    } else {
                        holder.nameText.setTextColor(Color.WHITE);
                    }
                }else {
                    holder.nameText.setTextColor(Color.WHITE);
                }

            } else {
                holder.nameText.setText("");
            }


            // The number line is only filled when both mno and jszq are non-empty; otherwise it is
            // blank, so a recycled row keeps no text of the previous row.
            if (!TextUtils.isEmpty(info.mno) && !TextUtils.isEmpty(info.jszq)) {
                holder.mnoText.setText(info.mno + "(" + info.jszq + ")");

            } else {
                holder.mnoText.setText("");
            }

            // Setting the button in both branches clears a checked state left by a recycled row.
            if (checkList.get(position)) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        }

         // A new listener is set on each bind so it captures this row's current position. In "YSF"
         // mode a click on a row that isenacle rejects changes nothing; otherwise the row becomes
         // the single checked one and the list redraws.
         convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                    if (isenacle(position) == true) {

                        checkIndex = position;
                        updataList();
                        notifyDataSetChanged();
                    }
                } else {
                    checkIndex = position;
                    updataList();
                    notifyDataSetChanged();
                }
            }
        });


        return convertView;
    }


    private class ViewHolder {
        TextView nameText, mnoText;
        RadioButton radioButton;

    }

    /**
     * Sets only the flag at checkIndex to true and all others to false; with checkIndex -1 every
     * flag becomes false.
     */
    public void updataList() {
        for (int i = 0; i < tradelist.size(); i++) {
            if (i == checkIndex) {
                checkList.set(i, true);
            } else {
                checkList.set(i, false);
            }
        }
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    /**
     * Compares characters 7 to 10 of mno with each merchant_code entry; an mno that is null or
     * shorter than 11 characters is never enabled.
     */
    public boolean isenacle(int pos){
        // isenacles is a field overwritten on each call, so it only holds the result of the latest
        // check; the loop keeps scanning after a match, and any match gives true.
        isenacles = false;
        String mno = tradelist.get(pos).mno;
        if (mno == null || mno.length() < 11) {
            return isenacles;
        }
        for (int i = 0; i < merchant_code.length; i++) {
            if (tradelist.get(pos).mno.substring(7, 11).equals(merchant_code[i])) {
                isenacles = true;
            }

        }
        return isenacles;
    }

}
