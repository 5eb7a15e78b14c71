/*
 * Shows the merchants held by MerchantInfoTools in a pull-to-refresh list and sends taps to
 * MerchantNameActivity, both to create and to edit merchants. Every onResume runs
 * checkMerchantAuth, which asks a MerchantInfoTools to initialise merchants and then rebuilds the
 * adapter through refreshMerchant on success or failure alike. A pull-down does the same through
 * initData, running refreshMerchant on the UI thread and then ending the refresh indicator. The
 * allMerchant list filled by refreshMerchant is also what the create button checks against its
 * limit of 20.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.MerchantAdapter;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.CustomListView;

import java.util.List;

/**
 * 商户列表
 */
public class MerchantListActivity extends BaseActivity {
    private Context context;
    private CommonTitleBar title;
    CustomListView listview;
    MerchantAdapter adapter;
    /**
     * Last list read in refreshMerchant; while it is null the create button's limit check lets
     * creation through.
     */
    private List<MerchantInfo> allMerchant;
    MerchantInfoTools merchantInfoTools;
    /**
     * Points to the most recently created instance; set in onCreate and never cleared in this
     * class.
     */
    public static MerchantListActivity merchantList=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        context = this;
        merchantList = this;
        // Must exist before initView, because initView asks it whether the create button is shown.
        merchantInfoTools=new MerchantInfoTools(this);
        initView();

    }

    private void initView() {
        try {
            title = (CommonTitleBar) findView(R.id.titlebar_banklist);
            title.setActName("商户列表").setCanClickDestory(this, true);
            title.btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // The create button is set up only when isHaveStandard returns false; otherwise
            // tv_more keeps its layout state and has no listener.
            if (!merchantInfoTools.isHaveStandard()) {//非标准版用新增（标准版默认一个商户）
                title.tv_more.setVisibility(View.VISIBLE);
                title.tv_more.setText("+创建");
                title.tv_more.setOnClickListener(new View.OnClickListener() {//新增
                    @Override
                    public void onClick(View v) {
                        // At 20 or more merchants a toast replaces the navigation: 19 still opens
                        // MerchantNameActivity, 20 does not.
                        if (null!=allMerchant&&allMerchant.size()>=20)
                            showToast("商户数量已达到最大限制(最多添加20个商户)");
                        else
                            startActivity(new Intent(context, MerchantNameActivity.class));
                    }
                });
            }
            listview = (CustomListView) findView(R.id.merchantList);
            listview.setOnItemClickListener(onitemClick);
            // Only pull-down refresh is enabled, since the whole list comes from one
            // getAllMerchant call and there is nothing to page.
            listview.setCanLoadMore(false);
            listview.setCanRefresh(true);
            listview.setOnRefreshListener(onrefresh);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CustomListView.OnRefreshListener onrefresh = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initData();
        }
    };

    @Override
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
    public void initData(){
        try {
            // Both outcomes rebuild the list from local data and stop the refresh indicator, so a
            // failed sync still ends the indicator and shows whatever getAllMerchant returns.
            merchantInfoTools.initMerchant(new com.lk.qf.pay.tool.Callback<com.lk.qf.pay.tool.T>() {
                @Override
                public void success(final com.lk.qf.pay.tool.T result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMerchant();
                            listview.onRefreshComplete();
                        }
                    });
                }

                @Override
                public void failure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMerchant();
                            listview.onRefreshComplete();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        checkMerchantAuth();
    }
    /**
     * Runs on every resume, so returning from MerchantNameActivity shows created or edited
     * merchants. It builds its own MerchantInfoTools while refreshMerchant reads through the field
     * instance, and it leaves the list's refresh indicator alone.
     */
    public void checkMerchantAuth(){
        MerchantInfoTools merchantInfoTools=new MerchantInfoTools(this);
        merchantInfoTools.initMerchant(new com.lk.qf.pay.tool.Callback<com.lk.qf.pay.tool.T>() {
            @Override
            public void success(com.lk.qf.pay.tool.T result) {
                refreshMerchant();
            }

            @Override
            public void failure() {
                refreshMerchant();
            }
        });
    }
    /**
     * Replaces the adapter on each call rather than updating it; a null result leaves the previous
     * adapter on screen while allMerchant becomes null, and an exception is only printed.
     */
    public void refreshMerchant(){
        try {
            allMerchant = merchantInfoTools.getAllMerchant();
            if (allMerchant != null) {
                Log.i("jinjin", "allMerchant" + allMerchant.size());
                adapter = new MerchantAdapter(MerchantListActivity.this, allMerchant);
                listview.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // Position 0 is ignored and later positions are shifted down by one, so tapped row 1
            // maps to adapter item 0.
            if (position > 0) {
                MerchantInfo item = adapter.getItem(position-1);
                // Items whose shstatus is "3" only get the pending-review toast; others open
                // MerchantNameActivity with the item as the "item" extra, the same screen the
                // create button opens without one.
                if (item.shstatus.equals("3")) {
                    showToast("待审核的商户不能操作");
                } else {
                    startActivity(new Intent(context, MerchantNameActivity.class).putExtra("item", item));
                }
            }
        }
    };
}
