/*
 * Starts a payment requested by another app, then reports the result back to that app. A launch
 * with intent flags of exactly 101 must carry six order extras (prdordNo, merchantNo,
 * merchantName, orderAmt, callBack and sign), and the sign must match an MD5 digest of the order
 * fields. If the order passes, its data is kept in the MApplication singleton and the user is sent
 * on by login state: straight to YMDSTradeActivity, through a silent re-login with the saved
 * TOKEN, or to the login screen. The caller gets its result through setResult with
 * YMDS_RESULTCODE. That happens at once when a check fails, or later when the TRADE_RESULT
 * broadcast reaches ResultReceiver.
 */
package com.lk.qf.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.lk.qf.pay.beans.YMDSTransData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.DESUtil;
import com.lk.qf.pay.utils.SignUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvevik.LoginActivity2;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginActivity extends BaseActivity {

    /**
     * Registered only after the signature check passes, so it stays null on every failure path;
     * onDestroy checks for that null.
     */
    private ResultReceiver resultReceiver;
    /**
     * Starts at 1, the same value as TRADE_FAIL. ResultReceiver overwrites it with the broadcast's
     * "result" extra.
     */
    private int result = 1;

    private Bundle bundle;

    public static final int TRADE_SUCCESS = 0;//易码点收银台类型 交易成功
    public static final int TRADE_FAIL = 1;//交易失败
    public static final int TRADE_CANCEL = -1;//交易取消

    /**
     * Result code used by every setResult in this class, whether the result is a failure or a
     * broadcast outcome.
     */
    public static final int YMDS_RESULTCODE = 10;// 易码点交易 结果code

    /**
     * Holds this activity so that the anonymous HTTP handler and the inner receiver can call
     * startActivity, setResult and AppExit on it.
     */
    private BaseActivity activity;

    private int usertype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;

        // Replaces the application's User with a new instance before any routing takes place.
        MApplication.getInstance().setUser(new User());
        MApplication.getInstance().getScreenWidthAndHeight(this);

        // The test is an exact match, so an intent that carries any extra flag bit besides 101
        // also ends here. Such a launch finishes without calling setResult.
        if (getIntent().getFlags() == 101) {
            if (getIntent().getExtras() == null) {

                // Result 1 (fail) with a message saying the transaction data is insufficient.
                Intent data = new Intent();
                data.putExtra("result", 1);
                data.putExtra("msg", "交易数据不足");
                setResult(YMDS_RESULTCODE, data);
                finish();

            } else {

                // Kept in a field because isSignRight reads the extras from it. It must be set
                // before that call. privateData is the one optional extra, and it is not part of
                // the emptiness check.
                bundle = getIntent().getExtras();

                //判断交易必要数据是否足够，不够则返回易码点发起请求界面
                if (TextUtils.isEmpty(bundle.getString("prdordNo")) || TextUtils.isEmpty(bundle.getString("merchantNo")) ||
                        TextUtils.isEmpty(bundle.getString("merchantName")) || TextUtils.isEmpty(bundle.getString("orderAmt")) ||
                        TextUtils.isEmpty(bundle.getString("callBack")) || TextUtils.isEmpty(bundle.getString("sign"))) {

                    // Reached when any of the six required extras is null or empty.
                    Intent data = new Intent();
                    data.putExtra("result", 1);
                    data.putExtra("msg", "交易数据不足");
                    setResult(YMDS_RESULTCODE, data);
                    finish();

                } else {

                    //判断签名是否正确
                    if (isSignRight()) {
                        //注册广播
                        resultReceiver = new ResultReceiver();
                        //绑定一个意图过滤器，只匹配指定的广播
                        IntentFilter mFilter = new IntentFilter("com.callatro.pay.TRADE_RESULT");
                        //注册广播
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From API 33 on, the receiver is registered as not exported, so
                            // broadcasts sent by other apps are not delivered to it.
                            registerReceiver(resultReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            // Older API levels have no exported flag and use the two-argument
                            // overload.
                            registerReceiver(resultReceiver, mFilter);
                        }

                        // Copies the checked extras into a YMDSTransData object, which is then
                        // kept application-wide.
                        YMDSTransData transData = new YMDSTransData();
                        transData.setPrdordNo(bundle.getString("prdordNo"));
                        transData.setMerchantNo(bundle.getString("merchantNo"));
                        transData.setMerchantName(bundle.getString("merchantName"));
                        transData.setOrderAmt(bundle.getString("orderAmt"));
                        transData.setCallBack(bundle.getString("callBack"));
                        transData.setSign(bundle.getString("sign"));

                        // A missing privateData is stored as an empty string, so the receiver
                        // later puts "" rather than null into its reply.
                        if (bundle.getString("privateData") != null) {
                            transData.setPrivateData(bundle.getString("privateData"));
                        } else {
                            transData.setPrivateData("");
                        }
                        // The order is kept in memory here and also handed to saveTransData.
                        // ResultReceiver reads the in-memory copy back through getTransData.
                        MApplication.getInstance().setTransData(transData);
                        MApplication.getInstance().saveTransData(transData);

                        // A loginState of 0 means not logged in. A non-empty saved TOKEN triggers
                        // a silent re-login through loginWeak; with no token, the login screen
                        // opens instead.
                        if (MApplication.getInstance().getUser_2().loginState == 0) {
                            //用户还未登录

                            if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN", ""))) {
                                loginWeak();
                            } else {
                                //跳转到登录界面
                                Intent it = new Intent(CheckLoginActivity.this, LoginActivity2.class);
                                startActivity(it);
                            }
                        } else {
                            //用户已经登录
                            Logger.i("已登录phone" + MApplication.getInstance().getUser_2().uAccount);
                            // This activity is not finished here, so it stays alive to receive the
                            // trade-result broadcast and set the result.
                            Intent it = new Intent(CheckLoginActivity.this, YMDSTradeActivity.class);
                            startActivity(it);
                        }

                    } else {

                        // Signature mismatch: result 1 with a message saying the transaction data
                        // is incorrect.
                        Intent data = new Intent();
                        data.putExtra("result", 1);
                        data.putExtra("msg", "交易数据不正确");
                        setResult(YMDS_RESULTCODE, data);
                        finish();
                    }

                }
            }
        } else {
            // Finishes without setResult, so the caller gets the default canceled result.
            finish();
        }

    }

    /**
     * Posts the saved userAccount and TOKEN to Urls.LOGIN as custMobile and custPwd. When
     * REP_BODY.RSPCOD is "000000", it copies the name, login and id into getUser_2() and shared
     * preferences, saves REP_HEAD.SIGN, sets loginState to 1 and opens the trade screen. Any other
     * code or an HTTP failure opens the login screen. A JSON error opens nothing.
     */
    public void loginWeak() {

        HashMap<String, Object> parm = new HashMap<String, Object>();
        parm.put("custMobile", MApplication.getInstance().getMySharedPref().getSharePrefString("userAccount"));
        parm.put("custPwd", MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN"));

        MyHttpClient.post(this, Urls.LOGIN, parm, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown on request start. onFinish dismisses it after either success or failure.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset.
                String str = new String(responseBody);
                Logger.json(str);
                try {
                    JSONObject json = new JSONObject(str);
                    // json now points at REP_BODY, so the head is parsed again from str below to
                    // read SIGN.
                    json = json.getJSONObject("REP_BODY");
                    String codeString = json.getString("RSPCOD");
                    if (codeString.equals("000000")) {
                        //同步
                        MApplication.getInstance().getUser_2().uName = json.optString("custName");
                        MApplication.getInstance().getUser_2().uAccount = json.optString("custLogin");
                        MApplication.getInstance().getUser_2().uId = json.optString("custId");

                        // The header SIGN is stored both as SignKey in preferences and on the user
                        // object.
                        String sign = new JSONObject(str).getJSONObject("REP_HEAD").getString("SIGN");
                        MApplication.getInstance().getMySharedPref().putSharePrefString("SignKey", sign);
                        MApplication.getInstance().getMySharedPref().putSharePrefString("USERNAME", MApplication.getInstance().getUser_2().uName);
                        MApplication.getInstance().getMySharedPref().putSharePrefString("CUSTID", MApplication.getInstance().getUser_2().uId);
                        MApplication.getInstance().getMySharedPref().putSharePrefString("USER_MOBILE", MApplication.getInstance().getUser_2().uAccount);
                        MApplication.getInstance().getUser_2().sign = sign;
                        MApplication.getInstance().getMySharedPref().putSharePrefString("userAccount", MApplication.getInstance().getUser_2().uAccount);
                        // Set only after every field is stored. onCreate tests this value on later
                        // launches to skip the login step.
                        MApplication.getInstance().getUser_2().loginState = 1;
                        startActivity(new Intent(activity, YMDSTradeActivity.class));
                    } else {//其他情况返回到登录界面
                        startActivity(new Intent(activity, LoginActivity2.class));
                    }
                } catch (JSONException e) {
                    // A malformed response starts no activity, so the user stays on this screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any network or HTTP error falls back to the login screen.
                startActivity(new Intent(activity, LoginActivity2.class));
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("CheckLoginActivity:onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("CheckLoginActivity:onDestroy");
        // The receiver may already have unregistered itself in onReceive. A second unregister
        // throws, and the catch absorbs that.
        if (resultReceiver != null) {
            //注销广播
            try {
                unregisterReceiver(resultReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 签名是否有效
     */
    public boolean isSignRight() {

        // Joins the six order fields with SignUtils.buildPayParams and appends "&key=" plus the
        // sign key. It then takes the MD5 of the UTF-8 bytes and compares the uppercase hex result
        // with the "sign" extra, so a lowercase sign never matches.
        StringBuilder sb = new StringBuilder();

        // LinkedHashMap iterates in insertion order, prdordNo first and privateData last.
        // privateData may be null here.
        HashMap<String, String> params = new LinkedHashMap<String, String>() {
            {
                put("prdordNo", bundle.getString("prdordNo"));
                put("merchantNo", bundle.getString("merchantNo"));
                put("merchantName", bundle.getString("merchantName"));
                put("orderAmt", bundle.getString("orderAmt"));
                put("callBack", bundle.getString("callBack"));
                put("privateData", bundle.getString("privateData"));
            }
        };

        SignUtils.buildPayParams(sb, params, false);

        Logger.d("签名前的数据" + sb.toString());
        sb.append("&key=YOUR_YMDS_SIGN_KEY");
        boolean flag = false;

        try {

            // Any exception leaves flag false, so a digest or encoding failure counts as an
            // invalid signature.
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] results = md.digest(sb.toString().getBytes("UTF-8"));


            // Hex is uppercased and then compared with equals, which is case-sensitive.
            String result = DESUtil.toHexString(results).toUpperCase();

            Logger.d("sign>>" + result);

            if (result.equals(bundle.getString("sign"))) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Handles the TRADE_RESULT broadcast. It passes the result code (1 when missing), the message
     * ("" when missing) and the stored privateData back to the caller. It then unregisters itself
     * and calls AppExit.
     */
    public class ResultReceiver extends BroadcastReceiver {

        // 自定义一个广播接收器，要继承自BroadcastReceiver
        @Override
        public void onReceive(Context context, Intent intent) {
            //  收到广播解析里面的数据

            String action = intent.getAction();

            if (action.equals("com.callatro.pay.TRADE_RESULT")) {

                // Written to the outer activity's result field, not to a local variable.
                result = intent.getIntExtra("result", 1);
                String msg = "";
                if (intent.getStringExtra("msg") != null) {
                    msg = intent.getStringExtra("msg");
                }
                Log.i("result", "" + result);

                Intent data = new Intent();
                data.putExtra("result", result);
                data.putExtra("msg", msg);
                // Returns to the caller the privateData it sent in, from the stored transaction
                // data.
                data.putExtra("privateData", MApplication.getInstance().getTransData().getPrivateData());

                // Set before AppExit so the result is in place before the activity is closed.
                activity.setResult(YMDS_RESULTCODE, data);

                if (resultReceiver != null) {
                    // 注销广播
                    try {
                        // Unregistering here means onDestroy's later attempt throws. That
                        // exception is caught there.
                        unregisterReceiver(resultReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AppManager.getAppManager().AppExit(activity);
            }
        }

    }

}
