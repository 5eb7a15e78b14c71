/*
 * Shows money totals and activation counts for one day or one month, chosen by the "showtype"
 * intent extra ("daytrade" or "historytrade"), and lets the user pick another date or open detail
 * lists. Loading runs as a chain: getDayAndMonthData builds two query URLs from the account and
 * the date in tv_time, getTradeData fetches the money totals, and only on its success with code 0
 * does getActiviteData fetch the counts. Both callbacks store results in the shared fields
 * dayAndMonthSumInfo, countDirect and countChild, then post message 1 to handler, which copies
 * them into the text views on the main thread. tv_time is both the displayed date and the input
 * for every query and detail screen.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.ChangeDatePopwindow3;
import com.lk.qf.pay.adapter.ChangeDatePopwindow4;
import com.lk.qf.pay.beans.DayAndMonthSumInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 交易数据界面
 */
public class TradeDataActivity extends BaseActivity implements View.OnClickListener {
    private TextView titlebar_title;
    private LinearLayout titlebar_back;
    private Context context;
    private String str_curreent_time;// yyyy-mm-dd格式的当前时间
    private TextView tv_time;// 日期
    private TextView tv_jyje;// 当日交易金额
    private TextView tv_zyshjyl;// 自营商户交易量
    private TextView tv_zjhbjyl;// 自己或伙伴交易量
    private TextView tv_zyshjhs;// 自营商户激活数
    private TextView tv_zjhbjhs;// 自己或伙伴激活数
    private RelativeLayout rl_qtsj;// 切换时间
    private RelativeLayout rl_zjhbjyl;// 自己或伙伴交易量
    private RelativeLayout rl_zyhbjyl;// 自营商户交易量
    private RelativeLayout rl_zyshjhs;// 自营商户激活数
    private RelativeLayout rl_zjhbjhs;// 自己或伙伴激活数
    /**
     * Read from the intent in initData; the URL builder and each click branch compare it against
     * "daytrade" and "historytrade".
     */
    private String showtype;
    /**
     * Built by getDayAndMonthData: urls holds the money-total query and urls2 the activation-count
     * query for the same date, and both are rebuilt before each load.
     */
    private String urls;
    private String urls2;
    /**
     * Money totals from the latest first-stage response; replaced with an empty instance at the
     * start of each successful response and on failure, so values from an earlier date are not
     * shown again.
     */
    private DayAndMonthSumInfo dayAndMonthSumInfo;
    /**
     * Activation counts from the second request; cleared together with dayAndMonthSumInfo and left
     * empty when the second stage fails or never runs, which the handler shows as "0".
     */
    private String countDirect = "";
    private String countChild = "";

    /**
     * Root layout used as the anchor view for the bottom date-picker popups.
     */
    private LinearLayout main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tradedata);
        context = this;
        // Today's date in yyyy-MM-dd; month mode shows its first seven characters as the default
        // month.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        str_curreent_time = formatter.format(curDate);
        initView();
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {
        // The date label must be set before getDayAndMonthData runs, because the query URLs read
        // the date back from tv_time.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("showtype"))) {
            showtype = getIntent().getStringExtra("showtype");
            if (showtype.equals("daytrade")) {
                // Day mode defaults to yesterday: Calendar.add with -1 rolls across month and year
                // boundaries, so on the first of a month it yields the last day of the previous
                // month.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                Date curDate = calendar.getTime();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String zuitian_time = formatter.format(curDate);
                tv_time.setText(zuitian_time);
            } else if (showtype.equals("historytrade")) {
                // substring(0, 7) keeps the yyyy-MM part of the 10-character yyyy-MM-dd date.
                tv_time.setText(str_curreent_time.substring(0, 7));
            }
        }
        getDayAndMonthData();
    }

    /**
     * 获取交易数据
     */
    private void getDayAndMonthData() {
        // Exceptions while building the URLs or starting the request are printed and swallowed, so
        // the views keep their previous values.
        try {
            if (showtype.equals("daytrade")) {
                // The day query sends the yyyy-MM-dd text from tv_time; both URLs identify the
                // user by the uAccount of MApplication's getUser_2().
                urls = "http://203.0.113.10:8049/GetDayRecord/GetDayRecord?phone=" + MApplication.getInstance().getUser_2().uAccount + "&day="
                        + tv_time.getText().toString();
                urls2 = "http://203.0.113.10:8049/GetActiveUser/GetActiveUserDay?phone=" + MApplication.getInstance().getUser_2().uAccount + "&day="
                        + tv_time.getText().toString();
            } else if (showtype.equals("historytrade")) {
                // Month mode appends "-01", so a yyyy-MM label is sent as the first day of that
                // month in yyyy-MM-dd form.
                urls = "http://203.0.113.10:8049/GetMonthHistory/GetMonthHistory?phone=" + MApplication.getInstance().getUser_2().uAccount + "&month="
                        + tv_time.getText() + "-01";
                urls2 = "http://203.0.113.10:8049/GetActiveUser/GetActiveUserMonth?phone=" + MApplication.getInstance().getUser_2().uAccount + "&month="
                        + tv_time.getText() + "-01";
            }
            getTradeData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * First stage of the load chain; the loading dialog opened in onStart stays up through the
     * second request, which closes it in its own onFinish.
     */
    private void getTradeData() {
        try {
            // 请求数据
            MyHttpClient.get3(urls, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("jin", "获取单日交易数据或单月交易数据 " + new String(responseBody));
                    try {
                        // A fresh holder and cleared counts on every response, so nothing from an
                        // earlier date survives if this response lacks fields.
                        dayAndMonthSumInfo = new DayAndMonthSumInfo();
                        countDirect = "";
                        countChild = "";
                        String content = new String(responseBody);
                        Logger.json(content);
                        JSONObject jsonObject = new JSONObject(content);
                        // optInt returns 0 when "code" is missing or not numeric, so such a
                        // response takes the success branch.
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            if (jsonObject1 != null) {
                                // optString gives an empty string for missing keys; the handler
                                // maps empty text to "0.00".
                                dayAndMonthSumInfo.setMoneyDirect(jsonObject1.optString("moneyDirect"));// 自营收银台交易量
                                dayAndMonthSumInfo.setMoneyChild(jsonObject1.optString("moneyChild"));// 招募伙伴交易量
                                dayAndMonthSumInfo.setMoneySum(jsonObject1.optString("moneySum"));// 当日交易金额

                                // The count request starts only after the money totals are stored,
                                // so the single refresh posted by the second stage sees both
                                // results; on an error code the counts are never fetched.
                                getActiviteData();
                            }
                        } else {
                            // The dialog is closed here because the second request, whose onFinish
                            // would close it, does not run; message 1 still refreshes the views so
                            // they show zeros.
                            dismissLoadingDialog();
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dismissLoadingDialog();
                    // A network failure resets all shared results before the refresh, so every
                    // value shows as zero rather than the previous date's figures.
                    dayAndMonthSumInfo = new DayAndMonthSumInfo();
                    countDirect = "";
                    countChild = "";
                    showDialog(error.getMessage());
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取激活数据
     */
    private void getActiviteData() {
        // Second stage, started only from getTradeData's success path; it reads urls2, built for
        // the same date as urls.
        try {
            MyHttpClient.get3(urls2, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("jin", "获取激活数据 " + new String(responseBody));
                    try {
                        String content = new String(responseBody);
                        Logger.json(content);
                        JSONObject jsonObject = new JSONObject(content);
                        int code = jsonObject.optInt("code");
                        // The counts are overwritten only when code is 0; otherwise they keep the
                        // empty values set by getTradeData, which display as "0".
                        if (code == 0) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            if (jsonObject1 != null) {// data不为空时
                                countDirect = jsonObject1.optString("countDirect");
                                countChild = jsonObject1.optString("countChild");

                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } else {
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
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On failure the counts stay empty from the first stage while the money totals
                    // already fetched are still shown.
                    showDialog(error.getMessage());
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the dialog opened by the first request's onStart, whether this
                    // request succeeded or failed.
                    dismissLoadingDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread with the default constructor, so HTTP callbacks hand display work
     * to it through message 1; any other what value is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            try {
                if (what == 1) {
                    // Each value falls back to "0.00" for money or "0" for counts when it is empty
                    // or the literal text "null", which optString returns for a JSON null.
                    if (!TextUtils.isEmpty(dayAndMonthSumInfo.getMoneyDirect()) && dayAndMonthSumInfo.getMoneyDirect() != null
                            && !dayAndMonthSumInfo.getMoneyDirect().equals("null")) {
                        tv_zyshjyl.setText(dayAndMonthSumInfo.getMoneyDirect());
                    } else {
                        tv_zyshjyl.setText("0.00");
                    }
                    if (!TextUtils.isEmpty(dayAndMonthSumInfo.getMoneyChild()) && dayAndMonthSumInfo.getMoneyChild() != null
                            && !dayAndMonthSumInfo.getMoneyChild().equals("null")) {
                        tv_zjhbjyl.setText(dayAndMonthSumInfo.getMoneyChild());
                    } else {
                        tv_zjhbjyl.setText("0.00");
                    }
                    if (!TextUtils.isEmpty(dayAndMonthSumInfo.getMoneySum()) && dayAndMonthSumInfo.getMoneySum() != null
                            && !dayAndMonthSumInfo.getMoneySum().equals("null")) {
                        tv_jyje.setText(dayAndMonthSumInfo.getMoneySum());
                    } else {
                        tv_jyje.setText("0.00");
                    }
                    if (!TextUtils.isEmpty(countDirect) && countDirect != null && !countDirect.equals("null")) {
                        tv_zyshjhs.setText(countDirect);
                    } else {
                        tv_zyshjhs.setText("0");
                    }
                    if (!TextUtils.isEmpty(countChild) && countChild != null && !countChild.equals("null")) {
                        tv_zjhbjhs.setText(countChild);
                    } else {
                        tv_zjhbjhs.setText("0");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    };

    /**
     * 初始化控件
     */
    private void initView() {
        // All view lookups share one try block, so a failing lookup skips the remaining bindings
        // and only prints the stack trace.
        try {
            titlebar_title = (TextView) findViewById(R.id.titlebar_title);
            titlebar_title.setText("交易数据");
            titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
            titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tv_time = (TextView) findViewById(R.id.tv_time);
            tv_jyje = (TextView) findViewById(R.id.tv_jyje);
            tv_zyshjyl = (TextView) findViewById(R.id.tv_zyshjyl);
            tv_zjhbjyl = (TextView) findViewById(R.id.tv_zjhbjyl);
            tv_zyshjhs = (TextView) findViewById(R.id.tv_zyshjhs);
            tv_zjhbjhs = (TextView) findViewById(R.id.tv_zjhbjhs);
            rl_qtsj = (RelativeLayout) findViewById(R.id.rl_qtsj);
            rl_zyhbjyl = (RelativeLayout) findViewById(R.id.rl_zyhbjyl);
            rl_zjhbjyl = (RelativeLayout) findViewById(R.id.rl_zjhbjyl);
            rl_zyshjhs = (RelativeLayout) findViewById(R.id.rl_zyshjhs);
            rl_zjhbjhs = (RelativeLayout) findViewById(R.id.rl_zjhbjhs);
            // The five rows share this activity's onClick, which switches on the view id.
            rl_qtsj.setOnClickListener(this);
            rl_zyhbjyl.setOnClickListener(this);
            rl_zjhbjyl.setOnClickListener(this);
            rl_zyshjhs.setOnClickListener(this);
            rl_zjhbjhs.setOnClickListener(this);
            
            main = (LinearLayout) findViewById(R.id.main);
            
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
        // Each case then branches on showtype; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.rl_qtsj:
                if (showtype.equals("daytrade")) {
                    final String[] str = new String[10];
                    // Day mode uses the year/month/day picker; on confirm the chosen date replaces
                    // tv_time and the whole load chain reruns for it.
                    ChangeDatePopwindow3 mChangeBirthDialog = new ChangeDatePopwindow3(this);
                    mChangeBirthDialog.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                    mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow3.OnBirthListener() {
                        @Override
                        public void onClick(String year, String month, String day) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(year.substring(0, year.length() - 1)).append("-").append(month.substring(0, month.length() - 1))
                                    .append("-").append(day.substring(0, day.length() - 1));
                            String years = "";
                            // Each picker value drops its last character before parsing, and
                            // numbers below 10 get a leading zero, e.g. a two-character value
                            // whose number part is 3 becomes "03", matching the yyyy-MM-dd form
                            // the queries use.
                            if (Integer.parseInt(year.substring(0, year.length() - 1)) < 10) {
                                years = "0" + year.substring(0, year.length() - 1);
                            } else {
                                years = year.substring(0, year.length() - 1);
                            }
                            String months = "";
                            if (Integer.parseInt(month.substring(0, month.length() - 1)) < 10) {
                                months = "0" + month.substring(0, month.length() - 1);
                            } else {
                                months = month.substring(0, month.length() - 1);
                            }
                            String days = "";
                            if (Integer.parseInt(day.substring(0, day.length() - 1)) < 10) {
                                days = "0" + day.substring(0, day.length() - 1);
                            } else {
                                days = day.substring(0, day.length() - 1);
                            }
                            // The padded date is written to tv_time before reloading because
                            // getDayAndMonthData reads its query date from that label.
                            str[0] = years + "-" + months + "-" + days;
                            tv_time.setText(str[0]);
                            getDayAndMonthData();
                        }
                    });
                } else if (showtype.equals("historytrade")) {
                    final String[] str = new String[10];
                    // Month mode uses the year/month picker and produces yyyy-MM, to which the URL
                    // builder later appends "-01".
                    ChangeDatePopwindow4 mChangeBirthDialog = new ChangeDatePopwindow4(this);
                    mChangeBirthDialog.showAtLocation(main, Gravity.BOTTOM, 0, 0);
                    mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow4.OnBirthListener() {
                        @Override
                        public void onClick(String year, String month) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(year.substring(0, year.length() - 1)).append("-").append(month.substring(0, month.length() - 1));
                            String years = "";
                            if (Integer.parseInt(year.substring(0, year.length() - 1)) < 10) {
                                years = "0" + year.substring(0, year.length() - 1);
                            } else {
                                years = year.substring(0, year.length() - 1);
                            }
                            String months = "";
                            if (Integer.parseInt(month.substring(0, month.length() - 1)) < 10) {
                                months = "0" + month.substring(0, month.length() - 1);
                            } else {
                                months = month.substring(0, month.length() - 1);
                            }
                            str[0] = years + "-" + months;
                            tv_time.setText(str[0]);
                            getDayAndMonthData();
                        }
                    });
                }
                break;
            case R.id.rl_zyhbjyl:
                if (showtype.equals("daytrade")) {
                    // Detail rows open TradeDataListActivity with a type key combining mode and
                    // row, plus the date currently shown, so the list matches the summary on
                    // screen.
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "daytrade_ziying").putExtra("time",
                            tv_time.getText().toString()));
                } else if (showtype.equals("historytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "historytrade_ziying").putExtra(
                            "time", tv_time.getText().toString()));
                }
                break;
            case R.id.rl_zjhbjyl:
                if (showtype.equals("daytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "daytrade_ziji").putExtra("time",
                            tv_time.getText().toString()));
                } else if (showtype.equals("historytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "historytrade_ziji").putExtra(
                            "time", tv_time.getText().toString()));
                }
                break;
            case R.id.rl_zyshjhs:
                if (showtype.equals("daytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "zysh_device_activity_day")
                            .putExtra("time", tv_time.getText().toString()));
                } else if (showtype.equals("historytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "zysh_device_activity_month")
                            .putExtra("time", tv_time.getText().toString()));
                }

                break;
            case R.id.rl_zjhbjhs:
                if (showtype.equals("daytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "zjhb_device_activity_day")
                            .putExtra("time", tv_time.getText().toString()));
                } else if (showtype.equals("historytrade")) {
                    startActivity(new Intent(this, TradeDataListActivity.class).putExtra("type_trade_sh", "zjhb_device_activity_month")
                            .putExtra("time", tv_time.getText().toString()));
                }
                break;
        }
    }
}
