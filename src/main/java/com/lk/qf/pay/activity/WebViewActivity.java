/*
 * Shows a web page in a WebView, with the page title and URL taken from the "title" and "url"
 * intent extras. JavaScript is on, and a WebAppInterface object is exposed to page scripts as
 * "Android". Links the custom client does not handle are loaded in the same view. The title-bar
 * back button steps back through the page history; once there is none left, it closes the activity
 * with RESULT_OK.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.webview.MyWebViewClient;
import com.lk.qf.pay.activity.webview.WebAppInterface;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.golbal.Urls;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebViewActivity extends BaseActivity {

	private String mUrl;
	private String title;
	private WebView mWebView;
	private TextView titleText;
	ProgressBar mprogressBar;
	private TradeBean detail;
	private UMWeb web;
	private UMImage thumb;

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// The raw extra; only this first load goes through Urls.address, and mUrl is later
		// overwritten with each followed link.
		mUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		View layout = findViewById(R.id.bound_top);
		Button top_back = (Button) layout.findViewById(R.id.top_back);
		TextView top_title = (TextView) layout.findViewById(R.id.top_title);
		Button top_right = (Button) layout.findViewById(R.id.top_right);
		top_title.setText(title);
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back one page while history exists; only when none is left does it return
				// RESULT_OK and close.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		mWebView = (WebView) findViewById(R.id.dzm_webView);
		mWebView.clearHistory();
		mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Page scripts reach the WebAppInterface methods through the global name "Android".
		mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar, this));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressBar.setProgress(newProgress);
			}
		});

		// A WebView keeps a single WebViewClient, so this one replaces the client set above. It
		// lets MyWebViewClient handle a URL first; any URL it declines is recorded in mUrl and
		// loaded here.
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar, this) {
			// 点击超链接时进入此方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("url", "url+;;;" + url);
				if (super.shouldOverrideUrlLoading(view, url)) {
					return true;
				}
				mUrl = url;
				view.loadUrl(mUrl);
				return true;
			}

		});
		mWebView.loadUrl(Urls.address(mUrl));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise the default
		// handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				setResult(RESULT_OK);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
