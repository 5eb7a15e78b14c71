/*
 * Offers three ways to verify identity. Two tap areas start an AuthBuilder face-auth flow, the
 * full faceAuth or faceAuthSimple, and record which one in shared preferences under "huotitype" as
 * "1" or "2". A third area opens a real-name screen chosen by the user's type. The flow reports
 * back through onResult, the OnResultListener callback, which forwards the raw JSON to
 * ResultActivity and closes this screen unless the return code is "900001". Before the real-name
 * screen opens, custname and textid are refreshed from shared preferences.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.authreal.api.FVSdk;
import com.authreal.api.OnResultListener;
import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HuoTiActivity extends BaseActivity implements OnResultListener{
    private Button huoti,huoti2,huoti3;
    private RelativeLayout iv_huoti;
    private LinearLayout ll_huoti_sfz_no;
    private RelativeLayout ll_huoti_rgsh;
    String result_auth;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huoti_layout);
        iv_huoti = (RelativeLayout)findViewById(R.id.iv_huoti);
        ll_huoti_sfz_no = (LinearLayout)findViewById(R.id.ll_huoti_sfz_no);
        ll_huoti_rgsh = (RelativeLayout) findViewById(R.id.ll_huoti_rgsh);
        iv_huoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huoti();
            }
        });
        ll_huoti_sfz_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huoti2();
            }
        });
        ll_huoti_rgsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A usertype of 3 goes to RealNameAuthenticationActivity with the stored name and
                // ID. Any other type goes to RealNameAuthenticationBeforeActivity with no extras.
                if(MApplication.getInstance().getUser_2().usertype==3){
                    // Only non-empty preference values overwrite the fields. If a value is empty,
                    // the earlier value is sent instead, which is null on first use.
                    if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("custname"))) {
                        custname = MApplication.getInstance().getMySharedPref().getSharePrefString("custname");
                    }
                    if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("txtid"))) {
                        textid = MApplication.getInstance().getMySharedPref().getSharePrefString("txtid");
                    }
                    startActivity(new Intent(HuoTiActivity.this,RealNameAuthenticationActivity.class).putExtra("custname",custname).putExtra("textid",textid));
                }else {
                    startActivity(new Intent(HuoTiActivity.this,RealNameAuthenticationBeforeActivity.class));
                }
            }
        });
    }
    private String id_name;
    private String id_no;
    TextView statu_text;
    ImageView statu_img;
    TextView tv_name;
    TextView tv_number;
    TextView tv_score;
    ImageView icon_num;
    private TextView tv;
    /**
     * Last non-empty values read from the "custname" and "txtid" preferences, passed as extras to
     * the real-name screen.
     */
    private String custname;
    private String textid;

    @Override
    public void onResult(String s) {
        try {
            JSONObject object = new JSONObject(s);
            // optString returns "" when "ret_code" is absent, so a missing code also counts as not
            // "900001" and navigates away.
            String ret_code = object.optString("ret_code");
            // With "900001" the screen stays open so the user can start again. Every other code
            // passes the whole result string to ResultActivity and finishes this activity.
            if (!"900001".equals(ret_code)) {
                startActivity(new Intent(this,ResultActivity.class).putExtra("result",s));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void huoti(){
        // This activity is both the context and the result listener, so the outcome arrives in
        // onResult.
        AuthBuilder mAuthBuidler = new AuthBuilder("YOUR_AUTH_PARTNER_ID", "YOUR_AUTH_KEY", "",this);
        mAuthBuidler.setVoiceEnable(true);
        mAuthBuidler.setFVSafeMode(FVSdk.FVSafeMode.FVSafeMediumMode);
        mAuthBuidler.faceAuth(this);
        // The "1" marker is written right after the flow is launched, while the result arrives
        // later through onResult.
        MApplication.getInstance().getMySharedPref().putSharePrefString("huotitype","1");
    }

    /**
     * Same setup as huoti, except it calls faceAuthSimple and stores "huotitype" as "2".
     */
    public void huoti2(){
        AuthBuilder mAuthBuidler = new AuthBuilder("YOUR_AUTH_PARTNER_ID", "YOUR_AUTH_KEY", "",this);
        mAuthBuidler.setVoiceEnable(true);
        mAuthBuidler.setFVSafeMode(FVSdk.FVSafeMode.FVSafeMediumMode);
        mAuthBuidler.faceAuthSimple(this);
        MApplication.getInstance().getMySharedPref().putSharePrefString("huotitype","2");
    }
}
