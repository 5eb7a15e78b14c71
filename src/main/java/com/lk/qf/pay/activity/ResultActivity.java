/*
 * Shows the outcome of a face/ID authentication and, when it passes, uploads the ID-card photos
 * with the user's identity to the server. A JSON result, from the launching intent or from the
 * auth SDK's onResult, goes through dealResult. That method fills the score, status, name and
 * masked ID number, and on result "T" starts fetching the front and back card images. Each fetched
 * image posts message 0 to the handler, and isdownload checks whether all images are now cached.
 * Once they are, it encodes them into the shared request map and posts message 2. That leads to
 * living, which submits the map, and then to getUserInfo, which refreshes the user and sets
 * RESULT_OK. Name and ID number travel through the static IDHodler fields, which onDestroy clears.
 */
package com.lk.qf.pay.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.AuthTool;
import com.lk.qf.pay.tool.FileManage;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.utils.FileUtil;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.DashBoardView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends FaceBaseActivity implements View.OnClickListener, OnResultListener {
    private File        file;
    private File        file2;
    /**
     * 得分
     */
    TextView            tv_score;
    /**
     * 活体攻击
     */
    TextView            tv_live_attack;
    /**
     * 姓名
     */
    TextView            tv_name;
    /**
     * 证件号码
     */
    TextView            tv_number;
    /**
     * 认证进度条
     */
    DashBoardView       mDashBoardView;
    /**
     * 认证状态文字
     */
    TextView            statu_text;
    /**
     * 认证状态图片
     */
    ImageView           statu_img;
    ImageView           icon_num;
    private List<String> url_list;
    private String      url_frontcard;
    private String      url_backcard;
    private String      rungong_error_msg;
    /**
     * Guards isdownload so the upload thread starts at most once per result; dealResult resets it
     * for each new result.
     */
    private boolean     uploadStarted   = false;

    /**
     * Score read from the result's be_idcard field and used as a fraction: multiplied by 100 for
     * the percentage text and used to scale the dial animation. It is forced to 0 on any failure
     * path.
     */
    float               be_idcard       = 0;
    String              result_auth;
    /**
     * Request parameters built up in two steps: the isdownload thread adds cardFront/cardBack,
     * then living adds the customer fields before posting.
     */
    HashMap<String, Object> map             = new HashMap<>();
    Bitmap              btm_url_photoliving = null;
    Bitmap              btm_url_frontcard   = null;
    Bitmap              btm_url_backcard    = null;
    Bitmap              btm_url_photoget    = null;
    String              str_url_photoliving = "";
    String              str_url_frontcard   = "";
    String              str_url_backcard    = "";

    private String      url_photoget;
    private String      url_photoliving;

    /**
     * Runs on the main thread. Message 0 is posted after each image fetch and triggers the "all
     * cached?" check. Message 2 is posted once the images are encoded and starts the upload, but
     * only if a name was parsed; otherwise it shows a "data empty" toast.
     */
    Handler handler         = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.what == 0) {
                                        isdownload();
                                    } else if (msg.what == 2) {
                                        if (!TextUtils.isEmpty(IDHodler.name)) {
                                            living();
                                        } else {
                                            T.ss("数据为空");
                                        }
                                    }
                                }
                            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mDashBoardView = (DashBoardView) findViewById(R.id.dashBoardView);
        initView();
        // Clears the remembered card URLs so that paths from an earlier run cannot match in
        // isdownload; downloadPic sets them again only for the current result.
        MApplication.getInstance().getMySharedPref().putSharePrefString("url_frontcard", "");
        MApplication.getInstance().getMySharedPref().putSharePrefString("url_backcard", "");
        Bundle extras = getIntent().getExtras();
        if (null != extras && extras.containsKey("result")) {
            String result = extras.getString("result");
            dealResult(result);
        }
        startAction();
    }

    /**
     * A non-success ret_code shows failure but parsing continues, so the later branches can still
     * overwrite the status text. Any exception skips the rest of the try, yet the score text and
     * animation at the end still run with whatever be_idcard holds.
     */
    private void dealResult(String result) {
        Log.i("ddd", result);
        try {
            JSONObject json;
            json = new JSONObject(result);
            if (!"000000".equals(json.optString("ret_code"))) {
                String message = json.optString("ret_msg");
                statu_text.setText("认证失败");
                statu_img.setImageResource(R.drawable.auth_f);
                be_idcard = 0;
                tv_name.setText(message);
                tv_name.setVisibility(View.VISIBLE);
                tv_number.setVisibility(View.GONE);
            }
            // The list is rebuilt per result and holds only the non-empty card URLs, front before
            // back. Its size is what isdownload compares against.
            url_list = new ArrayList<>();
            uploadStarted = false;
            if (!TextUtils.isEmpty(json.optString("url_frontcard"))) {
                Log.i("jin", "身份证正面照下载地址" + json.optString("url_frontcard"));
                url_frontcard = json.optString("url_frontcard");
                url_list.add(url_frontcard);
            }
            if (!TextUtils.isEmpty(json.optString("url_backcard"))) {
                Log.i("jin", "身份证背面照下载地址" + json.optString("url_backcard"));
                url_backcard = json.optString("url_backcard");
                url_list.add(url_backcard);
            }

            result_auth = json.optString("result_auth");
            // "F" (any case) zeroes the score without reading be_idcard. For any other value,
            // getString throws JSONException if be_idcard is absent, which jumps to the catch and
            // leaves the name and status views unchanged.
            if (result_auth.equalsIgnoreCase("F")) {
                be_idcard = 0;
            } else {
                be_idcard = Float.valueOf(json.getString("be_idcard"));
            }

            if (json.has("id_name")) {
                IDHodler.name = json.getString("id_name");
            } else {
                IDHodler.name = null;
            }
            if (json.has("id_no")) {
                IDHodler.id_no = json.getString("id_no");
            } else {
                IDHodler.id_no = null;
            }
            Log.i("ddddd", "ssss" + IDHodler.id_no + IDHodler.name);
            // A missing or empty name or ID number overrides any earlier outcome with a failure
            // display and a zero score.
            if (TextUtils.isEmpty(IDHodler.id_no) || TextUtils.isEmpty(IDHodler.name)) {
                statu_text.setText("认证失败");
                statu_img.setImageResource(R.drawable.auth_f);
                be_idcard = 0;
                tv_name.setText("数据为空");
                tv_name.setVisibility(View.VISIBLE);
                tv_number.setVisibility(View.GONE);
            } else {
                tv_name.setText("姓    名：" + IDHodler.name);
                // Shows the first 4 and last 2 characters around 12 asterisks. For example
                // "1234567890123456XY" becomes "1234************XY". An ID shorter than 4
                // characters throws, which the outer catch absorbs.
                tv_number.setText("身份证：" + IDHodler.id_no.subSequence(0, 4) + "************"
                        + IDHodler.id_no.substring(IDHodler.id_no.length() - 2));

                tv_name.setVisibility(View.VISIBLE);
                tv_number.setVisibility(View.VISIBLE);

                // "C" shows manual review, "T" shows success and starts the downloads, and any
                // other value shows failure. Only the "T" branch leads on to the upload chain.
                if (result_auth.equalsIgnoreCase("C")) {
                    statu_text.setText("人工审核中");
                    statu_img.setImageResource(R.drawable.auth_c);
                } else if (result_auth.equalsIgnoreCase("T")) {
                    statu_text.setText("认证成功");
                    statu_img.setImageResource(R.drawable.auth_t);
                    // The huoti folder is emptied first, so the cache lookups in downloadPic and
                    // isdownload find only images fetched for this result.
                    file2 = new File(FileManage.getImagePath());
                    file = new File(FileManage.getImagePath() + "/huoti");
                    FileUtil.deleteAllFiles(file);
                    downloadPic(url_frontcard, "url_frontcard");
                    downloadPic(url_backcard, "url_backcard");
                } else {
                    statu_text.setText("认证失败");
                    statu_img.setImageResource(R.drawable.auth_f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The float is truncated to an int percentage. For example 0.876 gives 87, shown as "87%".
        int score = (int) (be_idcard * 100);
        tv_score.setText(score + "%");
        startAction();
    }

    /**
     * An empty path is ignored entirely and posts no message. Otherwise the URL is remembered
     * under its role key, so the upload thread can later tell front from back by comparing URLs.
     */
    private void downloadPic(final String path, String name) {
        if (!TextUtils.isEmpty(path)) {
            if (name.equals("url_frontcard")) {
                MApplication.getInstance().getMySharedPref().putSharePrefString("url_frontcard", path);
            } else if (name.equals("url_backcard")) {
                MApplication.getInstance().getMySharedPref().putSharePrefString("url_backcard", path);
            }

            // mkdir creates one level only, which is why the parent image folder is created before
            // its huoti subfolder.
            if (!file2.exists()) {
                file2.mkdir();
            }
            if (!file.exists()) {
                file.mkdir();
            }
            Uri uri = null;
            try {
                // The cached file name is characters 81 through 107 of the URL (27 characters). A
                // shorter URL throws, which is caught here, and the background fetch below then
                // throws and is caught too, so no message 0 is ever posted for that image.
                uri = FileUtil.getImageURI(path, file, path.substring(81, 108));
                Log.i("jin", "照名称" + path.substring(81, 108));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-null URI means the image is already on disk, so the cache check is triggered
            // at once without a fetch.
            if (uri != null) {
                String uristring = uri.getPath();
                handler.sendEmptyMessage(0);
            } else {
                // uri排错
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileUtil.getImageURI2(path, file, path.substring(81, 108));
                            Log.i("jin", "照名称2" + path.substring(81, 108));
                            handler.sendEmptyMessage(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }
    }

    /**
     * Resolves every URL in url_list to its cached file, keeping the file paths and the source
     * URLs in parallel lists at matching indexes. If any image is still missing, it returns
     * without doing anything and waits for the next message 0.
     */
    private void isdownload() {
        final List<String> list_url = new ArrayList<>();
        final List<String> list_url_path = new ArrayList<>();
        for (int i = 0; i < url_list.size(); i++) {
            Uri uri = null;
            try {
                uri = FileUtil.getImageURI(url_list.get(i), file, url_list.get(i).substring(81, 108));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                String uristring = uri.getPath();
                list_url.add(uristring);
                list_url_path.add(url_list.get(i));
            }
        }
        // Each fetched image posts message 0, so this can run several times. The flag makes sure
        // only the first call that finds every image cached starts the upload. An empty url_list
        // also passes the size comparison.
        if (list_url.size() == url_list.size() && !uploadStarted) {
            uploadStarted = true;
            final List<String> list_url_final = list_url;
            final List<String> list_url_path_final = list_url_path;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < list_url_final.size(); i++) {
                        // A picture's role is found by matching its source URL to the one
                        // downloadPic stored for front or back. A URL that matches neither adds
                        // nothing to the map.
                        if (list_url_path_final.get(i)
                                .equals(MApplication.getInstance().getMySharedPref().getSharePrefString("url_frontcard"))) {
                            Log.i("jin",
                                    "url_frontcard" + list_url_path_final.get(i) + "---" + list_url_final.get(i));
                            Log.i("jin", "+++url_frontcard" + MApplication.getInstance().getMySharedPref()
                                    .getSharePrefString("url_frontcard"));
                            btm_url_frontcard = BitmapFactory.decodeFile(list_url_final.get(i));
                            str_url_frontcard = BitmapUtil.Bitmap3String(btm_url_frontcard);
                            map.put("cardFront", str_url_frontcard);
                        } else if (list_url_path_final.get(i)
                                .equals(MApplication.getInstance().getMySharedPref().getSharePrefString("url_backcard"))) {
                            Log.i("jin", "url_backcard" + list_url_path_final.get(i) + "---" + list_url_final.get(i));
                            Log.i("jin", "+++url_backcard" + MApplication.getInstance().getMySharedPref()
                                    .getSharePrefString("url_backcard"));
                            btm_url_backcard = BitmapFactory.decodeFile(list_url_final.get(i));
                            str_url_backcard = BitmapUtil.Bitmap3String(btm_url_backcard);
                            map.put("cardBack", str_url_backcard);
                        }
                    }
                    // Posted after the loop whether or not both cards were added, so the upload
                    // goes ahead with whichever images matched.
                    handler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_live_attack = (TextView) findViewById(R.id.tv_live_attack);
        statu_text = (TextView) findViewById(R.id.statu_text);
        statu_img = (ImageView) findViewById(R.id.statu_img);
        icon_num = (ImageView) findViewById(R.id.icon_num);
        findViewById(R.id.back_home).setOnClickListener(this);
        findViewById(R.id.btn_user_info).setOnClickListener(this);
        findViewById(R.id.try_agin).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_home:
            finish();
            break;
        case R.id.btn_user_info:
            // Bank-card binding opens only when authentication passed, the user's status is 2 and
            // the binding status is 0 or 3. If the first two hold but binding status is anything
            // else, the tap does nothing.
            if ("T".equalsIgnoreCase(result_auth) && MApplication.getInstance().getUser_2().uStatus == 2) {
                if (MApplication.getInstance().getUser_2().cardBundingStatus == 0
                        || MApplication.getInstance().getUser_2().cardBundingStatus == 3) {
                    startActivity(new Intent(this, BindBankCardActivity.class).setAction("绑定银行卡"));
                    finish();
                }
            } else {
                // Shows the server message stored by living when there is one; otherwise it shows
                // a generic "cannot bind card" toast.
                if (!TextUtils.isEmpty(rungong_error_msg) && !rungong_error_msg.equals("")
                        && rungong_error_msg != null) {
                    T.ss(rungong_error_msg);
                } else {
                    T.ss("认证失败，无法绑卡");
                }
            }
            break;
        case R.id.try_agin:
            tryAgin();
            break;
        }
    }

    /**
     * The stored "huotitype" picks the SDK flow: "1" runs the full face auth and "2" runs the
     * simple one. Any other value does nothing. Either SDK result comes back through onResult.
     */
    private void tryAgin() {
        if (MApplication.getInstance().getMySharedPref().getSharePrefString("huotitype").equals("1")) {
            AuthBuilder mAuthBuidler;
            // 第一步：生成AuthBuilder对象
            mAuthBuidler = new AuthBuilder("YOUR_AUTH_PARTNER_ID", "YOUR_AUTH_SECRET_KEY", "", this);
            // 第二步：开启语音提示
            mAuthBuidler.setVoiceEnable(true);
            // 第三步：通过AuthBuilder对象调用人脸认证
            mAuthBuidler.faceAuth(this);
        } else if (MApplication.getInstance().getMySharedPref().getSharePrefString("huotitype").equals("2")) {
            AuthBuilder mAuthBuidler;
            mAuthBuidler = new AuthBuilder("YOUR_AUTH_PARTNER_ID", "YOUR_AUTH_SECRET_KEY", "", this);
            mAuthBuidler.setVoiceEnable(true);
            mAuthBuidler.faceAuthSimple(this);
        }
    }

    /**
     * Both click types take the same path, the simple face auth with this activity as the result
     * listener.
     */
    @Override
    public void handleClick(String type) {
        AuthTool.faceSimpleAuth(this, this);
    }

    /**
     * Animates the dial from 0 up to a sweep proportional to the score. It runs again each time
     * dealResult finishes, so a new result replays it.
     */
    private void startAction() {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        // The duration scales with the score. For example be_idcard 0.5 gives 900 ms, and a score
        // of 0 gives a zero-length animation.
        anim.setDuration((long) (1800 * be_idcard));// 动画时长
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画的进度值，浮点型，0-1之间
                float currentValue = (Float) animation.getAnimatedValue();
                // The angle reaches 240 × be_idcard at the end. For example 0.5 ends at 120.
                mDashBoardView.setAngle(240 * currentValue * be_idcard);
            }
        });
        anim.start();
    }

    /**
     * The auth SDK's result is handled exactly like the result passed in through the intent.
     */
    @Override
    public void onResult(String s) {
        dealResult(s);
    }

    /**
     * IDHodler is static, so clearing it here stops the next screen from seeing this run's name
     * and ID number.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IDHodler.id_no = null;
        IDHodler.name = null;
    }

    /**
     * Adds the customer id, name, ID number and mobile to the map that already holds the encoded
     * card images, then posts it to the verification endpoint.
     */
    private void living() {
        Log.i("jin",
                "custId" + MApplication.getInstance().getUser_2().uId + "++custName" + IDHodler.name + "++certificateNo"
                        + IDHodler.id_no);
        map.put("custId", MApplication.getInstance().getUser_2().uId);
        map.put("custName", IDHodler.name);
        map.put("certificateNo", IDHodler.id_no);
        map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        MyHttpClient.post(this, Urls.LIVING_BODY_VERIFY, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (null != responseBody) {
                    Logger.json(new String(responseBody));
                    Log.i("jin7", "提交活体验证信息" + new String(responseBody));
                    String info_string;
                    try {
                        info_string = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY").toString();
                        JSONObject json;
                        json = new JSONObject(info_string);
                        // Success clears the stored error and moves on to the user refresh. The
                        // three listed codes are handed to ResponseUtil. Any other code is kept as
                        // message plus code for the bind button and also shown as a toast.
                        if (json.getString("RSPCOD").equals("000000")) {
                            rungong_error_msg = "";
                            getUserInfo();
                        } else if (json.getString("RSPCOD").equals("888888")
                                || json.getString("RSPCOD").equals("888889")
                                || json.getString("RSPCOD").equals("900001")) {
                            ResponseUtil.response(ResultActivity.this, json.getString("RSPCOD"));
                        } else {
                            rungong_error_msg = json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD");
                            T.ss(ResultActivity.this,
                                    json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport failures only show a dialog; rungong_error_msg is left unchanged.
                showResultDialog(error.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Refreshes the cached user after a successful verification, so the bind-card button sees the
     * new status and binding state. The user's status is also saved to shared preferences.
     */
    private void getUserInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        MyHttpClient.post(this, Urls.GET_USER_INFO, map, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (null != responseBody) {
                    Logger.json(new String(responseBody));
                    Log.i("jin14", "商户信息查询" + new String(responseBody));
                    String info_string;
                    try {
                        info_string = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY").toString();
                        JSONObject json;
                        json = new JSONObject(info_string);
                        // User fields update only on "000000". Missing numeric fields become 0
                        // through optInt.
                        if (json.getString("RSPCOD").equals("000000")) {
                            MApplication.getInstance().getUser_2().cardNum = json.optInt("cardNum");
                            MApplication.getInstance().getUser_2().termNum = json.optInt("termNum");
                            MApplication.getInstance().getUser_2().uStatus = json.optInt("custStatus");
                            MApplication.getInstance().getUser_2().uName = json.optString("custName");
                            MApplication.getInstance().getUser_2().cardBundingStatus = json
                                    .optInt("cardBundingStatus");
                            MApplication.getInstance().getMySharedPref().putSharePrefInteger("USR_STATUS",
                                    MApplication.getInstance().getUser_2().uStatus);
                            Logger.d("==========================================================hakdaku");
                        }
                        // Runs whenever the body parses, whatever the response code, so the caller
                        // gets RESULT_OK even when the refresh did not apply.
                        setResult(RESULT_OK);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

        });
    }
}
