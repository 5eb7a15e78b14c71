package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;

import java.util.HashMap;

/**
 * 确认绑定刷卡器: EquAddtypeActivity 传入输入或扫描得到的14位系列号 (extra "ksn"),
 * 确认后以 POS_BING 把该终端绑定到当前商户。
 */
public class EquAddConfirmActivity extends BaseActivity {

    private String ksn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equ_add_confirm);
        ksn = getIntent().getStringExtra("ksn");
        View top = findViewById(R.id.bound_top);
        ((TextView) top.findViewById(R.id.top_title)).setText("确认绑定设备");
        top.findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_ksn)).setText("设备系列号：" + ksn);
        Button confirm = (Button) findViewById(R.id.btn_confirm_bind);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        map.put("termNo", ksn);
        MyHttpClient.post(this, Urls.POS_BING, map, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    BasicResponse res = new BasicResponse(arg2, EquAddConfirmActivity.this).getResult();
                    if (res.isSuccess()) {
                        // 已绑定的终端记在本地, 刷卡时不必再向服务器绑定
                        MApplication.getInstance().getMySharedPref().saveSn(ksn);
                        showDialogFinish(res.getMsg());
                    } else {
                        showDialog(res.getMsg() + "\n错误码:" + res.getRSPCOD());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showDialog_net_error(arg3);
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }
}
