/*
 * Shows the user's devices in three tabs (labelled not activated, activated and cashed back),
 * loading each tab page by page from the server and keeping the rows in one list per tab. A tab
 * click runs chooseTab, which sets currentDataType and calls initDataIn. initDataIn either rebinds
 * the cached rows through initData or calls getDeviceList, whose response appends a page, advances
 * that tab's page counter and calls initData. Pull-down posts handler message 2 after three
 * seconds, which resets the current tab and reloads page one. Pull-up fetches the next page after
 * three seconds. The shared count field, cleared by a five-second countdown, blocks repeated
 * pulls.
 */
package com.lk.qf.pay.activity;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.DeviceAdapter;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.beans.Device;
import com.lk.qf.pay.beans.DeviceInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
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

public class DeviceListActivity extends BaseActivity implements View.OnClickListener{


    private CommonTitleBar title;
    private List<DeviceInfo> deviceList;
    private DeviceAdapter adapter1;
    private DeviceAdapter adapter2;
    private DeviceAdapter adapter3;
    private DeviceAdapter adapter4;
    private Card mCard;
    private PullToRefreshScrollView mPullRefreshListView;
    /**
     * Pull gate shared by both pull directions: 0 lets a pull start its delayed work, a pull sets
     * it to 1, and timera puts it back to 0 five seconds later.
     */
    private int count = 0;


    private LinearLayout line1, line2,line3;
    private ImageView iv;
    private RelativeLayout rl_animal;
    private TextView tv_animal;
    private RelativeLayout rl_top;
    /**
     * Next page number to request for each tab. Each starts at 1 and goes up by one after every
     * page that yields at least one row.
     */
    private int numgg = 1;
    private int numzxhd = 1;
    private int numhyzx = 1;
    private int numwddd = 1;
    /**
     * TotalPage from the last response for each tab. Starting at 1 lets the first request through;
     * with a total of 2, after pages 1 and 2 the counter is 3, so getDeviceList shows a toast and
     * returns.
     */
    private int numgg_total = 1;
    private int numzxhd_total = 1;
    private int numhyzx_total = 1;
    private int tabIndex = 0;
    /**
     * translationX of the tab indicator after the last buttonTranslation call; the next animation
     * starts from here, beginning at 0.
     */
    int distances;
    private List<Device> tempList;
    int code = 1;
    /**
     * Base code subtracted in buttonTranslation. It stays 1, so tab code 1 gets no offset beyond
     * the left margin.
     */
    int codes = 1;

    private MyListView mlv;
    private String notifystyle;
    /**
     * Tab whose rows are shown. chooseTab sets it to 0, 1 or 2; initDataIn and initData also
     * handle a value of 3.
     */
    private int currentDataType;
    private List<DeviceInfo> listGg;
    private List<DeviceInfo> listZxhd;
    private List<DeviceInfo> listHyzx;
    private List<DeviceInfo> listWddd;
    /**
     * Accumulated rows per tab that the adapters bind to. The handler replaces the current tab's
     * list with a new empty one on pull-down.
     */
    private List<DeviceInfo> listGgNew;
    private List<DeviceInfo> listZxhdNew;
    private List<DeviceInfo> listHyzxNew;
    private List<DeviceInfo> listWdddNew;

    private LinearLayout linearlayout1,linearlayout2, linearlayout3;
    private LinearLayout ll_zwsj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // A failure while looking up or wiring views is printed and the activity stays open with
        // whatever views were found.
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the tab underlines and the pull view must be found, and the per-tab
     * lists created, before chooseTab(0), because chooseTab colours the underlines and initDataIn
     * reads the list sizes. ll_zwsj is looked up last. With an empty list, chooseTab(0) only
     * starts an asynchronous request, and initData, which uses ll_zwsj, runs from the response
     * callback.
     */
    public void initView(){
        title = (CommonTitleBar) findViewById(R.id.titlebar_layout);
        title.setActName("我的设备").setCanClickDestory(this, true);
        mlv = (MyListView) findViewById(R.id.mlv);
        line1 = (LinearLayout) findView(R.id.line1);
        line2 = (LinearLayout) findView(R.id.line2);
        line3 = (LinearLayout) findView(R.id.line3);
        linearlayout1 = (LinearLayout) findView(R.id.linearlayout1);
        linearlayout2 = (LinearLayout) findView(R.id.linearlayout2);
        linearlayout3 = (LinearLayout) findView(R.id.linearlayout3);
        linearlayout1.setOnClickListener(DeviceListActivity.this);
        linearlayout2.setOnClickListener(DeviceListActivity.this);
        linearlayout3.setOnClickListener(DeviceListActivity.this);
        initRefreshScroll();    //初始化刷新
        iv = (ImageView) findViewById(R.id.iv);
        rl_animal = (RelativeLayout)findViewById(R.id.rl_animal);
        tv_animal = (TextView)findViewById(R.id.tv_animal);
        rl_top = (RelativeLayout)findViewById(R.id.rl_top);
        listGgNew=new ArrayList<DeviceInfo>();
        listZxhdNew=new ArrayList<DeviceInfo>();
        listHyzxNew=new ArrayList<DeviceInfo>();
        listWdddNew=new ArrayList<DeviceInfo>();
        listGgNew = new ArrayList<>();
        listZxhdNew = new ArrayList<>();
        listHyzxNew = new ArrayList<>();
        rl_top.setVisibility(View.VISIBLE);
        currentDataType = 0;
        chooseTab(0);
        // Places the indicator under the first tab to match chooseTab(0).
        buttonTranslation(1);
        ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);
    }


    //视图开启显示调用
    private void initDataIn(){
        if (currentDataType==0) {
            if (listGgNew.size()>0){
                initData();
            }else {
                getDeviceList(0);
            }
        }else if (currentDataType==1) {
            if (listZxhdNew.size()>0) {
                initData();
            }else {
                getDeviceList(1);
            }
        }else if (currentDataType==2) {
            if (listHyzxNew.size()>0) {
                initData();
            }else {
                getDeviceList(2);
            }
        }else if (currentDataType==3){
            if (listWdddNew.size()>0) {
                initData();
            }else {
                getDataInfo(1);
            }

        }

    }






    //视图刷新调用
    public void initData() {
        if (currentDataType == 0) {
            if (listGgNew.size()>0) {
                ll_zwsj.setVisibility(View.GONE);
                adapter1 = new DeviceAdapter(this, listGgNew, 0);
                mlv.setAdapter(adapter1);
            }else {
                adapter1 = new DeviceAdapter(this, listGgNew, 0);
                mlv.setAdapter(adapter1);
                ll_zwsj.setVisibility(View.VISIBLE);
            }
        } else if (currentDataType == 1) {
            if (listZxhdNew.size()>0) {
                ll_zwsj.setVisibility(View.GONE);
                adapter2 = new DeviceAdapter(this, listZxhdNew, 1);
                mlv.setAdapter(adapter2);
            }else {
                adapter2 = new DeviceAdapter(this, listZxhdNew, 1);
                mlv.setAdapter(adapter2);
                ll_zwsj.setVisibility(View.VISIBLE);
            }
        } else if (currentDataType == 2) {
            if (listHyzxNew.size()>0) {
                ll_zwsj.setVisibility(View.GONE);
                adapter3 = new DeviceAdapter(this, listHyzxNew, 2);
                mlv.setAdapter(adapter3);
            }else {
                adapter3 = new DeviceAdapter(this, listHyzxNew, 2);
                mlv.setAdapter(adapter3);
                ll_zwsj.setVisibility(View.VISIBLE);
            }
        } else if (currentDataType == 3) {
            adapter4 = new DeviceAdapter(this, listWdddNew, 0);
            mlv.setAdapter(adapter4);
        }
    }

    /**
     * 获取设备列表
     */
    public void getDeviceList(final int type) {
        try {
            HashMap<String, String> param = new HashMap<String,String>();
            param.put("phone",MApplication.getInstance().getUser_2().uAccount);
            param.put("pcount", "10");
            if (type==0){
                param.put("page", "" + numgg);
                param.put("is_activity","0");
                param.put("is_back","0");
                // The check comes after the parameters are built but before the request, so an
                // exhausted tab gets a toast and no loading dialog.
                if (numgg>numgg_total) {
                    T.ss("没有更多数据啦");
                    return;
                }
            }else if (type==1){
                param.put("page", "" + numzxhd);
                param.put("is_activity","1");
                param.put("is_back","0");
                if (numzxhd>numzxhd_total) {
                    T.ss("没有更多数据啦");
                    return;
                }
            }else if (type==2){
                param.put("page","" + numhyzx);
                param.put("is_activity","1");
                param.put("is_back","1");
                if (numhyzx>numhyzx_total) {
                    T.ss("没有更多数据啦");
                    return;
                }
            }

            MyHttpClient.post_wang_new("/GetOrderInfo/GetSNInfo", param, new AsyncHttpResponseHandler() {
                // The dialog is shown when the request starts and dismissed in onFinish, which
                // follows both success and failure.
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                public void onFinish() {
                    super.onFinish();
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i("jin", "李明获取设备列表接口" + new String(responseBody));
                    try {
                        String content = new String(responseBody);
                        Logger.json(content);
                        JSONObject jsonObject = new JSONObject(content);
                        // A code of 0 means success; any other code shows the server's message as
                        // a toast and leaves the lists unchanged.
                        if (jsonObject.optInt("code")==0) {
                            deviceList=new ArrayList<DeviceInfo>();
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            if (jsonObject1 != null) {
                                // A missing or zero TotalPage skips parsing, and initData rebinds
                                // the existing rows so the empty-state view matches them.
                                if (jsonObject1.optInt("TotalPage") > 0) {
                                    if (type==0) {
                                        numgg_total=jsonObject1.optInt("TotalPage");
                                    }else if (type==1) {
                                        numzxhd_total=jsonObject1.optInt("TotalPage");
                                    }else if (type==2) {
                                        numhyzx_total=jsonObject1.optInt("TotalPage");
                                    }
                                    JSONArray jsonArray = jsonObject1.getJSONArray("Data");
                                    // An empty Data array also rebinds without changing the page
                                    // counter.
                                    if (jsonArray != null && jsonArray.length() >= 1) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonobject3 = jsonArray.getJSONObject(i);
                                            // Missing fields fall back to optInt's 0, optString's
                                            // empty string and optDouble's NaN, so a partial row
                                            // still becomes a DeviceInfo.
                                            if (jsonobject3 != null) {
                                                DeviceInfo deviceinfo = new DeviceInfo();
                                                deviceinfo.setId(jsonobject3.optInt("id"));
                                                deviceinfo.setOrder_id(jsonobject3.optString("order_id"));
                                                deviceinfo.setPos_no(jsonobject3.optString("pos_no"));
                                                deviceinfo.setIs_activity(jsonobject3.optInt("is_activity"));
                                                deviceinfo.setIs_back(jsonobject3.optInt("is_back"));
                                                deviceinfo.setAdd_time(jsonobject3.optString("add_time"));
                                                deviceinfo.setActivity_time(jsonobject3.optString("activity_time"));
                                                deviceinfo.setBack_time(jsonobject3.optString("back_time"));
                                                deviceinfo.setUser_id(jsonobject3.optString("user_id"));
                                                deviceinfo.setActivity_code(jsonobject3.optString("activity_code"));
                                                deviceinfo.setBack_money(jsonobject3.optDouble("back_money"));
                                                deviceinfo.setActivity_money(jsonobject3.optDouble("activity_money"));
                                                deviceList.add(deviceinfo);
                                            }
                                        }
                                        // Only a page that produced rows advances the counter and
                                        // refreshes the view. If every element was null, nothing
                                        // is rebound.
                                        if (deviceList.size() > 0) {
                                            if (type == 0) {
                                                if (numgg == 0) {
                                                    listGgNew = deviceList;
                                                } else {
                                                    // Appends to the tab's list and then advances the
                                                    // counter. With numgg at 2, page 2 is added after
                                                    // page 1's rows and the next request asks for page
                                                    // 3.
                                                    listGgNew.addAll(deviceList);
                                                }
                                                numgg++;
                                            } else if (type == 1) {
                                                if (numzxhd == 0) {
                                                    listZxhdNew = deviceList;
                                                } else {
                                                    listZxhdNew.addAll(deviceList);
                                                }
                                                numzxhd++;
                                            } else if (type == 2) {
                                                if (numhyzx == 0) {
                                                    listHyzxNew = deviceList;
                                                } else {
                                                    listHyzxNew.addAll(deviceList);
                                                }
                                                numhyzx++;
                                            }
                                            initData();
                                        }
                                    } else {
                                        initData();
                                    }
                                } else {
                                    initData();
                                }
                            }
                        }else {
                            T.ss(jsonObject.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors show the throwable's message in a dialog; lists and counters
                    // stay as they were.
                    showDialog(error.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最新消息列表
     */
    public void getDataInfo(final int numitem) {
        // Shown here and again in onStart. onFinish does not dismiss it; message 1 in the handler
        // does.
        showLoadingDialog();
        String url1 = "http://203.0.113.10:60063/Information.ashx?type="+numitem;
        Logger.i("url1:"+url1);
        MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String content = new String(responseBody);
                Logger.json(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray != null&&jsonArray.length()>0) {
                            tempList=new ArrayList<Device>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int id = 0;
                                String sendtitle = "";
                                String logo = "";
                                String sendsummary = "";
                                String addtime = "";
                                // getInt and getString throw on a missing field, which jumps to
                                // the catch below, so no handler message is sent for that
                                // response. numitem values other than 0, 1 and 2 read nothing from
                                // each row.
                                if (numitem == 0) {
                                    if (jsonObject1.getInt("id") != 0) {
                                        id = jsonObject1.getInt("id");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("sendtitle"))) {
                                        sendtitle = jsonObject1.getString("sendtitle");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("sendsummary"))) {
                                        sendsummary = jsonObject1.getString("sendsummary");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("addtime"))) {
                                        addtime = jsonObject1.getString("addtime");
                                    }
                                    new Card(id, sendtitle, null, sendsummary, addtime);
                                } else if (numitem == 2 || numitem == 1) {
                                    if (jsonObject1.getInt("id") != 0) {
                                        id = jsonObject1.getInt("id");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("sendtitle"))) {
                                        sendtitle = jsonObject1.getString("sendtitle");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("logo"))) {
                                        logo = jsonObject1.getString("logo");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("sendsummary"))) {
                                        sendsummary = jsonObject1.getString("sendsummary");
                                    }
                                    if (!TextUtils.isEmpty(jsonObject1.getString("addtime"))) {
                                        addtime = jsonObject1.getString("addtime");
                                    }
                                    new Card(id, sendtitle, logo, sendsummary, addtime);

                                }
                            }
                            // Both branches send the same message, so device loading follows an
                            // empty result as well as a full one.
                            Message message =Message.obtain();
                            message.what=1;
                            handler.sendMessage(message);
                        }else {
                            Message message =Message.obtain();
                            message.what=1;
                            handler.sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showDialog_net_error(error);
            }
        });
    }


    /**
     * 获取五个数据
     */
    public List<Device> getFive(List<Device> list, int num) {
        List<Device> listfive = new ArrayList<Device>();
        if (list.size() - 1 - num * 5 >= 4) {
            for (int i = 0; i < 5; i++) {
                listfive.add(list.get(num * 5 + i));
            }
        } else if (list.size() - 1 - num * 5 >= 0) {
            for (int i = 0; i < (list.size() - num * 5); i++) {
                listfive.add(list.get(num * 5 + i));
            }
        }
        return listfive;
    }

    /**
     * 子线程里不能处理UI
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                dismissLoadingDialog();
                getDeviceList(currentDataType);
            }else if(msg.what==2){
                // Ends the pull spinner, then resets the current tab's page to 1 and gives it a
                // new empty list. initDataIn then sees no rows and fetches page 1 again, and that
                // response updates the total. Tab 3 has no reset branch.
                mPullRefreshListView.onRefreshComplete();
                if (currentDataType==0) {
                    numgg=1;
                    listGgNew = new ArrayList<DeviceInfo>();
                }else if (currentDataType==1) {
                    numzxhd=1;
                    listZxhdNew = new ArrayList<DeviceInfo>();
                }else if (currentDataType==2) {
                    numhyzx=1;
                    listHyzxNew = new ArrayList<DeviceInfo>();
                }
                initDataIn();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.linearlayout1){
            chooseTab(0);
            buttonTranslation(1);
        }else if(v.getId() == R.id.linearlayout2){
            chooseTab(1);
            buttonTranslation(2);
        }else if(v.getId() == R.id.linearlayout3){
            chooseTab(2);
            buttonTranslation(3);
        }
    }

    /**
     * Divides 22/24 of the display width into three tab slots after a 1/24 left margin, with
     * integer arithmetic. On a 1080-pixel display, width is 990, startpoint is 45 and the
     * indicator is 330 wide. Code 2 gives (2-1)*990/3+45=375, and code 3 gives 705.
     */
    public void buttonTranslation(final int code) {
        WindowManager wm = (WindowManager) getWindowManager();
        int width = wm.getDefaultDisplay().getWidth()*22/24;
        int startpoint = wm.getDefaultDisplay().getWidth()/24;
        int distance =(code-codes)*width/3+startpoint;
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = width/3;
        iv.setLayoutParams(lp);
        // Slides from the previous position to the new one, so repeated taps on the same tab
        // animate from 375 to 375 with no visible movement.
        ObjectAnimator animator=ObjectAnimator.ofFloat(rl_animal,"translationX",distances,distance);
        animator.setDuration(300);
        animator.start();
        distances=distance;
        // The indicator carries the selected tab's label; codes outside 1 to 3 keep the old text.
        if(code ==1){
            tv_animal.setText("未激活");
        }else if(code == 2){
            tv_animal.setText("已激活");
        }else if(code == 3){
            tv_animal.setText("已返现");
        }
    }

    /**
     * Turns all three underlines gray, then marks the selected one blue. An index outside 0 to 2
     * leaves all of them gray, with currentDataType set to that index. Errors from view calls are
     * printed and swallowed.
     */
    public void chooseTab(int index){
        try {
            Logger.i("选中"+index);
            tabIndex = index;
            currentDataType = tabIndex;
            line1.setBackgroundResource(R.color.gray);
            line2.setBackgroundResource(R.color.gray);
            line3.setBackgroundResource(R.color.gray);
            if(index ==0){
                line1.setBackgroundResource(R.color.blue);
                currentDataType=0;
            }else if(index ==1){
                line2.setBackgroundResource(R.color.blue);
                currentDataType = 1;
            }else if(index ==2){
                line3.setBackgroundResource(R.color.blue);
                currentDataType = 2;
            }
            initDataIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化下拉刷新
     */
    public void initRefreshScroll() {
         mPullRefreshListView = (PullToRefreshScrollView) findViewById(R.id.lv_all);
        // Lets the user keep scrolling the list while a refresh spinner is showing.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        ILoadingLayout top = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        top.setPullLabel("上拉加载");
        top.setRefreshingLabel("正在加载");
        top.setReleaseLabel("放开以加载");
        ILoadingLayout bottom = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        bottom.setPullLabel("下拉加载");
        bottom.setRefreshingLabel("正在加载");
        bottom.setReleaseLabel("放开以加载");
        ColorStateList csl = getResources().getColorStateList(R.color.text_color_gray_zise);
        mPullRefreshListView.getFooterLayout().setTextColor(csl);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // The first pull-down schedules message 2 on a Timer thread after 3000 ms, closes
                // the gate and starts the five-second reopen. A pull while the gate is closed
                // shows a wait toast and stops the spinner at once.
                if(count == 0){
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            message.what=2;
                            handler.sendMessage(message);
                        }
                    }, 3000);
                    count++;
                    timera();
                }else if (count == 1) {
                    T.ss(DeviceListActivity.this, "请稍后再刷新");
                    mPullRefreshListView.onRefreshComplete();
                }else {
                    mPullRefreshListView.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Pull-up follows the same gate as pull-down. After three seconds it requests the
                // next page of the current tab, where getDeviceList's page check may answer with
                // the no-more-data toast.
                if(count == 0){//没点击过
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so the spinner and
                            // the request are moved onto the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mPullRefreshListView.onRefreshComplete();
                                    //刷新数据
                                    getDeviceList(currentDataType);
                                }
                            });
                        }
                    }, 3000);
                    count++;
                    timera();
                }else if (count == 1) {
                    T.ss(DeviceListActivity.this,  "请稍后再刷新");
                    mPullRefreshListView.onRefreshComplete();
                }else {
                    mPullRefreshListView.onRefreshComplete();
                }


            }
        });

    }

    /**
     * Reopens the pull gate five seconds after a pull. The one-second ticks do nothing. Example: a
     * pull at 0 s reloads data at 3 s, and pulls are accepted again from 5 s.
     */
    public void timera(){
        //五秒定时器
        CountDownTimer timer = new CountDownTimer(5000, 1000){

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
