/*
 * Adapts the Bluetooth card-swipe screen from SwingCardByBlueActivity to a payment flow. initData
 * reads the order passed in under "IJFOrderDetail", and initPayHint shows the amount held in the
 * shared PosData. startTrade sends that amount to the reader with mode 2. When the superclass
 * calls goToNext, the same order goes on to WZJFConfirmActivity with type 2.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;

import com.lk.qf.pay.beans.PayOrder;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 功能：(违章缴费 )
 *
 */
public class WZJFByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "WZJFByBlueActivity";
    private Context mContext;

    public WZJFByBlueActivity() {
        super();
        mContext = this;

    }

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("违章缴费");
        // Blanks the app-wide "tradetype" preference, held through MApplication, every time this
        // screen sets its title.
        MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype", "");
    }

    @Override
    public void goToNext() {
        Intent intent = new Intent();
        // The order read in initData is forwarded unchanged. Type 2 is the same value passed to
        // doTrade, and finishing drops this screen from the back stack.
        intent.setClass(this, WZJFConfirmActivity.class).putExtra("type", 2).putExtra("IJFOrderDetail", sjczDetail);
        startActivity(intent);
        finish();
    }

    @Override
    public void initData() {
        if (getIntent().getExtras() != null) {
            // If extras exist but lack this key, sjczDetail becomes null and goToNext still
            // forwards it.
            sjczDetail = (PayOrder) getIntent().getSerializableExtra("IJFOrderDetail");
        }
    }

    public void initPayHint() {
        super.initPayHint();
        tv_pay_tip.setText("缴费金额");
        // The amount shown comes from the PosData singleton, not from the passed order, and
        // AmountUtils.changeFen2Yuan converts it for display.
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    public void startTrade() {
        super.startTrade();
        // Runs after the superclass's startTrade and hands the reader the same PosData amount that
        // initPayHint displayed.
        blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
    }


}
