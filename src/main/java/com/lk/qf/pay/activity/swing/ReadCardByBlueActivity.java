/*
 * Reads a bank card through the inherited card-reading screen without showing a payment amount.
 * startTrade calls doTrade with an empty amount and mode 3. goToNext returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Context;
import android.view.View;

import com.lk.qf.pay.golbal.MApplication;

public class ReadCardByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "CardBalanceByBlueActivity";
    private Context mContext = this;

    @Override public void setTitleName() {
        super.setTitleName();
        top_title.setText("读取银行卡");
        MApplication.getInstance()
            .getMySharedPref()
            .putSharePrefString("tradetype", "");
    }

    @Override public void goToNext() {
        super.goToNext();
        // The caller gets RESULT_OK only after the superclass goToNext step has run.
        setResult(RESULT_OK);
        finish();
    }

    @Override public void initPayHint() {
        super.initPayHint();
        payortransfer_hint.setVisibility(View.GONE);
    }

    @Override public void startTrade() {
        super.startTrade();
        blueCon.doTrade("", 3);

    }

}
