/*
 * Shows a consumption result read from the intent, with the "code" flag choosing a success or
 * failure icon and "msg" shown as text. The title bar back button, the confirm button and the
 * hardware back key all end the screen the same way. Each calls exitAndBroadcast with 0 when code
 * is true or 1 otherwise, passes msg along and then finishes.
 */
package com.galvevik;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;

public class ShowMsgActivity2 extends BaseActivity {
    private TextView tvMsg;
    private Button backBtn;
    private ImageView ivCode;
    private String msg;
    private boolean code = false;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_msg);

        View v = findViewById(R.id.bound_top);
        Button back = (Button) v.findViewById(R.id.top_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (code) {
                    exitAndBroadcast(0, msg);
                } else {
                    exitAndBroadcast(1, msg);
                }

                finish();
            }
        });


        TextView title = (TextView) v.findViewById(R.id.top_title);
        action = getIntent().getAction();

        // A missing extra gives false, so the screen shows failure and reports 1.
        code = getIntent().getBooleanExtra("code", false);
        msg = getIntent().getStringExtra("msg");

        ivCode = (ImageView) findViewById(R.id.iv_show_msg_code);

        if (code) {
            ivCode.setImageResource(R.drawable.iv_success);
        } else {
            ivCode.setImageResource(R.drawable.iv_fail);
        }


        title.setText("消费");

        tvMsg = (TextView) findViewById(R.id.tv_show_msg_info);
        tvMsg.setText(msg);

        findViewById(R.id.btn_show_msg_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (code) {
                    exitAndBroadcast(0, msg);
                } else {
                    exitAndBroadcast(1, msg);
                }

                finish();
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean rb = false;
        // Back is handled on key down and returns false; every other event, including the back
        // key's release, goes to the default dispatch.
        if (ev.getAction() == KeyEvent.ACTION_DOWN && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (code) {
                exitAndBroadcast(0, msg);
            } else {
                exitAndBroadcast(1, msg);
            }
            finish();
        } else {
            rb = super.dispatchKeyEvent(ev);
        }
        return rb;
    }

}
