package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;

public class ZWTMessageActivity extends BaseActivity {

    public TextView contentText;
    public String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zwt_message);
        initView();
        initData();
    }

    public void initView() {
        try {
            initTopTitle();
            contentText = (TextView) findViewById(R.id.contentText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTopTitle() {
        View layout = findViewById(R.id.bound_top);
        Button topBack = (Button) layout.findViewById(R.id.top_back);
        TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
        topTitle.setText("账务通");
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData() {
        if (getIntent().getExtras() != null) {
            content = getIntent().getStringExtra("content");
            contentText.setText(content);
        }
    }
}
