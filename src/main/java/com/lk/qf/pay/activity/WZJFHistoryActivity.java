/*
 * Shows the car number, the frame number and the per-item payment rows of one payment order,
 * identified by the "orderNo" extra. onCreate first tries the local database through
 * WZJFDetailManager and WZJFOrderManager. When the detail or the row list is missing, or when
 * wzjfOrderManager.isHaveIng(orderNo) reports true, it fetches the order from the server instead.
 * getJFList builds a new WZJFDetail and WZJFOrder list from the response "details" array, writes
 * both to the database, and then calls initValue. initValue is the single place that pushes
 * wzjfDetail and wzjfOrderList into the views, so both the cached path and the network path end
 * there.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.PayHistoryAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.db.WZJFDetailManager;
import com.lk.qf.pay.db.WZJFOrderManager;
import com.lk.qf.pay.db.entity.WZJFDetail;
import com.lk.qf.pay.db.entity.WZJFOrder;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.StringUtils;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WZJFHistoryActivity extends BaseActivity {
    private CommonTitleBar title;
    private ListView listView;
    public PayHistoryAdapter adapter;


    public TextView carNumText;
    public TextView frameNumText;
    public WZJFDetail wzjfDetail;
    /**
     * Child rows of the order, one per item in the server's "details" array.
     */
    public List<WZJFOrder> wzjfOrderList;//子订单

    public WZJFDetailManager wzjfDetailManager;
    public WZJFOrderManager wzjfOrderManager;
    public String orderNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wzjf_history);
        wzjfDetailManager = WZJFDetailManager.getInstance(this);
        wzjfOrderManager = WZJFOrderManager.getInstance(this);
        initView();
        // Read after initView so that the views exist before any path calls initValue.
        orderNo = getIntent().getStringExtra("orderNo");
        // An empty order number skips the database, so both fields stay null and the network path
        // runs with that empty order number.
        if (!TextUtils.isEmpty(orderNo))
            queryDb();
        // Both the detail and its rows must come from the cache; if either is missing, the order
        // is reloaded from the server.
        if (wzjfDetail == null || wzjfOrderList == null) {
            getJFList();//从网络取得列表
        } else {
            try {
                // When isHaveIng(orderNo) is true, the cached rows are not shown and the order is
                // fetched again. If the check throws, nothing is displayed.
                if (wzjfOrderManager.isHaveIng(orderNo)) {
                    getJFList();
                } else {
                    initValue();//初始化值
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从数据库取得订单列表
     */
    public void queryDb() {
        try {
            // A query that throws leaves the fields as they were (null on first load), which sends
            // onCreate down the network path.
            wzjfDetail = wzjfDetailManager.queryOne(orderNo);
            wzjfOrderList = wzjfOrderManager.queryAll(orderNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化UI
     */
    public void initView() {
        title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
        title.setActName("缴费详情").setCanClickDestory(this, true);
        listView = (ListView) findViewById(R.id.list);
        carNumText = (TextView) findViewById(R.id.carNumText);
        frameNumText = (TextView) findViewById(R.id.frameNumText);
    }

    /**
     * 从网络查询订单明细
     */
    private void getJFList() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("merchantNo", "MERCHANT_NO_PLACEHOLDER");
        // The order number is sent under the key "prdordNo", not "orderNo".
        map.put("prdordNo", orderNo);

        MyHttpClient.post(this, Urls.QUERY_ORDER_JF, map,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, Header[] heads, byte[] b) {
                        Logger.json("[订单列表]", b);
                        try {
                            BasicResponse res = new BasicResponse(b,
                                    WZJFHistoryActivity.this);

                            res = res.getResult();
                            if (res.isSuccess()) {
                                JSONArray array = res.getJsonBody().getJSONArray("details");
                                if (array != null)
                                    try {
                                        // An empty "details" array leaves the fields and the views
                                        // untouched and writes nothing to the database.
                                        if (array.length() > 0) {
                                            // The fresh objects replace any cached detail and
                                            // rows, even when the database had returned them.
                                            wzjfDetail = new WZJFDetail();
                                            wzjfOrderList = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject object = array.getJSONObject(i);
                                                // Every element carries the header fields, so the
                                                // detail keeps the last non-empty value seen.
                                                // getString throws on a missing key, which aborts
                                                // the loop before anything is saved.
                                                if (!StringUtils.isEmpty(object.getString("orderNo")))
                                                    wzjfDetail.orderNo = object.getString("orderNo");
                                                if (!StringUtils.isEmpty(object.getString("carNo")))
                                                    wzjfDetail.carNum = object.getString("carNo");
                                                if (!StringUtils.isEmpty(object.getString("carSerailNo")))
                                                    wzjfDetail.frame = object.getString("carSerailNo");
                                                WZJFOrder order = new WZJFOrder();
                                                if (!StringUtils.isEmpty(object.getString("orderNo")))
                                                    order.orderNo = object.getString("orderNo");
                                                if (!StringUtils.isEmpty(object.getString("violationNo")))
                                                    order.jfNo = object.getString("violationNo");
                                                // Server amounts are in fen and are converted with
                                                // AmountUtils.changeFen2Yuan before they are stored
                                                // on the row.
                                                if (!StringUtils.isEmpty(object.getString("amountfents")))
                                                    order.fine = AmountUtils.changeFen2Yuan(object.getString("amountfents"));
                                                if (!StringUtils.isEmpty(object.getString("overdue")))
                                                    order.lateFee = AmountUtils.changeFen2Yuan(object.getString("overdue"));
                                                if (!StringUtils.isEmpty(object.getString("poundage")))
                                                    order.counterFee = AmountUtils.changeFen2Yuan(object.getString("poundage"));
                                                // The total is set only when all three parts are
                                                // present. For example, 100.00 + 5.00 + 2.00 sums to
                                                // 107.0f, which String.valueOf renders as "107.0". A
                                                // non-numeric part throws NumberFormatException,
                                                // which is caught below.
                                                if (!StringUtils.isEmpty(object.getString("amountfents")) && !TextUtils.isEmpty(object.getString("poundage")) && !TextUtils.isEmpty(object.getString("overdue"))) {
                                                    order.total = String.valueOf(Float.valueOf(order.fine) + Float.valueOf(order.lateFee) + Float.valueOf(order.counterFee));
                                                }
                                                // The state codes are 2 for "Succeeded", 3 for
                                                // "Failed" and 1 for any other result.
                                                String result = object.getString("afterpayResult");
                                                if (result.equals("Succeeded")) {
                                                    order.state = 2;
                                                } else if (result.equals("Failed")) {
                                                    order.state = 3;
                                                } else {
                                                    order.state = 1;
                                                }
                                                wzjfOrderList.add(order);
                                            }
                                            // The header and the rows are saved before display, so
                                            // a later visit can be served from the cache unless
                                            // isHaveIng says otherwise.
                                            wzjfDetailManager.insertOne(wzjfDetail);
                                            wzjfOrderManager.insertList(wzjfOrderList);
                                            initValue();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NumberFormatException ee) {
                                        ee.printStackTrace();
                                    }

                            } else {
                                // A server-side rejection shows only its message, unlike other
                                // screens that also show the error code.
                                T.ss(res.getMsg());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // A network failure opens a dialog; the cached data, if any, was not shown
                        // because this path was chosen instead.
                        showDialog(error.getMessage());
                    }

                    @Override
                    public void onStart() {
                        WZJFHistoryActivity.this
                                .showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        WZJFHistoryActivity.this
                                .dismissLoadingDialog();
                    }
                });
    }

    /**
     * 给UI控件赋值
     */
    public void initValue() {
        // A null detail leaves the header text as in the layout, and an empty row list sets no
        // adapter.
        if (wzjfDetail != null) {
            carNumText.setText(wzjfDetail.carNum);
            frameNumText.setText(wzjfDetail.frame);
        }
        if (wzjfOrderList != null && wzjfOrderList.size() > 0) {
            adapter = new PayHistoryAdapter(WZJFHistoryActivity.this, wzjfOrderList);
            listView.setAdapter(adapter);
        }
    }

}
