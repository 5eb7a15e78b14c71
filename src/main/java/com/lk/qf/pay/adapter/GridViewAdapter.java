/*
 * Backs a grid of Devices in which one item is selected: each cell shows the project name, a photo
 * loaded with Picasso and a radio button. The parallel checkList holds one flag per device. The
 * first device starts selected, a cell click stores its position in checkIndex, updataList
 * rewrites the flags, and notifyDataSetChanged redraws. refreshValues swaps the list and resets
 * the selection to the first item, and callers read the choice with getCheckIndex.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.Devices;
import com.lk.qf.pay.tool.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    List<Devices> list;
    Context context;
    List<Boolean> checkList;
    /**
     * Starts at 0 and stays 0 for an empty list, so getCheckIndex returns 0 even when there is no
     * device to pick.
     */
    private int checkIndex=0;
    public GridViewAdapter(Context _context, List<Devices> _list) {
        this.list = _list;
        context = _context;
        checkList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i==0) {
                checkList.add(true);
                checkIndex = i;
            } else {
                checkList.add(false);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Devices getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds checkList for the new list so its size matches again; getView and updataList index
     * it by position.
     */
    public void refreshValues(List<Devices> arrayLists) {
        this.list = null;
        list = arrayLists;
        checkList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i==0) {
                checkList.add(true);
                checkIndex = i;
            } else {
                checkList.add(false);
            }
        }

        notifyDataSetInvalidated();
        Logger.i("refreshValues");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        try {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_device_info, null);
                viewHolder.radioButton =  convertView.findViewById(R.id.radioButton);
                viewHolder.tv_sb_name =  convertView.findViewById(R.id.tv_sb_name);
                viewHolder.iv_sbxh =  convertView.findViewById(R.id.iv_sbxh);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Values are bound before the listener is set; an exception in either is printed and
            // the view is still returned.
            initValue(position, viewHolder);
            // The listener is replaced on each bind so a recycled cell selects its current
            // position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkIndex = position;
                    updataList();
                    notifyDataSetChanged();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    public void initValue(final int position, ViewHolder viewHolder) {
        if (list != null && list.size() > 0) {
            Devices devices = getItem(position);
            viewHolder.tv_sb_name.setText(devices.getProject_name());//设备型号
            // The photo URL is a fixed server prefix followed by project_photo; mf60 is shown
            // while the image loads and when loading fails.
            Picasso.with(context)
                    .load("http://203.0.113.10:8049" + devices.getProject_photo())
                    .placeholder(R.drawable.mf60)
                    .error(R.drawable.mf60)
                    .into(viewHolder.iv_sbxh);

            // Setting the button in both branches clears a checked state left by a recycled cell.
            if (checkList.get(position)) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }
        }

    }


    class ViewHolder {
        TextView tv_sb_name;
        ImageView iv_sbxh;
        RadioButton radioButton;
    }

    /**
     * Leaves one true flag, at checkIndex, and false everywhere else.
     */
    public void updataList() {
        for (int i = 0; i < checkList.size(); i++) {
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
}
