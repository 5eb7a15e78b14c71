/*
 * Lists the current user's payment orders and opens the detail screen for the order the user taps.
 * onCreate first loads the stored records for the logged-in account with type 1, then requests the
 * order list from the server. On success, each JSON order becomes a JFOrder tagged with the
 * account and type 1. The batch is inserted into the database, and the full list is re-read from
 * the database, sorted by pay time with the newest first, and bound to the list view. The adapter
 * is created only on that success path, so the item click handler relies on a completed fetch.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.WZJFOrderAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.OrderManager;
import com.lk.qf.pay.db.entity.JFOrder;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.CalendarUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class WZJFOrderActivity extends BaseActivity {

    private CommonTitleBar title;
    private ListView listView;
    public WZJFOrderAdapter adapter;


    /**
     * Rows from the database for this account; it is replaced by the re-query after each
     * successful fetch.
     */
    public List<JFOrder> dataList;//记录列表
    public OrderManager orderManager;//订单列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wzjf_order);
        orderManager = OrderManager.getInstance(this);

        initView();
        getDbList();//从数据库取得列表
        getOrderList();//从网络上取得记录
    }

    /**
     * 从数据库当中取得列表
     */
    public void getDbList() {
        try {
            // Type 1 selects payment records, matching the orderType set on rows built from the
            // server response.
            dataList = orderManager.queryAll(MApplication.getInstance().getUser_2().uAccount, 1);//查缴费记录
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initView() {
        title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
        title.setActName("缴费记录").setCanClickDestory(this, true);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the sorted dataList held by the adapter, so the tapped
                // row's orderNo is the one passed on.
                JFOrder jfOrder = adapter.getItem(position);
                startActivity(new Intent(WZJFOrderActivity.this, WZJFHistoryActivity.class).putExtra("orderNo", jfOrder.orderNo));
            }
        });
    }

    /**
     * 查询所有的缴费订单
     */
    private void getOrderList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("merchantNo", "MERCHANT_NO_PLACEHOLDER");
        MyHttpClient.post(this, Urls.ORDER_LIST_JF, map,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, Header[] heads, byte[] b) {
                        Logger.json("[订单列表]", b);
                        try {
                            BasicResponse res = new BasicResponse(b,
                                    WZJFOrderActivity.this);

                            res = res.getResult();
                            if (res.isSuccess()) {
                                JSONArray array = res.getJsonBody().getJSONArray("orders");
                                if (array != null && array.length() > 0) {
                                    List<JFOrder> netList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JFOrder jfOrder = new JFOrder();
                                        // The account is stored as the phone field so that
                                        // queryAll with the same account finds these rows again.
                                        jfOrder.phone = MApplication.getInstance().getUser_2().uAccount;
                                        jfOrder.orderNo = array.getJSONObject(i).getString("orderNo");
                                        jfOrder.amount = array.getJSONObject(i).getString("amount");
                                        jfOrder.payNo = array.getJSONObject(i).getString("payNo");
                                        jfOrder.merchantNo = array.getJSONObject(i).getString("merchantId");
                                        // Every fetched order is stored with type 1, which is the
                                        // type that getDbList and the re-query filter on.
                                        jfOrder.orderType = 1;
                                        // Only "Succeeded" counts as paid (1); any other result,
                                        // including failures and pending states, is stored as 0.
                                        if (array.getJSONObject(i).getString("payResult").equals("Succeeded")) {
                                            jfOrder.payState = 1;
                                        } else {
                                            jfOrder.payState = 0;
                                        }
                                        // The stored payTime is the formatDate output, which the
                                        // comparator later parses with stringToDate, so the two
                                        // formats must agree.
                                        jfOrder.payTime = CalendarUtil.formatDate(array.getJSONObject(i).getString("payTime"));
                                        netList.add(jfOrder);
                                    }
                                    try {
                                        // The rows are inserted and the list is then re-read, so
                                        // it also shows orders saved on earlier runs, not only
                                        // this response.
                                        orderManager.insertList(netList);//网络上的列表插入数据库
                                        dataList = orderManager.queryAll(MApplication.getInstance().getUser_2().uAccount, 1);//查缴费记录
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // If the insert or the re-query fails, dataList keeps its
                                    // earlier value, and that value is what gets sorted and shown.
                                    if (dataList != null && dataList.size() > 0) {
                                        Collections.sort(dataList, new Comparator<JFOrder>() {
                                            @Override
                                            public int compare(JFOrder lhs, JFOrder rhs) {
                                                Date date1 = CalendarUtil.stringToDate(lhs.payTime);
                                                Date date2 = CalendarUtil.stringToDate(rhs.payTime);
                                                // Sorts by payTime, newest first. Equal times
                                                // compare as 0 and keep their relative order.
                                                // Each row's payTime must parse, or
                                                // stringToDate's result decides what happens.
                                                return date2.compareTo(date1);
                                            }
                                        });

                                        // A new adapter is created on each successful fetch, and
                                        // only here.
                                        adapter = new WZJFOrderAdapter(WZJFOrderActivity.this,dataList);
                                        listView.setAdapter(adapter);
                                    }
                                }

                            } else {
                                // On rejection, a toast shows the server message and error code,
                                // and the list keeps whatever it already displayed.
                                T.ss(res.getMsg() + "\n错误码:"
                                        + res.getRSPCOD());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // A network error shows a dialog, and the list keeps no adapter if no
                        // earlier fetch succeeded.
                        showDialog(error.getMessage());
                    }

                    @Override
                    public void onStart() {
                        // The loading dialog spans the request and is dismissed in onFinish,
                        // whichever way it ends.
                        WZJFOrderActivity.this
                                .showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        WZJFOrderActivity.this
                                .dismissLoadingDialog();
                    }
                });
    }
}
