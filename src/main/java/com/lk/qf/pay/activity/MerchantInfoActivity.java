/*
 * Shows a read-only list of the MerchantInfo objects passed in the "merchantInfoList" extra, or an
 * empty-state layout when they cannot be shown. The position in the "select_position" extra is
 * read at start and stored in select_item. Tapping ll_yjfk returns that same position as "select"
 * with RESULT_OK and closes the screen. The back button closes it without setting a result.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.callatro.pay.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.adapter.MerchantInfoAdapter;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.lk.qf.pay.wedget.MyListView;

import java.util.List;

/**
 * 已添加的商户信息列表activity
 */
public class MerchantInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private MyListView mlistview;
	private MerchantInfoAdapter mAdapter;
	/**
	 * Static, so every instance shares it; it holds the position read from the intent, 0 when that
	 * extra is absent.
	 */
	public static int select_item;
	private LinearLayout ll_zwsj, ll_yjfk;
	private ScrollView scrollView;
	private List<MerchantInfo> merchantInfoList;
	private MerchantInfoTools merchantInfoTools;
	private Context context;
	public PullToRefreshScrollView mPullRefreshListView;
	private CommonTitleBar title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_info_list);
		context = this;
		initView();
	}

	private void initView(){
		try {
			title = (CommonTitleBar)findView(R.id.titlebar_banklist);
			title.setActName("商户信息").setCanClickDestory(this,true);
			title.btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			mlistview = (MyListView) findViewById(R.id.mlv);
			// The list is disabled, so its rows do not react to taps.
			mlistview.setEnabled(false);// 将listview设为不可点击
			ll_zwsj = (LinearLayout) findViewById(R.id.ll_zwsj);//没有商户数据时显示的布局
			ll_yjfk = (LinearLayout) findViewById(R.id.ll_yjfk);//点击后返回所选位置并关闭
			ll_yjfk.setOnClickListener(this);
			scrollView = (ScrollView) findViewById(R.id.scrollView);
			select_item = getIntent().getIntExtra("select_position", 0);
			initAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initAdapter() {
		merchantInfoTools = new MerchantInfoTools(this);
		merchantInfoList = (List<MerchantInfo>) getIntent().getSerializableExtra("merchantInfoList");//获取商户列表
		try {
			// A missing extra makes merchantInfoList null and throws here; the catch below then
			// shows the empty-state layout. An empty list changes no visibility.
			if(merchantInfoList.size()>0){
				ll_zwsj.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				mAdapter = new MerchantInfoAdapter(this, merchantInfoList);//已添加的商户信息适配器
				mlistview.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ll_zwsj.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
	}
   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_yjfk:
				Intent intent = new Intent();
				intent.putExtra("select", select_item);
				// The position returned is the one received, unchanged.
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}
}
