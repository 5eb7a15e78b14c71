/*
 * Records the screen size and density on the application object, then hands off to LoginActivity
 * and finishes. The private login path posts the mobile number and password through MyHttpClient.
 * A REP_BODY code of "000000" fills the current user, saves the token, signature and identity
 * fields to shared preferences and opens MainTabActivity. Any other code, a JSON error or a
 * network failure falls back to LoginActivity, and every path ends with finish().
 */
package com.callatro.payembed;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

	private MApplication mApplication;
	private DisplayMetrics displayMeterMetrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first, so the screen metrics are on the application before the next activity is
		// launched.
		getScreenWidthAndHeight();

		String phone=getIntent().getStringExtra("phone");
		String pwd=getIntent().getStringExtra("pwd");

		startActivity(new Intent(StartActivity.this, LoginActivity.class));
		// Removes this activity, so pressing back from the login screen does not return here.
		finish();

	}

	private void login(String phone,String pwd) {
		// Copied to a final local so the anonymous response handler can store it on the current
		// user once the request returns.
		final  String password =pwd;
		HashMap<String, Object> params = new HashMap<>();
		params.put("custMobile", phone);
		params.put("custPwd", pwd);
		MyHttpClient.post(this, Urls.LOGIN, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							byte[] bytes) {

						String content = new String(bytes);

						JSONObject object;
						try {
							object = new JSONObject(content)
									.getJSONObject("REP_BODY");
							// Only "000000" counts as success. getString throws JSONException when
							// RSPCOD is missing, and the catch below then opens the login screen.
							if (object.getString("RSPCOD").equals("000000")) {

								MApplication.getInstance().getCurrentUser()
										.password = password;
								MApplication
										.getInstance()
										.getCurrentUser()
										.uName = object.optString("custName");
								MApplication
										.getInstance()
										.getCurrentUser()
										.uAccount = object.optString("custLogin");
								MApplication.getInstance().getCurrentUser()
										.uId = object.optString("custId");

								// The signature sits in REP_HEAD rather than REP_BODY, so the
								// content is parsed a second time. The SIGN value is kept both
								// under SignKey in preferences and on the current user's sign
								// field.
								JSONObject jsonObject = new JSONObject(content)
										.getJSONObject("REP_HEAD");
								String temp = jsonObject.getString("SIGN");

								String token = object.optString("token");
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString("TOKEN",
												token);
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString("SignKey",
												temp);

								// These preference writes read back the fields just set on the
								// current user, so the assignments above must run first.
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString("USERNAME",
												MApplication.getInstance()
														.getCurrentUser().uName);
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString("CUSTID",
												MApplication.getInstance()
														.getCurrentUser().uId);
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString(
												"USER_MOBILE",
												MApplication
														.getInstance()
														.getCurrentUser()
														.uAccount);
								MApplication.getInstance().getCurrentUser()
										.sign = temp;
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefString(
												"userAccount",
												MApplication
														.getInstance()
														.getCurrentUser()
														.uAccount);
								startActivity(new Intent(StartActivity.this,
										MainTabActivity.class));
								// Saves whatever loginState the current user already holds;
								// nothing in this handler sets it.
								MApplication
										.getInstance()
										.getMySharedPref()
										.putSharePrefInteger(
												"LOGIN_STATE",
												MApplication.getInstance()
														.getCurrentUser()
														.loginState);

								finish();
							} else {

								startActivity(new Intent(StartActivity.this,
										LoginActivity.class));
								finish();
							}

						} catch (JSONException e) {
							startActivity(new Intent(StartActivity.this,
									LoginActivity.class));
							finish();
						}

					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {

						startActivity(new Intent(StartActivity.this,
								LoginActivity.class));
						finish();

					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart and onFinish wrap the request, so the loading dialog stays up
						// for the whole call and is dismissed on both success and failure.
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
	 * 获取屏幕宽度和高度
	 */
	private void getScreenWidthAndHeight() {
		// Width and height are taken in pixels from the default display.
		mApplication = (MApplication) getApplication();
		displayMeterMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMeterMetrics);
		mApplication.setScreenWidth(displayMeterMetrics.widthPixels);
		mApplication.setScreenHeight(displayMeterMetrics.heightPixels);
		MApplication.setDensity(displayMeterMetrics.density);
	}


}
