/*
 * Shows the detail page for a Card passed in the launching intent. The heading and title-bar label
 * are chosen from which of the card's fields are filled, the time text is shown as given, and the
 * separate "content" extra is rendered as HTML in a WebView. onCreate inflates the layout and
 * hands all setup to initView. The WebView reports load progress to the ProgressBar, and onDestroy
 * passes the activity to MyHttpClient.cancleRequest.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.webview.MyWebViewClient;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.beans.NoticeBean;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.CustomListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InfoDetailCardActivity extends BaseActivity {

    private TextView tv_title, tv_time;
    ArrayList<NoticeBean> adaVal = new ArrayList<NoticeBean>();
    CustomListView.OnRefreshListener onRefrsh = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

        }
    };
    private ImageView iv_info;
    private WebView mWebView;
    ProgressBar mprogressBar;
    private CommonTitleBar title;
    private Card bean;
    private String content;
    private LinearLayout ll_iv;

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail_notice);
        initView();
        Logger.init().setMethodCount(0).hideThreadInfo();

    }

    private void initView() {
        // The intent must carry a Card under "data"; every line below dereferences bean, so a
        // missing extra ends in a NullPointerException.
        bean = (Card) getIntent().getSerializableExtra("data");
        content = getIntent().getStringExtra("content");
        tv_title = findView(R.id.tv_msg_title);
        tv_time = findView(R.id.tv_msg_time);
        title = findView(R.id.titlebar_notice_detail);
        // Branches are checked in order: drawable and minfo both set picks the first label,
        // drawable alone picks the second, and description alone picks the third. A card with none
        // of these keeps the layout's default heading and an unlabelled title bar.
        if (!TextUtils.isEmpty(bean.getDrawable()) && !TextUtils.isEmpty(bean.getMinfo())) {
            tv_title.setText(bean.getDescription());
            title.setActName("行业资讯详情").setCanClickDestory(InfoDetailCardActivity.this, true);
        } else if (!TextUtils.isEmpty(bean.getDrawable())) {
            tv_title.setText(bean.getDescription());
            title.setActName("最新活动详情").setCanClickDestory(InfoDetailCardActivity.this, true);
        } else if (!TextUtils.isEmpty(bean.getDescription())) {
            tv_title.setText(bean.getDescription());
            title.setActName("公告详情").setCanClickDestory(InfoDetailCardActivity.this, true);
        }
        tv_time.setText(bean.getMtime());
        iv_info = (ImageView) findView(R.id.iv_info);
        mWebView = (WebView) findViewById(R.id.dzm_webView);
        mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.loadUrl("javascript:alert(injectedObject.toString())");
        mWebView.setWebViewClient(new MyWebViewClient(mprogressBar, InfoDetailCardActivity.this));
        // WebChromeClient reports progress from 0 to 100 as the page loads, which maps directly
        // onto the bar's progress; MyWebViewClient receives the same bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mprogressBar.setProgress(newProgress);
            }
        });
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The content is wrapped in a head whose style caps every image at the page width and a
        // body that breaks long words, so wide pictures or unbroken strings do not force sideways
        // scrolling. The base URL lets relative links and image paths in the content resolve
        // against that host.
        mWebView.loadDataWithBaseURL("http://203.0.113.10:60062", toS("<head><style>img{max-width:100% !important;}</style></head>" +
                "<body width=100% style=\"word-wrap:break-word; font-family:Arial\">"+content+"</body>"), "text/html; charset=UTF-8", "UTF-8", null);
    }


    /**
     * Reads a compact year-to-second stamp and rewrites it as month, day and time; on a
     * ParseException it prints the trace and returns the empty string.
     */
    private String datePaser(String dateStr) {
        SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = "";
        try {
            Date date = d.parse(dateStr);
            SimpleDateFormat temp = new SimpleDateFormat("MM月dd日 HH:mm:ss");
            s = temp.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Maps null to the empty string so the result can go straight to a view or the WebView.
     */
    private String toS(String text) {
        return text == null ? "" : text;
    }

    @Override
    public <T extends View> T findView(int Id) {
        return (T) findViewById(Id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyHttpClient.cancleRequest(this);
    }

}
