/*
 * Shows the merchant's trade records for a date range as a paged list inside a pull-to-refresh
 * scroll view. onCreate sets a default range of yesterday to today, resets paging and calls
 * initCashinPay. initCashinPay posts the range and page number, and its callback turns the
 * "orders" page into TradeListData rows and hands them to the handler, which either replaces or
 * appends to list_trade and advances currentPage. currentPage, sum_pageNum, request_type and count
 * are mutable state shared by the refresh listener, the HTTP callback and the handler. Pull-down
 * restarts at page 1 (blocked for 5 seconds after a refresh), pull-up asks for the next page, and
 * a range picked in OtherDataActivity resets paging and reloads.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.DealRecordNewAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.beans.TradeListData;
import com.lk.qf.pay.db.TradeHistoryManager;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeListNewActivity extends BaseActivity implements android.view.View.OnClickListener {
    public static final int TIME_TRADE = 2;
    private TextView btn_back;
    private LinearLayout ll_right;
    private CommonTitleBar title;
    private DealRecordNewAdapter adapter;
    private LinearLayout ll_huizong;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_record_refresh_new);
        try {
            sDateFormat = new SimpleDateFormat("yyyyMMdd");
            date = sDateFormat.format(new java.util.Date());
            Logger.d("---------------------->>>"+date);
            this.context = this;
            merchantInfoTools = new MerchantInfoTools(this);
            allMerchant = merchantInfoTools.getAllMerchant();
            initView();
            // These resets must come after initView, which sets start_time and end_time;
            // initCashinPay parses end_time. Any exception in this sequence is only printed,
            // leaving the screen partly set up.
            currentPage = 1;
            sum_pageNum = 1;
            request_type = INIT_DATA;
            initCashinPay();
            initRefreshScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter is built from list_trade on every call. With no rows, the empty view ll_zwsj
     * is shown and the list container ll is hidden, but the old adapter stays attached to the
     * list.
     */
    private void initAdapter() {
        if (list_trade.size()>0){
            ll_zwsj.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            myAdapter = new DealRecordNewAdapter(this, list_trade);
            listview.setAdapter(myAdapter);
        }else {
            ll_zwsj.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
        }
    }

    ;

    @Override
    protected void onResume() {
        super.onResume();
    }

    ;

    String mno;
    private String date;
    private Context context;

    String mname;
    private MerchantInfo merchantInfo;
    SimpleDateFormat sDateFormat;
    private TradeHistoryManager tradeHistoryManager = TradeHistoryManager.getInstance(this);

    ArrayList<TradeBean> adaValues = new ArrayList<TradeBean>();
    public String ACTION_REFRESH = "00";
    private MyListView listview;
    private ImageView iv_riqi;
    private TextView tv_start_day;
    private TextView tv_end_day;
    private String start_time;
    private String start_times;
    private String end_time;
    private String end_times;
    private LinearLayout ll_zwsj;
    private LinearLayout ll;
    private DealRecordNewAdapter myAdapter;

    /**
     * Nonzero while a refresh started within the last 5 seconds; timera sets it back to 0, and
     * pull-down is refused until then.
     */
    private int count = 0;
    /**
     * The next page to request, starting at 1. The handler increments it after a page with rows
     * arrives, so after pages 1 and 2 are loaded it is 3.
     */
    private int currentPage = 1;
    /**
     * list_trade holds the rows on screen; list_trade_one holds the rows parsed from the latest
     * response.
     */
    private List<TradeListData> list_trade = new ArrayList<TradeListData>();
    private List<TradeListData> list_trade_one = new ArrayList<TradeListData>();
    int trade_count, trade_sum;
    int pageNum = 0;
    /**
     * Total page count from the last response's "pages" field; no request is sent once currentPage
     * exceeds it.
     */
    int sum_pageNum=1;
    private LinearLayout common_title_back;

    private MerchantInfoTools merchantInfoTools;
    private List<MerchantInfo> allMerchant;

    /**
     * 下拉刷新
     */
    public PullToRefreshScrollView mPullRefreshListView;
    private final int DOWN_REFRESH = 2;
    private final int UP_REFRESH = 1;
    private final int INIT_DATA = 3;
    /**
     * Set by the caller before each initCashinPay. It only decides whether an empty or
     * out-of-range pull-up result shows the "no more data" toast instead of rebuilding the list.
     */
    private int request_type = INIT_DATA;
    /**
     * Built with no Looper while the activity is constructed, so its messages are handled on the
     * main thread, where the adapter and views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Appends the page to the current rows and refreshes the existing adapter. If
            // myAdapter was never created (the first page was empty), the exception is caught and
            // currentPage does not advance.
            if (msg.what == UP_REFRESH) {

                if (msg.obj != null)
                    list_trade.addAll((List<TradeListData>) msg.obj);
                try {
                    myAdapter.refreshValues(list_trade);
                    currentPage++;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (msg.what == DOWN_REFRESH) {
                // Replaces the shown rows with the latest page and rebuilds the adapter.
                // currentPage moves past 1 only when rows came back, so an empty result keeps the
                // next request at page 1.
                list_trade = list_trade_one;
                if (list_trade.size() > 0) {
                    currentPage++;
                }
                initAdapter();

            } else if (msg.what == INIT_DATA) {
                // Handled the same way as DOWN_REFRESH.
                list_trade = list_trade_one;
                if (list_trade.size() >0) {
                    currentPage++;
                }
                initAdapter();

            }
        }
    };

;

    /**
     * 查询交易列表（分页）
     */
    public void initCashinPay() {
        try {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("time_start", start_time);

            // The request's time_end is the day after the chosen end date in yyyyMMdd.
            // Calendar.add rolls over months and years, so the last day of a month gives the first
            // of the next.
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date date = df.parse(end_time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);//把日期往后增加一天.整数往后推,负数往前移动
            date=calendar.getTime(); //这个时间就是日期往后推一天的结果
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String time = sdf.format(date);
        map.put("time_end", time);
        Log.i("jin", "[当前页数]" + currentPage);
        // Past the last page nothing is sent. For example, with pages = 3, after page 3 loads
        // currentPage is 4. On pull-up the spinner is stopped and a "no more data" toast is shown.
        if (currentPage>sum_pageNum){
            if (request_type==UP_REFRESH){
                mPullRefreshListView.onRefreshComplete();
                T.ss("没有更多数据啦");
            }
        } else {
            map.put("pageNum", currentPage);
            // onStart and onFinish show and hide the loading dialog around the request. onSuccess
            // and onFailure both stop the pull spinner.
            MyHttpClient.post(this, Urls.TRADE_INFO, map,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onFinish() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // The spinner is stopped before parsing, so it also stops when the
                            // body turns out to be malformed.
                            mPullRefreshListView.onRefreshComplete();
                            Log.i("jin", "[查询交易列表]" + new String(responseBody));
                            try {
                                int total = 0;
                                int prePage = 0;
                                int nextPage = 0;
                                boolean isFirstPage = false;
                                boolean hasNextPage = false;
                                boolean isLastPage = false;
                                boolean hasPreviousPage = false;
                                int navigatePages = 0;
                                int pageNum = 0;
                                int pageSize = 0;
                                int size = 0;
                                int startRow = 0;
                                int endRow = 0;
                                int pages = 0;
                                int navigateFirstPage = 0;
                                int navigateLastPage = 0;
                                BasicResponse res = new BasicResponse(
                                        responseBody, context);
                                res = res.getResult();
                                if (res.isSuccess()) {
                                    // "orders" holds the page object, and its "list" array holds
                                    // the trade rows. A missing key throws a JSONException, which
                                    // is caught at the end of onSuccess.
                                    JSONObject array_obj = res.getJsonBody().getJSONObject("orders");
                                    if (array_obj!=null){
                                        total = array_obj.optInt("total");
                                        pageNum = array_obj.optInt("pageNum");
                                        pageSize = array_obj.optInt("pageSize");
                                        size = array_obj.optInt("size");
                                        startRow = array_obj.optInt("startRow");
                                        endRow = array_obj.optInt("endRow");
                                        pages = array_obj.optInt("pages");
                                        prePage = array_obj.optInt("prePage");
                                        nextPage = array_obj.optInt("nextPage");
                                        isFirstPage = array_obj.optBoolean("isFirstPage");
                                        hasNextPage = array_obj.optBoolean("hasNextPage");
                                        isLastPage = array_obj.optBoolean("isLastPage");
                                        hasPreviousPage = array_obj.optBoolean("hasPreviousPage");
                                        navigatePages = array_obj.optInt("navigatePages");
                                        navigateFirstPage = array_obj.optInt("navigateFirstPage");
                                        navigateLastPage = array_obj.optInt("navigateLastPage");
                                        Log.i("jin","[总页数]"+pages);
                                        // Refreshed on every successful page, so a change in the
                                        // server's total takes effect on the next request.
                                        sum_pageNum=pages;

                                        JSONArray array = array_obj.getJSONArray("list");
                                        Logger.d("查询交易列表" + res.getJsonBody().toString());
                                        if (array != null && array.length() > 0) {
                                            // A fresh list is made for each response. The handler
                                            // may already hold the previous list, either as
                                            // list_trade or appended into it.
                                            list_trade_one = new ArrayList<>();
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array.getJSONObject(i);
                                                TradeListData tradelistdata = new TradeListData();
                                                // "amount" is read as an int, so a missing or
                                                // non-numeric value becomes 0. It is converted by
                                                // AmountUtils.changeFen2Yuan and formatted with
                                                // "0.00", so the string always has two decimals.
                                                // orderAmt below follows the same path.
                                                tradelistdata.setAmount(new   DecimalFormat  ("0.00").format(new Double(AmountUtils.changeFen2Yuan(""+obj.optInt("amount")))));
                                                tradelistdata.setPayResult(obj.optString("payResult"));
                                                tradelistdata.setOrderNo(obj.optString("orderNo"));
                                                tradelistdata.setT0RequestTime(obj.optString("T0RequestTime"));
                                                tradelistdata.setPayTime(obj.optString("payTime"));
                                                tradelistdata.setOrderStatus(obj.optString("orderStatus"));
                                                tradelistdata.setT0ClearTime(obj.optString("t0ClearTime"));
                                                tradelistdata.setOrderAmt(new   DecimalFormat  ("0.00").format(new Double(AmountUtils.changeFen2Yuan(""+obj.optInt("orderAmt")))));
                                                // Every 'F' in cardNo is shown as '*'.
                                                tradelistdata.setCardNo(obj.optString("cardNo").replace("F", "*"));
                                                tradelistdata.setPhoneNo(obj.optString("phoneNo"));
                                                tradelistdata.setTid(obj.optString("tid"));
                                                tradelistdata.setMerchantName(obj.optString("merchantName"));
                                                tradelistdata.setReceiveTime(obj.optString("receiveTime"));
                                                tradelistdata.setJsbz(obj.optString("jsbz"));
                                                tradelistdata.setPayNo(obj.optString("payNo"));
                                                tradelistdata.setMerchantId(obj.optString("merchantId"));
                                                tradelistdata.setAfterpayResult(obj.optString("afterpayResult"));
                                                list_trade_one.add(tradelistdata);
                                            }
                                           // The message type is chosen from currentPage, not
                                           // request_type. After the first load currentPage is 2,
                                           // so any later page is appended (UP_REFRESH), while
                                           // page 1 replaces the list (DOWN_REFRESH).
                                           if (currentPage>1){
                                               Message message = Message.obtain();
                                               message.what = UP_REFRESH;
                                               message.obj = list_trade_one;
                                               handler.sendMessage(message);
                                           }else {

                                           Message message = Message.obtain();
                                           message.what = DOWN_REFRESH;
                                           message.obj = list_trade_one;
                                           handler.sendMessage(message);
                                           }
                                        } else {
                                            // An empty "list" on pull-up only gives the toast.
                                            // Otherwise the handler rebuilds the list from
                                            // list_trade_one, which shows the empty view when it
                                            // has no rows.
                                            if (request_type==UP_REFRESH){
                                                mPullRefreshListView.onRefreshComplete();
                                                T.ss("没有更多数据啦");

                                            }else {
                                                Message message = Message.obtain();
                                                message.what = DOWN_REFRESH;
                                                message.obj = list_trade_one;
                                                handler.sendMessage(message);
                                            }
                                        }

                                    }else {
                                        if (request_type==UP_REFRESH){
                                            mPullRefreshListView.onRefreshComplete();
                                            T.ss("没有更多数据啦");

                                        }else {
                                            Message message = Message.obtain();
                                            message.what = DOWN_REFRESH;
                                            message.obj = list_trade_one;
                                            handler.sendMessage(message);
                                        }

                                    }

                                } else {
                                    // On a server-side failure the message and its error code are
                                    // shown as a toast, and the list and paging stay unchanged.
                                    T.ss(res.getMsg() + "\n错误码:"
                                            + res.getRSPCOD());
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed; the spinner was already stopped
                                // at the top of onSuccess.
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // On network failure the current rows and paging are kept, so the same
                            // page can be requested again.
                            mPullRefreshListView.onRefreshComplete();
                            T.ss("网络请求失败，请稍后重试");
                        }
                    }

            );
        }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    ;

    /**
     *
     * @Description:分割的日期
     * @decr
     * @params:
     * @return
     */
    private String datePaser(String str) {
        // 分割的日期
        String str_date = "";
        // Turns a yyyyMMddHHmmss timestamp into a "MM月dd日 HH:mm:ss" display string. null gives
        // "--", and text that fails to parse gives "" because the ParseException is swallowed.
        if (str == null) {
            str_date = "--";
        } else {
            SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                java.util.Date date = d.parse(str);
                SimpleDateFormat temp = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                str_date = temp.format(date);
            } catch (ParseException e) {
            }

        }

        return str_date;
    };
    private String date(String str) {
        // 分割的日期
        String str_date = "";
        // Same parsing as datePaser, but returns only the yyyyMMdd part. null gives "--" and
        // unparseable text gives "".
        if (str == null) {
            str_date = "--";
        } else {
            SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                java.util.Date date = d.parse(str);
                SimpleDateFormat temp = new SimpleDateFormat("yyyyMMdd");
                str_date = temp.format(date);
            } catch (ParseException e) {
            }

        }

        return str_date;
    };

    /**
     * Binds views and sets the default range from yesterday to today in two forms. start_time and
     * end_time are yyyyMMdd; they are sent to the server and passed to the summary screen.
     * start_times and end_times are yyyy-MM-dd and are displayed.
     */
    private void initView() {
        listview = (MyListView) findViewById(R.id.listview_reade_records);
        ll_huizong= (LinearLayout) findViewById(R.id.ll_huizong);
        ll = (LinearLayout) findViewById(R.id.ll);

        ll_huizong.setOnClickListener(this);
        common_title_back = (LinearLayout) findViewById(R.id.common_title_back);
        common_title_back.setOnClickListener(this);
        btn_back = (TextView) findViewById(R.id.btn_back);
        btn_back.setText("交易记录");
        ll_right = (LinearLayout) findViewById(R.id.ll_right);
        ll_right.setOnClickListener(this);
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);

        tv_start_day = (TextView) findViewById(R.id.tv_start_day);
        tv_end_day = (TextView) findViewById(R.id.tv_end_day);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        end_time = formatter.format(curDate).replace("-","");
        end_times = formatter.format(curDate);
        Calendar calendar = Calendar.getInstance();
        // Subtracting one DAY_OF_MONTH through Calendar crosses month and year boundaries
        // correctly.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date curDate2 = calendar.getTime();
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
        start_time = formatter2.format(curDate2).replace("-","");
        start_times = formatter2.format(curDate2);


        tv_start_day.setText(start_times);
        tv_end_day.setText(end_times);

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.common_title_back:
                finish();
                break;
            case R.id.ll_right:
                // Request code 2 is the one onActivityResult handles to apply a new date range.
                startActivityForResult(new Intent(TradeListNewActivity.this, OtherDataActivity.class), 2);

                break;
            case R.id.ll_huizong:
                // Passes both the compact and the dashed forms of the current range to the summary
                // screen.
                Intent intent = new Intent(this, TradeHuiZongActivity.class).putExtra("start_time",start_time).putExtra("end_time",end_time).putExtra("start_times",start_times).putExtra("end_times",end_times);
                startActivity(intent);
                break;
            default:
                break;
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, or with no data, leave the current range and list
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {

                    // The picker returns dates in yyyy-MM-dd. The dashes are stripped for the
                    // request fields, and the original text is kept for display.
                    start_time = data.getStringExtra("start_time").replace("-","");
                    start_times = data.getStringExtra("start_time");
                    end_time = data.getStringExtra("end_time").replace("-","");
                    end_times = data.getStringExtra("end_time");

                    tv_start_day.setText(data.getStringExtra("start_time"));
                    tv_end_day.setText(data.getStringExtra("end_time"));

                    // Both lists and the paging are cleared, so the new range loads from page 1
                    // and the handler replaces rather than appends.
                    list_trade = new ArrayList<>();
                    list_trade_one = new ArrayList<>();

                    request_type=INIT_DATA;
                    currentPage=1;
                        sum_pageNum = 1;
                    initCashinPay();
                    }

                    break;

                default:
                    break;
            }
        }

    }

    /*
     * 初始化下拉刷新
     */
    public void initRefreshScroll() {
        mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.getRefreshableView().smoothScrollTo(0, 0);
        // getLoadingLayoutProxy(includeStart, includeEnd) with (false, true) returns the end
        // (pull-up) layout, so despite its name "top" labels the bottom loader.
        ILoadingLayout top = mPullRefreshListView.getLoadingLayoutProxy(
                false, true);
        // 为底部栏设置刷新后的显示提示
        top.setPullLabel("上拉加载");
        top.setRefreshingLabel("正在加载");
        top.setReleaseLabel("放开以加载");

        // (true, false) gives the start (pull-down) layout.
        ILoadingLayout bottom = mPullRefreshListView.getLoadingLayoutProxy(
                true, false);
        bottom.setPullLabel("下拉加载");
        bottom.setRefreshingLabel("正在加载");
        bottom.setReleaseLabel("放开以加载");
        ColorStateList csl=getResources().getColorStateList(R.color.text_color_gray_zise);
        mPullRefreshListView.getFooterLayout().setTextColor(csl);

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        // Pull-down is allowed only while count is 0. Any refresh starts timera,
                        // which clears count after 5 seconds. A refused pull shows a "try again
                        // later" toast and stops the spinner.
                        if (count==0){
                            request_type=DOWN_REFRESH;
                            currentPage = 1;
                            sum_pageNum = 1;
                            initCashinPay();
                            count++;
                            timera();
                        }else {
                            Toast.makeText(TradeListNewActivity.this, "请稍后再刷新", Toast.LENGTH_SHORT).show();
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase refreshView) {
                        // Pull-up has no throttle and keeps currentPage, so the next page is
                        // requested. It still bumps count, which blocks pull-down for the next 5
                        // seconds.
                        request_type = UP_REFRESH;
                        initCashinPay();
                        count++;
                        timera();
                    }
                });
    }

    /**
     * Each call starts its own 5-second timer that sets count to 0. With overlapping calls the
     * first to finish clears it: after refreshes at 0 s and 3 s, count is 2 and becomes 0 at 5 s.
     */
    public void timera(){
        CountDownTimer timer = new CountDownTimer(5000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                count = 0;
            }
        };
        timer.start();
    }
}
