/*
 * Start screen whose single button opens UserInfoAct through BaseAct's skip helper.
 */
package com.elvetia.idcard_demo.act;

import android.view.View;
import android.widget.Button;

import com.callatro.pay.R;

public class HomeAct extends BaseAct {

    @Override
    public int getContentViewLayoutId() {
        return R.layout.act_home;
    }

    @Override
    protected void initView() {
        super.initView();
        Button act_home_btn_start = (Button) findViewById(R.id.act_home_btn_start);
        act_home_btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user info screen, where the verification flow begins.
                skip(UserInfoAct.class, false);
            }
        });
    }
}
