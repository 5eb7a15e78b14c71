/*
 * Starts a Bluetooth card read for a credit-card repayment and passes the confirmation screen the
 * same data it received. initData takes merchantNo, IJFOrderDetail and CreditCard from the intent
 * extras. startTrade passes the PosData amount to blueCon.doTrade, and goToNext forwards the three
 * values to CreditCardConfirmActivity and finishes.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;

import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 信用卡还款
 */
public class CreditCardByBlueActivity extends SwingCardByBlueActivity implements IBluetoothCallback {
    private final String TAG = "CreditCardByBlueActivity";
    private CreditCard creditCard;
    private Context mContext = this;

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("信用卡还款");
        // Clears the shared "tradetype" preference, which CashInConfirmActivity.stepTwo reads to
        // choose its branch.
        MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null)
            merchantNo = getIntent().getStringExtra("merchantNo");
        // The extras are read only when the intent carries a bundle; otherwise the fields keep
        // their current values.
        if (getIntent().getExtras() != null) {
            sjczDetail = (IJFOrderDetail) getIntent().getSerializableExtra("IJFOrderDetail");
            creditCard = (CreditCard) getIntent().getSerializableExtra("CreditCard");
        }
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        tv_pay_tip.setText("还款金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    @Override
    public void goToNext() {
        Intent intent = new Intent();
        intent.setClass(CreditCardByBlueActivity.this, CreditCardConfirmActivity.class)
                .putExtra("merchantNo", merchantNo)
                .putExtra("IJFOrderDetail", sjczDetail)
                .putExtra("CreditCard", creditCard);
        startActivity(intent);
        finish();
    }

    @Override
    public void startTrade() {
        super.startTrade();
        blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
    }
}
