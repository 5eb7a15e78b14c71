package com.lk.qf.pay.activity.swing;

import android.content.Intent;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 功能：(手机充值) card read over the bluetooth reader; the recharge order (IJFOrderDetail) is passed
 * on to PhoneRechargeConfirmActivity.
 */
public class PhoneRechargeByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "PhoneRechargeByBlueActivity";

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("手机充值");
        // Clears the stored "tradetype" so a value left by an earlier trade flow does not carry
        // into this payment.
        MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null) {
            sjczDetail = (IJFOrderDetail) getIntent().getSerializableExtra("IJFOrderDetail");
        }
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        tv_pay_tip.setText("充值金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    @Override
    public void goToNext() {
        Intent intent = new Intent();
        intent.setClass(this, PhoneRechargeConfirmActivity.class).putExtra("type", 3).putExtra("IJFOrderDetail", sjczDetail);
        startActivity(intent);
        finish();
    }

    @Override
    public void startTrade() {
        super.startTrade();
        blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
    }
}
