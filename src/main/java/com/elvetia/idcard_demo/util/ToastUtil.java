package com.elvetia.idcard_demo.util;

import android.widget.Toast;

import com.lk.qf.pay.golbal.MApplication;

/**
 * Toasts that need no Context: they are shown on the application context.
 */
public class ToastUtil {

    public static void showShort(int resId) {
        Toast.makeText(MApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
