/*
 * Loads a fixed web page into a WebView whose MyWebViewClient is given the progress bar. The back
 * key steps back through the WebView's history before it leaves the activity.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.webview.MyWebViewClient;

public class CreditCardEntryShowActivity extends Activity {

    private WebView webview_entry;
    private ProgressBar progressbar_entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_entry_show);
        initView();
    }

    private void initView() {
        progressbar_entry = (ProgressBar) findViewById(R.id.progressbar_entry);
        webview_entry = (WebView) findViewById(R.id.webview_entry);

        webview_entry.setWebViewClient(new MyWebViewClient(progressbar_entry,this));

        // Together with overview mode, this lays the page out at its own viewport width and then
        // zooms out to fit the screen.
        webview_entry.getSettings().setUseWideViewPort(true);
        webview_entry.getSettings().setLoadWithOverviewMode(true);

        webview_entry.loadUrl("http://www.baidu.com");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press. When there is no history, the default handling
        // finishes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK&&webview_entry.canGoBack()){
            webview_entry.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
