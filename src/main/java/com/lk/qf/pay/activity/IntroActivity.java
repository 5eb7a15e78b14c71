/*
 * Shows a plain text page whose heading and body come from the "title" and "content" intent
 * extras; either the OK button or the title bar's back control closes it.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callatro.pay.R;

public class IntroActivity extends BaseActivity {

    public TextView titleText;

    public TextView buttonText;
    public TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The back control lives inside the included title bar, so it is looked up from that view
        // rather than from the activity root.
        final TextView topBack=(TextView)findViewById(R.id.titlebar_wd).findViewById(R.id.common_title_tv_btnback_des);
        titleText = (TextView) findViewById(R.id.titleText);
        buttonText = (TextView) findViewById(R.id.okButton);

        buttonText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentText = (TextView) findViewById(R.id.contentText);
        // Without any extras, both texts keep their layout defaults. With extras, a missing key
        // passes null to setText, which a TextView shows as empty.
        if(getIntent().getExtras()!=null){
            String titleStr = getIntent().getStringExtra("title");

            titleText.setText(titleStr);

            String contentStr = getIntent().getStringExtra("content");

            contentText.setText(contentStr);
        }
    }
}
