/*
 * Binds a list of TradeData records to a ListView that uses four row layouts, chosen per record by
 * its type string. getItemViewType maps the type to one of four view-type codes. getView then
 * inflates or recycles the matching layout, keeps its widgets in one of four holder classes
 * through the view tag, and fills them from the record. Missing values, including the literal
 * string "null", show as the placeholder "暂无". The list is passed in at construction and swapped
 * through refreshValues, which invalidates the rows on screen.
 */
package com.lk.qf.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeData;

import java.util.List;

/**
 * ListView recycles rows per view type, so a row whose tag holds a given holder class is only
 * handed back for the same code from getItemViewType.
 */
public class TradeDataAndTunDuiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The adapter holds the caller's list reference directly, and it must be non-null, because
     * getCount, getItem and getItemViewType all call it without a check.
     */
    private List<TradeData> mCards;
    private Context mContext;
    private int positions = 0;

    /**
     * View-type codes 0 to 3. The list view uses them as indices into its recycler, so every code
     * returned must stay below getViewTypeCount.
     */
    private final int TYPE1 = 0;
    private final int TYPE2 = 1;
    private final int TYPE3 = 2;
    private final int TYPE4 = 3;

    public TradeDataAndTunDuiAdapter(Context context, List<TradeData> cards) {
        this.mContext = context;
        this.mCards = cards;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the backing list and calls notifyDataSetInvalidated, which makes the list view drop
     * its current rows and rebuild them from the new list.
     */
    public void refreshValues(List<TradeData> cards) {
        this.mCards = null;
        this.mCards = cards;
        notifyDataSetInvalidated();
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
        // Must equal the number of distinct codes getItemViewType can return (TYPE1 to TYPE4). A
        // smaller value would break recycling across the four layouts.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // "tundui_ziying" gives TYPE1, "tundui_ziji" gives TYPE2, and both "device_num_my" and
        // "device_num_huoban" give TYPE4. Any other non-empty type gives TYPE3, so for example
        // "zysh_device_activity_day" lands in the plain trade layout, where getView shows it as an
        // active-user count.
        if (!TextUtils.isEmpty(mCards.get(position).getType())) {
            String type_trade_sh = mCards.get(position).getType();
            if (type_trade_sh.equals("tundui_ziying")) {
                return TYPE1;
            } else if (type_trade_sh.equals("tundui_ziji")) {
                return TYPE2;
            } else if (type_trade_sh.equals("device_num_my") || type_trade_sh.equals("device_num_huoban")) {
                return TYPE4;
            } else {
                return TYPE3;
            }
        }
        // An empty or null type also uses the plain trade layout, since the literal 2 equals
        // TYPE3.
        return 2;
    }

    /**
     * Holders shared across getView calls. Each call first reassigns the holder for its own row
     * type, from a new inflation or from the tag, before writing to it, so a holder value from an
     * earlier call is never read.
     */
    ViewHolder1 holder1 = null;
    ViewHolder2 holder2 = null;
    ViewHolder3 holder3 = null;
    ViewHolder4 holder4 = null;

    /**
     * Level badges in order. Level n uses index n - 1, so level 1 maps to the first entry and any
     * level from 7 up maps to the last.
     */
    private int[] current_dj = new int[]{R.drawable.qingtong, R.drawable.baiyin
            , R.drawable.huangjin, R.drawable.bojin, R.drawable.zuanshi
            , R.drawable.xingyao, R.drawable.wangzhe};

    /**
     * Text colours for the level name, indexed the same way as current_dj. Both arrays have seven
     * entries and must keep the same length for the shared index to work.
     */
    private String[] current_dj_color = new String[]{"#40A1D5", "#B3DC3D", "#F79B0C", "#B8DC3E"
            , "#38A0E7", "#FF9E09", "#A335D7"};
    private int count = 0;
    private String sendcontent;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed once here and drives both the inflation switch and the binding
        // switch below, so a row's layout and the fields written to it always match.
        int type = getItemViewType(position);
        // A new row is inflated with no parent, its widgets are looked up once, and its holder is
        // stored as the view tag so later reuse needs no findViewById.
        if (convertView == null) {
            switch (type) {
                case TYPE1:
                    convertView = inflater.inflate(R.layout.layout_item_proprietary_merchants, null, false);
                    holder1 = new ViewHolder1();
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    holder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder1.tv_activity_status = (TextView) convertView.findViewById(R.id.tv_activity_status);
                    holder1.iv_hb = (ImageView) convertView.findViewById(R.id.iv_hb);
                    holder1.iv_jh = (ImageView) convertView.findViewById(R.id.iv_jh);
                    convertView.setTag(holder1);
                    break;
                case TYPE2:
                    convertView = inflater.inflate(R.layout.layout_item_child_partners, null, false);
                    holder2 = new ViewHolder2();
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    holder2.tv_zjhb = (TextView) convertView.findViewById(R.id.tv_zjhb);
                    holder2.tv_zysh = (TextView) convertView.findViewById(R.id.tv_zysh);
                    holder2.tv_dj = (TextView) convertView.findViewById(R.id.tv_dj);
                    holder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder2.iv_dj = (ImageView) convertView.findViewById(R.id.iv_dj);
                    convertView.setTag(holder2);
                    break;
                case TYPE3:
                    convertView = inflater.inflate(R.layout.layout_item_trade_data, null, false);
                    holder3 = new ViewHolder3();
                    holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder3.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    holder3.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                    convertView.setTag(holder3);
                    break;
                case TYPE4:
                    convertView = inflater.inflate(R.layout.layout_item_device_num, null, false);
                    holder4 = new ViewHolder4();
                    holder4.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder4.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                    holder4.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
                    holder4.tv_device_num = (TextView) convertView.findViewById(R.id.tv_device_num);
                    convertView.setTag(holder4);
                    break;
            }
        } else {
            // A recycled view always comes from the same view type, so its tag can be cast
            // straight to that type's holder.
            switch (type) {
                case TYPE1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE3:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TYPE4:
                    holder4 = (ViewHolder4) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TYPE1:
                // Each text field falls back to "暂无" when its value is null, empty or the text
                // "null". For example, a name of "null" shows "暂无" rather than the word.
                if (!TextUtils.isEmpty(mCards.get(position).getName())
                        && mCards.get(position).getName() != null
                        && !mCards.get(position).getName().equals("null")) {
                    holder1.tv_name.setText(mCards.get(position).getName());
                } else {
                    holder1.tv_name.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getPhone())
                        && mCards.get(position).getPhone() != null
                        && !mCards.get(position).getPhone().equals("null")) {
                    holder1.tv_phone.setText(mCards.get(position).getPhone());
                } else {
                    holder1.tv_phone.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getAdd_time())
                        && mCards.get(position).getAdd_time() != null
                        && !mCards.get(position).getAdd_time().equals("null")) {
                    holder1.tv_time.setText(mCards.get(position).getAdd_time());
                } else {
                    holder1.tv_time.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getIs_activity())
                        && mCards.get(position).getIs_activity() != null
                        && !mCards.get(position).getIs_activity().equals("null")) {
                    // Only the value "1" shows the iv_jh icon. "0", any other text or a missing
                    // value sets it GONE, so a recycled row never keeps the previous row's icon.
                    if (mCards.get(position).getIs_activity().equals("1")) {
                        holder1.iv_jh.setVisibility(View.VISIBLE);
                    } else {
                        holder1.iv_jh.setVisibility(View.GONE);
                    }

                } else {
                    holder1.iv_jh.setVisibility(View.GONE);
                }
                // Same rule for the iv_hb icon, driven by getIs_agent: only "1" shows it.
                if (!TextUtils.isEmpty(mCards.get(position).getIs_agent())
                        && mCards.get(position).getIs_agent() != null
                        && !mCards.get(position).getIs_agent().equals("null")) {
                    if (mCards.get(position).getIs_agent().equals("1")) {
                        holder1.iv_hb.setVisibility(View.VISIBLE);
                    } else {
                        holder1.iv_hb.setVisibility(View.GONE);
                    }

                } else {
                    holder1.iv_hb.setVisibility(View.GONE);
                }
                break;
            case TYPE2:
                if (!TextUtils.isEmpty(mCards.get(position).getName())
                        && mCards.get(position).getName() != null
                        && !mCards.get(position).getName().equals("null")
                        && mCards.get(position).getName().length() > 0) {
                    holder2.tv_name.setText(mCards.get(position).getName());
                } else {
                    holder2.tv_name.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getPhone())
                        && mCards.get(position).getPhone() != null
                        && !mCards.get(position).getPhone().equals("null")
                        && mCards.get(position).getPhone().length() > 0) {
                    holder2.tv_phone.setText(mCards.get(position).getPhone());
                } else {
                    holder2.tv_phone.setText("暂无");
                }
                // The child and direct counts are shown as the raw strings from the record, with
                // no unit added.
                if (!TextUtils.isEmpty(mCards.get(position).getChildCount())
                        && mCards.get(position).getChildCount() != null
                        && !mCards.get(position).getChildCount().equals("null")
                        && mCards.get(position).getChildCount().length() > 0) {
                    holder2.tv_zjhb.setText(mCards.get(position).getChildCount());
                } else {
                    holder2.tv_zjhb.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getDirectCount())
                        && mCards.get(position).getDirectCount() != null
                        && !mCards.get(position).getDirectCount().equals("null")
                        && mCards.get(position).getDirectCount().length() > 0) {
                    holder2.tv_zysh.setText(mCards.get(position).getDirectCount());
                } else {
                    holder2.tv_zysh.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getAdd_time())
                        && mCards.get(position).getAdd_time() != null
                        && !mCards.get(position).getAdd_time().equals("null")
                        && mCards.get(position).getAdd_time().length() > 0) {
                    holder2.tv_time.setText(mCards.get(position).getAdd_time());
                } else {
                    holder2.tv_time.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getLevelNo())
                        && mCards.get(position).getLevelNo() != null
                        && !mCards.get(position).getLevelNo().equals("null")) {
                    // The level string is parsed as an integer. For example, level "3" selects
                    // current_dj[2] and the colour "#F79B0C".
                    int current = Integer.valueOf(mCards.get(position).getLevelNo());
                    // Levels above 7 are clamped to the last badge and colour. Level 7 reaches the
                    // same index 6 through the else branch, so "7" and "9" look alike.
                    if (current > 7) {
                        holder2.iv_dj.setImageDrawable(mContext.getResources().
                                getDrawable(current_dj[6]));
                        holder2.tv_dj.setTextColor(Color.parseColor(current_dj_color[6]));
                        holder2.tv_dj.setText(mCards.get(position).getLevelName());
                    } else {
                        // For level 0 or below, current - 1 is negative. This catch absorbs the
                        // failed badge and colour lookups.
                        try {
                            holder2.iv_dj.setImageDrawable(mContext.getResources().
                                    getDrawable(current_dj[current - 1]));
                            holder2.tv_dj.setTextColor(Color.parseColor(current_dj_color[current - 1]));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The level name is set whether or not the badge and colour lookup
                        // succeeded.
                        holder2.tv_dj.setText(mCards.get(position).getLevelName());
                    }
                }
                break;
            case TYPE3:
                if (!TextUtils.isEmpty(mCards.get(position).getName())
                        && mCards.get(position).getName() != null
                        && !mCards.get(position).getName().equals("null")
                        && mCards.get(position).getName().length() > 0) {
                    holder3.tv_name.setText(mCards.get(position).getName());
                } else {
                    holder3.tv_name.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getPhone())
                        && mCards.get(position).getPhone() != null
                        && !mCards.get(position).getPhone().equals("null")
                        && mCards.get(position).getPhone().length() > 0) {
                    holder3.tv_phone.setText(mCards.get(position).getPhone());
                } else {
                    holder3.tv_phone.setText("暂无");
                }
                // Here type is known to be non-empty, because an empty type maps to TYPE3 only
                // through the fallback. A null type from that fallback is read as empty.
                String type_trade_sh = TextUtils.isEmpty(mCards.get(position).getType()) ? "" : mCards.get(position).getType();
                // These four activity types show getActiveNum with the unit " 人", so 12 becomes
                // "12 人". Zero or below shows "暂无".
                if (type_trade_sh.equals("zysh_device_activity_month")
                        || type_trade_sh.equals("zysh_device_activity_day")
                        || type_trade_sh.equals("zjhb_device_activity_month")
                        || type_trade_sh.equals("zjhb_device_activity_day")) {
                    if (mCards.get(position).getActiveNum() > 0) {
                        holder3.tv_amount.setText(mCards.get(position).getActiveNum() + " 人");
                    } else {
                        holder3.tv_amount.setText("暂无");
                    }
                } else {
                    // When the money value is empty, tv_amount shows "暂无".
                    if (!TextUtils.isEmpty(mCards.get(position).getMoney())) {

                        // For all other types the money string is shown with " 元", so "35.00"
                        // becomes "35.00 元". The text "null" also counts as missing.
                        if (!TextUtils.isEmpty(mCards.get(position).getMoney())
                                && mCards.get(position).getMoney() != null
                                && !mCards.get(position).getMoney().equals("null")
                                && mCards.get(position).getMoney().length() > 0) {
                            holder3.tv_amount.setText(mCards.get(position).getMoney() + " 元");
                        } else {
                            holder3.tv_amount.setText("暂无");
                        }
                    } else {
                        holder3.tv_amount.setText("暂无");
                    }
                }
                break;
            case TYPE4:
                if (!TextUtils.isEmpty(mCards.get(position).getName())
                        && mCards.get(position).getName() != null
                        && !mCards.get(position).getName().equals("null")
                        && mCards.get(position).getName().length() > 0) {
                    holder4.tv_name.setText(mCards.get(position).getName());
                } else {
                    holder4.tv_name.setText("暂无");
                }
                if (!TextUtils.isEmpty(mCards.get(position).getPhone())
                        && mCards.get(position).getPhone() != null
                        && !mCards.get(position).getPhone().equals("null")
                        && mCards.get(position).getPhone().length() > 0) {
                    // The phone is wrapped in parentheses, so "12345" shows as "(12345)". The
                    // placeholder is shown without them.
                    holder4.tv_phone.setText("(" + mCards.get(position).getPhone() + ")");
                } else {
                    holder4.tv_phone.setText("暂无");
                }

                // Device and order counts show only when positive, with the units "台" and "笔". For
                // example, 3 devices show "3台", while 0 shows "暂无".
                if (mCards.get(position).getPosNum() > 0) {
                    holder4.tv_device_num.setText(mCards.get(position).getPosNum() + "台");
                } else {
                    holder4.tv_device_num.setText("暂无");
                }

                if (mCards.get(position).getOrderNum() > 0) {
                    holder4.tv_order_num.setText(mCards.get(position).getOrderNum() + "笔");
                } else {
                    holder4.tv_order_num.setText("暂无");
                }
                break;
        }
        return convertView;
    }

    /**
     * Widgets of the TYPE1 row layout, kept in the row's tag.
     */
    public class ViewHolder1 {
        ImageView iv_hb;
        ImageView iv_jh;
        TextView tv_name;
        TextView tv_phone;
        TextView tv_time;
        TextView tv_activity_status;
    }

    /**
     * Widgets of the TYPE2 row layout, including the level badge iv_dj and level name tv_dj.
     */
    public class ViewHolder2 {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_zjhb;
        TextView tv_zysh;
        TextView tv_dj;
        TextView tv_time;
        ImageView iv_dj;
    }

    /**
     * Widgets of the TYPE3 row layout. tv_amount shows either a count with " 人" or money with "
     * 元".
     */
    public class ViewHolder3 {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_amount;
    }

    /**
     * Widgets of the TYPE4 row layout for device and order counts.
     */
    public class ViewHolder4 {
        TextView tv_name;
        TextView tv_phone;
        TextView tv_order_num;
        TextView tv_device_num;
    }
}
