/*
 * Drives the cash-in confirmation screen: it settles which merchant receives the payment, then
 * runs a chain of requests that ends either in a direct payment call or in the signature screen.
 * The merchant comes from the "cashin_merchantInfo" extra in initMerchantName, or from
 * initMerchant, which picks the only usable merchant or opens a paged chooser dialog. goPay calls
 * createOrder_pay, whose success calls upload_cashin_order, whose success calls stepTwo. Each step
 * stores its server result in the shared PosData singleton, and the next step reads it from there.
 * stepTwo then branches on the "tradetype" shared preference.
 */
package com.lk.qf.pay.activity.swing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.MerchantNameActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.adapter.DialogMerchantAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款  刷卡交易确认
 */
public class CashInConfirmActivity extends SwingCardConfirmActivity {
    /**
     * Merchant number sent as merchantNo by the order requests; it is set together with mtype and
     * merchantInfo whenever a merchant is chosen.
     */
    public String mno;
    private String mtype;
    /**
     * Selected merchant; cashin_pay reads its mno and stepTwo passes it to SignaturePadActivity,
     * so it must be set before goPay runs.
     */
    private MerchantInfo merchantInfo;
    /**
     * Every usable merchant returned by MerchantInfoTools; the chooser pages over it and isshow
     * scans all of it.
     */
    private List<MerchantInfo> merchantInfoList;
    /**
     * Slice of merchantInfoList for the page at pageIndex, rebuilt by getCurrentList; the dialog
     * adapter shows it and the OK button indexes into it.
     */
    private List<MerchantInfo> merchantInfoList2;
    private DialogMerchantAdapter adapter;
    private MerchantInfoTools merchantInfoTools;
    /**
     * Result of the last isshow call: true when no merchant number matched any configured code.
     */
    private Boolean isshowdiage;

    private int count = 5; //每页显示条数
    /**
     * Set in initMerchant as the ceiling of list size over count, e.g. 12 merchants with count 5
     * give 3.
     */
    private int page = 0; // 页数
    /**
     * Ranges from 0 to page - 1 and wraps back to 0 after the last page.
     */
    private int pageIndex = 0; //当前页索引

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("收款");
    }

    /**
     * Hides the merchant-name row and shows the account row, then loads the usable merchants.
     * Exactly one merchant is selected outright; any other count computes page, builds the first
     * slice and opens the chooser. A null list leaves no merchant selected, and exceptions are
     * printed and swallowed.
     */
    public void initMerchant() {
        try {
            merchantNameLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            merchantInfoTools = new MerchantInfoTools(this);
            merchantInfoList = merchantInfoTools.getCanUseMerchant();
            if (merchantInfoList != null) {
                if (merchantInfoList.size() == 1) {
                    merchantInfo = merchantInfoList.get(0);
                    mno = merchantInfo.mno;
                    mtype = merchantInfo.mtype;
                } else {
                    // Ceiling division: 10 merchants give 10 / 5 = 2 pages, and 12 give 12 / 5 + 1
                    // = 3.
                    if (merchantInfoList.size() % count == 0) {
                        page = merchantInfoList.size() / count;
                    } else {
                        page = merchantInfoList.size() / count + 1;
                    }
                    getCurrentList();
                    chooseMerchant();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initPayHint() {
        super.initPayHint();
        payortransfer_hint.setVisibility(View.VISIBLE);
        tv_pay_tip.setText("收款金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    @Override
    public void goPay() {
        // createOrder_pay starts the request chain that ends in stepTwo.
        createOrder_pay();
    }

    @Override
    public void initMerchantName() {
        // Requires the "cashin_merchantInfo" extra, because mno and mtype are copied from it;
        // without the extra the field access throws a NullPointerException.
        super.initMerchantName();
        merchantNameLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("cashin_merchantInfo");
        mno = merchantInfo.mno;
        mtype = merchantInfo.mtype;
    }

    /**
     * Runs after the order number and payNo are stored in PosData. saveAccountName fills
     * accountName first, since both branches send it. When "tradetype" is "YSF" the payment is
     * posted from this screen through cashin_pay; otherwise SignaturePadActivity opens with type
     * 0, the name and merchantInfo, and this screen finishes.
     */
    public void stepTwo() {
        saveAccountName();
        String trade_type = MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype");
        if (trade_type.equals("YSF")) {
            cashin_pay();
        } else {
            startActivity(new Intent(this, SignaturePadActivity.class)
                    .putExtra("type", 0)
                    .putExtra("name", accountName)
                    .putExtra("merchantInfo", merchantInfo));
            finish();
        }
    }


    /**
     * 创建订单
     */
    private void createOrder() {
        // Posts order type "01" and the PosData amount to CREATE_ORDER; on success it stores the
        // returned prdordNo and continues with stepTwo, otherwise it toasts the message with its
        // error code.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("prdordType", "01");
        params.put("prdordAmt", PosData.getPosData().getPayAmt());
        Logger.d("下单金额：" + PosData.getPosData().getPayAmt());
        MyHttpClient.post(this, Urls.CREATE_ORDER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json("[CreateOrder]", responseBody);
                try {
                    BasicResponse r = new BasicResponse(responseBody, CashInConfirmActivity.this).getResult();
                    if (r.isSuccess()) {
                        PosData.getPosData().setPrdordNo(r.getJsonBody().getString("prdordNo"));
                        stepTwo();
                    } else {
                        T.ss(r.getMsg() + "\n错误码:" + r.getRSPCOD());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showDialog_net_error(error);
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
    }

    /**
     * 云闪付
     */
    public void cashin_pay() {
        // Replaces the inherited params map, so no entry from an earlier request carries over.
        params = new HashMap<>();
        // merchantNo is left out when the selected merchant has no number.
        if (!TextUtils.isEmpty(merchantInfo.mno)) {
            params.put("merchantNo", merchantInfo.mno);
        }
        // Most PosData fields that are null are sent as empty strings; payNo, rateType,
        // pinkRandom, pinblk and serviceEntryMode are sent as they are.
        params.put("payAmt", PosData.getPosData().getPayAmt() == null ? "" : PosData.getPosData().getPayAmt());
        params.put("payNo", PosData.getPosData().getPayNo());
        params.put("accountName", accountName);
        params.put("prdordNo", PosData.getPosData().getPrdordNo() == null ? "" : PosData.getPosData().getPrdordNo());
        params.put("payType", PosData.getPosData().getPayType() == null ? "" : PosData.getPosData().getPayType());
        params.put("rateType", PosData.getPosData().getRate());
        params.put("termNo", PosData.getPosData().getTermNo() == null ? "" : PosData.getPosData().getTermNo());
        params.put("termType", PosData.getPosData().getTermType() == null ? "" : PosData.getPosData().getTermType());
        params.put("track", PosData.getPosData().getTrack() == null ? "" : PosData.getPosData().getTrack());
        params.put("pinkRandom", PosData.getPosData().getPinRandom());
        params.put("random", PosData.getPosData().getRandom() == null ? "" : PosData.getPosData().getRandom());
        params.put("mediaType", PosData.getPosData().getMediaType() == null ? "" : PosData.getPosData().getMediaType());
        params.put("period", PosData.getPosData().getPeriod() == null ? "" : PosData.getPosData().getPeriod());
        params.put("icdata", PosData.getPosData().getIcdata() == null ? "" : PosData.getPosData().getIcdata());
        params.put("crdnum", PosData.getPosData().getCrdnum() == null ? "" : PosData.getPosData().getCrdnum());
        params.put("mac", "");
        params.put("rtp", true);
        params.put("pinblk", PosData.getPosData().getPinblock());
        params.put("serviceEntryMode", PosData.getPosData().getServiceEntryMode());
        MyHttpClient.post(this, Urls.PAY_ORDER_CASHIN, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                Log.i("jin", "云闪付" + new String(responseBody));
                try {
                    BasicResponse r = new BasicResponse(responseBody, CashInConfirmActivity.this).getResult();
                    Log.i("cashin_pay", r.toString());
                    // PosData is cleared before the result screen opens, on success and on failure
                    // alike, so the card and order data are not reused by a later trade.
                    PosData.getPosData().clearPosData();
                    // ShowMsgActivity receives action ACTION_CASH_IN, the success flag as "code",
                    // the server message as "msg", and on failure the response code as "codes".
                    Intent it = new Intent(CashInConfirmActivity.this, ShowMsgActivity.class);
                    it.setAction("ACTION_CASH_IN");
                    if (r.isSuccess()) {
                    } else {
                    }
                    it.putExtra("code", r.isSuccess());
                    it.putExtra("msg", r.getMsg());
                    if (!r.isSuccess()) {
                        Log.i("jin", r.getMsg() + "\n错误码:" + r.getRSPCOD());
                        it.putExtra("codes", r.getRSPCOD());
                    }
                    startActivity(it);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When parsing throws at getResult, PosData is not cleared and the user stays
                    // on this screen with a dialog.
                    showDialog("数据解析失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i("CashInConfirmActivity", "onFailure");
                // A failure without a message shows a generic submit-failed dialog; otherwise the
                // base class network-error dialog handles it.
                if (TextUtils.isEmpty(error.getMessage())) {
                    showDialog("提交失败");
                } else {
                    showDialog_net_error(error);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Logger.i("CashInConfirmActivity", "onFinish");
                dismissLoadingDialog();
            }
        });
    }

    public void upload_cashin_order() {
        // Sends the PosData amount as both payAmt and orderAmt, together with the prdordNo stored
        // by createOrder_pay.
        HashMap<String, Object> map = new HashMap<>();
        map.put("payAmt", PosData.getPosData().getPayAmt());
        map.put("orderAmt", PosData.getPosData().getPayAmt());
        map.put("prdordNo", PosData.getPosData().getPrdordNo() == null ? "" : PosData.getPosData().getPrdordNo());
        if (!TextUtils.isEmpty(mno)) map.put("merchantNo", mno);
        map.put("details", "");
        MyHttpClient.post(this, Urls.SUBMIT_ORDER_CASHIN, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Logger.json(new String(responseBody));
                    try {
                        // The status sits in RSPCOD inside REP_BODY, and "000000" is treated as
                        // success.
                        JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
                        String code = json.getString("RSPCOD");
                        if (code.equals("000000")) {
                            //payNo
                            String payNo = json.optString("payNo");
                            // The payNo stored here is sent by cashin_pay once stepTwo chooses
                            // that branch.
                            PosData.getPosData().setPayNo(payNo);
                            stepTwo();
                        } else {
                            showDialog(json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            // On a network failure only the loading dialog is closed; no message is shown and the
            // chain stops here, as it also does for a null body on success.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoadingDialog();
            }
        });
    }

    public void createOrder_pay() {
        HashMap<String, Object> map = new HashMap<>();
        // The merchant number is optional; an empty mno sends an empty map.
        if (!TextUtils.isEmpty(mno)) map.put("merchantNo", mno);

        MyHttpClient.post(this, Urls.ORDER_NUM_CASHIN, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Logger.json(new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
                        String code = json.getString("RSPCOD");
                        if (code.equals("000000")) {
                            // orderNo becomes PosData's prdordNo, which upload_cashin_order then
                            // submits.
                            String orderNo = json.optString("orderNo");
                            PosData.getPosData().setPrdordNo(orderNo);

                            upload_cashin_order();
                        } else {
                            showDialog(json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Builds a merchant picker that cannot be cancelled, showing merchantInfoList2, so the only
     * way out is choosing a merchant and pressing OK. Before showing it, isshow decides whether to
     * show instead a prompt that leads to MerchantNameActivity or closes this screen.
     */
    public void chooseMerchant() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("请选择商户");
            LayoutInflater mInflater = LayoutInflater.from(this);
            final View view = mInflater.inflate(R.layout.dialog_merchant, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is slightly transparent and sized from the screen: 50 less than its width
            // and 150 less than its height.
            lp.alpha = 0.9f;
            lp.width = MApplication.getScreenWidth() - 50;
            lp.height = MApplication.getScreenHeight() - 150;
            window.setAttributes(lp);

            TextView nextPage = (TextView) view.findViewById(R.id.nextPage);
            TextView okButton = (TextView) view.findViewById(R.id.okButton);
            final ListView listView = (ListView) view.findViewById(R.id.listView);
            // The paging button appears only when there are more than count merchants, e.g. 6 or
            // more with count 5.
            if (merchantInfoList == null || merchantInfoList.size() <= count) {
                nextPage.setVisibility(View.GONE);
            } else {
                nextPage.setVisibility(View.VISIBLE);
            }
            adapter = new DialogMerchantAdapter(this, merchantInfoList2);
            listView.setAdapter(adapter);
            Utils.setListViewHeightBasedOnChildren(listView);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is treated as no selection; any other index points into the current page
                    // slice, not into the full list.
                    if (adapter.getCheckIndex() != -1) {
                        merchantInfo = merchantInfoList2.get(adapter.getCheckIndex());
                        mno = merchantInfo.mno;
                        mtype = merchantInfo.mtype;
                        showToast("选择商户号：" + mno);
                        dialog.dismiss();
                    } else {
                        showToast("请先选择商户");
                    }
                }
            });
            nextPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Advances one page and wraps to the first after the last: with 3 pages the
                    // index goes 0, 1, 2, 0.
                    if (pageIndex < (page - 1)) {
                        pageIndex++;
                    } else {
                        pageIndex = 0;
                    }
                    getCurrentList();

                    // A new adapter is built over the new slice in place of the old one.
                    adapter = new DialogMerchantAdapter(CashInConfirmActivity.this, merchantInfoList2);
                    listView.setAdapter(adapter);
                    Utils.setListViewHeightBasedOnChildren(listView);
                }
            });
            // When isshow is true the chooser is never shown; OK opens MerchantNameActivity, and
            // both buttons finish this screen.
            if (isshow()) {
                new AlertDialog.Builder(this).setTitle("无支持双免的商户，请重新创建商户")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                startActivity(new Intent(CashInConfirmActivity.this, MerchantNameActivity.class));
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            } else {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true unless at least one merchant's mno, taken from index 7 up to but not including
     * 11, equals an entry of the merchant_code array resource. Each mno must have at least 11
     * characters, or substring throws.
     */
    public Boolean isshow() {
        isshowdiage = true;
        String[] merchant_code = getResources().getStringArray(R.array.merchant_code);
        for (int i = 0; i < merchantInfoList.size(); i++) {
            for (int j = 0; j < merchant_code.length; j++) {
                if (merchantInfoList.get(i).mno.substring(7, 11).equals(merchant_code[j])) {
                    isshowdiage = false;
                }
            }
        }
        Log.i("jin", "isshowdiage++" + isshowdiage);
        return isshowdiage;
    }

    /**
     * Builds merchantInfoList2 for pageIndex. In each branch start is the first index and end is
     * the number of items taken, so the loop covers start to start + end - 1. The last page is
     * counted back from the end of the list.
     */
    public void getCurrentList() {
        try {
            merchantInfoList2 = new ArrayList<MerchantInfo>();
            int start = 0;
            int end = 0;
            if (page == 1) {
                start = 0;
                end = Math.min(count, merchantInfoList.size());
            } else if (pageIndex == (page - 1)) {
                if (merchantInfoList.size() % count == 0) {
                    end = count;
                } else {
                    end = Math.min(count, merchantInfoList.size() % count);
                }
                start = merchantInfoList.size() - end;
            } else {
                // Middle page: pageIndex 1 takes items 5 to 9.
                end = count;
                start = count * pageIndex;
            }
            for (int i = start; i < start + end; i++) {
                MerchantInfo merchantInfo = merchantInfoList.get(i);
                merchantInfoList2.add(merchantInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
