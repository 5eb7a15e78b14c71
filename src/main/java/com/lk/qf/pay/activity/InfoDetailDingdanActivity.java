/*
 * Shows one notice, passed in the "data" intent extra, on a detail screen: the title bar text is
 * chosen by message type, and the title, time and HTML body are shown, with the body rendered in a
 * WebView. If the notice's click flag is 2, it is set to 1 and saved. When a "type" extra is
 * present, the screen also cancels the system notification whose id equals the message id. It then
 * sends that id as a UDP datagram from a background thread. The UDP socket is created on the first
 * send and kept in a field until onDestroy closes it.
 */
package com.lk.qf.pay.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lk.qf.pay.beans.NoticeBean;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.db.NofityInfoManager;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.CustomListView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class InfoDetailDingdanActivity extends BaseActivity {

    private TextView tv_title, tv_time;
    ArrayList<NoticeBean> adaVal = new ArrayList<NoticeBean>();
    /**
     * Refresh callback with an empty body, so a refresh through it does nothing.
     */
    CustomListView.OnRefreshListener onRefrsh = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {

        }
    };
    private ImageView iv_info;
    private WebView mWebView;
    ProgressBar mprogressBar;
    private CommonTitleBar title;
    private NotityInfo bean;
    private LinearLayout ll_iv;
    private String type;

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail_notice);
        initView();
        Logger.init().setMethodCount(0).hideThreadInfo();

    }

    NotificationManager nm;

    private void initView() {
        // The code below assumes the "data" extra is present, because bean is used without a null
        // check.
        bean = (NotityInfo) getIntent().getSerializableExtra("data");
        type = getIntent().getStringExtra("type");
        // Only the value 2 is rewritten; the updated bean is then persisted through
        // NofityInfoManager.
        if (bean.getIsclick() == 2) {
            bean.setIsclick(1);
            NofityInfoManager.getInstance(this).updateOne(bean);
        }
        // A launch from "messagereceiver" stores "isrefresh" = "true" in shared preferences for
        // other screens to read.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("messagereceiver")) {
            MApplication.getInstance().getMySharedPref().putSharePrefString("isrefresh", "true");
        }
        if (!TextUtils.isEmpty(type)) {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final String id = String.valueOf(bean.getMessageId());
            // The send runs off the main thread because Android rejects network I/O on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendReback(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            try {
                int tempId = bean.getMessageId();
                // Notification ids are ints, so the message id can be used directly to dismiss the
                // matching notification.
                nm.cancel(tempId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        tv_title = findView(R.id.tv_msg_title);
        tv_time = findView(R.id.tv_msg_time);
        title = findView(R.id.titlebar_notice_detail);
        // Type "1", "0" and "2" each set the title and their own title-bar label. Any other type
        // leaves both unset, and a null type throws here.
        if (bean.getMessageType().equals("1")) {
            tv_title.setText(toS(bean.getTitle()));
            title.setActName("最新活动详情").setCanClickDestory(InfoDetailDingdanActivity.this, true);
        } else if (bean.getMessageType().equals("0")) {
            tv_title.setText(toS(bean.getTitle()));
            title.setActName("公告详情").setCanClickDestory(InfoDetailDingdanActivity.this, true);
        } else if (bean.getMessageType().equals("2")) {
            tv_title.setText(toS(bean.getTitle()));
            title.setActName("行业资讯详情").setCanClickDestory(InfoDetailDingdanActivity.this, true);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        // the server's notices carry milliseconds, pushed ones a formatted time
        String time = TextUtils.isDigitsOnly(bean.getTime()) ? sdf.format(new Date(Long.parseLong(bean.getTime()))) : bean.getTime();
        tv_time.setText(time);
        iv_info = (ImageView) findView(R.id.iv_info);
        mWebView = (WebView) findViewById(R.id.dzm_webView);
        mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.loadUrl("javascript:alert(injectedObject.toString())");
        // MyWebViewClient receives the progress bar, and the chrome client below feeds the bar its
        // 0–100 load progress.
        mWebView.setWebViewClient(new MyWebViewClient(mprogressBar, InfoDetailDingdanActivity.this));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mprogressBar.setProgress(newProgress);
            }
        });
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The base URL is used to resolve relative links and image paths in the notice HTML. The
        // inline style caps image width so images fit the screen.
        mWebView.loadDataWithBaseURL("http://203.0.113.10:60062", toS("<head><style>img{max-width:100% !important;}</style></head>" +
                "<body width=100% style=\"word-wrap:break-word; font-family:Arial\">" +
                bean.getMessageContent() + "</body>"), "text/html; charset=UTF-8", "UTF-8", null);

    }

    public WifiManager.MulticastLock lock;//锁定
    public String TAG = "sendReback";
    private String url = "";
    /**
     * Kept between calls so repeated sends reuse one socket bound to _getPort.
     */
    private DatagramSocket socket;
    /**
     * The remote port for the acknowledgement; _getPort is the local port the socket binds to.
     */
    private int _sendPort = 60051;
    private int _getPort = 7894;

    /**
     * Sends the id as a UDP datagram to the fixed server host and _sendPort. The id is encoded
     * with the platform default charset. The multicast lock is held only around the send and is
     * released in the success path and in each catch branch.
     */
    public void sendReback(String id) {
        try {
            Logger.d(TAG, "SendLoginMsg");
            //获取wifi管理服务
            WifiManager manager = (WifiManager) getSystemService(this.WIFI_SERVICE);
            lock = manager.createMulticastLock("test wifi");
            // The socket is created lazily. Only one socket can bind _getPort, so it is reused
            // rather than reopened.
            if (socket == null) {
                try {
                    socket = new DatagramSocket(_getPort);
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
            lock.acquire();
            InetAddress serverAddress = InetAddress.getByName("203.0.113.10");//将主机名解析或转换为IP地址
            //向指定的端口发送数据
            Logger.d(TAG, "sendStr:" + id);
            byte[] data = id.getBytes();
            DatagramPacket dataPacket = new DatagramPacket(data, data.length, serverAddress, _sendPort);

            socket.send(dataPacket);
            Log.d(TAG, "SendLoginMsg发送成功");
            lock.release();
        } catch (SocketException e) {
            Logger.d(TAG, "Server未找到服务器");
            lock.release();
            e.printStackTrace();
        } catch (UnknownHostException e) {
            Log.d(TAG, "Server未连接到服务器");
            lock.release();
            e.printStackTrace();
        } catch (IOException e) {
            Logger.d(TAG, "Server消息未发送成功");
            lock.release();
            e.printStackTrace();
        } catch (Exception e) {
            Logger.d(TAG, "Server消息未发送成功");
            lock.release();
            e.printStackTrace();
        }
    }


    /**
     * Converts a 14-digit "yyyyMMddHHmmss" string to month-day-time text using 月 and 日 markers.
     * Input that fails to parse yields an empty string.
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

    private String toS(String text) {
        // Maps null to "" so setText and string building never see null.
        return text == null ? "" : text;
    }

    @Override
    public <T extends View> T findView(int Id) {
        // The cast is unchecked: requesting the wrong view type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (T) findViewById(Id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels HTTP requests tagged with this activity so their callbacks do not reach a
        // destroyed screen.
        MyHttpClient.cancleRequest(this);
        if (socket != null) {
            // Closing frees the bound local port. Setting the field to null makes a later send
            // create a new socket.
            socket.close();
            socket = null;
        }
    }

}
