/*
 * Once registered on a WebView, exposes showToast to page JavaScript, which shows the given text
 * as a short toast in the held context.
 */
package com.lk.qf.pay.activity.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    Context mContext;

    public WebAppInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

}
