package com.lk.qf.pay.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.HashMap;


/**
 * 修改/重置登录密码.
 * <ul>
 * <li>action "1" (MoreActivity, logged in): old password + new password, sent to CHANGE_PWD as
 * custPwd / newPwd.</li>
 * <li>extras "custMobile" and "msgCode" (MobileVerifyActivity after the SMS code was checked): new
 * password for that phone, sent to RESET_PWD.</li>
 * </ul>
 * MyHttpClient hashes custPwd and newPwd before sending.
 */
public class PwdReviseActivity extends BaseActivity implements View.OnClickListener {

	/** Intent action for changing the password of the logged-in user. */
	public static final String ACTION_CHANGE_LOGIN_PWD = "1";

	private Context context;
	private CommonTitleBar titleBar;
	private LinearLayout oldPwdLayout;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText newPwdConfirmEdit;
	private Button btnSubmit;

	private String custMobile;
	private String msgCode;
	private boolean isReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_revise);
		context = this;
		custMobile = getIntent().getStringExtra("custMobile");
		msgCode = getIntent().getStringExtra("msgCode");
		// Without a verified phone this is the change of the logged-in user's password.
		isReset = !ACTION_CHANGE_LOGIN_PWD.equals(getIntent().getAction())
				&& !TextUtils.isEmpty(custMobile);
		initView();
	}

	private void initView() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar_pwd_revise);
		titleBar.setActName(isReset ? "设置新密码" : "修改登录密码").setCanClickDestory(this, true);
		oldPwdLayout = (LinearLayout) findViewById(R.id.ll_pwd_revise_old);
		oldPwdEdit = (EditText) findViewById(R.id.et_pwd_revise_old);
		newPwdEdit = (EditText) findViewById(R.id.et_pwd_revise_new);
		newPwdConfirmEdit = (EditText) findViewById(R.id.et_pwd_revise_confirm);
		btnSubmit = (Button) findViewById(R.id.btn_pwd_revise_submit);
		oldPwdLayout.setVisibility(isReset ? View.GONE : View.VISIBLE);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pwd_revise_submit) {
			submit();
		}
	}

	private void submit() {
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		String confirm = newPwdConfirmEdit.getText().toString().trim();
		if (!isReset && TextUtils.isEmpty(oldPwd)) {
			T.ss("请输入原密码");
			return;
		}
		if (TextUtils.isEmpty(newPwd)) {
			T.ss("请输入新密码");
			return;
		}
		if (newPwd.length() < 6) {
			T.ss("新密码长度最少为6位");
			return;
		}
		if (!newPwd.equals(confirm)) {
			T.ss("两次输入的密码不一致");
			return;
		}
		if (!isReset && newPwd.equals(oldPwd)) {
			T.ss("新密码不能与原密码相同");
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		String url;
		if (isReset) {
			params.put("custMobile", custMobile);
			params.put("msgCode", msgCode);
			params.put("newPwd", newPwd);
			url = Urls.RESET_PWD;
		} else {
			params.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
			params.put("custPwd", oldPwd);
			params.put("newPwd", newPwd);
			url = Urls.CHANGE_PWD;
		}
		send(url, params, newPwd);
	}

	private void send(String url, HashMap<String, Object> params, final String newPwd) {
		MyHttpClient.post(this, url, params, new AccountAnswer(this, "[修改密码]", false) {

			@Override
			void onOk(BasicResponse response) {
				if (!isReset) {
					MApplication.getInstance().getUser_2().password = newPwd;
				}
				T.ss(isReset ? "密码已重置，请使用新密码登录" : "密码修改成功");
				finish();
			}

			@Override
			void onRefused(BasicResponse response) {
				if (!loginTimedOut(response)) {
					super.onRefused(response);
				}
			}
		});
	}
}
