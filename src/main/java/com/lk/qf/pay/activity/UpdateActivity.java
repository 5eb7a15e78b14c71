package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.tool.UpdateMessageFIR;
import com.lk.qf.pay.tool.UpdateServiceFIR;

/**
 * 版本更新提示. Opened by the update receivers of BaseActivity and MoreActivity with the answer of
 * UpdateServiceFIR: IS_MUST_UPDATE, UPDATE_FLAG, UPDATE_DOWN_URL and UPDATE (UpdateMessageFIR).
 * Shows the new version and its change log; "update" opens the download address, "later" closes
 * the prompt and stops the automatic check from asking again for this version. A must-update
 * leaves no "later": closing it exits the app.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	private boolean isMustUpdate;
	private String downUrl;
	private UpdateMessageFIR updateMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (!intent.getBooleanExtra(UpdateServiceFIR.UPDATE_FLAG, false)) {
			T.ss("当前已是最新版本");
			finish();
			return;
		}
		setContentView(R.layout.activity_update);
		isMustUpdate = intent.getBooleanExtra(UpdateServiceFIR.IS_MUST_UPDATE, false);
		downUrl = intent.getStringExtra(UpdateServiceFIR.UPDATE_DOWN_URL);
		updateMessage = (UpdateMessageFIR) intent.getSerializableExtra(UpdateServiceFIR.UPDATE);
		if (TextUtils.isEmpty(downUrl) && updateMessage != null) {
			downUrl = updateMessage.update_url;
		}
		initView();
	}

	private void initView() {
		TextView versionText = (TextView) findViewById(R.id.tv_update_version);
		TextView contentText = (TextView) findViewById(R.id.tv_update_content);
		Button updateButton = (Button) findViewById(R.id.btn_update);
		Button laterButton = (Button) findViewById(R.id.btn_update_later);
		String version = "";
		String changelog = "";
		if (updateMessage != null) {
			if (!TextUtils.isEmpty(updateMessage.versionShort)) {
				version = updateMessage.versionShort;
			}
			if (!TextUtils.isEmpty(updateMessage.changelog)) {
				changelog = updateMessage.changelog;
			}
		}
		versionText.setText("发现新版本" + (TextUtils.isEmpty(version) ? "" : " V" + version));
		contentText.setText(TextUtils.isEmpty(changelog) ? "新版本已发布，请更新后使用。" : changelog);
		if (isMustUpdate) {
			contentText.append("\n\n当前版本已停止使用，请更新到新版本。");
			laterButton.setVisibility(View.GONE);
		}
		setFinishOnTouchOutside(false);
		updateButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_update) {
			update();
		} else if (id == R.id.btn_update_later) {
			later();
		}
	}

	/**
	 * Opens the download address in the browser.
	 */
	private void update() {
		if (TextUtils.isEmpty(downUrl)) {
			T.ss("下载地址无效");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			T.ss("无法打开下载地址");
			return;
		}
		if (isMustUpdate) {
			AppManager.getAppManager().AppExit(this);
		} else {
			finish();
		}
	}

	/**
	 * UpdateServiceFIR asks again automatically only while "isupdate" is true; turning it off means
	 * the next automatic prompt comes with a newer version.
	 */
	private void later() {
		if (isMustUpdate) {
			return;
		}
		SharedPreferences settings = getSharedPreferences(MApplication.getInstance().getPackageName(),
				Context.MODE_PRIVATE);
		settings.edit().putBoolean("isupdate", false).commit();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isMustUpdate) {
				AppManager.getAppManager().AppExit(this);
			} else {
				later();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This screen is the answer to a check, so it does not start another one.
	 */
	@Override
	public void checkUpdate() {
	}
}
