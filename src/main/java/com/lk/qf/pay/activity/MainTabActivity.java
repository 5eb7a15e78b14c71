package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.CardBalanceByBlueActivity;
import com.lk.qf.pay.fragment.HuoBanFragment;
import com.lk.qf.pay.fragment.NofityFragment;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.service.ServerHeartService;
import com.zxing.CaptureActivity;

/**
 * 主界面: 首页, 伙伴 ("shop"), 消息 ("notify") 与更多
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

	/** 当前显示的页面: "home" 首页, "shop" 伙伴, "notify" 消息 */
	public static String currentFName = "home";

	private static final int QR_REQUEST_CODE = 0xaabb;

	/** 首页入口: 标题与界面, 然后可选的成对 extra (名, 值) */
	private static final Object[][] ENTRIES = {
			{ "收款", CashInAmountActivity.class },
			{ "扫码付款", CaptureActivity.class },
			{ "查询余额", CardBalanceByBlueActivity.class },
			{ "添加设备", EquAddtypeActivity.class },
			{ "默认设备", SetDefaultDeviceActivity.class },
			{ "账户信息", AccountInfoActivity.class },
			{ "商户列表", MerchantListActivity.class },
			{ "交易记录", TradeListNewActivity.class },
			{ "商户交易记录", ChooseMerchantActivity.class },
			{ "商户资料", MerchantDataListActivity.class },
			{ "绑定银行卡", BindBankCardActivity.class },
			{ "手机充值", PhoneRechargeActivity.class },
			{ "违章缴费", IllegalPaymentActivity.class },
			{ "同名转账", TransferActivity.class },
			{ "信用卡还款", OpenCreditCardActivity.class },
			{ "申请信用卡", CreditCardEntryActivity.class },
			{ "信用卡办理", CreditCardEntryShowActivity.class },
			{ "设备激活说明", ActiveEquipIntroActivity.class },
			{ "账务通", ZWTDetailActivity.class },
			{ "易民宝", YiminbaoActivity.class },
			{ "市场动态", MarketDynamicsActivity.class },
			{ "交易额度", TradeduActivity.class },
			{ "收款帮助", CashinHelpActivity.class, "title", "收款帮助" },
			{ "拍照帮助", PhotoHelpActivity.class },
			{ "获取金卡包", ActiveHqjkbIntroActivity.class },
			{ "用户类型", ServiceTypeActivity.class, "type", ServiceTypeActivity.ACTION_REGISTER },
			{ "服务网页", ServiceWebViewActivity.class },
			{ "实名认证", HuoTiActivity.class } };

	private ListView homeList;
	private TextView[] tabs;
	private Fragment shopFragment, notifyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		homeList = (ListView) findViewById(R.id.home_list);
		String[] titles = new String[ENTRIES.length];
		for (int i = 0; i < ENTRIES.length; i++) {
			titles[i] = (String) ENTRIES[i][0];
		}
		homeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainTabActivity.this, (Class<?>) ENTRIES[position][1]);
				for (int i = 2; i + 1 < ENTRIES[position].length; i += 2) {
					intent.putExtra((String) ENTRIES[position][i], (String) ENTRIES[position][i + 1]);
				}
				if (ENTRIES[position][1] == CaptureActivity.class) {
					startActivityForResult(intent, QR_REQUEST_CODE);
				} else {
					startActivity(intent);
				}
			}
		});
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_shop),
				(TextView) findViewById(R.id.tab_notify), (TextView) findViewById(R.id.tab_more) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		show("home");
		// 登录后启动心跳服务 (账务通消息); 退出登录时 MoreActivity 以 isStop 停止它
		MApplication.getInstance().heartIntent = new Intent(this, ServerHeartService.class);
		startService(MApplication.getInstance().heartIntent);
	}

	/** 扫码付款: 扫出的内容交给付款详情 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QR_REQUEST_CODE && resultCode == RESULT_OK) {
			startActivity(new Intent(this, CaptureResultActivity.class).putExtra("ercode", data.getStringExtra("QRCODE")));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tab_home) {
			show("home");
		} else if (id == R.id.tab_shop) {
			show("shop");
		} else if (id == R.id.tab_notify) {
			show("notify");
		} else if (id == R.id.tab_more) {
			startActivity(new Intent(this, MoreActivity.class));
		}
	}

	private void show(String name) {
		currentFName = name;
		homeList.setVisibility("home".equals(name) ? View.VISIBLE : View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (shopFragment != null) {
			ft.hide(shopFragment);
		}
		if (notifyFragment != null) {
			ft.hide(notifyFragment);
		}
		if ("shop".equals(name)) {
			if (shopFragment == null) {
				shopFragment = new HuoBanFragment();
				ft.add(R.id.main_content, shopFragment);
			}
			ft.show(shopFragment);
		} else if ("notify".equals(name)) {
			if (notifyFragment == null) {
				notifyFragment = new NofityFragment();
				ft.add(R.id.main_content, notifyFragment);
			}
			ft.show(notifyFragment);
		}
		ft.commit();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == indexOf(name));
		}
	}

	private static int indexOf(String name) {
		return "home".equals(name) ? 0 : "shop".equals(name) ? 1 : 2;
	}
}
