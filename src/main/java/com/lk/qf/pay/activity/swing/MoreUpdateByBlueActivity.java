package com.lk.qf.pay.activity.swing;

import android.view.View;

/**
 * Firmware check started from MoreActivity. SwingCardByBlueActivity sees this class: it asks the
 * reader (Bluetooth_DZ.checkUpdate) whether an update is needed and, after connecting, shows the
 * answer or offers DeviceUpdateActivity.
 */
public class MoreUpdateByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "MoreUpdateByBlueActivity";

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("固件更新");
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        // No amount is involved in a firmware check.
        payortransfer_hint.setVisibility(View.GONE);
    }
}
