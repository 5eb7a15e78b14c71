package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.ExpresssoinValidateUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 手机号验证. The "type" extra picks the job: ServiceTypeActivity.ACTION_REGISTER ("0") registers a
 * new user of the "usertype" extra; ACTION_FORGET_LOGIN_PWD ("1") resets a forgotten login
 * password. Both send an SMS code (GET_VERIFY) and check it (CHECK_VERIFY); registration then calls
 * REGISTER and logs in through LoginActivity, a reset goes on to PwdReviseActivity for the new
 * password.
 */
public class MobileVerifyActivity extends BaseActivity implements View.OnClickListener {

	/** codeType of the SMS code: 01 registration, 02 password reset. */
	private static final String CODE_TYPE_REGISTER = "01";
	private static final String CODE_TYPE_FORGET_PWD = "02";

	private Context context;
	private CommonTitleBar titleBar;
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText pwdEdit;
	private EditText pwdConfirmEdit;
	private LinearLayout pwdLayout;
	private Button btnGetVerify;
	private Button btnNext;
	private SmsCodeCount sms;

	private String type;
	private int usertype;
	private String codeType;
	private String phone;
	private String msgCode;
	private String password;
	private boolean hasSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verify);
		context = this;
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = ServiceTypeActivity.ACTION_REGISTER;
		}
		usertype = getIntent().getIntExtra("usertype", 1);
		codeType = isRegister() ? CODE_TYPE_REGISTER : CODE_TYPE_FORGET_PWD;
		initView();
	}

	private boolean isRegister() {
		return ServiceTypeActivity.ACTION_REGISTER.equals(type);
	}

	private void initView() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar_mobile_verify);
		titleBar.setActName(isRegister() ? "注册" : "找回密码").setCanClickDestory(this, true);
		phoneEdit = (EditText) findViewById(R.id.et_mobile_verify_phone);
		codeEdit = (EditText) findViewById(R.id.et_mobile_verify_code);
		pwdEdit = (EditText) findViewById(R.id.et_mobile_verify_pwd);
		pwdConfirmEdit = (EditText) findViewById(R.id.et_mobile_verify_pwd_confirm);
		pwdLayout = (LinearLayout) findViewById(R.id.ll_mobile_verify_pwd);
		btnGetVerify = (Button) findViewById(R.id.btn_mobile_verify_getverify);
		btnNext = (Button) findViewById(R.id.btn_mobile_verify_next);
		// The password is set here only for a registration; a reset sets it on the next screen.
		pwdLayout.setVisibility(isRegister() ? View.VISIBLE : View.GONE);
		btnNext.setText(isRegister() ? "注册" : "下一步");
		btnGetVerify.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_mobile_verify_getverify) {
			getVerify();
		} else if (id == R.id.btn_mobile_verify_next) {
			nextStep();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			T.ss("请输入手机号码");
			return;
		}
		if (!ExpresssoinValidateUtil.isMobilePhone(phone)) {
			T.ss("手机号码有误");
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", phone);
		map.put("codeType", codeType);
		MyHttpClient.post(this, Urls.GET_VERIFY, map, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json("[获取验证码]", responseBody);
				try {
					BasicResponse response = new BasicResponse(responseBody, context).getResult();
					if (response.isSuccess()) {
						hasSend = true;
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
				showDialog_net_error(error);
			}

			@Override
			public void onStart() {
				super.onStart();
				btnGetVerify.setText("发送中");
				btnGetVerify.setEnabled(false);
			}
		});
	}

	/**
	 * Checks the fields, then the SMS code.
	 */
	private void nextStep() {
		String inputPhone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(inputPhone)) {
			T.ss("请输入手机号码");
			return;
		}
		if (!ExpresssoinValidateUtil.isMobilePhone(inputPhone)) {
			T.ss("手机号码有误");
			return;
		}
		if (!hasSend || !inputPhone.equals(phone)) {
			T.ss("请获取验证码后操作");
			return;
		}
		msgCode = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(msgCode)) {
			T.ss("请输入手机验证码");
			return;
		}
		if (msgCode.length() < 6) {
			T.ss("验证码最少为6位");
			return;
		}
		if (isRegister()) {
			password = pwdEdit.getText().toString().trim();
			String confirm = pwdConfirmEdit.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				T.ss("请输入登录密码");
				return;
			}
			if (password.length() < 6) {
				T.ss("密码长度最少为6位");
				return;
			}
			if (!password.equals(confirm)) {
				T.ss("两次输入的密码不一致");
				return;
			}
		}
		checkVerifyCode();
	}

	/**
	 * 验证验证码
	 */
	private void checkVerifyCode() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("custMobile", phone);
		map.put("msgCode", msgCode);
		map.put("codeType", codeType);
		MyHttpClient.post(this, Urls.CHECK_VERIFY, map, new AccountAnswer(this, "[检查验证码]", true) {

			@Override
			void onOk(BasicResponse response) {
				if (isRegister()) {
					register();
				} else {
					// The verified phone and code go on to set the new password.
					startActivity(new Intent(context, PwdReviseActivity.class)
							.putExtra("custMobile", phone)
							.putExtra("msgCode", msgCode));
					finish();
				}
			}

			@Override
			void onRefused(BasicResponse response) {
				if (!loginTimedOut(response)) {
					T.sl(response.getMsg());
				}
			}
		});
	}

	/**
	 * 注册; on success the new account logs in through LoginActivity.
	 */
	private void register() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("custPwd", password);
		params.put("custMobile", phone);
		params.put("userType", usertype);
		MyHttpClient.post(this, Urls.REGISTER, params, new AccountAnswer(this, "[注册]", false) {

			@Override
			void onOk(BasicResponse response) {
				showToast(response.getMsg());
				startActivity(new Intent(context, LoginActivity.class)
						.putExtra("flag", "1")
						.putExtra("USER_MOBILE", phone)
						.putExtra("loginPassWord", password));
				finish();
			}
		});
	}

	class SmsCodeCount extends CountDownTimer {

		public SmsCodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetVerify.setText(getString(R.string.get_again));
			btnGetVerify.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetVerify.setText((millisUntilFinished / 1000) + getString(R.string.resume));
			btnGetVerify.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sms != null) {
			sms.cancel();
		}
	}
}
