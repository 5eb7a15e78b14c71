/*
 * Screen for adding a credit card: the user reads a card through a separate card-reading activity,
 * the card number is checked against a bank-info endpoint, and the OK button starts a chain of
 * requests. The chain verifies the card against the user's identity (authCard), registers it as a
 * merchant account using the chosen MerchantInfo (addCard), then posts the reminder day
 * (sendRemind), each step starting the next only on success. The fields cardNo, isCanAdd,
 * branchno, bankname and merchantInfo are shared across these steps and must be filled in before
 * OK passes its checks. After the last request returns parseable JSON, the screen finishes with
 * RESULT_OK.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCreditCardActivity extends BaseActivity implements

View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for the card reader; onActivityResult only
	 * acts when it comes back with this code.
	 */
	public static final int REQUEST_READ_CARD = 1;
	private TextView nameText;
	private TextView cardNumText;
	private Spinner dateSpinner;
	private ImageView switchButton;
	private TextView cardButton;
	private Button okButton;
	private TextView bankNameText;
	/**
	 * Twenty-eight spinner labels, one per day of the month; spinner index i maps to day i + 1 in
	 * sendRemind.
	 */
	private String[] dateArray = { "每月1号", "每月2号", "每月3号", "每月4号", "每月5号",
			"每月6号", "每月7号", "每月8号", "每月9号", "每月10号", "每月11号", "每月12号",
			"每月13号", "每月14号", "每月15号", "每月16号", "每月17号", "每月18号",
			"每月19号", "每月20号", "每月21号", "每月22号", "每月23号", "每月24号",
			"每月25号", "每月26号", "每月27号", "每月28号" };
	/**
	 * Toggled by the switch image; when false, sendRemind leaves remindDay at "-1".
	 */
	private boolean isRemind;

	private ArrayAdapter<String> adapter2;
	private List<CreditCard> dataList = new ArrayList<CreditCard>();

	private String checkUrl;
	String remindDay = "-1";// 提醒日期
	/**
	 * Text shown on OK when the bank lookup rejected the card; set only for lookup codes "01" and
	 * "02".
	 */
	private String bankInfoMessage;
	/**
	 * Set true only by a successful bank lookup ("00"); reset to false each time a new card is
	 * read, so OK is blocked until the lookup for that card succeeds.
	 */
	private boolean isCanAdd;
	/**
	 * Bank fields from the lookup result; branchno and bankname are sent by addCard and
	 * sendRemind, and both are cleared when a new card is read.
	 */
	private String branchno;
	private String bankname;
	private String fkhh;
	private String kz;
	private String cardNo;

	String url;
	/**
	 * Index into the authorised merchant list, taken from the count of cards passed in, so each
	 * new card can use a different merchant entry.
	 */
	private int position;
	private MerchantInfo merchantInfo;
	public MerchantInfoTools merchantInfoTools;
	/**
	 * Reassigned by authCard and then by addCard; each background thread reads whichever map the
	 * field holds when it posts.
	 */
	HashMap<String, Object> requestMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit_card);
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds the title bar, the input views and the day spinner; the whole day row forwards clicks
	 * to the spinner.
	 */
	public void initView() {

		View mBound = findViewById(R.id.bound_top);
		Button top_back = (Button) mBound.findViewById(R.id.top_back);
		TextView top_title = (TextView) mBound.findViewById(R.id.top_title);
		top_title.setText("添加信用卡");
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddCreditCardActivity.this.finish();
			}
		});
		nameText = (TextView) findView(R.id.nameText);
		cardNumText = (TextView) findView(R.id.cardNumText);
		dateSpinner = (Spinner) findView(R.id.dateSpinner);
		switchButton = (ImageView) findView(R.id.switchButton);
		cardButton = (TextView) findView(R.id.cardButton);
		okButton = (Button) findView(R.id.btn_ok);
		switchButton.setOnClickListener(this);
		cardButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		bankNameText = (TextView) findView(R.id.bankNameText);
		findView(R.id.dayLayout).setOnClickListener(this);
		adapter2 = new ArrayAdapter<String>(this, R.layout.remind_text,
				dateArray);
		adapter2.setDropDownViewResource(R.layout.remind_text);
		dateSpinner.setAdapter(adapter2);

		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if (position < dateArray.length) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Must run after initView, since it writes into nameText.
	 */
	public void initData() {
		merchantInfoTools = new MerchantInfoTools(this);
		nameText.setText(MApplication.getInstance().getUser_2().uName);
		if (getIntent().getExtras() != null) {
			// The caller may pass the cards already on file under "list"; checkCardNo compares new
			// card numbers against them.
			dataList = (List<CreditCard>) getIntent().getSerializableExtra(
					"list");
			if (dataList != null && dataList.size() > 0) {
				position = dataList.size();
			}
		}
		// Picks the merchant entry at index position, or the first entry if position is out of
		// range; for example, with 2 cards on file and 3 entries, entry 2 is used, while with 3
		// entries and 3 cards, entry 0 is used. With no entries, merchantInfo stays null and OK
		// shows an error.
		if (merchantInfoTools.getAuthMerchant().size() > 0) {
			if (position < merchantInfoTools.getAuthMerchant().size()) {
				merchantInfo = (MerchantInfo) merchantInfoTools.getAuthMerchant().get(position);
			} else {
				merchantInfo = (MerchantInfo) merchantInfoTools.getAuthMerchant().get(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchButton:
			// Flips the reminder flag and mirrors it in the image's selected state.
			if (isRemind) {
				switchButton.setSelected(false);
				isRemind = false;
			} else {
				switchButton.setSelected(true);
				isRemind = true;
			}
			break;
		case R.id.cardButton:
			// Clears the old bank name before reading a new card, so a stale name is not shown
			// while the lookup runs.
			bankNameText.setText("");
			Intent intent = new Intent(this, ReadCardByBlueActivity.class);
			startActivityForResult(intent, REQUEST_READ_CARD);
			break;
		case R.id.dayLayout:
			dateSpinner.performClick();
			break;
		case R.id.btn_ok:

			// Checks run in order: a card must be read, a merchant entry must exist, the bank
			// lookup must have accepted the card, and the number must not already be on file.
			if (TextUtils.isEmpty(cardNo)) {
				showToast("请刷卡获取卡号");
				return;
			}

			if (merchantInfo == null) {
				showToast("无法添加信用卡");
				return;
			}
			if (!isCanAdd) {
				showToast(bankInfoMessage);
				return;
			}
			if (!checkCardNo(cardNo)) {
				showToast("此卡号已添加");
				return;
			}
			authCard();
			break;
		default:
			break;
		}
	}

	/**
	 * Last step of the add chain, called from addCard's success path on the UI thread.
	 */
	public void sendRemind() {
		if (isRemind) {
			// Converts the zero-based spinner index to a day; for example, index 4 gives "5".
			remindDay = String.valueOf(dateSpinner.getSelectedItemPosition() + 1);
		}
		url = "http://203.0.113.10:60063/CreditInsert.ashx?" + "phone="
				+ MApplication.getInstance().getUser_2().uAccount + "&name="
				+ MApplication.getInstance().getUser_2().uName + "&bn="
				+ bankname + "&cn="
				+ cardNo + "&d=" + remindDay;
		Logger.i("url: CreditInsert.ashx");
		// Any response body that parses as a JSON object counts as success here; its fields are
		// not read.
		MyHttpClient.get3(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				Logger.json(string);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(string);
					if (jsonObject != null) {
						setResult(RESULT_OK);
						finish();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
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

	/**
	 * Takes the card number from the PosData singleton, which the card reader fills, rather than
	 * from the result Intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_READ_CARD) {
			cardNumText.setText(PosData.getPosData().getCardNo());
			cardNo = cardNumText.getText().toString();
			// Resets the lookup-derived state so a previous card's approval cannot carry over to
			// this one.
			isCanAdd = false;
			branchno = null;
			bankname = null;
			getBankInfo(cardNo);
		}
	}

	/**
	 * Builds the registration form from the chosen merchantInfo and the logged-in user, then posts
	 * it on a background thread, because post2 returns the body directly.
	 */
	public void addCard() {
		requestMap = new HashMap<String, Object>();
		User user = MApplication.getInstance().getUser_2();
		requestMap.put("posttype", "add");// 添加
		requestMap.put("city", merchantInfo.city);
		requestMap.put("ywyno", merchantInfo.ywyno);
		requestMap.put("zcmc", merchantInfo.mname);
		requestMap.put("mcc", merchantInfo.mcc);
		// Both bank number fields are filled with the same branchno value from the lookup.
		requestMap.put("accbank", branchno);// 持卡人开户银行行号
		requestMap.put("accbranchno", branchno);// 持卡人开户银行代码
		requestMap.put("yymc", merchantInfo.mname);// 营业商名称
		requestMap.put("sxf_per", merchantInfo.sxf_per);// 手续费比例
		requestMap.put("sxf_max", merchantInfo.sxf_max);// 手续费封顶
		requestMap.put("sxf_fper", merchantInfo.sxf_per);// 实际手续费比例
		requestMap.put("sxf_fmax", merchantInfo.sxf_max);// 实际手续费封顶
		requestMap.put("mno", "");// 终端号
		requestMap.put("accbranchname", bankname);// 持卡人开户银行支行
		requestMap.put("qgdmc", user.cardInfo.getCardName());// 法人名称
		requestMap.put("frdb", user.cardInfo.getCardName());// 法人代表
		requestMap.put("yyzzhm", user.uId);// 营业执照号码
		requestMap.put("frdbsfzh", user.certificateNo);// 法人/商户负责人身份证号
		// Account type 2 marks the account as a credit card, as the comment says.
		requestMap.put("acctype", 2);// 2 信用卡
		requestMap.put("accname", user.cardInfo.getCardName());// 持卡人姓名
		requestMap.put("accno", cardNo);// 持卡人帐号
		requestMap.put("lxr", user.cardInfo.getCardName());// 联系人
		requestMap.put("lxrdh", user.uAccount);// 联系人电话
		requestMap.put("lxdz", "");// 联系地址
		requestMap.put("posinfo", "");// POS信息集合
		requestMap.put("jszq", "T+1");// 结算周期
		requestMap.put("fdt0sxf_per", 0);// T+0手续费费率
		requestMap.put("fdt0sxf_max", 0);// T+0手续费封顶
		requestMap.put("tradeway", "易联posp");// 交易方式
		requestMap.put("khjl_info", "");// 客户经理信息
		requestMap.put("tjyh", "");// 推荐银行
		requestMap.put("tjyhzh", "");// 推荐银行账号
		requestMap.put("xtlrbh", "");// 系统录入编号
		requestMap.put("xxyh", "");
		requestMap.put("fj", "");
		requestMap.put("ylfrsf", "00000");
		requestMap.put("ywslfs", "普通商户");// 业务受理方式
		requestMap.put("shzb", "00");
		requestMap.put("wkshylfrsfpz", "");
		requestMap.put("yydz", "");// 营业地址
		requestMap.put("zcdz", "");// 注册地址
		requestMap.put("nkshylfrsfpz", "sx070");
		requestMap.put("comment", "MPOS商户认证");// 备注
		requestMap.put("custid", user.uId);// 身份证或营业执照号码
		requestMap.put("phone", user.uAccount);// 商户名绑定手机号

		// The loading dialog shown here is dismissed on every path of the thread through
		// runOnUiThread.
		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String objString;
				try {
					objString = MyHttpClient.post2("http://pay.example/elproject/dl.php/cc_mpos/",
							requestMap);
					if (!TextUtils.isEmpty(objString)) {
						JSONObject jsonObject = new JSONObject(objString);
						final String code = jsonObject.getString("code");
						final String msg = jsonObject.getString("msg");
						// Only code "00" continues to sendRemind; any other code shows the
						// server's msg.
						if (code.equals("00")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissLoadingDialog();
									showToast("添加成功");
									sendRemind();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissLoadingDialog();
									showToast(msg);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								showToast("添加失败");
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							showToast("添加失败");
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Runs asynchronously; onStart and onFinish show and hide the loading dialog around the
	 * request.
	 */
	public void getBankInfo(String cardNo) {
		checkUrl = "http://pay.example/elproject/dl.php/get_ccbankinfo/" + cardNo;
		Logger.i("checkUrl:" + checkUrl);
		MyHttpClient.get3(checkUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				Logger.json(string);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(string);
					if (jsonObject != null) {
						String code = jsonObject.getString("code");
						jsonObject.getString("msg");
						// On "00", stores the bank fields from "result", shows the bank name and
						// allows adding; any other code blocks adding.
						if (code.equals("00")) {
							JSONObject resultObject = jsonObject
									.getJSONObject("result");
							branchno = resultObject.optString("branchno");
							bankname = resultObject.optString("bankname");
							fkhh = resultObject.optString("fkhh");
							kz = resultObject.optString("kz");
							bankNameText.setText(bankname);
							isCanAdd = true;
						} else {
							isCanAdd = false;
							if (code.equals("01")) {
								bankInfoMessage = "抱歉，暂不支持该银行信用卡还款！";
							} else if (code.equals("02")) {
								bankInfoMessage = "该卡非信用卡，请刷信用卡！";
							}
						}
					}
				} catch (Exception e) {
					// A body that is not JSON, or that lacks "code" or "result", ends here and
					// leaves isCanAdd unchanged from the reset in onActivityResult, which is
					// false.
					e.printStackTrace();
					showToast("添加失败");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showDialog_net_error(error);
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

	/**
	 * Returns false if any card passed in already has this exact number, and true when no list was
	 * passed or it is empty.
	 */
	public boolean checkCardNo(String cardNo) {
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				CreditCard item = dataList.get(i);
				if (item.cardNo.equals(cardNo)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * First network step after OK: verifies the card number against the user's name, certificate
	 * number and phone, on a background thread.
	 */
	public void authCard() {
		requestMap = new HashMap<String, Object>();
		requestMap.put("accno", cardNo);
		requestMap.put("accname", MApplication.getInstance().getUser_2().uName);
		requestMap.put("certNo", MApplication.getInstance().getUser_2().certificateNo);
		requestMap.put("phone", MApplication.getInstance().getUser_2().uAccount);

		showLoadingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String objString;
				try {
					objString = MyHttpClient.post2("http://pay.example/elproject/dl.php/cert_cc_card/",
							requestMap);
					if (!TextUtils.isEmpty(objString)) {
						JSONObject jsonObject = new JSONObject(objString);
						final String respCode = jsonObject.getString("respCode");
						final String respMsg = jsonObject.getString("respMsg");
						// Only respCode "0000" moves on to addCard, which runs on the UI thread
						// because it touches dialogs and starts the next request.
						if (respCode.equals("0000")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissLoadingDialog();
									addCard();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissLoadingDialog();
									showToast(respMsg);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								showToast("添加失败");
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissLoadingDialog();
							showToast("添加失败");
						}
					});
				}
			}
		}).start();

	}
}
