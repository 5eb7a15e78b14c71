/*
 * Shows a notice detail from the Card passed as the "data" extra. The card's description becomes
 * the title, its mtime is reformatted by datePaser, and its minfo HTML is rendered in a WebView.
 * Picasso loads its drawable into an image view, using the launcher icon as placeholder and error
 * image. All setup runs once in initView, called from onCreate, and onDestroy cancels MyHttpClient
 * requests tied to this activity.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InfoDetailActivity extends BaseActivity {

    private TextView tv_time, tv_title;
    private CommonTitleBar title;
    private ImageView iv_info;
    private Card bean;
    private WebView mWebView;
    ProgressBar mprogressBar;

    ArrayList<NoticeBean> adaVal = new ArrayList<NoticeBean>();

    CustomListView.OnRefreshListener onRefrsh = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
        }

    };

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        initView();
        Logger.init().setMethodCount(0).hideThreadInfo();
    }

    private void initView() {
        // The "data" extra is required, because every following step reads from bean.
        bean = (Card) getIntent().getSerializableExtra("data");
        tv_title = findView(R.id.tv_msg_title);
        tv_time = findView(R.id.tv_msg_time);
        title = findView(R.id.titlebar_notice_detail);
        title.setActName("公告详情").setCanClickDestory(this, true);
        // toS turns a null description into an empty title.
        tv_title.setText(toS(bean.getDescription()));
        // datePaser returns an empty string when mtime is not in yyyyMMddHHmmss form, so the time
        // line is blank.
        tv_time.setText(datePaser(bean.getMtime()));
        iv_info = findView(R.id.iv_info);
        mWebView = (WebView)findViewById(R.id.dzm_webView);
        mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js功能
        mWebView.getSettings().setBuiltInZoomControls(true); //设置显示缩放按钮
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are blocked, so remote img tags in minfo are not fetched here, unlike in
        // GgActivity.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.loadUrl("javascript:alert(injectedObject.toString())");
        mWebView.setWebViewClient(new MyWebViewClient(mprogressBar, InfoDetailActivity.this));
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mprogressBar.setProgress(newProgress);
            }
        });
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认编码
        // With no base URL, relative links and images in minfo are not resolved against any
        // server.
        mWebView.loadDataWithBaseURL(null, toS(bean.getMinfo()), "text/html", "UTF-8", null);


        // The launcher icon shows while the image loads and stays if loading fails.
        Picasso.with(this).load(bean.getDrawable()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(iv_info);
    }

    /**
     * Turns a 14-digit yyyyMMddHHmmss string into the "MM月dd日 HH:mm:ss" display form. It returns
     * the empty string when parsing throws ParseException.
     */
    private String datePaser(String str) {

        SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmmss");
        String s = "";
        try {
            Date date = d.parse(str);
            SimpleDateFormat temp = new SimpleDateFormat("MM月dd日 HH:mm:ss");
            s = temp.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    private String toS(String str) {
        // Maps null to the empty string so text and page loads never receive null.
        return str == null ? "" : str;
    }

    @Override
    public <T extends View> T findView(int id) {
        // The unchecked generic cast lets callers assign to any View subtype without casting. A
        // wrong type fails with ClassCastException at the assignment.
        return (T) findViewById(id);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests that MyHttpClient keyed to this activity, once the screen is gone.
        MyHttpClient.cancleRequest(this);
    }


}
