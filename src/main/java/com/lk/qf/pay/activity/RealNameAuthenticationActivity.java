package com.lk.qf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.FileManage;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人工审核实名认证: 对姓名 (custname) 和身份证号 (textid) 拍手持身份证照, 身份证正面照和反面照,
 * 一并提交 (LIVING_BODY_VERIFY) 等待人工审核; 提交成功后刷新商户信息, 回到主页.
 */
public class RealNameAuthenticationActivity extends BaseActivity implements View.OnClickListener {
	private static final int PHOTO_HANDHELD = 1, PHOTO_FRONT = 2, PHOTO_BACK = 3;
	private static final String[] PHOTO_KEYS = { null, "cardHandheld", "cardFront", "cardBack" };

	private String custname;
	private String textid;
	private ImageView[] photoViews = new ImageView[4];
	private String[] photos = new String[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_authentication);
		custname = getIntent().getStringExtra("custname");
		textid = getIntent().getStringExtra("textid");
		((CommonTitleBar) findViewById(R.id.titlebar_real_name)).setActName("实名认证").setCanClickDestory(this, true);
		((TextView) findViewById(R.id.tv_real_name)).setText("姓    名：" + (custname == null ? "" : custname));
		((TextView) findViewById(R.id.tv_real_idno)).setText("身份证：" + (textid == null ? "" : textid));
		photoViews[PHOTO_HANDHELD] = (ImageView) findViewById(R.id.iv_card_handheld);
		photoViews[PHOTO_FRONT] = (ImageView) findViewById(R.id.iv_card_front);
		photoViews[PHOTO_BACK] = (ImageView) findViewById(R.id.iv_card_back);
		for (int i = 1; i < photoViews.length; i++) {
			photoViews[i].setOnClickListener(this);
		}
		((Button) findViewById(R.id.btn_real_submit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_card_handheld:
			takePicture(PHOTO_HANDHELD);
			break;
		case R.id.iv_card_front:
			takePicture(PHOTO_FRONT);
			break;
		case R.id.iv_card_back:
			takePicture(PHOTO_BACK);
			break;
		case R.id.btn_real_submit:
			submit();
			break;
		}
	}

	private File photoFile(int which) {
		File dir = new File(FileManage.getImagePath());
		dir.mkdirs();
		return new File(dir, "real_name_" + which + ".jpg");
	}

	private void takePicture(int which) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile(which)));
		startActivityForResult(intent, which);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || requestCode < PHOTO_HANDHELD || requestCode > PHOTO_BACK) {
			return;
		}
		String path = photoFile(requestCode).getPath();
		String photo = BitmapUtil.bitmapTransformString(path, 800, 800, 200);
		if (photo != null) {
			photos[requestCode] = photo;
			photoViews[requestCode].setImageBitmap(BitmapUtil.resizeImageSecondMethod(path, 200, 200));
		}
	}

	private void submit() {
		if (TextUtils.isEmpty(custname) || TextUtils.isEmpty(textid)) {
			T.ss("请先填写姓名和身份证号");
			return;
		}
		for (int i = PHOTO_HANDHELD; i <= PHOTO_BACK; i++) {
			if (photos[i] == null) {
				T.ss(i == PHOTO_HANDHELD ? "请拍摄手持身份证照片" : i == PHOTO_FRONT ? "请拍摄身份证正面照片" : "请拍摄身份证反面照片");
				return;
			}
		}
		HashMap<String, Object> map = new HashMap<>();
		for (int i = PHOTO_HANDHELD; i <= PHOTO_BACK; i++) {
			map.put(PHOTO_KEYS[i], photos[i]);
		}
		map.put("custId", MApplication.getInstance().getUser_2().uId);
		map.put("custName", custname);
		map.put("certificateNo", textid);
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
		showLoadingDialog();
		MyHttpClient.post(this, Urls.LIVING_BODY_VERIFY, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
					String code = json.getString("RSPCOD");
					if ("000000".equals(code)) {
						T.ss(json.optString("RSPMSG", "已提交审核"));
						getUserInfo();
					} else if ("888888".equals(code) || "888889".equals(code) || "900001".equals(code)) {
						ResponseUtil.response(RealNameAuthenticationActivity.this, code);
					} else {
						T.ss(RealNameAuthenticationActivity.this, json.getString("RSPMSG") + "\n错误码:" + code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				T.ss("网络异常, 请稍后再试");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}

	private void getUserInfo() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
		MyHttpClient.post(this, Urls.GET_USER_INFO, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
					Logger.json(json.toString());
					if ("000000".equals(json.getString("RSPCOD"))) {
						MApplication.getInstance().getUser_2().uStatus = json.optInt("custStatus");
						MApplication.getInstance().getUser_2().uName = json.optString("custName");
						MApplication.getInstance().getMySharedPref().putSharePrefInteger("USR_STATUS",
								MApplication.getInstance().getUser_2().uStatus);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toMain();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				toMain();
			}
		});
	}

	private void toMain() {
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}
}
