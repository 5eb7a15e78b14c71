/*
 * Shown after FaceVerifyAct's 10 second timeout. Its retry button starts a new face check for the
 * customer stored in shared preferences and closes this screen.
 */
package com.elvetia.idcard_demo.act;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;

public class TimeOutAct extends BaseAct implements View.OnClickListener {

    @Override
    public int getContentViewLayoutId() {
        return R.layout.act_timeout;
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView act_timeout_iv_help = (ImageView) findViewById(R.id.act_timeout_iv_help);
        Button act_timeout_btn_retry = (Button) findViewById(R.id.act_timeout_btn_retry);
        TextView layout_top_tv_left = (TextView) findViewById(R.id.layout_top_tv_left);
        TextView layout_top_tv_title = (TextView) findViewById(R.id.layout_top_tv_title);
        layout_top_tv_title.setText(getString(R.string.tips_timeout_operate));
        // The back view is hidden, so its click handler cannot fire unless something makes the
        // view visible again.
        layout_top_tv_left.setVisibility(View.GONE);
        layout_top_tv_left.setOnClickListener(this);
        act_timeout_btn_retry.setOnClickListener(this);
        act_timeout_iv_help.setImageDrawable(getResources().getDrawable(R.drawable.timeout_face));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_timeout_btn_retry:
                // The extra keys match the ones FaceVerifyAct reads in initView. The values come
                // from the "custname" and "txtid" prefs, the same keys living() submits.
                skip(new String[]{"id_holder", "id_card"},
                        new String[]{MApplication.getInstance().getMySharedPref().getSharePrefString("custname"), MApplication.getInstance().getMySharedPref().getSharePrefString("txtid")},
                        FaceVerifyAct.class, false);
                // Closing this screen keeps it from staying underneath the new verify screen.
                finish();
                break;
            case R.id.layout_top_tv_left:
                closeActs();
                break;
        }
    }

    private void closeActs() {
    }
}
