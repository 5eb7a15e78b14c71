package com.lk.qf.pay.activity.swing;

import android.view.View;

/**
 * Connects the reader for a firmware update started from DeviceUpdateActivity. Once the reader is
 * connected, SwingCardByBlueActivity.afterCon returns RESULT_OK and closes this screen; the caller
 * then runs the update through Bluetooth_DZ.
 */
public class DeviceUpdateByBlueActivity extends SwingCardByBlueActivity {

    private final String TAG = "DeviceUpdateByBlueActivity";

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("连接设备");
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        // No amount is involved in a firmware update.
        payortransfer_hint.setVisibility(View.GONE);
    }
}
