/*
 * Confirms a credit-card repayment: it requests an order number, stores it in PosData as prdordNo,
 * and moves to the signature screen. onCreate reads merchantNo and CreditCard from the intent.
 * goPay calls createOrder_pay, which posts to ORDER_NUM_JF, and a "000000" response leads to
 * stepTwo. stepTwo opens SignaturePadActivity with type 5, the account name, merchantNo, the
 * inherited sjczDetail and the credit card, then finishes.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardConfirmActivity extends SwingCardConfirmActivity {
    private CreditCard creditCard;
    /**
     * Comes from the "merchantNo" extra; it is sent to ORDER_NUM_JF and passed on to the signature
     * screen.
     */
    public String merchantNo;
    private String mtype;

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("信用卡还款");
    }

    /**
     * Only swaps the visible rows; no merchant is chosen here, since merchantNo arrives through
     * the intent.
     */
    public void initMerchant() {
        try {
            merchantNameLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        payortransfer_hint.setVisibility(View.VISIBLE);
        tv_pay_tip.setText("还款金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    @Override
    public void goPay() {
        createOrder_pay();
    }

    @Override
    public void initMerchantName() {
        super.initMerchantName();
        initMerchant();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // merchantNo and creditCard are read after super.onCreate returns, so anything the base
        // class runs during its own onCreate still sees them null.
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null)
            merchantNo = getIntent().getStringExtra("merchantNo");
        if (getIntent().getExtras() != null)
            creditCard = (CreditCard) getIntent().getSerializableExtra("CreditCard");
    }

    public void stepTwo() {
        // saveAccountName fills accountName before it is put into the intent.
        saveAccountName();
        startActivity(new Intent(this, SignaturePadActivity.class)
                .putExtra("type", 5)
                .putExtra("name", accountName)
                .putExtra("merchantNo", merchantNo)
                .putExtra("IJFOrderDetail", sjczDetail)
                .putExtra("CreditCard", creditCard));
        finish();
    }

    public void createOrder_pay() {
        HashMap<String, Object> map = new HashMap<>();
        // Without a merchant number the request goes out with an empty map.
        if (!TextUtils.isEmpty(merchantNo)) map.put("merchantNo", merchantNo);

        MyHttpClient.post(this, Urls.ORDER_NUM_JF, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    Logger.json(new String(responseBody));
                    try {
                        JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
                        String code = json.getString("RSPCOD");
                        if (code.equals("000000")) {
                            // optString yields an empty string when orderNo is absent, and that
                            // empty value is still stored as prdordNo.
                            String orderNo = json.optString("orderNo");
                            PosData.getPosData().setPrdordNo(orderNo);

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

            // A network failure only closes the loading dialog; the user stays on this screen with
            // no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissLoadingDialog();
            }
        });
    }
}
