package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 创建/修改商户. Without extras a new merchant is created; with the "item" extra (a MerchantInfo
 * from MerchantListActivity) that merchant is edited. Both post to the elproject "mpos" endpoint
 * with posttype "add" (add = 新增/更新). "连接设备" opens CashInByBlueActivity with the "page"
 * preference set to this class name, so the reader screen only connects and binds the device and
 * then comes back here.
 */
public class MerchantNameActivity extends BaseActivity implements View.OnClickListener {

	private CommonTitleBar title;
	private EditText nameEdit, cityEdit, mccEdit, addressEdit;
	private TextView mnoText, deviceText;
	private Button connectButton, okButton;
	/** null when a new merchant is created */
	private MerchantInfo merchantInfo;
	private HashMap<String, Object> requestMap;

	private String url = "https://www.merchant-portal.example/elproject/dl.php/mpos/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_name);
		merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("item");
		initView();
	}

	private void initView() {
		title = (CommonTitleBar) findViewById(R.id.titlebar_merchant_name);
		title.setActName(merchantInfo == null ? "创建商户" : "修改商户").setCanClickDestory(this, true);
		mnoText = (TextView) findViewById(R.id.mnoText);
		nameEdit = (EditText) findViewById(R.id.merchantNameEdit);
		cityEdit = (EditText) findViewById(R.id.cityEdit);
		mccEdit = (EditText) findViewById(R.id.mccEdit);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		deviceText = (TextView) findViewById(R.id.deviceText);
		connectButton = (Button) findViewById(R.id.btn_connect_device);
		okButton = (Button) findViewById(R.id.okbutton);
		connectButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		if (merchantInfo != null) {
			mnoText.setText(merchantInfo.mno);
			nameEdit.setText(merchantInfo.mname);
			cityEdit.setText(merchantInfo.city);
			mccEdit.setText(merchantInfo.mcc);
		} else {
			mnoText.setText("新商户");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String sn = getDeviceSN();
		deviceText.setText(TextUtils.isEmpty(sn) ? "未连接" : sn);
	}

	/** 已连接设备的序列号, 未连接时为空串 */
	private String getDeviceSN() {
		BluetoothConnection con = MApplication.getInstance().bluetoothConnection;
		if (con != null && con.isConnected() && con.deviceSN != null) {
			return con.deviceSN;
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_device:
			MApplication.getInstance().getMySharedPref().putSharePrefString("page", "MerchantNameActivity");
			startActivity(new Intent(this, CashInByBlueActivity.class));
			break;
		case R.id.okbutton:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String name = nameEdit.getText().toString().trim();
		String city = cityEdit.getText().toString().trim();
		String mcc = mccEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入商户名称");
			return;
		}
		if (TextUtils.isEmpty(city)) {
			showToast("请输入所在城市");
			return;
		}
		User user = MApplication.getInstance().getUser_2();
		String accName = user.cardInfo != null ? user.cardInfo.getCardName() : user.uName;
		String accNo = user.cardInfo != null ? user.cardInfo.getCardNo() : "";

		requestMap = new HashMap<String, Object>();
		requestMap.put("posttype", "add");// add--新增/更新
		requestMap.put("mno", merchantInfo != null ? merchantInfo.mno : "");// 商户号, 新建为空
		requestMap.put("mname", name);// 商户名称
		requestMap.put("zcmc", name);// 经营名称
		requestMap.put("yymc", name);// 营业执照名称
		requestMap.put("city", city);// 城市
		requestMap.put("mcc", mcc);// 所属行业
		requestMap.put("yydz", address);// 营业地址
		requestMap.put("lxdz", address);// 联系地址
		requestMap.put("frdb", user.uName);// 法定代表人
		requestMap.put("frdbsfzh", user.certificateNo);// 法定人身份证
		requestMap.put("yyzzhm", user.uId);// 营业执照号码
		requestMap.put("acctype", 2);// 0 企业对公 1 个体，2个人
		requestMap.put("accname", accName);// 帐户名
		requestMap.put("accno", accNo);// 银行卡号
		requestMap.put("lxr", accName);// 联系人
		requestMap.put("lxrdh", user.uAccount);// 联系手机
		requestMap.put("posinfo", getDeviceSN());// 设备
		requestMap.put("jszq", "T+1");// 清算周期
		requestMap.put("ywslfs", "普通商户");// 业务受理方式
		requestMap.put("comment", "MPOS商户认证");
		requestMap.put("custid", user.uId);// 用户ID
		requestMap.put("phone", user.uAccount);// 手机号码

		showLoadingDialog("正在提交");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = null;
				String msg = null;
				try {
					String result = MyHttpClient.post2(url, requestMap);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						code = jo.optString("code");
						msg = jo.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean ok = "00".equals(code);
				final String message = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						if (ok) {
							showToast("提交成功，请等待审核");
							// reload the local merchant list so every screen sees the change
							new MerchantInfoTools(MerchantNameActivity.this).initMerchant();
							setResult(RESULT_OK);
							finish();
						} else {
							showToast(TextUtils.isEmpty(message) ? "提交失败" : message);
						}
					}
				});
			}
		}).start();
	}
}
