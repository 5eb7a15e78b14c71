/*
 * Shows the result of a balance query passed in through intent extras. The boolean code extra
 * picks either the success panel, filled from balance and cardnum, or the failure panel, filled
 * from msg and codes. With no extras at all, both panels stay hidden. For two specific error codes
 * it also stores the isdownworkkey preference as "true".
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;

/**
 * 余额查询结果页面
 */
public class BalanceResultActivity extends BaseActivity {
    public TextView top_title, tv_pay_amount, tv_show_msg_info, tv_show_msg_info2, cardNumText;
    public LinearLayout failLayout, successLayout;
    public Button backButton;
    public String balance, cardnum, msg, coedes;
    boolean code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_result);

        View layout = findViewById(R.id.bound_top);
        Button mbutton = (Button) layout.findViewById(R.id.top_back);
        top_title = (TextView) layout.findViewById(R.id.top_title);
        top_title.setText("我的余额");
        mbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        successLayout = (LinearLayout) findViewById(R.id.successLayout);
        failLayout = (LinearLayout) findViewById(R.id.failLayout);

        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        tv_show_msg_info = (TextView) findViewById(R.id.tv_show_msg_info);
        tv_show_msg_info2 = (TextView) this.findViewById(R.id.tv_show_msg_info2);
        cardNumText = (TextView) findViewById(R.id.cardNumText);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Both panels start hidden so that, once extras are present, exactly one is made visible
        // below.
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        if (getIntent().getExtras() != null) {
            // A missing code extra defaults to false, which selects the failure panel.
            code = getIntent().getBooleanExtra("code", false);
            if (code) {
                successLayout.setVisibility(View.VISIBLE);
                balance = getIntent().getStringExtra("balance");
                cardnum = getIntent().getStringExtra("cardnum");
                if (!TextUtils.isEmpty(balance)) {
                    // Only filled when present: a balance of "12.50" shows as "￥12.50", and an
                    // empty one leaves the layout's default text.
                    tv_pay_amount.setText("￥" + balance);
                }
                if (!TextUtils.isEmpty(cardnum)) {
                    cardNumText.setText("银行卡号（" + cardnum + ")");
                }

            } else {
                failLayout.setVisibility(View.VISIBLE);
                msg = getIntent().getStringExtra("msg");

                coedes = getIntent().getStringExtra("codes");
                if (!TextUtils.isEmpty(coedes)) {
                    // Only these two codes write the flag, and a later different code does not
                    // reset it.
                    if (coedes.equals("930999") || coedes.equals("300036")) {
                        MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
                    }
                }
                if (!TextUtils.isEmpty(msg)) {
                    tv_show_msg_info.setText(msg);
                }
                if (!TextUtils.isEmpty(coedes)) {
                    // The error code is shown after the "错误码:" label, for example "错误码:300036".
                    tv_show_msg_info2.setText("错误码:" + coedes);
                }
            }
        }

    }

}
