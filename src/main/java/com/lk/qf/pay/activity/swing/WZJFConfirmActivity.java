/*
 * Adapts the swipe confirmation screen from SwingCardConfirmActivity to this payment. It retitles
 * the screen, shows the PosData amount with a prompt to check the details, and replaces the
 * merchant-name row with the account row. On pay it saves the account name and opens
 * SignaturePadActivity with type 2, that name and the order under "IJFOrderDetail".
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.utils.AmountUtils;

import java.util.HashMap;

/**
 * 功能：(违章缴费确认界面)
 *
 */

public class WZJFConfirmActivity extends SwingCardConfirmActivity {

    HashMap<String, Object> params;

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("违章缴费");
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        payortransfer_hint.setVisibility(View.VISIBLE);
        tv_pay_tip.setText("缴费金额");
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));

        tip1Text.setText("请核对刷卡缴费信息");
    }

    @Override
    public void initMerchantName() {
        super.initMerchantName();
        // The merchant row is hidden and the account row shown, because the account entry is what
        // goPay reads.
        merchantNameLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void goPay() {
        // saveAccountName must run first so that accountName holds the current entry when it is
        // put into the intent.
        saveAccountName();
        startActivity(new Intent(this, SignaturePadActivity.class).putExtra("type", 2).putExtra("name", accountName).putExtra("IJFOrderDetail", sjczDetail));
        finish();

    }

}
