/*
 * Fills each list row with an EditText whose hint is the item string. The stored tail is shown as
 * text only in the row whose item contains "四位".
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.List;

public class YuErAdapter extends ArrayAdapter<String> {

    String tail;

    public YuErAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates textViewResourceId, whose root must be an EditText for the cast
        // below to succeed.
        View v = super.getView(position, convertView, parent);
        String val = getItem(position);
        EditText text = (EditText) v;
        text.setHint(val);
        // Every other row, and this row when tail is null or empty, has its text cleared, so a
        // recycled EditText shows only its hint.
        if (val.contains("四位") && !TextUtils.isEmpty(tail)) {
            text.setText(tail);
        } else {
            text.setText("");
        }
        return v;
    }
}
