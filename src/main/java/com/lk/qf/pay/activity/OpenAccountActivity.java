/*
 * An account-opening screen that shows the logged-in user's name, phone, ID number and card number
 * and, at creation, requests an account-opening link from a server on a background thread.
 * initData first checks these four values and closes the screen with a toast if any is empty, so
 * the request is only sent when all four are present. The response sets either OpenAccountUrl or
 * message, and next reads those fields when OK is pressed with the agreement box ticked, then
 * opens the link in WebViewActivity or shows the server's message.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开户界面
 *
 */
public class OpenAccountActivity extends BaseActivity implements View.OnClickListener {

    private CommonTitleBar title;
    private TextView nameText;
    private TextView phoneText;
    private TextView idNumText;
    private TextView cardNumText;
    private CheckBox checkBox;
    private Button btn_cancle;
    private Button btn_ok;

    private String nameStr;
    private String phoneStr;
    private String idNumStr;
    private String cardNumStr;

    HashMap<String, Object> requestMap;
    private String OpenAccountUrl;//获取开户链接
    private String message;//错误消息
    private TextView xieyiText;//协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account);
        initView();
        initData();
    }

    /**
     * 加载控件
     */
    public void initView() {
        title = (CommonTitleBar) findView(R.id.titlebar);
        title.setActName("开户").setCanClickDestory(this, true);
        nameText = (TextView) findView(R.id.nameText);
        phoneText = (TextView) findView(R.id.phoneText);
        idNumText = (TextView) findView(R.id.idNumText);
        cardNumText = (TextView) findView(R.id.cardNumText);
        checkBox = (CheckBox) findView(R.id.checkBox);
        btn_cancle = (Button) findView(R.id.btn_cancle);
        btn_ok = (Button) findView(R.id.btn_ok);
        xieyiText = (TextView) findView(R.id.xieyi);

        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        //启用下划线
        xieyiText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //消除锯齿
        xieyiText.getPaint().setAntiAlias(true);
        xieyiText.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    public void initData() {

        nameStr = MApplication.getInstance().getUser_2().uName;
        phoneStr = MApplication.getInstance().getUser_2().uAccount;
        // idNumStr and cardNumStr stay null when the user lacks them, and the emptiness check
        // below then closes the screen.
        if (!TextUtils.isEmpty(MApplication.getInstance().getUser_2().certificateNo)) {
            idNumStr = MApplication.getInstance().getUser_2().certificateNo;
        }
        if (MApplication.getInstance().getUser_2().cardInfo != null) {
            cardNumStr = MApplication.getInstance().getUser_2().cardInfo.getCardNo();
        }
        // finish here closes the screen once onCreate returns, and no request is sent.
        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(phoneStr) || TextUtils.isEmpty(idNumStr) || TextUtils.isEmpty(cardNumStr)) {
            showToast("缺少数据");
            finish();
        } else {
            nameText.setText(nameStr);
            phoneText.setText(phoneStr);
            cardNumText.setText(cardNumStr);
            idNumText.setText(idNumStr);
            openAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_ok:
                next();
                break;
            case R.id.xieyi:
                startActivity(new Intent(OpenAccountActivity.this, WebViewActivity.class).putExtra("title", "协议").putExtra("url", "http://203.0.113.10:42777/cmbcymb/protocol.html"));
                break;
        }
    }

    /**
     * 进行下一步
     */
    public void next() {
        // The agreement checkbox must be ticked before any result is used.
        if (!checkBox.isChecked()) {
            showToast("请勾选选择框！");
        } else {
            // The link takes priority over the message; if neither has arrived yet (request still
            // running or failed), tapping does nothing.
            if (!TextUtils.isEmpty(OpenAccountUrl)) {
                startActivity(new Intent(OpenAccountActivity.this, WebViewActivity.class).putExtra("title", "开户").putExtra("url", OpenAccountUrl));
            } else if (!TextUtils.isEmpty(message)) {
                showToast(message);
            }
        }
    }


    /**
     * 开户
     */
    public void openAccount() {
        // The request body carries posttype "add" plus the user's id and account phone.
        requestMap = new HashMap<>();
        requestMap.put("posttype", "add");
        requestMap.put("custid", MApplication.getInstance().getUser_2().uId);
        requestMap.put("phone", MApplication.getInstance().getUser_2().uAccount);
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why this runs on its own thread and
                    // touches views only through runOnUiThread.
                    String response = MyHttpClient.post2("http://203.0.113.20:9923/elproject/dl.php/account/", requestMap);
                    // The dialog is dismissed before the response is parsed, whether or not it
                    // holds a usable result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code "00" is success; for example {"code":"00","url":"..."} stores the
                        // url. Any other code stores msg instead. A missing key makes getString
                        // throw, and the catch below leaves both fields unset.
                        if (jsonObject.getString("code").equals("00")) {
                            OpenAccountUrl = jsonObject.getString("url");
                        } else {
                            message = jsonObject.getString("msg");
                        }
                    }
                } catch (Exception e) {
                    // Network and JSON failures only close the dialog; no message is stored, so
                    // pressing OK later does nothing.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                        }
                    });
                }
            }
        }).start();
    }

}
