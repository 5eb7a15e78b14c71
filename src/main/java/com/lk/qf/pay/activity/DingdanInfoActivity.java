/*
 * Shows the details of one order. onCreate binds the title bar, grid and text views, then reads
 * the order number from the "order" intent extra and, only if it is non-empty, requests the order
 * detail over HTTP. The success callback parses the JSON "data" object into the shared deviceinfo
 * field and the device numbers into dataList, then sends message 1 to handler. The handler copies
 * each present field into its view and rebuilds the grid adapter. Values that are empty, the text
 * "null" or zero are skipped, so those views keep their layout defaults.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.DingdanGridAdapter;
import com.lk.qf.pay.beans.DingdanInfo;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单详情
 */
public class DingdanInfoActivity extends BaseActivity {

    private CommonTitleBar title ;
    private TextView titlebar_title;
    /**
     * Order id taken from the "order" intent extra and appended to the request query; set only
     * when that extra is non-empty.
     */
    private String order_no;
    private List<DingdanInfo> dingdaninfolist;
    private MyGridView myGridView;
    private TextView  tv_ddbh2,time ,yfd,tv_sbxh ,tv_sbts, user_name,user_phone,tv_address, status,kdgs,ddje,hdxx,fxje,cgje1,cgyq2;
    /**
     * Written by the HTTP success callback and read by handler; it holds the most recently parsed
     * order.
     */
    private DingdanInfo deviceinfo;
    /**
     * Device numbers from posList; stays null until a response with a posList array arrives.
     */
    private List<String> dataList ;
    private DingdanGridAdapter dingdanGridAdapter ;
    /**
     * Status label chosen in handler; it keeps its previous value, null at first, when the status
     * code is not 1 to 4.
     */
    private String statuss;
    private RelativeLayout rl_yfd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dingdan_info);

        // The order matters: views must be bound before initgrid sets the adapter on myGridView,
        // and initData may start the request whose result writes into those views.
        initView();
        initgrid();
        initData();

    }

    private void initView() {

        try {
            // A failure in any lookup or cast is caught below, which leaves the remaining view
            // fields null.
            title=(CommonTitleBar)findView(R.id.titlebar_banklist);
            title.setActName("我的订单").setCanClickDestory(this, true);
            // Back button closes only this screen.
            title.btn_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }
            });

            myGridView =   (MyGridView)findViewById(R.id.menuGrid);

            tv_ddbh2 = (TextView)findViewById(R.id.tv_ddbh2);
            time = (TextView)findViewById(R.id.time);
            yfd = (TextView)findViewById(R.id.yfd);
            tv_sbxh = (TextView)findViewById(R.id.tv_sbxh);
            tv_sbts = (TextView)findViewById(R.id.tv_sbts);
            user_name = (TextView)findViewById(R.id.user_name);
            user_phone = (TextView)findViewById(R.id.user_phone);
            tv_address = (TextView)findViewById(R.id.tv_address);
            status = (TextView)findViewById(R.id.status);
            kdgs = (TextView)findViewById(R.id.kdgs);
            ddje= (TextView)findViewById(R.id.ddje);
            hdxx =  (TextView)findViewById(R.id.hdxx);
            fxje=  (TextView)findViewById(R.id.fxje);
            cgje1=  (TextView)findViewById(R.id.cgje1);
            cgyq2=  (TextView)findViewById(R.id.cgyq2);
            rl_yfd = (RelativeLayout)findViewById(R.id.rl_yfd);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * GridView
     */
    public void initgrid(){
        try {
            // On the first call from onCreate, dataList has not been filled yet. handler calls
            // this again after parsing, so each response builds a new adapter over the current
            // list.
            dingdanGridAdapter = new DingdanGridAdapter(DingdanInfoActivity.this, dataList);
            myGridView.setAdapter(dingdanGridAdapter);
            // Keeps the grid from taking focus inside the detail layout.
            myGridView.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initData() {

        // No request is made without an order number, so the views keep their layout defaults.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("order")))
        {
            order_no = getIntent().getStringExtra("order");
            getDingdanInfo();
        }
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper and
     * may touch views. Only what == 1 is handled, sent after deviceinfo has been filled.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
               // optString returns the text "null" for a JSON null, so every string field is
               // checked for empty and for that literal before it is shown.
               if(!TextUtils.isEmpty(deviceinfo.getOrder_id())&&deviceinfo.getOrder_id()!=null&&!deviceinfo.getOrder_id().equals("null"))
               {
                   tv_ddbh2.setText(deviceinfo.getOrder_id());
               }


                if(!TextUtils.isEmpty(deviceinfo.getInsert_time())&&deviceinfo.getInsert_time()!=null&&!deviceinfo.getInsert_time().equals("null"))
                {
                    // The insert time is formatted in the device's default time zone.
                    SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // 取出下单时间中的毫秒时间戳
                    Date curDate3 = new Date(Long.parseLong(deviceinfo.getInsert_time().substring(6, 19)));
                    String time3 = sdf3.format(curDate3);
                    time.setText(time3);
                }

                if(!TextUtils.isEmpty(deviceinfo.getTakename())&&deviceinfo.getTakename()!=null&&!deviceinfo.getTakename().equals("null"))
                {
                    user_name.setText(deviceinfo.getTakename());
                }
                if(!TextUtils.isEmpty(deviceinfo.getTakePhone())&&deviceinfo.getTakePhone()!=null&&!deviceinfo.getTakePhone().equals("null"))
                {
                    user_phone.setText(deviceinfo.getTakePhone());
                }
                // A count of 0, which is also what optInt gives for a missing key, leaves the view
                // unchanged.
                if(deviceinfo.getPos_count()>0)
                {
                    tv_sbts.setText(deviceinfo.getPos_count()+"");
                }
                if(!TextUtils.isEmpty(deviceinfo.getAddress())&&deviceinfo.getAddress()!=null&&!deviceinfo.getAddress().equals("null"))
                {
                    tv_address.setText(deviceinfo.getAddress());
                }
                // "()" is also treated as no tracking code. In any of these cases the whole
                // waybill row is hidden, not just left blank.
                if(!TextUtils.isEmpty(deviceinfo.getExpress_code())&&deviceinfo.getExpress_code()!=null&&!deviceinfo.getExpress_code().equals("null")&&!deviceinfo.getExpress_code().equals("()"))
                {
                    rl_yfd.setVisibility(View.VISIBLE);
                    yfd.setText(deviceinfo.getExpress_code());
                }
                else {
                    rl_yfd.setVisibility(View.GONE);
                }

                if(deviceinfo.getPos_money()!=0)
                {
                    // Two fixed decimals: 1234.5 shows as "1234.50", and 0.125 shows as "0.12"
                    // because DecimalFormat rounds half-even.
                    DecimalFormat format = new DecimalFormat( "0.00");
                    String zongjia =   format.format(deviceinfo.getPos_money()) ;
                    ddje.setText(zongjia);
                }

                // Maps status codes "1" to "4" to unpaid, paid, payment failed and shipped.
                if(!TextUtils.isEmpty(deviceinfo.getStatue())&&deviceinfo.getStatue()!=null&&!deviceinfo.getStatue().equals("null"))
                {
                    if(deviceinfo.getStatue().equals("1"))
                    {
                        statuss = "未支付" ;
                    }
                    else if(deviceinfo.getStatue().equals("2"))
                    {
                        statuss = "支付成功" ;
                    }
                    else if(deviceinfo.getStatue().equals("3"))
                    {
                        statuss = "支付失败" ;
                    }
                    else  if(deviceinfo.getStatue().equals("4"))
                    {
                        statuss = "已发货" ;
                    }

                    status.setText(statuss);
                }
                if(!TextUtils.isEmpty(deviceinfo.getActivity_name())&&deviceinfo.getActivity_name()!=null&&!deviceinfo.getActivity_name().equals("null"))
                {
                    hdxx.setText(deviceinfo.getActivity_name());
                }

                if(!TextUtils.isEmpty(deviceinfo.getProject_name())&&deviceinfo.getProject_name()!=null&&!deviceinfo.getProject_name().equals("null"))
                {
                    tv_sbxh.setText(deviceinfo.getProject_name());
                }

                // Same "0.00" formatting as the order amount; a rebate of exactly 0 is not shown.
                if(deviceinfo.getActivity_back()!=0)
                {
                    DecimalFormat format = new DecimalFormat( "0.00");
                    String fxje2 =   format.format(deviceinfo.getActivity_back()) ;
                    fxje.setText(fxje2);
                }

                // Counts for new and existing users are shown with their labels only when
                // non-zero.
                if(deviceinfo.getFirst_purchasecount()!=0)
                {
                    cgje1.setText("新用户"+deviceinfo.getFirst_purchasecount()+"台");
                }

                if(deviceinfo.getDaily_purchasecount()!=0)
                {
                    cgyq2.setText("非新用户"+deviceinfo.getDaily_purchasecount()+"台");
                }

                // Rebinds the grid to the dataList filled by the latest response.
                initgrid();

            }
        }
    };

    public void getDingdanInfo() {

        try {

            // Asynchronous GET. The callbacks below run onStart, then onSuccess or onFailure, then
            // onFinish.
            MyHttpClient.get3(
                    "http://203.0.113.10:8049/GetOrderInfo/GetOderInfoDetails?order_Id="+order_no,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Paired with dismissLoadingDialog in onFinish, which runs after both
                            // success and failure.
                            showLoadingDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {


                            // The whole body is decoded with the platform default charset, both
                            // here and for parsing.
                            Log.i("kai", "李明订单详情接口" + new String(responseBody));
                            try {

                                String content = new String(responseBody);
                                Logger.json(content);
                                JSONObject jsonObject = new JSONObject(content);

                                // Code 0 means success. For any other code the server's "message"
                                // text is passed to T.ss and no views are updated.
                                int infocode = jsonObject.optInt("code");
                                if (infocode == 0) {

                                    dingdaninfolist = new ArrayList<DingdanInfo>();
                                    // getJSONObject throws when "data" is missing or not an
                                    // object. The catch below swallows it, so nothing is shown.
                                    JSONObject jsonobject3 = jsonObject.getJSONObject("data");
                                    if (jsonobject3 != null) {

                                        deviceinfo = new DingdanInfo();
                                        deviceinfo.setOrder_id(jsonobject3.optString("order_id"));
                                        deviceinfo.setTakename(jsonobject3.optString("takename"));
                                        deviceinfo.setTakePhone(jsonobject3.optString("takePhone"));
                                        deviceinfo.setAddress(jsonobject3.optString("address"));
                                        // optInt and optDouble fill absent numeric keys with
                                        // defaults, which handler then treats as "not present".
                                        deviceinfo.setPos_count(jsonobject3.optInt("pos_count"));
                                        deviceinfo.setInsert_time(jsonobject3.optString("insert_time"));
                                        deviceinfo.setProject_name(jsonobject3.optString("project_name"));
                                        deviceinfo.setExpress_code(jsonobject3.optString("express_code"));
                                        deviceinfo.setPos_money(jsonobject3.optDouble("pos_money"));
                                        deviceinfo.setActivity_back(jsonobject3.optDouble("activity_back"));
                                        deviceinfo.setStatue(jsonobject3.optString("statue"));
                                        deviceinfo.setActivity_name(jsonobject3.optString("activity_name"));
                                        deviceinfo.setDaily_purchasecount(jsonobject3.optInt("daily_purchasecount"));
                                        deviceinfo.setFirst_purchasecount(jsonobject3.optInt("first_purchasecount"));
                                        // optJSONArray returns null when posList is absent or not
                                        // an array, so the getJSONArray call inside cannot throw
                                        // for that reason.
                                        if (jsonobject3.optJSONArray("posList") != null) {

                                            JSONArray jsonArray = jsonobject3.getJSONArray("posList");

                                            if (jsonArray != null) {

                                                // A fresh list for each response, so device numbers
                                                // from an earlier response are not kept.
                                                dataList = new ArrayList<String>();

                                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {

                                                    JSONObject jo2 = jsonArray.getJSONObject(i1);

                                                    // Blank device numbers are dropped. For example,
                                                    // three entries where one has an empty pos_no give a
                                                    // list of two.
                                                    if(!TextUtils.isEmpty(jo2.optString("pos_no")))
                                                    {
                                                        dataList.add(jo2.optString("pos_no"));
                                                    }

                                                }
                                            }

                                        }

                                        dingdaninfolist.add(deviceinfo);
                                        // View updates are handed to handler rather than made in
                                        // this callback, and only after deviceinfo and dataList
                                        // are complete.
                                        handler.sendEmptyMessage(1);

                                    }

                                } else {
                                    T.ss(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

                            // Shows the library's error message. The loading dialog is still
                            // dismissed in onFinish.
                            showDialog(error.getMessage());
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
        // Nothing is reloaded on resume; the order is fetched once, from onCreate.
        super.onResume();

    }
}
