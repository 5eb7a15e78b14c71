/*
 * Shows a static explanation page for getting the gold card package. Its only behavior is setting
 * the shared top bar's title and making its back button close the activity. Setup runs inside a
 * try/catch in onCreate, so a missing view only logs a stack trace and leaves the page without its
 * title or back handler.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;

/**
 * 描述：获取金卡包说明页面
 */
public class ActiveHqjkbIntroActivity extends BaseActivity {
    private Button okButton;
    private TextView xieyiText;
    private LinearLayout layout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hqjkb_explain);
        try {
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        // The back button and title are looked up inside the bound_top include, so both ids must
        // exist in that layout or initView stops with an exception.
        View layout = findViewById(R.id.bound_top);
        Button top_back = (Button) layout.findViewById(R.id.top_back);
        ImageView img = (ImageView) findViewById(com.authreal.R.id.img);
        TextView title = (TextView) layout.findViewById(R.id.top_title);
        title.setText("获取金卡包");

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
