/*
 * Shows the signed-in user's orders as a paged list, ten per request, and opens an order's detail
 * screen when a row is tapped. getDeviceList sends the phone account and page number, parses the
 * JSON reply into Dingdan objects on the HTTP callback, and passes the list to the handler in a
 * Message. The handler replaces the list for page 1 and appends for later pages. pagesNumber is
 * the shared cursor: onResume and a pull-down reset it to 1, and the handler advances it after
 * each reply it applies. A second loader, getDataInfo, reads a paged message feed and posts
 * through the same handler messages.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.DingdanAdapter;
import com.lk.qf.pay.beans.Dingdan;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DingdanListActivity extends BaseActivity implements View.OnClickListener{
    private MyListView mlistview;
    private CommonTitleBar title;
    private List<Dingdan> notityInfos;
    private List<Dingdan> dingdanList;
    private List<Dingdan> notityInfost;
    private List<Dingdan> tempList;
    /**
     * Set to true by a pull-down refresh and back to false by onResume. While true, the loading
     * dialog is skipped and the handler closes the pull-down spinner when page 1 arrives.
     */
    private boolean isrefresh;
    public PullToRefreshScrollView mPullRefreshListView;
    private Context context;
    private LinearLayout ll_zwsj;
    /**
     * Gate for pull-down refresh: 0 means a pull is accepted, and any other value rejects pulls
     * until timera's countdown sets it back to 0.
     */
    private int count = 0;
    private DingdanAdapter mAdapter;

    /**
     * Next page to request, starting at 1. It decides whether a reply replaces the list (value 1)
     * or is appended (greater than 1).
     */
    private int pagesNumber = 1;
    /**
     * The list currently shown. It is replaced wholesale on page-1 replies and grown by addAll on
     * later pages.
     */
    private List<Dingdan> listfinal = new ArrayList<>();

    /**
     * The what codes the handler dispatches on. Codes 4 and 5 carry a parsed page in msg.obj, and
     * code 6 carries nothing and triggers a page-1 reload.
     */
    private static final int UP_REFRESH_UPLOAD_DATA = 4;// 上拉刷新
    private static final int DOWN_REFRESH_OR_INIT_UPLOAD_DATA = 5;// 下拉刷新
    private static final int DOWN_REFRESH = 6;// 下拉刷新

    /**
     * Last page count reported by the message feed. It is read by the pull-up check.
     */
    private int totalPage = 0;
    MerchantInfoTools merchantInfoTools;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdan_list);
        context = this;
        initView();
    }

    /**
     * All setup runs inside one try. If a lookup throws, the remaining steps are skipped and the
     * exception is only printed, so later fields such as ll_zwsj can stay null.
     */
    private void initView() {
        try{
            title = (CommonTitleBar) findView(R.id.titlebar_banklist);
            title.setActName("我的订单").setCanClickDestory(this,true);
            title.btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mlistview= (MyListView) findViewById(R.id.mlv);
            initRefreshScroll();
            notityInfos=new ArrayList<>();
            isrefresh=false;
            // the first page is loaded by onResume
            ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a fresh adapter over listfinal each time a page-1 reply is applied. When the list is
     * empty, only the empty-state layout is shown, and no adapter or click listener is set.
     */
    private void initAdapter() {
        if(listfinal.size()>0){
            ll_zwsj.setVisibility(View.GONE);
            mAdapter=new DingdanAdapter(this, listfinal);
            mlistview.setAdapter(mAdapter);
            mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads listfinal at click time, so the position maps into whatever list the
                    // handler last installed. The order id is passed under the extra key "order".
                    startActivity(new Intent(DingdanListActivity.this,DingdanInfoActivity.class).putExtra("order",listfinal.get(position).getOrder_id()));
                }
            });
        }else {
            ll_zwsj.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Requests one page of orders. The reply is not applied here; it is handed to the handler,
     * which runs on the main thread and owns all list and cursor changes.
     */
    public void getDeviceList(final int pagenum){
        try {
            HashMap<String, String> param = new HashMap<>();
            // The page size is fixed at 10 by pcount, and the page number is sent as a decimal
            // string.
            param.put("phone", MApplication.getInstance().getUser_2().uAccount);
            param.put("page",""+pagenum);
            param.put("pcount","10");
            MyHttpClient.post_wang_new("/GetOrderInfo/GetOrderInfoByPage",param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.i("jin","张三订单列表接口" +new String(bytes));
                    try {
                        String content = new String(bytes);
                        Logger.json(content);
                        JSONObject jsonObject = new JSONObject(content);
                        // Only code 0 is parsed. Any other code shows the server message and posts
                        // nothing, so the list and pagesNumber stay as they were.
                        if (jsonObject.optInt("code")==0){
                            dingdanList=new ArrayList<Dingdan>();
                            // getJSONObject and getJSONArray throw when the key is missing. That
                            // jumps to the catch, which still posts the list built so far, which
                            // may be empty.
                            JSONObject jsonObject11=jsonObject.getJSONObject("data");
                            if (jsonObject11!=null){
                                JSONArray jsonArrayHistory =jsonObject11.getJSONArray("Data");
                                if (jsonArrayHistory != null&&jsonArrayHistory.length()>0) {
                                    for(int k = 0 ; k < jsonArrayHistory.length(); k++){
                                        JSONObject object = jsonArrayHistory.getJSONObject(k);
                                        if (object!=null){
                                            Dingdan deviceinfo = new Dingdan();
                                            deviceinfo.setOrder_id(object.optString("order_id"));
                                            deviceinfo.setInsert_time(object.optString("insert_time"));
                                            deviceinfo.setPos_count(object.optInt("pos_count"));
                                            deviceinfo.setActivity_code(object.optString("activity_code"));
                                            deviceinfo.setPos_money(object.optDouble("pos_money"));
                                            deviceinfo.setUser_id(object.optString("user_id"));
                                            deviceinfo.setTake_goodId(object.optInt("take_goodId"));
                                            deviceinfo.setExpress(object.optString("express"));
                                            deviceinfo.setExpress_code(object.optString("express_code"));
                                            deviceinfo.setOrder_statue(object.optInt("order_statue"));
                                            deviceinfo.setProject_name(object.optString("project_name"));
                                            dingdanList.add(deviceinfo);
                                        }
                                    }
                                }

                            }
                            // The branch uses the field pagesNumber as it is when the reply
                            // arrives, not the pagenum argument. After the first load the handler
                            // has moved it to 2, so a pull-up reply goes to the append path.
                            if (pagesNumber > 1) {
                                Message msg = Message.obtain();
                                msg.what = UP_REFRESH_UPLOAD_DATA;
                                msg.obj = dingdanList;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
                                msg.obj =dingdanList;
                                handler.sendMessage(msg);
                            }
                        }else {
                            T.ss(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        // A parse failure still posts a message so the pull spinner closes. If
                        // dingdanList was never assigned, msg.obj is null, and the handler handles
                        // null in both branches.
                        e.printStackTrace();
                        if (pagesNumber > 1) {
                            Message msg = Message.obtain();
                            msg.what = UP_REFRESH_UPLOAD_DATA;
                            msg.obj = dingdanList;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
                            msg.obj =dingdanList;
                            handler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network failure posts no handler message, so an active pull-to-refresh
                    // spinner is closed here.
                    mPullRefreshListView.onRefreshComplete();
                    showDialog_net_error(throwable);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The blocking dialog appears only for an initial page-1 load. Pull-down
                    // refreshes and later pages rely on the pull spinner instead.
                    if (pagesNumber == 1 && !isrefresh) {
                        showLoadingDialog();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure, so the dialog opened in onStart is always
                    // closed.
                    dismissLoadingDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a page of the message feed with the same page-size and handler protocol as
     * getDeviceList, and also records TotalPage. The loading dialog is requested both here and
     * again in onStart.
     */
    public void getDataInfo(int pagenum){

        if (pagesNumber == 1 && !isrefresh) {
            showLoadingDialog();
        }

        String url1 = "http://203.0.113.10:60066/GetInfomation/GetInformationByPage?page="+pagenum+"&pcount=10";
        Logger.i("url1:"+url1);
        MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                Log.i("jin","获取全部消息"+content);
                dismissLoadingDialog();
                Logger.json(content);
                JSONObject object = null;
                try {
                    object = new JSONObject(content);
                    if (object!=null){
                        if (object.optInt("code")==0) {
                            JSONObject data = new JSONObject(object.optString("data"));
                            if (data != null) {
                                // A missing TotalPage reads as 0, which turns off the "no more
                                // data" check in onPullUpToRefresh.
                                totalPage = data.optInt("TotalPage");
                                JSONArray array = data.getJSONArray("Data");
                                tempList=new ArrayList<>();
                                if (array!=null&&array.length()>0) {
                                    for (int i1 = 0; i1 < array.length(); i1++) {
                                        JSONObject jsonObject = array.getJSONObject(i1);
                                        int messtype = 0;
                                        // getInt throws when messtype is absent or not numeric,
                                        // sending the whole page to the catch. Entries with a
                                        // messtype other than 0, 1 or 2 are passed over.
                                        if (jsonObject.getInt("messtype")!=0){
                                            messtype = jsonObject.getInt("messtype");
                                        }
                                        if(messtype==0){
                                            int id=0;
                                            String replyMessage,title,logo,time;
                                            replyMessage=""; title="";logo=""; time="";
                                            if (jsonObject.getInt("id")!=0){
                                                id=jsonObject.getInt("id");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("sendtitle"))){
                                                title=jsonObject.getString("sendtitle");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("sendsummary"))){
                                                replyMessage=jsonObject.getString("sendsummary");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("addtime"))){
                                                // Keeps characters 6 through 18 of addtime, which is
                                                // 13 characters. A value shorter than 19 characters
                                                // throws and falls into the catch.
                                                time=jsonObject.getString("addtime").substring(6,19);
                                            }
                                            NotityInfo bankInfo=new NotityInfo(title,replyMessage,time,1,1,"", MApplication.getInstance().getUser_2().uAccount,id,messtype+"");
                                        }else if(messtype==2||messtype==1){
                                            int id=0;
                                            String replyMessage,title,logo,time;
                                            replyMessage=""; title="";logo=""; time="";
                                            if (jsonObject.getInt("id")!=0){
                                                id=jsonObject.getInt("id");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("sendtitle"))){
                                                title=jsonObject.getString("sendtitle");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("coverlogo"))){
                                                logo=jsonObject.getString("coverlogo");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("sendsummary"))){
                                                replyMessage=jsonObject.getString("sendsummary");
                                            }
                                            if (!TextUtils.isEmpty(jsonObject.getString("addtime"))){
                                                time=jsonObject.getString("addtime").substring(6,19);
                                            }
                                            NotityInfo bankInfo=new NotityInfo(title,replyMessage,time,logo,1,"", MApplication.getInstance().getUser_2().uAccount,id,messtype+"");
                                        }

                                    }
                                }
                                // Same replace-or-append choice as in getDeviceList, keyed on the
                                // field pagesNumber.
                                if (pagesNumber > 1) {
                                    Message msg = Message.obtain();
                                    msg.what = UP_REFRESH_UPLOAD_DATA;
                                    msg.obj = tempList;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
                                    msg.obj =tempList;
                                    handler.sendMessage(msg);
                                }
                            }
                        }else {
                            T.ss(object.optString("message"));
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                    // tempList may still be null if the failure came before it was created. The
                    // handler treats a null obj as an empty page.
                    if (pagesNumber > 1) {
                        Message msg = Message.obtain();
                        msg.what = UP_REFRESH_UPLOAD_DATA;
                        msg.obj = tempList;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = DOWN_REFRESH_OR_INIT_UPLOAD_DATA;
                        msg.obj =tempList;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mPullRefreshListView.onRefreshComplete();
                showDialog_net_error(throwable);
            }
            @Override
            public void onStart() {
                super.onStart();
                if (pagesNumber == 1 && !isrefresh) {
                    showLoadingDialog();
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1 and replaces the list, so a detail screen
        // opened from here shows fresh data on return.
        isrefresh=false;
        pagesNumber = 1;
        try{
            getDeviceList(pagesNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        int pResId = v.getId();
        if (pResId==R.id.btn_disconnect){

        }
    }

    /**
     * Mode.BOTH turns on both gestures: pull-down reloads page 1 after a delay, and pull-up
     * fetches the page in pagesNumber.
     */
    public void initRefreshScroll() {
        // 上拉下拉
        mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);;
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The flags are (includeStart, includeEnd). This proxy covers only the end (footer)
        // layout, which shows the pull-up labels, and the second proxy covers the start (header)
        // layout used by pull-down.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("上拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在加载");// 刷新时
        startLabels.setReleaseLabel("放开以加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        endLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setReleaseLabel("放开以加载");// 下来达到一定距离时，显示的提示

        // Only the footer text is tinted, so the pull-up labels take this gray color and the
        // header keeps its default.
        ColorStateList csl = getResources().getColorStateList(R.color.text_color_gray_zise);
        mPullRefreshListView.getFooterLayout().setTextColor(csl);//设置文字颜色
        // 刷新、加载监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // The first pull is accepted and its reload is delayed 2 seconds. Any pull during
                // the next 5 seconds is rejected with a toast and its spinner closed at once. For
                // example, a pull at 0 s reloads at 2 s, and pulls until 5 s are refused.
                if (count == 0) {
                    Timer time = new Timer();
                    time.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = DOWN_REFRESH;
                            // TimerTask runs on a background thread, so the reload is routed
                            // through the main-thread handler rather than calling getDeviceList
                            // here.
                            handler.sendMessage(msg);

                        }
                    }, 2000);
                    // Closing the gate before the countdown starts means a second pull cannot
                    // schedule another timer while this one is pending.
                    count++;
                    timera();
                } else {
                    T.ss(DingdanListActivity.this, "请稍后再刷新");
                    mPullRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // totalPage is set only by getDataInfo, so it stays 0 until that call succeeds.
                // While it is 0 the check never blocks. With pagesNumber 3 and totalPage 2,
                // the request is skipped.
                if(pagesNumber> totalPage&&pagesNumber>1&&totalPage>0){
                    mPullRefreshListView.onRefreshComplete();
                    T.ss("没有更多数据啦");
                }else {
                    // Pull-up loads the next order page through getDeviceList.
                    getDeviceList(pagesNumber);
                }

            }
        });

    }
    /**
     * Starts a 5-second countdown whose ticks do nothing. On finish it reopens the pull-down gate
     * by setting count to 0.
     */
    public void timera() {
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                count = 0;
            }
        };
        timer.start();
    }
    /**
     * Created on the main thread, so every message it receives runs there. That lets it touch
     * views and the shared list and cursor without locking.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UP_REFRESH_UPLOAD_DATA) {// 上拉刷新
                mPullRefreshListView.onRefreshComplete();
                if (msg.obj != null) {
                    // Appends the new page. A null obj, from a failed parse, adds nothing but
                    // still closes the spinner above.
                    listfinal.addAll((List<Dingdan>) msg.obj);
                }
                // Advances the cursor whenever the combined list is non-empty, including when the
                // page added no rows. For example, a list holding page 1 with pagesNumber 2 moves
                // to 3 after page 2 is applied.
                if (listfinal.size() > 0) {
                    mAdapter.refreshValues(listfinal);
                    pagesNumber++;
                }

            } else if (msg.what == DOWN_REFRESH_OR_INIT_UPLOAD_DATA) {
                // Page 1 always moves the cursor to 2, even when the reply is empty, so the next
                // pull-up asks for page 2.
                pagesNumber++;
                if (isrefresh) {
                    mPullRefreshListView.onRefreshComplete();
                }
                // A null obj becomes an empty list, which makes initAdapter show the empty-state
                // layout.
                listfinal = msg.obj != null ? (List<Dingdan>) msg.obj : new ArrayList<Dingdan>();
                initAdapter();
            } else if (msg.what == DOWN_REFRESH) {
                // Runs 2 seconds after an accepted pull-down. It marks the load as a refresh so
                // the dialog is skipped and the DOWN_REFRESH_OR_INIT_UPLOAD_DATA branch closes the
                // spinner.
                pagesNumber = 1;
                isrefresh = true;
                getDeviceList(pagesNumber);
            }
        }
    };
}
