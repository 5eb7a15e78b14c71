/*
 * Runs a live face check for the ID holder name and number passed in the launching intent, then
 * reports a confirmed result to the app's backend. Each onResume builds a fresh authenticator and
 * registers accelerometer and magnetometer listeners. onSensorChanged starts face working once the
 * phone is held upright, and doOnFaceStatusChanged turns each face status map into a tip, then
 * finishes collection after the face has been held in place long enough. A 10 second timeout on
 * mHandler sends the user to TimeOutAct unless it is cleared first. The authenticator's onFinish
 * shows a dialog, and confirming it posts living() and then getUserInfo() before returning to
 * MainTabActivity.
 */
package com.elvetia.idcard_demo.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.elvetia.idcard_demo.util.AppManagerUtil;
import com.elvetia.idcard_demo.util.ImageUtils;
import com.elvetia.idcard_demo.util.MediaUtil;
import com.elvetia.idcard_demo.util.WorkingStatus;
import com.elvetia.lib.FOSAuthenticator;
import com.elvetia.lib.FOSError;
import com.elvetia.lib.ui.view.CameraPreview;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.RealNameAuthenticationActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.ResponseUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyAct extends BaseAct implements View.OnClickListener, SensorEventListener {
    CameraPreview mCameraView;
    TextView act_face_verify_tv_tips, layout_top_tv_left, layout_top_tv_shiming;
    ImageView mFaceOutline;
    private FOSAuthenticator mAuthenticator;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer, mMagneticField;
    /**
     * Static, so the value is shared by every instance of this screen. The sensor path sets it and
     * doOnFaceStatusChanged reads it to choose between the upright prompt and the face checks.
     */
    private static boolean isVertical = false;    //是否竖直放置设备
    /**
     * True from the first frame that passes every face check until any failing frame; it marks a
     * running hold period.
     */
    private boolean isStartKeepVertical = false;//开始保持竖直状态
    /**
     * Start time of the current hold period, compared against 800 ms to finish collection and 1000
     * ms to set isKeep.
     */
    private long lastStartVerticalTime;
    /**
     * Set by the back button, the back key and the real-name link; when true, onFinish only closes
     * the screen instead of showing a result dialog.
     */
    private boolean mIsActivityCanceled = false;
    /**
     * Keeps onSensorChanged from starting anything until initAuthenticator has built and wired the
     * authenticator.
     */
    private boolean mIsInit = false;
    /**
     * Limits startFaceWorking to one call per authenticator, since sensor events keep arriving
     * while the phone stays upright.
     */
    private boolean mIsStarted = false;
    /**
     * While a hold period runs, this stops the sensor path from replacing the hold tip with the
     * upright prompt.
     */
    private boolean isStartFaceDet = false;
    /**
     * Working between startFaceWorking and finishWorking or cancel. It guards against finishing
     * twice and decides whether onPause must cancel.
     */
    private WorkingStatus mWorkingStatus = WorkingStatus.Idle;
    private MediaUtil mediaUtil;
    private String textid;
    private String custname;
    /**
     * Carries only the timeout runnable, so removeCallbacksAndMessages(null) on it cancels the
     * timeout.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept apart from mHandler so that clearing the timeout does not also drop the delayed stop
     * sound.
     */
    private Handler mPlayHandler = new Handler();
    /**
     * Once true, face tips stop updating and tilting the phone no longer clears isVertical.
     */
    private boolean isKeep = false;                  //是否已保持
    private boolean isDetectedTimeout = false;  //是否超时
    private boolean isDetectedCancle = false;  //是否已取消
    /**
     * Filled from the intent extras and passed to the authenticator as id_holder and id_card.
     */
    private String mName, mIDCaRd;

    /**
     * Passed through Urls.address before going into the authenticator params as "server".
     */
    private static final String SERVER = "https://id.elvetia.com/biology/v1/hdPhotoAuth";
    private static final String TERMINAL_ID = "TERMINAL_ID_PLACEHOLDER";
    private static final String MEMBER_ID = "MEMBER_ID_PLACEHOLDER";
    private static final String CER_NAME = "elvetia_170703_pri.pfx";
    private static final String CER_PASSWORD = "CER_PASSWORD_PLACEHOLDER";
    /**
     * Static throttle timestamp for orientation checks, shared by every instance of this screen.
     */
    private static long lastVerticalTime = 0;
    /**
     * Latest accelerometer and magnetometer readings; both must be non-null before a rotation
     * matrix can be built.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    @Override
    protected void initView() {
        super.initView();
        isDetectedCancle = false;
        mCameraView = (CameraPreview) findViewById(R.id.camera_view);
        act_face_verify_tv_tips = (TextView) findViewById(R.id.act_face_verify_tv_tips);
        layout_top_tv_left = (TextView) findViewById(R.id.layout_top_tv_left);
        layout_top_tv_shiming = (TextView) findViewById(R.id.layout_top_tv_shiming);
        mFaceOutline = (ImageView) findViewById(R.id.face_outline);
        Intent intent = getIntent();
        // Either extra may be null if the caller did not set it; the value goes straight into
        // getFaceParams.
        mName = intent.getStringExtra("id_holder");
        mIDCaRd = intent.getStringExtra("id_card");
        // Loads the sound that doOnFaceStatusChanged plays when collection stops.
        mediaUtil = new MediaUtil(mContext, "tip_stop.wav");
        layout_top_tv_left.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.back);
        layout_top_tv_left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        layout_top_tv_left.setOnClickListener(this);
        layout_top_tv_shiming.setOnClickListener(this);
        // Only the sensor handles are fetched here; onResume registers the listeners and onPause
        // unregisters them.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public int getContentViewLayoutId() {
        return R.layout.act_face_verify;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each event updates only the array for its own sensor type, and the orientation check
        // waits until both have arrived.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            mGeomagnetic = event.values;
        }
        if (mGravity != null && mGeomagnetic != null) {
            // At most one orientation check per 500 ms. For example, after a check at t=1000,
            // events at 1300 and 1500 return early and an event at 1501 runs.
            if (System.currentTimeMillis() - lastVerticalTime <= 500) {
                return;
            }
            lastVerticalTime = System.currentTimeMillis();
            float rotation[] = new float[9];
            float I[] = new float[9];
            // If no rotation matrix can be built, the event is ignored.
            boolean success = SensorManager.getRotationMatrix(rotation, I, mGravity, mGeomagnetic);
            if (success) {
                if (mIsInit) {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(rotation, orientation);
                    // orientation[1] is the angle around the x axis in radians, limited to
                    // -π/2..π/2. The window therefore accepts -π/2 up to -1.1, about 63° to 90° of
                    // tilt, which is the phone held upright in portrait.
                    float roll = orientation[1]; //rotational angle around the x axis
                    if (roll < -1.1f && roll > -1.7f) {
                        isVertical = true;
                        // Starts only once per authenticator and only while Idle. After a timeout
                        // or pause mAuthenticator is null, so nothing starts.
                        if (!mIsStarted && mAuthenticator != null && mWorkingStatus == WorkingStatus.Idle) {
                            mWorkingStatus = WorkingStatus.Working;
                            mIsStarted = true;
                            mAuthenticator.startFaceWorking();
                        }
                    } else {
                        // After the hold has completed (isKeep), tilting away no longer resets the
                        // upright state or the tip.
                        if (!isKeep) {
                            isVertical = false;
                            if (!isStartFaceDet) {
                                act_face_verify_tv_tips.setVisibility(View.VISIBLE);
                                act_face_verify_tv_tips.setText(getString(R.string.tips_vertical_phone));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_top_tv_left:
                // Marks the screen as cancelled, so a late onFinish only finishes instead of
                // showing a dialog.
                mIsActivityCanceled = true;
                finish();
                break;

            // Buttons of the failure tip dialog: cancel also closes UserInfoAct through
            // AppManagerUtil, while ok closes only this screen.
            case R.id.layout_dialog_small_tv_cancel:
                disTipDialog();
                finish();
                AppManagerUtil.getInstance().finishAct("UserInfoAct");
                break;
            case R.id.layout_dialog_small_tv_ok:
                disTipDialog();
                finish();
                break;
            // Confirm on the success dialog closes UserInfoAct and submits the result; this screen
            // finishes only inside living()'s or getUserInfo()'s callbacks.
            case R.id.layout_dialog_verify_ok_tv_ok:
                disEnsureDialog();
                AppManagerUtil.getInstance().finishAct("UserInfoAct");
                living();
                break;
            case R.id.layout_top_tv_shiming:
                mIsActivityCanceled = true;
                // Each pref is read only when non-empty; otherwise the field keeps its earlier
                // value, which may be null.
                if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("custname"))) {
                    custname = MApplication.getInstance().getMySharedPref().getSharePrefString("custname");
                }
                if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("txtid"))) {
                    textid = MApplication.getInstance().getMySharedPref().getSharePrefString("txtid");
                }
                startActivity(new Intent(FaceVerifyAct.this, RealNameAuthenticationActivity.class).putExtra("custname", custname).putExtra("textid", textid));
                finish();
                break;
        }
    }

    private void living() {
        // Card image fields are sent as empty strings, and the customer fields come from the app's
        // user object and shared prefs, not from this screen's intent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cardHandheld", "");
        map.put("cardFront", "");
        map.put("cardBack", "");
        map.put("custId", MApplication.getInstance().getUser_2().uId);
        map.put("custName", MApplication.getInstance().getMySharedPref().getSharePrefString("custname"));
        Log.i("aa", "uname" + MApplication.getInstance().getUser_2().uName + MApplication.getInstance().getMySharedPref().getSharePrefString("custname"));
        map.put("certificateNo", MApplication.getInstance().getMySharedPref().getSharePrefString("txtid"));
        map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        MyHttpClient.post(FaceVerifyAct.this, Urls.LIVING_BODY_VERIFY, map, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject json;
                if (bytes != null) {
                    Logger.json(new String(bytes));
                    Log.i("jin7", "提交活体验证信息" + new String(bytes));
                    try {
                        json = new JSONObject(new String(bytes)).getJSONObject("REP_BODY");
                        // "000000" goes on to getUserInfo, which does the navigation. The three
                        // listed codes are handed to ResponseUtil.response, and any other code
                        // shows RSPMSG. The last two cases both return to MainTabActivity.
                        if (json.getString("RSPCOD").equals("000000")) {
                            getUserInfo();
                        } else if (json.getString("RSPCOD").equals("888888") || json.getString("RSPCOD").equals("888889") || json.getString("RSPCOD").equals("900001")) {
                            ResponseUtil.response(FaceVerifyAct.this, json.getString("RSPCOD"));
                            startActivity(new Intent(FaceVerifyAct.this, MainTabActivity.class));
                            finish();
                        } else {
                            // Duration 1 is Toast.LENGTH_LONG.
                            Toast.makeText(FaceVerifyAct.this, json.getString("RSPMSG"), 1).show();
                            startActivity(new Intent(FaceVerifyAct.this, MainTabActivity.class));
                            finish();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request still leaves this screen for MainTabActivity.
                startActivity(new Intent(FaceVerifyAct.this, MainTabActivity.class));
                finish();
            }
        });
    }

    private void getUserInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        MyHttpClient.post(FaceVerifyAct.this, Urls.GET_USER_INFO, map, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                startActivity(new Intent(FaceVerifyAct.this, MainTabActivity.class));
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                JSONObject json;
                if (bytes != null) {
                    Logger.json(new String(bytes));
                    Log.i("jin14", "商户信息查询" + new String(bytes));
                    try {
                        json = new JSONObject(new String(bytes)).getJSONObject("REP_BODY");

                        // Only a "000000" reply updates the cached user. optInt yields 0 for a
                        // missing key, and the navigation below runs for any reply that parses.
                        if (json.getString("RSPCOD").equals("000000")) {
                            MApplication.getInstance().getUser_2().cardNum = json.optInt("cardNum");
                            MApplication.getInstance().getUser_2().termNum = json.optInt("termNum");
                            MApplication.getInstance().getUser_2().uStatus = json.optInt("custStatus");
                            MApplication.getInstance().getUser_2().cardBundingStatus = json.optInt("cardBundingStatus");
                            // The new status is also persisted under USR_STATUS, so it outlives
                            // the in-memory user object.
                            MApplication.getInstance().getMySharedPref().putSharePrefInteger("USR_STATUS", MApplication.getInstance().getUser_2().uStatus);
                            Logger.d("==========================================================hakdaku");
                        }
                        startActivity(new Intent(FaceVerifyAct.this, MainTabActivity.class));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initAuthenticator() {
        // Runs on every onResume and resets most of the per-attempt flags. mIsActivityCanceled and
        // mWorkingStatus are not reset here.
        showProgressDialog();
        isKeep = false;
        mIsInit = false;
        isVertical = false;
        mIsStarted = false;
        isStartFaceDet = false;
        isDetectedTimeout = false;  //是否超时
        isDetectedCancle = false;  //是否已取消
        isStartKeepVertical = false;
        // White outline while checking; doOnFaceStatusChanged switches it to face_light when
        // collection finishes.
        mFaceOutline.setImageBitmap(ImageUtils.readBitMap(R.drawable.face_white));
        mCameraView.showFaceObjects(false, false);
        // Each resume gets a new authenticator with fresh params, so trade_date and trans_id
        // change on every attempt.
        mAuthenticator = new FOSAuthenticator(mContext, mCameraView, getFaceParams());
        mAuthenticator.setAuthenticatorListener(mAuthenticatorListener);
        // Set only after the listener is attached, so the sensor path can never start an unwired
        // authenticator.
        mIsInit = true;
        // Timeout after 10 seconds; onPause, onFinish and completed collection each clear it
        // through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeOver();
            }
        }, 10 * 1000);

        disMissProgressDialog();

    }

    /**
     * 请求设置参数
     */
    private Map<String, Object> getFaceParams() {
        Map<String, Object> mParams = new HashMap<>();
        mParams.put("server", Urls.address(SERVER));
        mParams.put("terminal_id", TERMINAL_ID);
        mParams.put("member_id", MEMBER_ID);
        mParams.put("cer_name", CER_NAME);
        mParams.put("cer_password", CER_PASSWORD);
        mParams.put("id_holder", mName);
        mParams.put("id_card", mIDCaRd);
        // A 14-digit local timestamp, year first, down to seconds.
        mParams.put("trade_date", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // Millisecond clock as text, so two calls differ unless made in the same millisecond.
        mParams.put("trans_id", "" + System.currentTimeMillis());
        return mParams;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The authenticator is built before the listeners are registered, so the first sensor
        // event already sees mIsInit true.
        initAuthenticator();
        mSensorManager.registerListener(FaceVerifyAct.this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        mSensorManager.registerListener(FaceVerifyAct.this, mMagneticField, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any result that arrives after the pause is dropped in onFinish.
        isDetectedCancle = true;
        mSensorManager.unregisterListener(FaceVerifyAct.this);
        mHandler.removeCallbacksAndMessages(null);
        // Only a running authenticator is cancelled; one that has not started or has already
        // finished is left alone.
        if (mWorkingStatus == WorkingStatus.Working) {
            mWorkingStatus = WorkingStatus.Idle;
            mAuthenticator.cancel();  //停止人脸识别
            mAuthenticator = null;
        }
        // After a timeout, timeOver has already launched TimeOutAct and finished. Otherwise
        // leaving the screen ends the attempt.
        if (!isDetectedTimeout) {
            finish();
        }
    }

    private void timeOver() {
        showProgressDialog();
        // This flag makes onPause skip its own finish and makes onFinish ignore late results.
        isDetectedTimeout = true;
        mWorkingStatus = WorkingStatus.Idle;
        if (mAuthenticator != null) {
            mAuthenticator.cancel();
            mAuthenticator = null;
        }
        act_face_verify_tv_tips.setVisibility(View.GONE);
        act_face_verify_tv_tips.setText("");

        disMissProgressDialog();
        skip(TimeOutAct.class, false);
        finish();
    }

    private FOSAuthenticator.FOSAuthenticatorListener mAuthenticatorListener = new FOSAuthenticator.FOSAuthenticatorListener() {

        @Override
        public void onReadyForAuthenticating() {

        }

        @Override
        public void onFaceStatusChanged(Map<String, Object> status) {//状态改变回调
            doOnFaceStatusChanged(status);
        }

        @Override
        public void onEndOfCollecting() {

        }

        @Override
        public void onCollectedImages(List<byte[]> list) {

        }

        // Any authenticator error closes the screen with no dialog.
        @Override
        public void onError(FOSError fosError) {
            disMissProgressDialog();
            finish();
        }

        @SuppressLint("HandlerLeak")
        @Override
        public void onFinish(Map<String, Object> result) {//识别结果回调
            // Clears the timeout first, so it cannot fire while a result dialog is showing.
            mHandler.removeCallbacksAndMessages(null);
            Log.i("aa", "aaaaaaaaresult" + result);
            // Results that arrive after a timeout or pause are dropped without touching the UI.
            if (isDetectedTimeout || isDetectedCancle) {
                return;
            }
            if (!mIsActivityCanceled) {
                // An "error" entry means the check failed; its description is shown in the tip
                // dialog, whose buttons onClick handles.
                FOSError mError = (FOSError) result.get("error");
                if (mError != null) {

                    disMissProgressDialog();
                    showTipDialog(getString(R.string.tips_verify_failed), mError.errorDescription, FaceVerifyAct.this);
                } else {
                    try {
                        JSONObject resultJson = (JSONObject) result.get("jsonObject");
                        // optBoolean gives false when "success" is missing. Code "0" opens the
                        // ensure dialog, whose confirm runs living(); any other code shows desc in
                        // a tip dialog.
                        boolean success = resultJson.optBoolean("success");
                        if (success) {
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            if ("0".equals(dataJson.optString("code"))) {
                                showEnsureDialog(mContext, getString(R.string.tips), dataJson.optString("desc"), FaceVerifyAct.this);
                            } else {
                                showTipDialog(getString(R.string.tips), dataJson.optString("desc"), FaceVerifyAct.this);
                            }
                        } else {
                            showTipDialog(getString(R.string.tips), resultJson.optString("errorMsg"), FaceVerifyAct.this);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed result shows the description of a fixed FOSError code
                        // instead.
                        showTipDialog(getString(R.string.tips), new FOSError(1007).errorDescription, FaceVerifyAct.this);
                    }
                }
            } else {
                finish();
            }
            // Reached on every path that does not return early, so the progress dialog is always
            // dismissed here.
            disMissProgressDialog();
        }
    };

    /**
     * Marks the screen as cancelled before the back key's default handling finishes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mIsActivityCanceled = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout, so timeOver cannot run on a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mAuthenticatorListener != null) {
            mAuthenticatorListener = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * 人脸状态改变时更新提示并判断是否完成采集
     *
     * @param faceInfo（如果错误code就为0）
     */
    private void doOnFaceStatusChanged(Map<String, Object> faceInfo) {

        // Every key read below must be present with the expected type, or the cast and unboxing
        // throws.
        int faceCount = (int) faceInfo.get("faceCount");
        // Finishing step: while a hold is running and a face is seen, collection stops on the
        // first callback more than 800 ms after the hold began. For example, with the hold
        // starting at t=0, a callback at 500 does nothing and one at 801 finishes.
        if (isStartKeepVertical && faceCount > 0) {
            if (System.currentTimeMillis() - lastStartVerticalTime > 800) {
                // Clears the timeout so it cannot fire after collection has stopped.
                mHandler.removeCallbacksAndMessages(null);
                mFaceOutline.setImageBitmap(ImageUtils.readBitMap(R.drawable.face_light));
                // Only the first qualifying callback calls finishWorking; later ones in the window
                // only reset the outline.
                if (mWorkingStatus == WorkingStatus.Working) {
                    showProgressDialog();
                    mWorkingStatus = WorkingStatus.Idle;
                    mAuthenticator.finishWorking();
                    // The stop sound plays 80 ms later on mPlayHandler.
                    mPlayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaUtil.playStopSound();
                        }
                    }, 80);
                    act_face_verify_tv_tips.setVisibility(View.GONE);
                    act_face_verify_tv_tips.setText("");
                }
            }
        }
        // Tips and hold tracking freeze once isKeep is set.
        if (!isKeep) {
            String tips = "";
            if (!isVertical) {
                tips = getString(R.string.tips_vertical_phone);
                isStartKeepVertical = false;
            } else {
                if ((boolean) faceInfo.get("is_detected_face")) {        //是否有人脸
                    // Checks run in this order and only the first failing one sets the tip. A 0 in
                    // area_large, area_small or posture selects that check's tip, and every
                    // failure resets the hold.
                    if ((int) faceInfo.get("area_large") == 0) {            //是否人脸区域太大
                        tips += getString(R.string.tips_area_large);
                        isStartKeepVertical = false;
                    } else if ((int) faceInfo.get("area_small") == 0) {    //是否人脸区域太小
                        tips += getString(R.string.tips_area_small);
                        isStartKeepVertical = false;
                    } else if ((int) faceInfo.get("posture") == 0) {        //是否人脸姿势不对
                        tips += getString(R.string.tips_posture);
                        isStartKeepVertical = false;
                    } else if (!(boolean) faceInfo.get("is_range")) {//是否为框内
                        tips = getString(R.string.tips_rang);
                        isStartKeepVertical = false;
                    } else if ((boolean) faceInfo.get("is_multi_face")) {    //是否是多张人脸
                        tips = getString(R.string.tips_multi_face);
                        isStartKeepVertical = false;
                    } else {
                        // All checks pass. The first passing frame starts the hold: it records the
                        // time, clears the authenticator's image cache and sets isStartFaceDet so
                        // the sensor path leaves this tip alone.
                        tips = getString(R.string.tips_keep);
                        if (!isStartKeepVertical) {
                            act_face_verify_tv_tips.setVisibility(View.VISIBLE);
                            act_face_verify_tv_tips.setText(tips);
                            isStartKeepVertical = true;
                            lastStartVerticalTime = System.currentTimeMillis();
                            mAuthenticator.clearImageCache();
                            isStartFaceDet = true;
                        } else if (System.currentTimeMillis() - lastStartVerticalTime > 1000) {
                            isKeep = true;
                            isStartKeepVertical = false;
                            isStartFaceDet = false;
                        }
                    }
                } else {                //无人脸
                    tips = getString(R.string.tips_rang);
                    isStartKeepVertical = false;
                }
            }
            if (!TextUtils.isEmpty(tips)) {
                act_face_verify_tv_tips.setVisibility(View.VISIBLE);
                act_face_verify_tv_tips.setText(tips);
            } else {
                act_face_verify_tv_tips.setVisibility(View.GONE);
            }
        }
    }
}
