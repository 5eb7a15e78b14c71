/*
 * Collection variant of the Bluetooth card-swipe screen. It sets the title, left blank when the
 * "page" preference equals "MerchantNameActivity", and reads the merchant passed in the intent. It
 * shows the PosData payment amount and starts the device trade with that amount. goToNext forwards
 * the merchant to CashInConfirmActivity and closes this screen.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.content.Intent;

import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 收款
 */
public class CashInByBlueActivity extends SwingCardByBlueActivity implements IBluetoothCallback {

    private final String TAG = "SwingCardByBlueActivity";
    private MerchantInfo cashin_merchantInfo;
    private Context mContext;

    public CashInByBlueActivity() {
        // The activity itself is kept as its own context.
        mContext = this;
    }

    @Override
    public void setTitleName() {
        super.setTitleName();
        if (MApplication.getInstance().getMySharedPref().getSharePrefString("page").equals("MerchantNameActivity")) {
            top_title.setText("");
        } else {
            top_title.setText("收款");
        }
        // Stored so goToNext can forward it; getSerializableExtra gives null if the launching
        // intent lacks this extra.
        cashin_merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("cashin_merchantInfo");
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
    }

    public void goToNext() {
        Intent intent = new Intent();
        intent.setClass(this, CashInConfirmActivity.class);
        intent.putExtra("cashin_merchantInfo", cashin_merchantInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void startTrade() {
        super.startTrade();
        // Runs after the parent's setup and passes the stored amount, plus the value 2 as given,
        // to the device.
        blueCon.doTrade(PosData.getPosData().getPayAmt(), 2);
    }
}
