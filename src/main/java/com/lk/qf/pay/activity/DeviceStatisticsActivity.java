/*
 * Shows how many POS devices the logged-in user has and how many their partners have, over a date
 * range. By default the range runs from the first day of the current month to today. onCreate
 * first builds the views and sets the range, then sends an async GET carrying the account and the
 * range. The response callback fills a DeviceStatistics object and posts message 1, and the
 * handler writes both counts to their labels. Each count row opens TradeDataListActivity for that
 * range. The title-bar button asks OtherDataActivity for a new range, which updates the labels and
 * reloads the counts.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.DeviceStatistics;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DeviceStatisticsActivity extends BaseActivity implements OnClickListener {

    private Context context;
    private String start_time;
    private String end_time;
    private String str_curreent_time;
    private String start_times;
    private String end_times;
    private String urls;
    private String showtype;


    private LinearLayout titlebar_back;
    private TextView titlebar_title;
    private LinearLayout titlebar_ll_more;
    private TextView titlebar_tv_more;
    private LinearLayout main;
    private TextView tv_jyje_end;
    private TextView tv_jyje_start;
    private RelativeLayout rl_wdsq, rl_hbsq;
    public static final int TIME_TRADE = 2;


    private DeviceStatistics deviceStatistics;
    private TextView tv_wdsq;
    private TextView tv_hbsq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_statistics);
        context = this;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // Keeps only the first seven characters of the yyyy-MM-dd string, which are the year and
        // month.
        str_curreent_time = formatter.format(curDate).substring(0, 7); // yyyy-MM
        // initView must run before initData, because the request reads start_times and end_times
        // and initView is the code that sets them.
        initView();
        initData();
    }


    private void initData() {
        getDayAndMonthData();
    }

    /**
     * 更新界面显示数据
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            try {
                if (what == 1) {
                    // Counts of zero or below are shown as "0", so a value of -3 displays "0" and
                    // a value of 5 displays "5".
                    if (deviceStatistics.getMy_device_num() > 0) {
                        tv_wdsq.setText("" + deviceStatistics.getMy_device_num());
                    } else {
                        tv_wdsq.setText("0");
                    }
                    if (deviceStatistics.getHuoban_device_num() > 0) {
                        tv_hbsq.setText("" + deviceStatistics.getHuoban_device_num());
                    } else {
                        tv_hbsq.setText("0");
                    }


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 获取设备统计数据
     */
    private void getDayAndMonthData() {
        try {
            // The query sends the logged-in account as phone and the range as start and end, both
            // in yyyy-MM-dd form.
            urls = "http://203.0.113.10:8049/GetPosInfo/GetPurchasePosSummary?phone="
                    + MApplication.getInstance().getUser_2().uAccount
                    + "&start=" + start_times + "&end="
                    + end_times.toString();
            MyHttpClient.get3(urls, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog stays up from onStart until onFinish, which runs after
                    // both success and failure.
                    showLoadingDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.i("jin", "获取设备统计数据 " + new String(bytes));
                    try {
                        // A new DeviceStatistics is made for each response, so counts from an
                        // earlier range are replaced rather than merged.
                        deviceStatistics = new DeviceStatistics();
                        String results = new String(bytes);
                        Logger.json(results);
                        JSONObject jsonObject = new JSONObject(
                                results);
                        // Only a code of 0 is treated as success. optInt also returns 0 when the
                        // "code" key is absent.
                        if (jsonObject.optInt("code") == 0) {
                            JSONObject jsonObjects = jsonObject.getJSONObject("data");
                            //获取data的数据
                            if (jsonObjects != null) {
                                // optInt yields 0 for a missing posNum or childPosNum, so absent
                                // fields show as "0".
                                deviceStatistics.setMy_device_num(jsonObjects.optInt("posNum"));
                                deviceStatistics.setHuoban_device_num(jsonObjects.optInt("childPosNum"));
                                // The labels are updated through the handler instead of directly
                                // inside this callback.
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } else {
                            // On a non-zero code, the handler is still asked to redraw, using
                            // whatever counts deviceStatistics holds now.
                            T.ss(jsonObject.optString("message"));
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes,
                                      Throwable throwable) {
                    // A failed request shows the throwable's message in a dialog and still posts
                    // message 1 for a redraw.
                    showDialog(throwable.getMessage());
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        try {
            titlebar_title = (TextView) findViewById(R.id.titlebar_title);
            titlebar_title.setText("设备数据");
            titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
            titlebar_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            titlebar_tv_more = (TextView) findViewById(R.id.titlebar_tv_more);
            titlebar_tv_more.setText("其他日期");
            titlebar_ll_more = (LinearLayout) findViewById(R.id.titlebar_ll_more);
            titlebar_ll_more.setOnClickListener(this);
            tv_wdsq = (TextView) findViewById(R.id.tv_wdsq);

            tv_hbsq = (TextView) findViewById(R.id.tv_hbsq);

            tv_jyje_start = (TextView) findViewById(R.id.tv_jyje_start);

            tv_jyje_end = (TextView) findViewById(R.id.tv_jyje_end);

            rl_wdsq = (RelativeLayout) findViewById(R.id.rl_wdsq);

            rl_hbsq = (RelativeLayout) findViewById(R.id.rl_hbsq);
            rl_wdsq.setOnClickListener(this);
            rl_hbsq.setOnClickListener(this);

            main = (LinearLayout) findViewById(R.id.main);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            end_times = formatter.format(curDate);
            // The start date is the first seven characters of today's date followed by "-01", the
            // first day of the same month.
            start_times = end_times.substring(0, 7) + "-01";

            tv_jyje_end.setText(end_times);
            tv_jyje_start.setText(start_times);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wdsq:
                //我的商圈

                startActivity(new Intent(DeviceStatisticsActivity.this,TradeDataListActivity.class).putExtra("type_trade_sh","device_num_my").putExtra("time",start_times+","+end_times));
                // Both rows send the same range as a "start,end" string; only the type_trade_sh
                // tag differs between them.
                break;
            case R.id.rl_hbsq:
                //伙伴商圈
                startActivity(new Intent(DeviceStatisticsActivity.this,TradeDataListActivity.class).putExtra("type_trade_sh","device_num_huoban").putExtra("time",start_times+","+end_times));
                break;
            case R.id.titlebar_ll_more:
                //其他日期
                startActivityForResult(new Intent(DeviceStatisticsActivity.this, OtherDataActivity.class), TIME_TRADE);
                break;
        }
    }

    /**
     * 回传接收区间
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The range is replaced only by a RESULT_OK reply to TIME_TRADE that has data. The
        // start_time and end_time extras are used exactly as returned, then the labels are
        // refreshed and the counts requested again.
        if (resultCode == RESULT_OK && requestCode == TIME_TRADE) {
            if (data != null) {
                start_times = data.getStringExtra("start_time");
                end_times = data.getStringExtra("end_time");
                tv_jyje_end.setText(end_times);
                tv_jyje_start.setText(start_times);
                getDayAndMonthData();
            }
        }
    }
}
