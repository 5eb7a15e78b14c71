/*
 * Lists CreditCard entries as rows showing bank name, holder name and the last four card digits,
 * plus a repay button. Both the button and the whole row check the card's canUse flag at tap time.
 * Only a value of 1 goes on: the button opens CreditCardPaymentActivity, and the row opens
 * ManageCreditCardActivity for a result with request code 2. Each passes the card under "item".
 * Any other canUse value shows a toast through the BaseActivity instead. Exceptions while building
 * a row are caught and printed, and the view is returned anyway.
 */
package com.lk.qf.pay.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.CreditCardPaymentActivity;
import com.lk.qf.pay.activity.ManageCreditCardActivity;
import com.lk.qf.pay.beans.CreditCard;

import java.io.Serializable;
import java.util.List;

public class CreditCardAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CreditCard> arrayList;
    private BaseActivity activity;

    public CreditCardAdapter(BaseActivity activity, List<CreditCard> arrayList) {
        this.activity = activity;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // The entry is returned typed as Object, so callers must cast it to CreditCard.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView bankNameText;
        TextView nameText;
        TextView tailText;
        TextView repayButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        try {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A null parent means the root layout parameters of adapter_credit_card are not
                // applied.
                convertView = inflater.inflate(R.layout.adapter_credit_card, null);
                viewHolder.bankNameText = (TextView) convertView.findViewById(R.id.bankNameText);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                viewHolder.tailText = (TextView) convertView.findViewById(R.id.tailText);
                viewHolder.repayButton = (TextView) convertView.findViewById(R.id.repayButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set in both branches below, so a reused row shows nothing left over
            // from a previous card.
            if (arrayList != null && arrayList.size() > 0) {
                CreditCard item = arrayList.get(position);
                if (!TextUtils.isEmpty(item.bankName)) {
                    viewHolder.bankNameText.setText(item.bankName);
                } else {
                    viewHolder.bankNameText.setText("");
                }
                if (!TextUtils.isEmpty(item.name)) {
                    viewHolder.nameText.setText(item.name);
                } else {
                    viewHolder.nameText.setText("");
                }
                // Shows the last four digits, e.g. "6222021234" gives "1234"; numbers of four or
                // fewer digits show nothing.
                if (!TextUtils.isEmpty(item.cardNo) && item.cardNo.length() > 4) {
                    viewHolder.tailText.setText(item.cardNo.substring(item.cardNo.length() - 4,
                            item.cardNo.length()));
                } else {
                    viewHolder.tailText.setText("");
                }
            }

            // Listeners are replaced on every bind, so a recycled row acts on the position it now
            // shows. The card is read again at tap time, so a changed canUse value takes effect
            // without a redraw.
            viewHolder.repayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // canUse must equal exactly 1; any other value, such as 0, shows the toast.
                    // The card travels as a Serializable extra under "item".
                    if (arrayList.get(position).canUse == 1)
                        activity.startActivity(new Intent(activity, CreditCardPaymentActivity.class)
                                .putExtra("item", (Serializable) arrayList.get(position)));
                    else
                        activity.showToast("信用卡正在审核中，暂时不能还款");
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started for a result with request code 2, so the outcome is delivered to the
                    // hosting activity's onActivityResult under that code.
                    if (arrayList.get(position).canUse == 1)
                        activity.startActivityForResult(
                                new Intent(activity, ManageCreditCardActivity.class).putExtra("item",
                                        (Serializable) arrayList.get(position)), 2);
                    else
                        activity.showToast("信用卡正在审核中，暂时不能操作");
                }
            });

        } catch (Exception e) {
            // The exception is only printed. The row is still returned, with whatever fields and
            // listeners were set before the failure.
            e.printStackTrace();
        }
        return convertView;
    }

}
