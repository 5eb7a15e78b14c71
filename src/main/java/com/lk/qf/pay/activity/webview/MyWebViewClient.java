/*
 * Watches page loads inside a WebView. The given ProgressBar is shown when each page starts and
 * hidden when it finishes. Navigation to EMB_NEXT_URL is intercepted instead of loaded: it opens
 * BindBankCardActivity with a change-card action and finishes the hosting activity.
 */
package com.lk.qf.pay.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lk.qf.pay.activity.BindBankCardActivity;

public class MyWebViewClient extends WebViewClient {

    public static final String EMB_NEXT_URL = "http://www.SECACCFLAG.com/";
    Activity activity;
    ProgressBar mProgressBar;

    public MyWebViewClient(ProgressBar mProgressBar, Activity activity) {
        this.activity = activity;
        this.mProgressBar = mProgressBar;
    }

    // The page signals completion by navigating to the marker URL; switch to the bank card screen then.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The match is exact, so a query, an extra path segment or a missing final slash lets that
        // URL load normally.
        if (url.equals(EMB_NEXT_URL)) {
            Intent intent = new Intent(activity, BindBankCardActivity.class)
                    .setAction("变更银行卡");
            activity.startActivity(intent);
            activity.finish();
            // Returning true keeps the WebView from loading the marker URL. The false below lets
            // every other URL load inside the view.
            return true;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mProgressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mProgressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

}
