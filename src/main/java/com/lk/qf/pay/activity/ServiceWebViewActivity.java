/*
 * Shows a fixed web address in a WebView with zoom, wide viewport and JavaScript turned on and
 * network images blocked. The on-screen back button closes the screen, while the hardware back key
 * first steps back through the page history.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeBean;

public class ServiceWebViewActivity extends BaseActivity {
	private String mUrl = "www.baidu.com";
	private WebView mWebView;
	private TextView titleText;
    private TradeBean detail;
    private String title;
    ProgressBar mprogressBar;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceweb_view);
		mWebView = (WebView) findViewById(R.id.sdzm_webView);
        // 设置可以支持缩放 
        mWebView.getSettings().setBuiltInZoomControls(true); 
        //扩大比例的缩放
        mWebView.getSettings().setUseWideViewPort(true);
        //不加载网络图片
        mWebView.getSettings().setBlockNetworkImage(true);
        
        //支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page comes from mUrl, which nothing here changes, so every instance opens the same
		// address.
		mWebView.loadUrl(mUrl);
		findViewById(R.id.sback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); 
            }
        });
		
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page and consumes the key only when the WebView has
        // history; otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
