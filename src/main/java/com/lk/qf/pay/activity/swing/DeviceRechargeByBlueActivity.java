package com.lk.qf.pay.activity.swing;

import android.content.Intent;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 功能：(物料申请/设备采购) pays for the ordered readers by card over the bluetooth reader. The order
 * number and amount are already in PosData; after the card is read the signature pad finishes the
 * purchase (type 7).
 */
public class DeviceRechargeByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "DeviceRechargeByBlueActivity";

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("设备采购");
        // Clears the stored "tradetype" so a value left by an earlier trade flow does not carry
        // into this payment.
        MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null) {
            merchantNo = getIntent().getStringExtra("merchantNo");
        }
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        tv_pay_tip.setText("支付金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    @Override
    public void goToNext() {
        Intent intent = new Intent();
        intent.setClass(this, SignaturePadActivity.class).putExtra("type", 7).putExtra("merchantNo", merchantNo);
        startActivity(intent);
        finish();
    }

    @Override
    public void startTrade() {
        super.startTrade();
        blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
    }
}
