/*
 * Manages one credit card passed in the "item" extra: it shows bank, holder and the last four
 * digits, and loads the reminder day from the server. The user can toggle the reminder and pick a
 * day from 1 to 28. updataRemind saves the reminder when leaving by the title back button or the
 * hardware back key. Deleting first posts a merchant form with posttype "delete" on a worker
 * thread. If that returns code "00", deleteCardRemind removes the reminder record, sets RESULT_OK
 * and finishes. item, isRemind and the spinner selection are shared by all of these steps.
 */
package com.lk.qf.pay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.User;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ManageCreditCardActivity extends BaseActivity implements OnClickListener{
	
	private TextView bankNameText,nameText,tailText;
	private Spinner dateSpinner;
	private ArrayAdapter<String> adapter2;
	private ImageView switchButton;
	private Button deleteButton;

	/**
	 * Spinner position p stands for day p + 1: getRemindInfo selects day - 1, and updataRemind
	 * sends position + 1.
	 */
	private String[] dateArray = new String[]{"每月1号","每月2号","每月3号","每月4号","每月5号","每月6号","每月7号","每月8号","每月9号","每月10号",
											  "每月11号","每月12号","每月13号","每月14号","每月15号","每月16号","每月17号","每月18号","每月19号","每月20号",
											  "每月21号","每月22号","每月23号","每月24号","每月25号","每月26号","每月27号","每月28号"};
	private CreditCard item;
	HashMap<String, Object> requestMap;
	/**
	 * Mirrors switchButton's selected state; set from the server response, flipped by clicks, and
	 * read by updataRemind.
	 */
	private boolean isRemind;
	/**
	 * "0" is the value sent as d when the reminder is off.
	 */
	String remindDay = "0";
	String url, url1, url2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_credit_card);
		// initView must run before initData, because initData writes into the text views it looks
		// up.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		View layout = findViewById(R.id.bound_top);
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		TextView title = (TextView) layout.findViewById(R.id.top_title);
		title.setText("信用卡还款");
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the save and finishes at once, without waiting for the response.
				ManageCreditCardActivity.this.updataRemind();
				ManageCreditCardActivity.this.finish();
			}
		});
		
		bankNameText = (TextView) findView(R.id.bankNameText);
		nameText = (TextView) findView(R.id.nameText);
		tailText = (TextView) findView(R.id.tailText);
		switchButton = (ImageView) findView(R.id.switchButton);
		dateSpinner = (Spinner) findView(R.id.dateSpinner);
		deleteButton = (Button) findView(R.id.deleteButton);
		
		switchButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		findView(R.id.recordLayout).setOnClickListener(this);
		
		adapter2 = new ArrayAdapter<String>(this,
				R.layout.remind_text , dateArray);
		adapter2.setDropDownViewResource(R.layout.remind_text);
		dateSpinner.setAdapter(adapter2);
		dateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < dateArray.length) {
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public void initData() {
		if (getIntent().getExtras() != null) {
			// When any extras exist, "item" is read and dereferenced directly below.
			item = (CreditCard) getIntent().getSerializableExtra("item");
			if (!TextUtils.isEmpty(item.bankName)) {
				bankNameText.setText(item.bankName);
			}
			if (!TextUtils.isEmpty(item.name)) {
				nameText.setText(item.name);
			}
			if (!TextUtils.isEmpty(item.cardNo)) {
				// The reminder state is loaded only for card numbers longer than four characters,
				// e.g. "6222001234" shows "1234"; shorter numbers leave the switch and spinner at
				// their defaults.
				if (item.cardNo.length() > 4) {
					tailText.setText(item.cardNo.substring(item.cardNo.length() - 4,item.cardNo.length()));
					getRemindInfo();
				}
			}
		}
	}
	
	public void getRemindInfo() {
		showLoadingDialog();
		url1 = "http://203.0.113.20:60063/Information.ashx?type=0";
		Logger.i("url1:"+url1);
		MyHttpClient.get3(url1, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.json(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						// This local shadows the remindDay field, which is not changed here. A
						// missing key gives "" from optString, which is not "0", so the reminder
						// is switched on while parseInt fails and the spinner keeps its selection.
						String remindDay = jsonObject.optString("sendDay");
						if (remindDay.equals("0")) {
							isRemind = false;
						}else {
							isRemind = true;
							try {
								int day = Integer.valueOf(remindDay);
								// Only days 1 to 28 move the spinner, e.g. "15" selects position
								// 14; out-of-range values still leave the reminder on.
								if (day > 0 && day <= dateArray.length) {
									dateSpinner.setSelection(day - 1);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						switchButton.setSelected(isRemind);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchButton:
			// Only flips local state; nothing is sent until updataRemind runs on leaving.
			if (isRemind) {
				switchButton.setSelected(false);
				isRemind = false;
			}else {
				switchButton.setSelected(true);
				isRemind = true;
			}
			break;
		case R.id.recordLayout:
			// Hands the same CreditCard object to the record screen.
			startActivity(new Intent(this, CreditCardRecordActivity.class).putExtra("item", item));
			break;
		case R.id.deleteButton:
			// The delete flow starts only from the positive button; cancel just closes the dialog.
			new AlertDialog.Builder(this)
            .setTitle("确定要删除此信用卡吗？")
            .setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            deleteCard();
                        }
                    })
            .setNegativeButton(getString(R.string.cancel), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
			break;
		default:
			break;
		}
	}
	
	public void deleteCardRemind() {
		// Second step of deletion, identified by account phone and full card number.
		url2 = "http://203.0.113.20:60063/CreditDelete.ashx?phone="+MApplication.getInstance().getUser_2().uAccount+"&cn="+item.cardNo;
		Logger.i("url2:"+url2);
		MyHttpClient.get3(url2, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.json(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any body that parses as a JSON object counts as success; a parse error is
					// only printed and leaves the screen open.
					if (jsonObject != null) {
						ManageCreditCardActivity.this.setResult(Activity.RESULT_OK);
						ManageCreditCardActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
	
	public void updataRemind() {
		if (isRemind) {
			// Converts spinner position to day, e.g. position 9 sends "10"; with the reminder off,
			// "0" is sent.
			remindDay = String.valueOf(dateSpinner.getSelectedItemPosition()+1);
		}else {
			remindDay = "0";
		}
		url = "http://203.0.113.20:60063/CreditInsert.ashx?phone="+MApplication.getInstance().getUser_2().uAccount
				+"&name="+MApplication.getInstance().getUser_2().uName+"&bn="+item.bankName+"&cn="+item.cardNo
				+"&d="+remindDay;
		// Logs only the part before '?', so the phone, name and card number in the query are not
		// written to the log.
		Logger.i("url:"+url.substring(0, url.indexOf('?')));
		MyHttpClient.get3(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String content = new String(responseBody);
				Logger.json(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject != null) {
						// Finishes once any JSON object comes back; the result code is left unset
						// here.
						ManageCreditCardActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skips super and returns false, so the key itself does not close the screen;
		// updataRemind's success callback finishes it.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			updataRemind();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/*******************************删除商户******************************************/
	
	//删除商户
	public void deleteCard(){
		
		// Built fully on the UI thread before the worker thread reads it. Most fields are empty
		// strings, and only mno, the user's identity and contact values, and the card number are
		// specific to this card.
		requestMap = new HashMap<String, Object>();
		User user = MApplication.getInstance().getUser_2();
		requestMap.put("posttype", "delete");//add--更新   ，delete--删除
		requestMap.put("city", "");//城市
		requestMap.put("ywyno", "");//业务员编号
		requestMap.put("zcmc", "");//经营名称
		requestMap.put("mcc", "");//所属行业
		requestMap.put("accbank", "");//开户银行
		requestMap.put("accbranchno", "");//开户支行
		requestMap.put("yymc", "");//营业执照名称	帐户人名称
		requestMap.put("sxf_per", "");//T1手续费率
		requestMap.put("sxf_max", "");//T1手续费封顶
		requestMap.put("sxf_fper", "");//D0手续费率
		requestMap.put("sxf_fmax", "");//D0手续费封顶
		requestMap.put("mno", item.mno);//商户号
		requestMap.put("accbranchname", "");//支行名称
		requestMap.put("qgdmc", "");//设备申请点：申请点名称
		requestMap.put("frdb", "");//法定代表人
		requestMap.put("yyzzhm", user.uId);//营业执照号码 身份证号
		requestMap.put("frdbsfzh", user.certificateNo);//法定人身份证
		requestMap.put("acctype", 2);//0  企业对公  1 个体，2个人
		requestMap.put("accname", user.cardInfo.getCardName());//帐户名
		requestMap.put("accno", item.cardNo);//银行卡号
		requestMap.put("lxr", user.cardInfo.getCardName());//联系人
		requestMap.put("lxrdh", user.uAccount);//联系手机
		requestMap.put("lxdz", "");//联系地址
		requestMap.put("posinfo", "");//设备型号
		requestMap.put("jszq", "T+1");//清算周期
		requestMap.put("fdt0sxf_per", 0);//提现费率
		requestMap.put("fdt0sxf_max", 0);//提现封顶
		requestMap.put("tradeway", "易联posp");
		requestMap.put("khjl_info", "");//客户经理信息
		requestMap.put("tjyh", "");//推荐银行
		requestMap.put("tjyhzh", "");//推荐银行账户
		requestMap.put("xtlrbh", "");//系统录入编号
		requestMap.put("xxyh", "");//刷卡体验优惠
		requestMap.put("fj", "");//分机
		requestMap.put("ylfrsf", "00000");//支付方式
		requestMap.put("ywslfs", "普通商户");//业务受理方式
		requestMap.put("shzb", "00");//是否OEM
		requestMap.put("wkshylfrsfpz", "");//微信开通费率种子
		requestMap.put("yydz", "");//营业地址
		requestMap.put("zcdz", "");//注册地址
		requestMap.put("nkshylfrsfpz", "sx070");//商户费率种子
		requestMap.put("comment", "MPOS商户认证");
		requestMap.put("custid", user.uId);//用户ID
		requestMap.put("phone", user.uAccount);//手机号码
		
		showLoadingDialog();
		// post2 blocks, so it runs on a new thread. Each outcome, including exceptions, returns to
		// the UI thread to dismiss the loading dialog and show a toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = MyHttpClient.post2("http://www.mpos-service.example/elproject/dl.php/mpos/", requestMap);
					// A null or empty result is treated as failure.
					if (!TextUtils.isEmpty(result)) {
						JSONObject jo = new JSONObject(result);
						final String code = jo.getString("code");
						final String msg = jo.getString("msg");
						// "00" is success and chains into deleteCardRemind. Any other code shows
						// the server's msg. A missing code or msg makes getString throw, which
						// lands in the catch and shows the failure toast.
						if (code.equals("00")) {
							ManageCreditCardActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLoadingDialog();
									showToast("删除成功");
									deleteCardRemind();
								}
							});
						}else {
							ManageCreditCardActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLoadingDialog();
									showToast(msg);
								}
							});
						}
					}else{
						//失败
						ManageCreditCardActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoadingDialog();
								showToast("删除失败");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					ManageCreditCardActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoadingDialog();
							showToast("删除失败");
						}
					});
				}
			}
		}).start();
		
	}
	
}
