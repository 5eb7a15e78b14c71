package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.MyPageAdapter;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.CirclePageIndicator;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YinDaoActivity extends BaseActivity {

	private ViewPager yindaoViewPager;
	private Button okButton;

	private int[] imgArray = {R.drawable.yindao1, R.drawable.yindao2};

	private ArrayList<View> viewlist;

	private int currentItem;

	CirclePageIndicator mIndicator;

	MyPageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindao);
		yindaoViewPager = (ViewPager) findViewById(R.id.yindaoViewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MApplication
						.getInstance()
						.getMySharedPref()
						.putSharePrefString("OLD_VERSION",
								Utils.getVersion(YinDaoActivity.this));

				goLogin();
			}
		});
		initViewPager();
	}

	/**
	 * 初始化ViewPager适配器
	 */
	public void initViewPager() {
		viewlist = new ArrayList<View>();
		for (int i = 0; i < imgArray.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(imgArray[i]);
			viewlist.add(imageView);
		}
		pageAdapter = new MyPageAdapter(viewlist, YinDaoActivity.this);
		yindaoViewPager.setAdapter(pageAdapter);
		mIndicator.setViewPager(yindaoViewPager);
		yindaoViewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class MyPageChangeListener implements
			ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;

			// 判断到达最后一页时，显示ok按钮
			if (position == (imgArray.length - 1)) {
				okButton.setVisibility(View.VISIBLE);
				mIndicator.setVisibility(View.GONE);

			} else {
				okButton.setVisibility(View.GONE);
				mIndicator.setVisibility(View.VISIBLE);

			}

			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	private void goLogin() {
		Intent it = new Intent(YinDaoActivity.this, LoginActivity.class);
		startActivity(it);
		finish();
	}

	/**
	 * 弱登录
	 */
	public void loginWeak() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("custMobile", MApplication.getInstance().getMySharedPref()
				.getSharePrefString("userAccount"));
		params.put("custPwd", MApplication.getInstance().getMySharedPref()
				.getSharePrefString("TOKEN"));

		Logger.d("=====================================================>>>");

		MyHttpClient.post(YinDaoActivity.this, Urls.LOGIN, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String content = new String(responseBody);
						Logger.json(content);
						try {
							JSONObject obj = new JSONObject(content).getJSONObject("REP_BODY");
							if (obj.getString("RSPCOD").equals("000000")) {

								MApplication.getInstance().getUser_2().uName = obj.optString("custName");
								MApplication.getInstance().getUser_2().uAccount = obj.optString("custLogin");
								MApplication.getInstance().getUser_2().uId = obj.optString("custId");

								String temp = new JSONObject(content).getJSONObject("REP_HEAD").getString("SIGN");
								MApplication.getInstance().getMySharedPref().putSharePrefString("SignKey", temp);
								MApplication.getInstance().getMySharedPref().putSharePrefString("USERNAME", MApplication.getInstance().getUser_2().uName);
								MApplication.getInstance().getMySharedPref().putSharePrefString("CUSTID", MApplication.getInstance().getUser_2().uId);
								MApplication.getInstance().getMySharedPref().putSharePrefString("USER_MOBILE", MApplication.getInstance().getUser_2().uAccount);
								MApplication.getInstance().getUser_2().sign = temp;
								MApplication.getInstance().getMySharedPref().
										putSharePrefString("userAccount",
												MApplication.getInstance().getUser_2().uAccount);
								MApplication.getInstance().getUser_2().loginState = 1;
								startActivity(new Intent(YinDaoActivity.this,
										MainTabActivity.class));
								finish();
							} else {
								startActivity(new Intent(YinDaoActivity.this,
										LoginActivity.class));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						T.sl("连接网络失败,退出程序");
						AppManager.getAppManager().AppExit(YinDaoActivity.this);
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

}
