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
 * 帮助: a list of questions; a tap opens the answer in IntroActivity ("title", "content").
 */
public class HelpActivity extends BaseActivity {

	private CommonTitleBar title;
	private ListView helpList;

	/** questions and answers are matched by index */
	private String[] questions = { "如何注册和登录？", "如何绑定刷卡设备？", "如何收款？", "如何绑定或变更结算银行卡？",
			"收款多久到账？", "如何查询交易记录？", "如何创建商户？", "忘记登录密码怎么办？" };
	private String[] answers = {
			"在登录页切换到注册，输入手机号和短信验证码，设置登录密码即可完成注册；注册后使用手机号和密码登录。",
			"打开手机蓝牙，开启刷卡设备，进入收款等刷卡页面后搜索设备并选择连接，首次连接时自动绑定到当前账户。",
			"在首页点击收款，输入金额并选择商户，连接设备后按提示刷卡、插卡或挥卡，输入密码并签名即完成收款。",
			"实名认证通过后，在收款页点击结算卡，或在认证结果页点击绑定银行卡，输入本人名下的借记卡卡号和开户银行提交即可。",
			"普通收款T+1到账；开通T+0的商户可在交易记录中对成功的交易申请快速提现。",
			"在交易记录中可按日期查询交易明细和汇总，也可按商户查看该商户的交易。",
			"在商户列表点击“+创建”，填写商户名称、城市等信息并提交，审核通过后即可使用该商户收款。",
			"在登录页点击忘记密码，通过手机短信验证后设置新的登录密码。" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		title = (CommonTitleBar) findViewById(R.id.titlebar_help);
		title.setActName("帮助").setCanClickDestory(this, true);
		helpList = (ListView) findViewById(R.id.helpList);
		helpList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, questions));
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(HelpActivity.this, IntroActivity.class)
						.putExtra("title", questions[position]).putExtra("content", answers[position]));
			}
		});
	}
}
