/*
 * Login and registration screen that signs a user in against the payment server and routes them to
 * the main tabs. The shared button's action depends on types. In login mode, login() stores the
 * returned credentials, token and sign in the application's user object and shared preferences,
 * then calls getUserInfo(). That may call getSiYaoSu() before opening MainTabActivity, and then
 * registers for push. In register mode, userRegist() checks the phone and referrer with a separate
 * endpoint, then nextStep(), checkVerifyCode() and gotoNext() create the account and fall back
 * into login(). The username and userPwd fields and the MApplication user object are the state
 * these callbacks share.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.ExpresssoinValidateUtil;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.EditTextWithClear4;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆的界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled from the user-info response, with 0 normalised to 1. initXG reads it to build the
	 * push tag.
	 */
	private int usertype;// 用户类型
	private EditTextWithClear4 usernameEdit;
	private EditTextWithClear4 userPwdEdit;
	private EditTextWithClear4 yzm;
	private EditTextWithClear4 tjr_phone;
	/**
	 * username and userPwd are overwritten by login, userRegist, nextStep and getVerify. gotoNext
	 * and initXG read whatever value was written last.
	 */
	private String username;
	private String userPwd;
	private String useryzm;
	private String usertjm;
	private TextView forgetPwdText;
	private Context context;
	private CheckBox rememberCb;
	private Button btnGetVerify;
	/**
	 * Countdown started after a verify code is sent successfully. It keeps the resend button
	 * disabled until it finishes.
	 */
	private SmsCodeCount sms;
	/**
	 * Set to true as soon as a verify-code request returns an HTTP success, before the body is
	 * checked. Nothing in this screen resets it.
	 */
	private boolean hasSend;
	/**
	 * 0 means login mode and 1 means register mode. onClick uses it to decide what the shared
	 * login button does.
	 */
	private int types = 0;
	/**
	 * Agreement checkbox state. It starts agreed, is flipped by the ll_xy row, and nextStep
	 * refuses to continue while it is false.
	 */
	private boolean isagree = true;
	private LinearLayout bt_login, ll_dl, ll_zc, ll_dl_back, ll_zc_back, ll_background, ll_yzm2, ll_tjr_phone, ll_xy,
			ll_wjmm;
	private Intent intent;
	private ImageView iv_hhrxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		init();
	}

	private void init() {
		usernameEdit = (EditTextWithClear4) findViewById(R.id.et_login_username);
		// Prefills the account saved under "userAccount" by the last successful login. The null
		// default leaves the box empty on first use.
		usernameEdit.setText(MApplication.getInstance().getMySharedPref().getSharePrefString("userAccount", null));
		userPwdEdit = (EditTextWithClear4) findViewById(R.id.et_login_pwd);
		yzm = (EditTextWithClear4) findViewById(R.id.yzm);
		tjr_phone = (EditTextWithClear4) findViewById(R.id.tjr_phone);
		bt_login = (LinearLayout) findViewById(R.id.btn_login);
		ll_dl = (LinearLayout) findViewById(R.id.ll_dl);
		ll_zc = (LinearLayout) findViewById(R.id.ll_zc);
		ll_dl_back = (LinearLayout) findViewById(R.id.ll_dl_back);
		ll_zc_back = (LinearLayout) findViewById(R.id.ll_zc_back);
		ll_background = (LinearLayout) findViewById(R.id.ll_background);
		ll_yzm2 = (LinearLayout) findViewById(R.id.ll_yzm2);
		ll_tjr_phone = (LinearLayout) findViewById(R.id.ll_tjr_phone);
		ll_xy = (LinearLayout) findViewById(R.id.ll_xy);
		ll_xy.setOnClickListener(this);
		iv_hhrxy = (ImageView) findViewById(R.id.iv_hhrxy);
		ll_wjmm = (LinearLayout) findViewById(R.id.ll_wjmm);
		btnGetVerify = (Button) findViewById(R.id.btn_mobile_verify_getverify);
		btnGetVerify.setOnClickListener(this);
		ll_dl.setOnClickListener(this);
		ll_zc.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);

		MApplication.getInstance().getUser_2();
		MApplication.loginMode = 2;
		intent = getIntent();
		// With no "flag" extra and a nonzero loginState (login() sets 2), the screen returns
		// RESULT_OK to its caller and closes without showing the form.
		if (TextUtils.isEmpty(intent.getStringExtra("flag"))
				&& MApplication.getInstance().getUser_2().loginState != 0) {
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Auto-login when the caller passes USER_MOBILE and loginPassWord. login() still
			// validates both, so a missing password stops with a toast.
			if (getIntent().getStringExtra("USER_MOBILE") != null) {
				login(getIntent().getStringExtra("USER_MOBILE"),
						getIntent().getStringExtra("loginPassWord"));
			} else {
				// Default view is login mode, the same setup the ll_dl tab click applies.
				ll_dl_back.setBackgroundColor(Color.parseColor("#2579DB"));
				ll_zc_back.setBackgroundColor(Color.parseColor("#00000000"));
				ll_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.dlbj));
				ll_yzm2.setVisibility(View.GONE);
				ll_tjr_phone.setVisibility(View.GONE);
				ll_xy.setVisibility(View.GONE);
				ll_wjmm.setVisibility(View.VISIBLE);
				types = 0;
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_login) {// 点击登录或注册
			if (types == 0) {
				// Only the password is trimmed. A username with surrounding spaces fails the
				// mobile-number check inside login().
				login(usernameEdit.getText().toString(), userPwdEdit.getText().toString().trim());
			} else if (types == 1) {
				userRegist();
			}
		} else if (id == R.id.tv_forget_pwd) {// 忘记密码
			// Forgot-password and register both open MobileVerifyActivity. The "type" extra ("1"
			// or "0") tells that screen which flow to run.
			startActivity(new Intent(this, MobileVerifyActivity.class).putExtra("type", "1"));
		} else if (id == R.id.login_register) {// 点击注册
			startActivity(new Intent(this, MobileVerifyActivity.class).putExtra("type", "0").putExtra("usertype", 1));
		} else if (id == R.id.ll_dl) {
			ll_dl_back.setBackgroundColor(Color.parseColor("#2579DB"));
			ll_zc_back.setBackgroundColor(Color.parseColor("#00000000"));
			ll_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.dlbj));
			ll_yzm2.setVisibility(View.GONE);
			ll_tjr_phone.setVisibility(View.GONE);
			ll_xy.setVisibility(View.GONE);
			ll_wjmm.setVisibility(View.VISIBLE);
			types = 0;
		} else if (id == R.id.ll_zc) {
			ll_dl_back.setBackgroundColor(Color.parseColor("#00000000"));
			ll_zc_back.setBackgroundColor(Color.parseColor("#2579DB"));
			ll_background.setBackgroundDrawable(getResources().getDrawable(R.drawable.zcbj));
			ll_yzm2.setVisibility(View.VISIBLE);
			ll_tjr_phone.setVisibility(View.VISIBLE);
			ll_xy.setVisibility(View.VISIBLE);
			ll_wjmm.setVisibility(View.GONE);
			types = 1;
		} else if (id == R.id.btn_mobile_verify_getverify) {// 获取验证码
			getVerify();
		} else if (id == R.id.ll_xy) {
			// Keeps the agreement image in step with isagree on every tap.
			if (!isagree) {
				iv_hhrxy.setImageDrawable(getResources().getDrawable(R.drawable.hhrxy_select));
				isagree = true;
			} else {
				iv_hhrxy.setImageDrawable(getResources().getDrawable(R.drawable.hhrxy_default));
				isagree = false;
			}
		}
	}

	/**
	 * 下一步
	 */
	private void nextStep() {
		// Runs only after userRegist's server call returned code 0. It re-reads the phone and
		// referrer, then requires hasSend, a code of at least 6 characters, a password of at least
		// 6 characters and agreement, before verifying the code. Example: code "12345" stops with
		// the 6-digit toast.
		username = usernameEdit.getText().toString();// 获取手机号码
		if (TextUtils.isEmpty(username)) {
			T.ss("注册手机号不能为空");
			return;
		} else if (!ExpresssoinValidateUtil.isMobilePhone(username)) {
			T.ss("无效的手机号码");
			return;
		}
		// 验证推荐码
		usertjm = tjr_phone.getText().toString();
		if (usertjm == null || usertjm.equals("")) {// 为空时
			T.ss("请输入推荐码");
			return;
		}
		// Blocks registration until a code request has succeeded at the HTTP level in this screen
		// instance.
		if (!hasSend) {
			T.ss("请获取验证码后操作");
			return;
		}
		useryzm = yzm.getText().toString();// 获取验证码
		// 若验证码输入为空
		if (useryzm == null || useryzm.equals("")) {
			T.ss("请输入手机验证码");
			return;
		}
		// Only a minimum length is enforced here. Longer codes pass and the server decides.
		if (useryzm.length() < 6) {
			T.ss("验证码最少为6位");
			return;
		}
		userPwd = userPwdEdit.getText().toString().trim();
		if (userPwd == null || userPwd.equals("")) {
			T.ss("请输入登录密码");
			return;
		}
		if ((userPwd.length() < 6 || userPwd.length() < 6)) {
			T.ss("新密码长度最少为6位");
			return;
		}
		if (!isagree) {
			T.sl("请确认同意用户协议");
			return;
		}
		// Stops at the first failing rule. When all rules pass, the flow continues asynchronously
		// in checkVerifyCode.
		checkVerifyCode();
		return;

	}

	/**
	 * 验证验证码
	 */
	private void checkVerifyCode() {
		// Sends the phone straight from the edit box, together with the typed code and codeType
		// "01". That is the same codeType getVerifyCode used, so the server can match the code it
		// sent.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", usernameEdit.getText().toString());
		map.put("msgCode", useryzm);
		map.put("codeType", "01");
		MyHttpClient.post(this, Urls.CHECK_VERIFY, map, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.json(response.toString());
				Log.i("kai9", "检查验证码" + response.toString());
				try {
					JSONObject obj = response.getJSONObject("REP_BODY");
					// "000000" moves on to account creation. Three fixed codes are handed to
					// ResponseUtil.response, and any other code shows the server's RSPMSG.
					if (obj.getString("RSPCOD").equals("000000")) {
						gotoNext();
					} else if (obj.getString("RSPCOD").equals("888888")
							|| obj.getString("RSPCOD").equals("888889")
							|| obj.getString("RSPCOD").equals("900001")) {
						ResponseUtil.response(LoginActivity.this, obj.getString("RSPCOD"));
					} else {
						T.sl(obj.optString("RSPMSG"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				showDialog(error.getMessage());
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Creates the account with the stored username and userPwd and userType 8. On success it calls
	 * login with the same credentials, so registration continues straight into the full login
	 * flow.
	 */
	private void gotoNext() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("custPwd", userPwd);
		params.put("custMobile", username);
		params.put("userType", 8);

		MyHttpClient.post(this, Urls.REGISTER, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(new String(responseBody));
				Log.i("kai10", "注册" + new String(responseBody));
				try {
					BasicResponse response = new BasicResponse(responseBody, context).getResult();
					if (response.isSuccess()) {
						showToast(response.getMsg());
						login(username, userPwd);
					} else {
						// On a refused registration, the message and code are shown both as a
						// dialog and as a toast.
						showDialog(response.getMsg() + "\n错误码:" + response.getRSPCOD());
						T.sl(response.getMsg() + "\n错误码:" + response.getRSPCOD());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				networkError(statusCode, error);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Uses a non-cancelable loading dialog so the user cannot dismiss it while the
				// account is being created.
				showLoadingDialogCannotCancle(null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});

	}

	// 注册接口请求网络
	public void userRegist() {
		// First registration step. After local phone and referrer checks it posts phone and
		// recommend through post_wang_new. That endpoint replies with a top-level integer "code"
		// and "message" rather than the REP_BODY/RSPCOD shape used elsewhere.
		try {
			username = usernameEdit.getText().toString();// 获取手机号码
			if (TextUtils.isEmpty(username)) {
				T.ss("注册手机号不能为空");
				return;
			} else if (!ExpresssoinValidateUtil.isMobilePhone(username)) {
				T.ss("无效的手机号码");
				return;
			}
			// 验证推荐码
			usertjm = tjr_phone.getText().toString();
			if (usertjm == null || usertjm.equals("")) {// 为空时
				T.ss("请输入推荐码");
				return;
			}

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("phone", username);
			param.put("recommend", usertjm);
			MyHttpClient.post_wang_new("/UserInfoAPI/Add", param, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.i("kai", "陈明用户注册接口" + new String(responseBody));

					try {
						String content = new String(responseBody);
						Logger.json(content);
						JSONObject jsonObject = new JSONObject(content);
						// Code 0 means the referrer check passed. nextStep then runs the remaining
						// local checks.
						if (jsonObject.optInt("code") == 0) {
							nextStep();
						} else {
							T.ss(jsonObject.optString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					showDialog(error.getMessage());
				}

				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					dismissLoadingDialog();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		// Validates the phone before requesting a code and stores it in username, which
		// getVerifyCode then sends.
		username = usernameEdit.getText().toString();
		if (username == null || username.equals("")) {
			T.ss("请输入手机号码");
			return;
		}
		// 验证手机
		if (!ExpresssoinValidateUtil.isMobilePhone(username)) {
			T.ss("手机号码有误");
			return;
		}
		getVerifyCode();

	}

	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", username);
		Log.i("action", "action16842797");
		map.put("codeType", "01");

		// Button states: onStart disables it and shows a sending label. A server success starts
		// the countdown. A refusal, a parse error or an HTTP failure re-enables it with the
		// original label.
		MyHttpClient.post(this, Urls.GET_VERIFY, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Set before the body is examined, so a refused request still counts as sent for
				// nextStep.
				hasSend = true;
				if (responseBody != null) {
					Logger.json("获取验证码:" + new String(responseBody));
				}
				try {
					BasicResponse response = new BasicResponse(responseBody, context).getResult();
					if (response.isSuccess()) {
						btnGetVerify.setText("已发送");
						// Runs for 60000 ms with a tick every 1000 ms. Each tick shows the
						// remaining milliseconds integer-divided by 1000, e.g. 42500 becomes 42.
						sms = new SmsCodeCount(60000, 1000);
						sms.start();
						T.ss("已发送");
					} else {
						T.ss(response.getMsg());
						btnGetVerify.setText("获取验证码");
						btnGetVerify.setEnabled(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast("获取验证码失败");
					btnGetVerify.setText("获取验证码");
					btnGetVerify.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				btnGetVerify.setText("获取验证码");
				btnGetVerify.setEnabled(true);
			}

			@Override
			public void onStart() {
				super.onStart();
				btnGetVerify.setText("发送中");
				btnGetVerify.setEnabled(false);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Checks in order: non-empty account, non-empty password, valid mobile number, password of at
	 * least 6 characters. It then copies both values into the fields so gotoNext and initXG see
	 * them, and posts custMobile and custPwd.
	 */
	private void login(String username, String userPwd) {
		if (TextUtils.isEmpty(username)) {
			T.ss(R.string.username_null);
			return;
		} else if (TextUtils.isEmpty(userPwd)) {
			T.ss(R.string.password_null);
			return;
		} else if (!(ExpresssoinValidateUtil.isMobilePhone(username))) {
			T.ss("无效的手机号码");
			return;
		} else if (userPwd.length() < 6 || userPwd.length() < 6) {
			T.ss("密码长度最少为6位");
			return;
		}
		this.username = username;
		this.userPwd = userPwd;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("custMobile", username);
		params.put("custPwd", userPwd);
		Logger.d("=====================================================>>>");

		MyHttpClient.post(this, Urls.LOGIN, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Log.i("kai1", "获取用户信息");
				JSONObject obj;
				try {
					// The reply carries REP_BODY, with RSPCOD, customer data and a nested token
					// object, and REP_HEAD, with SIGN.
					obj = new JSONObject(content).getJSONObject("REP_BODY");
					if (obj.getString("RSPCOD").equals("000000")) {
						// Fields are written one by one. If a later key such as token is missing,
						// the JSONException leaves the earlier ones set, while loginState and the
						// preferences stay unchanged.
						MApplication.getInstance().getUser_2().password = userPwd;
						MApplication.getInstance().getUser_2().uName = obj.optString("custName");
						MApplication.getInstance().getUser_2().uAccount = obj.optString("custLogin");
						MApplication.getInstance().getUser_2().uId = obj.optString("custId");
						String temp = new JSONObject(content).getJSONObject("REP_HEAD").getString("SIGN");
						String token = obj.getJSONObject("token").getString("token");
						Log.i("aa", "token");
						MApplication.getInstance().getUser_2().sign = temp;
						// Persists the account (used to prefill next time), TOKEN, SignKey,
						// USERNAME, CUSTID and USER_MOBILE.
						MApplication.getInstance().getMySharedPref().putSharePrefString("userAccount",
								MApplication.getInstance().getUser_2().uAccount);
						MApplication.getInstance().getMySharedPref().putSharePrefString("TOKEN", token);
						MApplication.getInstance().getMySharedPref().putSharePrefString("SignKey", temp);
						MApplication.getInstance().getMySharedPref().putSharePrefString("USERNAME",
								MApplication.getInstance().getUser_2().uName);
						MApplication.getInstance().getMySharedPref().putSharePrefString("CUSTID",
								MApplication.getInstance().getUser_2().uId);
						MApplication.getInstance().getMySharedPref().putSharePrefString("USER_MOBILE",MApplication.getInstance().getUser_2().uAccount);
						// A nonzero state here is what init() checks to skip this screen when it
						// is started without a "flag" extra.
						MApplication.getInstance().getUser_2().loginState = 2;
						// getUserInfo is asynchronous. LOGIN_STATE is written right after the
						// request is queued, before any user info arrives.
						getUserInfo();
						MApplication.getInstance().getMySharedPref().putSharePrefInteger("LOGIN_STATE",
								MApplication.getInstance().getUser_2().loginState);
					} else if (obj.getString("RSPCOD").equals("888888") || obj.getString("RSPCOD").equals("888889")
							|| obj.getString("RSPCOD").equals("900001")) {
						ResponseUtil.response(LoginActivity.this, obj.getString("RSPCOD"));
					} else {
						showDialog(obj.optString("RSPMSG") + "\n错误码:" + obj.getString("RSPCOD"));
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any HTTP-level failure shows the same network message, whatever the status code.
				showDialog("连接服务器失败,请检查网络");
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});

	}

	/**
	 * 获取用户信息接口
	 */
	private void getUserInfo() {
		// Shows its own loading dialog because it is chained from login's success callback.
		// onFinish dismisses it.
		showLoadingDialog();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);

		MyHttpClient.post(context, Urls.GET_USER_INFO, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					Logger.json(new String(responseBody));
					Log.i("kai7", "得到用户信息" + new String(responseBody));
					try {
						// Uses the same REP_BODY/RSPCOD layout and the same three delegated codes
						// as login.
						JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
						if (json.getString("RSPCOD").equals("000000")) {

							MApplication.getInstance().getUser_2().cardNum = json.optInt("cardNum");
							MApplication.getInstance().getUser_2().termNum = json.optInt("termNum");
							MApplication.getInstance().getUser_2().uStatus = json.optInt("custStatus");
							MApplication.getInstance().getUser_2().cardBundingStatus = json.optInt("cardBundingStatus");
							MApplication.getInstance().getUser_2().Tswitch = json.optInt("t0TxSwitch");
							// A userType of 0 or missing becomes 1. Example: 0 becomes 1, while 3
							// stays 3 and triggers the extra SiYaoSu lookup below.
							usertype = json.optInt("userType");
							if (usertype == 0) {
								usertype = 1;
							}
							MApplication.getInstance().getUser_2().usertype = usertype;
							MApplication.getInstance().getMySharedPref().putSharePrefInteger("USER_TYPE",
									MApplication.getInstance().getUser_2().usertype);
							MApplication.getInstance().getMySharedPref().putSharePrefInteger("USR_STATUS",
									MApplication.getInstance().getUser_2().uStatus);
							// Only type 3 needs getSiYaoSu before the main tabs. Other types open
							// MainTabActivity at once, and this activity is not finished in that
							// branch.
							if (MApplication.getInstance().getUser_2().usertype == 3) {
								getSiYaoSu();
							} else {
								startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
							}
							// Push registration runs whether or not the type-3 lookup has
							// finished, using the normalised usertype.
							initXG();
						} else if (json.getString("RSPCOD").equals("888888")
								|| json.getString("RSPCOD").equals("888889")
								|| json.getString("RSPCOD").equals("900001")) {
							ResponseUtil.response(LoginActivity.this, json.getString("RSPCOD"));
						} else {
							showDialog(json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}
		});
	}

	/**
	 * 获取四要素信息
	 */
	private void getSiYaoSu() {
		// Type-3 follow-up. On success it copies id_no, phone and name into the user object and
		// preferences ("custname", "txtid"), then opens the main tabs and closes this screen.
		showLoadingDialog();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);

		MyHttpClient.post(context, Urls.GET_SIYAOSU, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					Logger.json(new String(responseBody));
					Log.i("kai7", "得到四要素信息" + new String(responseBody));
					try {
						JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
						if (json.getString("RSPCOD").equals("000000")) {
							MApplication.getInstance().getUser_2().certificateNo = json.optString("id_no");
							// Replaces the account set by login with the phone from this response.
							// Preferences still hold the login value.
							MApplication.getInstance().getUser_2().uAccount = json.optString("phone");
							MApplication.getInstance().getUser_2().uName = json.optString("name");
							MApplication.getInstance().getMySharedPref().putSharePrefString("custname",
									MApplication.getInstance().getUser_2().uName);
							MApplication.getInstance().getMySharedPref().putSharePrefString("txtid",
									MApplication.getInstance().getUser_2().certificateNo);
							startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
							finish();
						} else if (json.getString("RSPCOD").equals("888888")
								|| json.getString("RSPCOD").equals("888889")
								|| json.getString("RSPCOD").equals("900001")) {
							ResponseUtil.response(LoginActivity.this, json.getString("RSPCOD"));
						} else if (json.getString("RSPCOD").equals("910015")
								|| json.getString("RSPCOD").equals("910020")) {
							startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
							finish();
						} else {
							showDialog(json.getString("RSPMSG") + "\n错误码:" + json.getString("RSPCOD"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
			}
		});
	}

	/**
	 * 60秒倒计时
	 * 
	 */
	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// On expiry the button is re-enabled with the get_again label.
			btnGetVerify.setText(getString(R.string.get_again));
			btnGetVerify.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerify.setText((millisUntilFinished / 1000) + getString(R.string.resume));
			// Re-disabled on every tick, so the button stays locked even if some other path
			// re-enabled it during the countdown.
			btnGetVerify.setEnabled(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to this context so their callbacks do not run against a
		// destroyed screen.
		MyHttpClient.cancleRequest(this);
	}

	/**
	 * 重写dispatchKeyEvent方法
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK. A back key-down never reaches super and returns
		// false. Every other key and action goes through default handling.
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == 4) {// 返回
				// For one specific package name, back simply closes this screen. Otherwise the
				// double-press exit rule applies.
				if (Utils.getPackageName(this).equals("com.callatro.payembed")) {
					finish();
				} else {
					exitApp();
				}
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Set by the first back press and cleared by mHandler 2000 ms later. A second press inside
	 * that window exits.
	 */
	private boolean isExit = false;
	/**
	 * Handler on the main thread. Any message it receives clears isExit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;

		}
	};

	/**
	 * The first press shows a toast and schedules the reset. A second press within 2 seconds sends
	 * the task to the background instead of finishing the activity.
	 */
	private void exitApp() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, R.string.quit_app, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * 信鸽推送初始化
	 */
	public void initXG() {
		// Turns on push debug logging, then registers the device with username as the account. On
		// success it tags the device "00" plus usertype, e.g. usertype 3 gives the tag "003".
		XGPushConfig.enableDebug(this, true);
		Log.i("kai", "tag00" + usertype);
		XGPushManager.registerPush(this, username, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "注册成功，设备token为：" + data);
				Log.i("notity", "注册成功，设备token为：" + data);
				XGPushManager.setTag(LoginActivity.this, "00" + usertype);
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				Log.i("notity", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
	}

	/**
	 * time毫秒后关闭
	 * 
	 * @param message
	 * @param time
	 */
	@Override
	public void showTimerDialog(String message, final Long time, Context context) {
		// Shows a cancelable dialog. After time milliseconds a one-shot Timer closes it, opens
		// ServiceTypeActivity with an int "type" extra, and finishes this screen. The TimerTask
		// runs on the Timer's own background thread, not the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setCancelable(true);
		final AlertDialog dlg = builder.create();
		dlg.show();
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				dlg.dismiss();
				// Cancelling the timer after its single run ends its background thread.
				t.cancel();
				startActivity(new Intent(LoginActivity.this, ServiceTypeActivity.class).putExtra("type",
						android.R.attr.action));
				finish();
			}
		}, time);
	}

}
