/*
 * Loads the logged-in user's device activation data over HTTP and shows it as text fields and a
 * grid of device serial numbers. onCreate binds the views, then initData calls
 * getdeviceActivityInfo. On a response with code 0, the callback fills the deviceinfo bean and the
 * possn string, then sends a message with what 1 to the handler. The handler reads those two
 * fields, fills the text views, splits possn into serials and calls initgrid. The loading dialog
 * is shown when the request starts and dismissed when it finishes, and a failure shows a dialog
 * with the error message.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.ActivityDeviceGridAdapter;
import com.lk.qf.pay.beans.ActivityDeviceInfo;
import com.lk.qf.pay.beans.DingdanInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 描述：激活设备信息活动页面
 */
public class ActivityDeviceInfoActivity extends BaseActivity {

    private CommonTitleBar title;
    private ActivityDeviceGridAdapter activityDeviceGridAdapter;
    private MyGridView myGridView;
    private List<DingdanInfo> dingdaninfolist;
    /**
     * Serials shown in the grid. It starts empty, so initgrid does nothing until a response with
     * serials arrives.
     */
    private List<String> dataList = new ArrayList<String>();
    private TextView djje;
    private TextView ljjyje;
    private TextView hdjzrq;
    private TextView tv_status;
    /**
     * Raw serial string from the response, with serials separated by semicolons. The handler
     * splits it later.
     */
    private String possn;
    /**
     * Set only in the success callback, right before the message is sent. The handler reads it
     * without a null check, so a what 1 message must only follow that assignment.
     */
    private ActivityDeviceInfo deviceinfo;
    private String order_no;
    /**
     * Built during field initialization on the thread that creates the activity, so handleMessage
     * runs on that thread and may touch the views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Each field is shown only when it is non-empty and not the literal text "null",
                // which optString returns for a JSON null. Otherwise the view keeps its layout
                // text.
                if (!TextUtils.isEmpty(deviceinfo.getTime()) && deviceinfo.getTime() != null && !deviceinfo.getTime().equals("null")) {
                    hdjzrq.setText(deviceinfo.getTime());
                }
                // The formatted amount is never empty, so the raw amount_dj1 string decides
                // between showing it and showing "暂无". A missing activeMoney still yields a
                // formatted NaN.
                if (!TextUtils.isEmpty(deviceinfo.getAmount_dj()) && deviceinfo.getAmount_dj() != null && !deviceinfo.getAmount_dj().equals("null")) {
                    if (!TextUtils.isEmpty(deviceinfo.getAmount_dj1()) && deviceinfo.getAmount_dj1() != null && !deviceinfo.getAmount_dj1().equals("null")) {
                        djje.setText(deviceinfo.getAmount_dj());
                    } else {
                        djje.setText("暂无");
                    }
                }
                if (!TextUtils.isEmpty(deviceinfo.getAmount_ljjy()) && deviceinfo.getAmount_ljjy() != null && !deviceinfo.getAmount_ljjy().equals("null")) {
                    if (!TextUtils.isEmpty(deviceinfo.getAmount_ljjy1()) && deviceinfo.getAmount_ljjy1() != null && !deviceinfo.getAmount_ljjy1().equals("null")) {
                        ljjyje.setText(deviceinfo.getAmount_ljjy());
                    } else {
                        ljjyje.setText("暂无");
                    }
                }
                if (!TextUtils.isEmpty(deviceinfo.getStatus()) && deviceinfo.getStatus() != null && !deviceinfo.getStatus().equals("null")) {
                    // Status 1 means the target is not yet reached, 2 means it is reached and 3
                    // means cash has been returned. Any other value leaves tv_status unchanged.
                    switch (deviceinfo.getStatus()) {
                        case "1":
                            tv_status.setText("未达标");
                            break;
                        case "2":
                            tv_status.setText("已达标");
                            break;
                        case "3":
                            tv_status.setText("已返现");
                            break;
                    }
                }
                try {
                    if (!TextUtils.isEmpty(possn) && possn != null && !possn.equals("null")) {
                        // The serials are treated as fixed 14-character codes. For example, two
                        // serials joined by ";" give 28 characters, so flag is 2 and there are two
                        // entries. A 30-character remainder still gives 2 entries, because the
                        // last 2 characters are dropped.
                        String possn_list = possn.replace(";", "");
                        int flag = possn_list.length() / 14;
                        // A fresh list is made on each response, so reloading does not append
                        // duplicates.
                        dataList = new ArrayList<String>();
                        for (int i = 0; i < flag; i++) {
                            dataList.add(possn_list.substring(i * 14, (i + 1) * 14));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when possn is empty. In that case dataList keeps its earlier contents
                // and initgrid may skip setting the adapter.
                initgrid();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_device_info);
        initView();
        initData();
    }

    private void initView() {
        try {
            title = (CommonTitleBar) findView(R.id.titlebar_banklist);
            title.setActName("激活设备信息").setCanClickDestory(this, true);
            title.btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityDeviceInfoActivity.this.finish();
                }
            });
            myGridView = (MyGridView) findViewById(R.id.menuGrid);
            djje = (TextView) findViewById(R.id.djje);
            ljjyje = (TextView) findViewById(R.id.ljjyje);
            hdjzrq = (TextView) findViewById(R.id.hdjzrq);
            tv_status = (TextView) findViewById(R.id.tv_status);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initgrid() {
        try {
            // An adapter is attached only for a non-empty list, so an empty result leaves the grid
            // as it was.
            if (dataList.size() > 0) {
                activityDeviceGridAdapter = new ActivityDeviceGridAdapter(ActivityDeviceInfoActivity.this, dataList);
                myGridView.setAdapter(activityDeviceGridAdapter);
                myGridView.setFocusable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        getdeviceActivityInfo();
    }

    public void getdeviceActivityInfo() {
        try {
            // The user's account is appended to the query string as it is. If there is no current
            // user, the exception is caught below and no request is sent.
            MyHttpClient.get3("http://203.0.113.10:8049/GetPosInfo/GetPosInfo?phone=" + MApplication.getInstance().getUser_2().uAccount, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("lan", "设备激活信息接口" + new String(responseBody));
                    try {
                        String content = new String(responseBody);
                        Logger.json(content);
                        final JSONObject jsonObject = new JSONObject(content);
                        // Code 0 means success. Any other code shows the server's message field as
                        // a toast.
                        if (jsonObject.optInt("code") == 0) {
                            // A missing data object makes getJSONObject throw. The catch below
                            // only logs it, so the screen stays unfilled.
                            JSONObject job = jsonObject.getJSONObject("data");
                            if (job != null) {
                                deviceinfo = new ActivityDeviceInfo();
                                deviceinfo.setTime(job.optString("endDate"));
                                // The pattern puts in thousands separators and always two
                                // decimals. For example, 12345.5 becomes 12,345.50 and 0.5 becomes
                                // .50, because the pattern has no required integer digit.
                                deviceinfo.setAmount_dj(new DecimalFormat("###,###.00").format(job.optDouble("activeMoney"))); //激活金额
                                deviceinfo.setAmount_ljjy(new DecimalFormat("###,###.00").format(job.optDouble("tradeAmount")));
                                deviceinfo.setAmount_dj1(job.optString("activeMoney")); //激活金额
                                deviceinfo.setAmount_ljjy1(job.optString("tradeAmount")); //累计交易金额
                                deviceinfo.setStatus(job.optString("status"));
                                possn = job.optString("posSns");
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } else {
                            String mess = jsonObject.optString("message");
                            T.ss(mess);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Any transport or HTTP error ends here, and the error's message is shown in a
                    // dialog.
                    showDialog(error.getMessage());
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
