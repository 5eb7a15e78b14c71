/*
 * Builds and drives a tab screen that shows the signed-in user's partner statistics: trade
 * amounts, counts, current level, upgrade progress and expiry. Data comes from a GET keyed by the
 * user's account in initData, whose callback fills the shared huoBanInfo and then posts message 1
 * to handler, which writes the values into views on the handler's looper. A pull-down gesture
 * re-runs initData, gated by count and a five-second timer. Clicks open month-scoped trade lists
 * and device and order screens, or run the material-request checks in sqwl, or fetch the referrer
 * and offer to dial them. Both popups share the single dialog field.
 */
package com.lk.qf.pay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.activity.DeviceListActivity;
import com.lk.qf.pay.activity.DeviceStatisticsActivity;
import com.lk.qf.pay.activity.DingdanListActivity;
import com.lk.qf.pay.activity.EquipmentPurchasingActivity;
import com.lk.qf.pay.activity.LeiJiAmountActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.TradeDataActivity;
import com.lk.qf.pay.activity.TradeDataListActivity;
import com.lk.qf.pay.beans.HuoBanInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fragment registers itself as click listener for every tappable row, so all navigation is routed
 * through the single onClick switch on view id.
 */
public class HuoBanFragment extends BaseFragment implements View.OnClickListener {


    private Context ctx;
    private LayoutInflater inflater;
    private AlertDialog dialog;
    public String mno;
    private RelativeLayout rl_lssj, rl_zyhbjyl, rl_zjhbjyl, rl_gdjyxx, rl_zysh, rl_zjhb;
    /**
     * Display targets that handler fills from huoBanInfo; each keeps its layout default when the
     * matching server field is empty or "null".
     */
    private TextView tv_hbdj, tv_yxq, tv_ljjyl, tv_zyshjyl, tv_zjhbjyl, tv_zysh, tv_zjhb, tv_dj, tv_chae;
    private LinearLayout ll_tjr, ll_hbdj, ll_sbsj, ll_ddsj, ll_wlsq, ll_no_dj, ll_yes_dj, ll_ljsy, ll_sbtj;
    private ImageView iv_dj, iv_hbdj;
    /**
     * Today's date as "yyyy-MM-dd", fixed when the view is built; onClick passes only its first
     * seven characters ("yyyy-MM") as the month filter.
     */
    private String str_curreent_time;
    public PullToRefreshScrollView mPullRefreshListView;
    public MerchantInfoTools merchantInfoTools;
    /**
     * Written by the HTTP success callback and read by handler after message 1; each successful
     * fetch replaces it with a new instance.
     */
    private HuoBanInfo huoBanInfo;
    /**
     * Refresh throttle: 0 lets a pull-down fetch, 1 blocks further pulls until timera's countdown
     * finishes and resets it.
     */
    private int count = 0;
    private TextView disconnectText;
    private TextView btn_back;
    /**
     * Seven level badges indexed by levelNo - 1, so level 1 maps to index 0 and any level from 7
     * up maps to index 6.
     */
    private int[] current_dj = new int[]{R.drawable.qingtong, R.drawable.baiyin, R.drawable.huangjin, R.drawable.bojin, R.drawable.zuanshi, R.drawable.xingyao
            , R.drawable.wangzhe};
    /**
     * Text colours parallel to current_dj; the same index picks both the badge and the level name
     * colour.
     */
    private String[] current_dj_color = new String[]{"#40A1D5", "#B3DC3D", "#F79B0C", "#B8DC3E", "#38A0E7", "#FF9E09", "#A335D7"};
    /**
     * Six colours for the next-level label, parallel to next_dj; index 0 belongs to level 2, since
     * level 1 is never a next level.
     */
    private String[] next_dj_color = new String[]{"#B3DC3D", "#F79B0C", "#B8DC3E", "#38A0E7", "#FF9E09", "#A335D7"};
    /**
     * Six upgrade badges indexed by levelNo - 1 in handler, the level after the current one; a
     * current level of 7 or more is clamped to index 5.
     */
    private int[] next_dj = new int[]{R.drawable.shengjibaiyin, R.drawable.shengjihuangjin, R.drawable.shengjibojin, R.drawable.shengjizuanshi,
            R.drawable.shengjixingyao, R.drawable.shengjiwangzhe};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the hosting activity as the context once the fragment is created.
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and the first data fetch is started before the view is returned, so
        // initView runs on each view creation.
        View view = inflater.inflate(R.layout.fragment_huoban, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only refreshes the disconnect button while the shared tab name is "shop"; other tabs
        // leave it untouched.
        if (MainTabActivity.currentFName.equals("shop")) {
            Log.i("jin", "onreusm_huobanfragment");
            refreshConnect();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches on both hide and show transitions, because hidden is not checked, as long as
        // the active tab name is "shop".
        if (MainTabActivity.currentFName.equals("shop")) {
            initData();
        }
    }

    public void refreshConnect() {
        // Shows the disconnect button only while the shared Bluetooth connection reports
        // connected, so the user can drop a live link from here.
        if (MApplication.getInstance().bluetoothConnection.isConnected()) {
            disconnectText.setVisibility(View.VISIBLE);
        } else {
            disconnectText.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initView(View rootView) {
        // One try block covers all binding, so an exception at any step leaves every later field
        // unset, including merchantInfoTools.
        try {
            disconnectText = (TextView) rootView.findViewById(R.id.btn_disconnect);
            disconnectText.setOnClickListener(this);
            btn_back = (TextView) rootView.findViewById(R.id.btn_back);
            btn_back.setText("伙伴");
            mPullRefreshListView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollview1);
            // Configured before initData below, because the fetch's onFinish calls
            // onRefreshComplete on this view.
            initRefreshScroll();
            tv_hbdj = (TextView) rootView.findViewById(R.id.tv_hbdj);
            tv_yxq = (TextView) rootView.findViewById(R.id.tv_yxq);
            tv_ljjyl = (TextView) rootView.findViewById(R.id.tv_ljjyl);
            tv_zyshjyl = (TextView) rootView.findViewById(R.id.tv_zyshjyl);
            tv_zjhbjyl = (TextView) rootView.findViewById(R.id.tv_zjhbjyl);
            tv_zysh = (TextView) rootView.findViewById(R.id.tv_zysh);
            tv_zjhb = (TextView) rootView.findViewById(R.id.tv_zjhb);
            tv_dj = (TextView) rootView.findViewById(R.id.tv_dj);
            tv_chae = (TextView) rootView.findViewById(R.id.tv_chae);
            rl_lssj = (RelativeLayout) rootView.findViewById(R.id.rl_lssj);
            rl_zyhbjyl = (RelativeLayout) rootView.findViewById(R.id.rl_zyhbjyl);
            rl_zjhbjyl = (RelativeLayout) rootView.findViewById(R.id.rl_zjhbjyl);
            rl_gdjyxx = (RelativeLayout) rootView.findViewById(R.id.rl_gdjyxx);
            rl_zysh = (RelativeLayout) rootView.findViewById(R.id.rl_zysh);
            rl_zjhb = (RelativeLayout) rootView.findViewById(R.id.rl_zjhb);
            ll_tjr = (LinearLayout) rootView.findViewById(R.id.ll_tjr);
            ll_hbdj = (LinearLayout) rootView.findViewById(R.id.ll_hbdj);
            ll_sbsj = (LinearLayout) rootView.findViewById(R.id.ll_sbsj);
            ll_ddsj = (LinearLayout) rootView.findViewById(R.id.ll_ddsj);
            ll_wlsq = (LinearLayout) rootView.findViewById(R.id.ll_wlsq);
            ll_no_dj = (LinearLayout) rootView.findViewById(R.id.ll_no_dj);
            ll_yes_dj = (LinearLayout) rootView.findViewById(R.id.ll_yes_dj);
            ll_ljsy = (LinearLayout) rootView.findViewById(R.id.ll_ljsy);
            ll_sbtj = (LinearLayout) rootView.findViewById(R.id.ll_sbtj);
            iv_dj = (ImageView) rootView.findViewById(R.id.iv_dj);
            iv_hbdj = (ImageView) rootView.findViewById(R.id.iv_hbdj);
            rl_lssj.setOnClickListener(this);
            rl_zyhbjyl.setOnClickListener(this);
            rl_zjhbjyl.setOnClickListener(this);
            rl_gdjyxx.setOnClickListener(this);
            rl_zysh.setOnClickListener(this);
            rl_zjhb.setOnClickListener(this);
            ll_tjr.setOnClickListener(this);
            ll_hbdj.setOnClickListener(this);
            ll_sbsj.setOnClickListener(this);
            ll_ddsj.setOnClickListener(this);
            ll_wlsq.setOnClickListener(this);
            ll_ljsy.setOnClickListener(this);
            ll_sbtj.setOnClickListener(this);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            str_curreent_time = formatter.format(curDate);
            // merchantInfoTools is created only after this call returns; it is used later by sqwl
            // on click, not by the fetch.
            initData();
            merchantInfoTools = new MerchantInfoTools(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Issues the statistics GET for the current user's account; the callback runs the loading
     * dialog, parsing and refresh-completion steps, while view updates are handed to handler.
     */
    public void initData() {
        try {
            MyHttpClient.get3("http://203.0.113.10:8049/GetNewest/GetNewest?phone=" + MApplication.getInstance().getUser_2().uAccount,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.i("jin", "获取最新统计信息 " + new String(bytes));
                            try {
                                String content = new String(bytes);
                                Logger.json(content);
                                JSONObject jsonObject = new JSONObject(content);
                                // code 0 means success; any other code surfaces the server's
                                // message and leaves huoBanInfo and the views as they were.
                                if (jsonObject.optInt("code") == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        huoBanInfo = new HuoBanInfo();
                                        // optString returns "" for a missing key and the text
                                        // "null" for a JSON null, which is why handler checks for
                                        // both before using each value.
                                        huoBanInfo.setMoneyDirect(data.optString("moneyDirect"));
                                        huoBanInfo.setMoneyChild(data.optString("moneyChild"));
                                        huoBanInfo.setMoneySum(data.optString("moneySum"));
                                        huoBanInfo.setLevelNo(data.optString("levelNo"));
                                        huoBanInfo.setLevelName(data.optString("levelName"));
                                        huoBanInfo.setNextLevel(data.optString("nextLevel"));
                                        huoBanInfo.setNextLevelName(data.optString("nextLevelName"));
                                        huoBanInfo.setIsBuy(data.optString("isBuy"));
                                        huoBanInfo.setExpireDate(data.optString("expireDate"));
                                        huoBanInfo.setNextLevelMoney(data.optString("nextLevelMoney"));
                                        huoBanInfo.setCountDirect(data.optString("countDirect"));
                                        huoBanInfo.setCountChild(data.optString("countChild"));
                                        huoBanInfo.setIsAgent(data.optString("IsAgent"));
                                        // The views are updated by handler rather than here,
                                        // keeping the response parsing apart from UI writes.
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    T.ss(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                            // On a network or HTTP error the throwable's message is shown in a
                            // dialog; onFinish still runs afterwards to clear the loading state.
                            showDialog(throwable.getMessage());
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
                            // Ends the pull-to-refresh animation on success and failure alike,
                            // whether the fetch came from a pull or from initView.
                            mPullRefreshListView.onRefreshComplete();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Bound to the looper of the thread that constructs the fragment; only message 1 is handled,
     * and it reads whatever huoBanInfo holds at that moment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            try {
                // Each field is applied only if it is non-empty and not the text "null"; otherwise
                // the view keeps its previous text.
                if (what == 1) {
                    if (!TextUtils.isEmpty(huoBanInfo.getMoneyDirect()) && huoBanInfo.getMoneyDirect() != null && !huoBanInfo.getMoneyDirect().equals("null")) {
                        tv_zyshjyl.setText(huoBanInfo.getMoneyDirect());
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getMoneyChild()) && huoBanInfo.getMoneyChild() != null && !huoBanInfo.getMoneyChild().equals("null")) {
                        tv_zjhbjyl.setText(huoBanInfo.getMoneyChild());
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getMoneySum()) && huoBanInfo.getMoneySum() != null && !huoBanInfo.getMoneySum().equals("null")) {
                        tv_ljjyl.setText(huoBanInfo.getMoneySum());
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getLevelName()) && huoBanInfo.getLevelName() != null && !huoBanInfo.getLevelName().equals("null")) {
                        tv_hbdj.setText(huoBanInfo.getLevelName());
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getLevelNo()) && huoBanInfo.getLevelNo() != null && !huoBanInfo.getLevelNo().equals("null")) {
                        // A non-numeric levelNo throws NumberFormatException, caught below, which
                        // skips every later update in this pass, including counts, the agent check
                        // and the upgrade section.
                        int integer = Integer.valueOf(huoBanInfo.getLevelNo());
                        // Clamps high levels to the last badge. For example, "3" picks
                        // current_dj[2] and its colour, "9" picks index 6, and "0" or negatives
                        // leave the badge unchanged.
                        if (integer > 7) {
                            iv_hbdj.setImageDrawable( getResources().getDrawable(current_dj[6]));
                            tv_hbdj.setTextColor(Color.parseColor(current_dj_color[6]));
                        } else if (integer > 0) {
                            iv_hbdj.setImageDrawable( getResources().getDrawable(current_dj[integer - 1]));
                            tv_hbdj.setTextColor(Color.parseColor(current_dj_color[integer - 1]));
                        }
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getCountDirect()) && huoBanInfo.getCountDirect() != null && !huoBanInfo.getCountDirect().equals("null")) {
                        tv_zysh.setText(huoBanInfo.getCountDirect());
                    }
                    if (!TextUtils.isEmpty(huoBanInfo.getCountChild()) && huoBanInfo.getCountChild() != null && !huoBanInfo.getCountChild().equals("null")) {
                        tv_zjhb.setText(huoBanInfo.getCountChild());
                    }
                    // The partner popup opens when IsAgent is "false" or "0", and also when it is
                    // missing or "null"; any other value, such as "true", shows nothing.
                    if (!TextUtils.isEmpty(huoBanInfo.getIsAgent()) && huoBanInfo.getIsAgent() != null && !huoBanInfo.getIsAgent().equals("null")) {
                        if (huoBanInfo.getIsAgent().equals("false") || huoBanInfo.getIsAgent().equals("0")) {
                            shhrdialog();
                        }
                    } else {
                        shhrdialog();
                    }
                    //最新统计
                    if (huoBanInfo.getIsBuy().equals("true")) {
                        ll_no_dj.setVisibility(View.VISIBLE);
                        ll_yes_dj.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(huoBanInfo.getExpireDate()) && huoBanInfo.getExpireDate() != null && !huoBanInfo.getExpireDate().equals("null")) {
                            tv_yxq.setText(huoBanInfo.getExpireDate());
                        }
                    } else {
                        ll_no_dj.setVisibility(View.GONE);
                        ll_yes_dj.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(huoBanInfo.getNextLevelMoney()) && huoBanInfo.getNextLevelMoney() != null && !huoBanInfo.getNextLevelMoney().equals("null")) {
                            tv_chae.setText("差" + huoBanInfo.getNextLevelMoney() + "元");
                        }
                        if (!TextUtils.isEmpty(huoBanInfo.getNextLevelName()) && huoBanInfo.getNextLevelName() != null && !huoBanInfo.getNextLevelName().equals("null")) {
                            tv_dj.setText(huoBanInfo.getNextLevelName());
                        }
                        if (!TextUtils.isEmpty(huoBanInfo.getNextLevel()) && huoBanInfo.getNextLevel() != null && !huoBanInfo.getNextLevel().equals("null")) {
                            // The guard tests nextLevel, but the badge index comes from levelNo +
                            // 1. For example, levelNo "2" gives integer 3 and index 1, and levelNo
                            // 7 or more gives index 5.
                            int integer = Integer.valueOf(huoBanInfo.getLevelNo()) +1;
                            if ((integer-2) > 5) {
                                iv_dj.setImageDrawable( getResources().getDrawable(next_dj[5]));
                                tv_dj.setTextColor(Color.parseColor(next_dj_color[5]));

                            } else if (integer >= 2) {
                                iv_dj.setImageDrawable( getResources().getDrawable(next_dj[integer -2]));
                                tv_dj.setTextColor(Color.parseColor(next_dj_color[integer -2]));
                            }
                        }
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the input minus one leading byte order mark, if present; null and text without a
     * mark come back unchanged.
     */
    public String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Fetches the referrer for the current account and, on code 0, opens the referrer dialog with
     * name and phone. Unlike initData, it never touches the pull-to-refresh state.
     */
    public void getTuijianren() {
        try {
            MyHttpClient.get3("http://203.0.113.10:8049/GetReferral/GetReferral?phone=" + MApplication.getInstance().getUser_2().uAccount,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Log.i("jin", "获取推荐人信息 " + new String(bytes));
                            try {
                                String content = new String(bytes);
                                Log.i("jin", "获取推荐人信息 " + content);
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.optInt("code") == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        starttjrdialog(data.optString("name"), data.optString("phone"));
                                    }
                                } else {
                                    T.ss(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                            showDialog(throwable.getMessage());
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
    public void onClick(View v) {
        // Month-scoped list screens all receive the same "yyyy-MM" slice of today's date and
        // differ only in the type_trade_sh key.
        switch (v.getId()) {
            case R.id.rl_zyhbjyl:
                startActivity(new Intent(getActivity(), TradeDataListActivity.class).putExtra("type_trade_sh", "current_yue_ziying").putExtra("time", str_curreent_time.substring(0, 7)));
                break;
            case R.id.rl_zjhbjyl:
                startActivity(new Intent(getActivity(), TradeDataListActivity.class).putExtra("type_trade_sh", "current_yue_ziji").putExtra("time", str_curreent_time.substring(0, 7)));
                break;
            case R.id.btn_disconnect:
                // Hides the button only if the connection's isConn flag is already false right
                // after disConnect returns; otherwise the button stays visible until the next
                // refreshConnect.
                MApplication.getInstance().bluetoothConnection.disConnect();
                if (!MApplication.getInstance().bluetoothConnection.isConn) {
                    disconnectText.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_lssj://历史交易
                startActivity(new Intent(getActivity(), TradeDataActivity.class).putExtra("showtype",
                        "historytrade"));
                break;
            case R.id.rl_gdjyxx://当天交易
                startActivity(new Intent(getActivity(), TradeDataActivity.class).putExtra("showtype",
                        "daytrade"));
                break;
            case R.id.rl_zysh://团队自营
                startActivity(new Intent(getActivity(), TradeDataListActivity.class).putExtra("type_trade_sh", "tundui_ziying").putExtra("time", str_curreent_time.substring(0, 7)));
                break;
            case R.id.rl_zjhb:
                startActivity(new Intent(getActivity(), TradeDataListActivity.class).putExtra("type_trade_sh", "tundui_ziji").putExtra("time", str_curreent_time.substring(0, 7)));
                break;
            case R.id.ll_sbsj:
                startActivity(new Intent(getContext(), DeviceListActivity.class).putExtra("notifystyle", "wdsb"));
                break;
            case R.id.ll_ddsj:
                startActivity(new Intent(getContext(), DingdanListActivity.class));
                break;
            case R.id.ll_ljsy:
                startActivity(new Intent(getContext(), LeiJiAmountActivity.class));
                break;
            case R.id.ll_sbtj:
                startActivity(new Intent(getContext(), DeviceStatisticsActivity.class));
                break;
            case R.id.ll_wlsq:
                // Runs the material-request eligibility checks instead of navigating directly.
                sqwl();
                break;
            case R.id.ll_tjr:
                // Starts an asynchronous fetch; the dialog appears only after a successful
                // response.
                getTuijianren();
                break;
        }
    }

    private void sqwl() {
        // Nothing happens, and no message is shown here, unless both the application status check
        // and the card status check pass.
        if (MApplication.mApplicationContext.chechStatus() && MApplication.getInstance().chechCardStatus()) {
            // The checks run in a fixed order and stop at the first failure, each with its own
            // message: merchant info present, trading allowed, no mixed compliance, then user type
            // 8.
            if (!merchantInfoTools.isHaveMerchant()) {
                showToast("请先完善商户信息，信息完善成功后方可使用物料申请功能！");
                return;
            }
            if (!merchantInfoTools.isCanTrade()) {
                showToast("商户认证审核中，暂不能进行物料申请操作");
                return;
            }
            if (merchantInfoTools.checkStandard1()) {
                showToast("同时存在合规和不合规商户，不能进行物料申请操作");
                return;
            }
            // Only user type 8 may open the purchasing screen; every other type gets the dialog
            // and returns.
            if (MApplication.getInstance().getUser_2().usertype != 8) {
                showDialog("成为示例伙伴,才可以使用该功能哦!具体可咨询客服热线：4000000000");
                return;
            }
            startActivity(new Intent(getActivity(), EquipmentPurchasingActivity.class));

        }
    }

    /**
     * Builds the partner prompt from a custom layout; its apply row closes the prompt and reruns
     * sqwl, so the same eligibility checks apply.
     */
    private void shhrdialog() {
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.itme_dialog_hhr, null);
        RelativeLayout rl_delete = (RelativeLayout) layout.findViewById(R.id.rl_delete);
        RelativeLayout rl_sqwl = (RelativeLayout) layout.findViewById(R.id.rl_sqwl);
        rl_sqwl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses whatever dialog the field holds when clicked; a later popup reassigns
                // the field, so this closes that newer popup instead.
                dialog.dismiss();
                sqwl();
            }
        });
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The content is set after show because AlertDialog installs its own content while
        // showing, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(getContext()).create();
        dialog.show();
        // Outside taps do not close it, so the close row, the apply row or the back key end the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(layout);
        // Clearing these flags lets the window take focus and input-method interaction, which
        // AlertDialog otherwise blocks when it has no text field.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows the referrer's name and phone; phone is final so the click listener can pass it to
     * call.
     */
    private void starttjrdialog(String name, final String phone) {
        inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.itme_dialog_apply_account, null);
        LinearLayout ll_lxtjr = (LinearLayout) layout.findViewById(R.id.ll_lxtjr);
        RelativeLayout rl_delete = (RelativeLayout) layout.findViewById(R.id.rl_delete);
        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) layout.findViewById(R.id.tv_phone);
        tv_name.setText(name);
        tv_phone.setText(phone);
        ll_lxtjr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                call(phone);
            }
        });
        rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog = new AlertDialog.Builder(getContext()).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(layout);
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private void call(String phone) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_DIAL);
        it.setData(Uri.parse("tel:" + phone));
        startActivity(it);
    }

    /**
     * Labels and the null loading drawable are set on the end (pull-up) loading layout, while the
     * mode below only allows pulling from the start, so only onPullDownToRefresh fires.
     */
    public void initRefreshScroll() {
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setLoadingDrawable(null);
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载");// 刚下拉时，显示的提示
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载");// 刷新时
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开以加载");// 下来达到一定距离时，显示的提示
        ColorStateList csl = getActivity().getResources()
                .getColorStateList(R.color.text_color_gray_zise);
        mPullRefreshListView.getFooterLayout().setTextColor(csl);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                        // First pull fetches and starts the five-second lockout. A second pull
                        // within that window only shows a wait message and ends the refresh
                        // spinner, because no fetch will do it.
                        if (count == 0) {
                            initData();
                            count++;
                            timera();
                        } else {
                            T.ss(getContext(), "请稍后再刷新");
                            mPullRefreshListView.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                    }
                });
    }

    /**
     * Starts a new five-second countdown whose ticks do nothing; only onFinish matters, resetting
     * count so the next pull-down fetches again.
     */
    public void timera() {
        CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Resets the throttle; until this runs, onPullDownToRefresh refuses to fetch.
                count = 0;
            }
        };
        countDownTimer.start();
    }


}
