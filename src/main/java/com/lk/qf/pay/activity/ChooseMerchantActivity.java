/*
 * Shows the merchants from MerchantInfoTools.getAllMerchant in a CustomListView that has
 * pull-to-refresh and load-more turned off. Tapping a row opens TradeListActivity with the adapter
 * item as the "item" extra. initView must run before initData because initData sets the adapter on
 * lv.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.MerchantAdapter;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.CustomListView;

import java.util.List;

public class ChooseMerchantActivity extends BaseActivity {

    private CommonTitleBar title;

    private LinearLayout noticeLayout;

    private Context context;

    CustomListView lv;

    MerchantAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        context = this;
        initView();
        initData();
    }

    private void initView() {
        try {
            title = (CommonTitleBar) findView(R.id.titlebar_banklist);
            noticeLayout = (LinearLayout) findViewById(R.id.noticeLayout);

            // The second argument lets the title bar's back control close this activity.
            title.setActName("请选择商户").setCanClickDestory(this, true);

            lv = (CustomListView) findView(R.id.merchantList);

            lv.setOnItemClickListener(onitemClick);

            lv.setCanLoadMore(false);// 提供 是否可以加载更多的功能
            lv.setCanRefresh(false);// 提供是否可以下拉刷新的功能

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecked cast to the caller's expected view type. A mismatch fails with ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void initData() {
        try {

            MerchantInfoTools merchantInfoTools = new MerchantInfoTools(this);
            List<MerchantInfo> infos = merchantInfoTools.getAllMerchant();
            // A null list sets no adapter, so the list stays empty and the adapter field stays
            // null.
            if (infos != null) {
                adapter = new MerchantAdapter(this, infos);
                lv.setAdapter(adapter);
            }

        } catch (Exception e) {
            // Any database or adapter error is only printed, which leaves an empty list on screen.
            e.printStackTrace();
        }

    }

    AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (position >= 0) {

                startActivity(new Intent(context, TradeListActivity.class).putExtra("item", adapter.getItem(position - 1)));
            }

        }
    };

}
