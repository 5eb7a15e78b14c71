package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.wedget.CommonTitleBar;

/**
 * 更多业务: the services described by ServiceDetailActivity; a tap opens its detail with the
 * "position" extra. The titles must keep the same order as ServiceDetailActivity's arrays.
 */
public class MoreServiceActivity extends BaseActivity {

	private CommonTitleBar title;
	private ListView serviceList;

	private String[] titles = { "亲情转账", "违章缴费", "手机充值", "流量充值", "扫码支付", "信用卡还款",
			"订单支付" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_service);
		title = (CommonTitleBar) findViewById(R.id.titlebar_more_service);
		title.setActName("更多业务").setCanClickDestory(this, true);
		serviceList = (ListView) findViewById(R.id.serviceList);
		serviceList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MoreServiceActivity.this, ServiceDetailActivity.class)
						.putExtra("position", position));
			}
		});
	}
}
