/*
 * Collects a customer's on-screen signature, uploads it against the current order, and then
 * submits the payment request for whichever business flow launched the screen. The Save button
 * first checks the consent box and disables itself. A worker thread then turns the signature
 * bitmap into a string and hands it to the main-thread handler, which posts it to the signature
 * endpoint. Only when the server accepts the signature does the handler pick a submit method from
 * the "type" extra. Each submit method reads card and terminal data from the shared PosData
 * singleton, clears that singleton once the answer is parsed, opens a result screen and closes
 * this one.
 */
package com.lk.qf.pay.activity.swing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.PayResultActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.CreditCardDetail;
import com.lk.qf.pay.beans.PayInfo;
import com.lk.qf.pay.beans.PayOrder;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.BankAccountManager;
import com.lk.qf.pay.db.OrderManager;
import com.lk.qf.pay.db.SJCZDetailManager;
import com.lk.qf.pay.db.TransferHistoryManager;
import com.lk.qf.pay.db.WZJFDetailManager;
import com.lk.qf.pay.db.WZJFOrderManager;
import com.lk.qf.pay.db.entity.BankAccount;
import com.lk.qf.pay.db.entity.JFOrder;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.db.entity.SJCZDetail;
import com.lk.qf.pay.db.entity.TransferHistory;
import com.lk.qf.pay.db.entity.WZJFDetail;
import com.lk.qf.pay.db.entity.WZJFOrder;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.signature.SignaturePad;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.utils.CalendarUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state here is filled in onCreate from the launching intent and read later by the
 * asynchronous response callbacks. The callbacks and the key handler run on the main thread; only
 * the bitmap conversion runs elsewhere.
 */
public class SignaturePadActivity extends BaseActivity {
	private SignaturePad mSignaturePad;
	private Button mSaveButton, mClearButton;
	public CheckBox checkBox;
	private Context context;
	/**
	 * Written by the worker thread in uploadSignature and read by the handler once message 10
	 * arrives, so it is only meaningful after that message has been sent.
	 */
	private String data;// 签名图片字符串
	private MerchantInfo merchantInfo;// 商户信息
	/**
	 * Built by wzjf and sjcz before their request is posted, because PosData is cleared in the
	 * response callback before the order row is saved.
	 */
	public JFOrder order;// 交费订单
	public BluetoothConnection blueCon;// 设备实例
	private String pinkey;
	/**
	 * Chooses the submit method once the signature upload succeeds (0 collect, 1 transfer, 2
	 * traffic fine, 3 phone top-up, 4 utilities, 5 credit card, 6 device activation, 7 device
	 * purchase). The default -1, used when the intent has no "type" extra, uploads the signature
	 * and then does nothing more.
	 */
	private int type = -1;
	public String name, merchantNo, mno;// 商户号
	/**
	 * Shared request map that several submit methods replace with a new map on each call; transfer
	 * builds its own local map instead.
	 */
	HashMap<String, Object> params;
	/**
	 * Arrives as a serializable extra and is later cast to PayOrder, SJCZDetail or
	 * CreditCardDetail, depending on which flow reads it.
	 */
	IJFOrderDetail orderDetail;// 交费订单详情信息
	private CreditCard creditCard;//信用卡信息
	private Intent sendIntent;
	/**
	 * Kept as a field so that the receipt callback in wang_order can start the result screen built
	 * earlier in sbcg's response.
	 */
	private Intent its;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.signature_pad);
			context = this;
			initTopTitle();
			mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

			// The buttons are looked up only after this listener is registered; this works because
			// signing events come from later touches, after onCreate has assigned both buttons.
			mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

				@Override
				public void onSigned() {
					mSaveButton.setEnabled(true);
					mClearButton.setEnabled(true);
					mSaveButton
							.setBackgroundResource(R.drawable.selector_next_normal);
					mClearButton
							.setBackgroundResource(R.drawable.selector_next_normal);
				}

				@Override
				public void onClear() {
					mSaveButton.setEnabled(false);
					mClearButton.setEnabled(false);
					mSaveButton
							.setBackgroundResource(R.drawable.selector_nextstep);
					mClearButton
							.setBackgroundResource(R.drawable.selector_nextstep);
				}
			});

			// The Save click handler checks consent and then starts the upload.
			mSaveButton = (Button) findViewById(R.id.save_button);

			mSaveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// If the consent box is unchecked, the click only shows a toast and nothing is
					// sent.
					if (checkBox.isChecked()) {
						// The flag is set to 1 just before the check below, so the disable message
						// is always posted when consent is given.
						isCanCreateMerchants = 1;
						if (isCanCreateMerchants == 1)// 通知handler禁用保存按钮
						{
							Message message = Message.obtain();
							message.what = 1;
							handler2.sendMessage(message);
						}
						// Upload begins right away; the button is disabled a moment later, when
						// handler2 processes the posted message.
						uploadSignature();
					} else {
						showToast("请确认同意交易！");
					}
				}

			});

			mClearButton = (Button) findViewById(R.id.clear_button);
			mClearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSignaturePad.clear();
				}

			});
			checkBox = (CheckBox) findViewById(R.id.checkBox);
			// The consent box starts checked, so the user must untick it on purpose to block
			// submission.
			checkBox.setChecked(true);

			// A missing extra leaves type at -1, so no payment is submitted after the upload.
			type = getIntent().getIntExtra("type", -1);

			blueCon = MApplication.getInstance().bluetoothConnection;
			// Gives the app-wide Bluetooth connection a reference to this activity.
			blueCon.refreshActivity(this);
			if (getIntent().getStringExtra("name") != null) {
				name = getIntent().getStringExtra("name");
			}
			// The serializable extras are read only when the intent carries a bundle; otherwise
			// orderDetail, merchantInfo and creditCard stay null.
			if (getIntent().getExtras() != null) {
				orderDetail = (IJFOrderDetail) getIntent().getSerializableExtra(
						"IJFOrderDetail");

				merchantNo = getIntent().getStringExtra("merchantNo");
				merchantInfo = (MerchantInfo) getIntent().getSerializableExtra(
						"merchantInfo");// 扫码
				if (merchantInfo != null) {
					// mno is set only from scanned merchant info; cashin_pay and deviceactivate
					// leave merchantNo out of the request when it is empty.
					mno = merchantInfo.mno;
				}
				creditCard=(CreditCard) getIntent().getSerializableExtra("CreditCard");
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Sets the header title and hides its back button, so leaving the screen goes through the
	 * confirmation in onKeyDown.
	 */
	private void initTopTitle() {
		View layout = findViewById(R.id.bound_top);
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		TextView topTitle = (TextView) layout.findViewById(R.id.top_title);
		topTitle.setText("电子签名");
		topBack.setVisibility(View.INVISIBLE);

	}

	/**
	 * A value of 1 marks a submission in progress; handler2 reads it before disabling Save.
	 */
	private int isCanCreateMerchants = 0;

	/**
	 * Converts the signature off the main thread, then moves back to it through handler message 10
	 * for the network call.
	 */
	private void uploadSignature() {
		// The user cannot cancel this dialog; it is dismissed in onFinish of the signature upload
		// request.
		showLoadingDialogCannotCancle("请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// If the conversion throws, the exception is only printed and message 10 is
					// never sent, so no upload starts.
					data = BitmapUtil.Bitmap2String(mSignaturePad
							.getSignatureBitmap());
					// Message 10 is the only value that handler acts on.
					handler.sendEmptyMessage(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread and disables Save after the click, so one signature cannot trigger a
	 * second set of requests.
	 */
	public Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 提交后禁用保存按钮，防止重复提交
				if (isCanCreateMerchants == 1) {
					mSaveButton.setEnabled(false);
				}
			}
		}
	};

	/**
	 * Handles message 10. It sends the order number and the encoded signature, then routes to a
	 * submit method only if the server accepts the upload.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				/**
				 * 上传交易签名
				 */

				HashMap<String, Object> params = new HashMap<String, Object>();
				// The order number comes from PosData, so the card-reading step must have filled
				// it before this screen is used.
				params.put("prdordNo", PosData.getPosData().getPrdordNo());
				Log.i("prodordNo", PosData.getPosData().getPrdordNo()+"nnn");
				// data holds the string that BitmapUtil produced from the pad's bitmap on the
				// worker thread.
				params.put("content", data);
				Log.i("data", data+"nnn");
				MyHttpClient.post(SignaturePadActivity.this,
						Urls.UPLOAD_SIGNTURE, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								Logger.json("[上传电子签名]", responseBody);
								try {
									BasicResponse r = new BasicResponse(
											responseBody, context).getResult();
									// A rejected upload shows the server message with its response
									// code and sends no payment, which leaves the user on this
									// screen.
									if(r.isSuccess()){
										if(type!=-1){
											// For a collection (type 0) without scanned merchant
											// info, nothing is submitted after the upload.
											if(type==0){
												//收款
												if(merchantInfo!=null){
													String mtype=merchantInfo.mtype;
													
													// Submits the merchant collection; the local mtype
													// above is read but does not affect the request.
													cashin_pay();
													
												}
											}else if(type==1){
												transfer();
												
											}else if(type==2){ //代缴违章
												wzjf();
												
											}else if(type==3){//代缴手机
												sjcz();
											}else if(type==4){//代缴水电燃气
												smzf();
											}else if(type==5){//信用卡转账
												creditCard();
											}else if(type==6){
												deviceactivate();
											}else if(type == 7){
												sbcg();
												
											}
										}
										
									}else{
										showDialog(r.getMsg() + "\n错误码:" + r.getRSPCOD());
										
										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								// Transport failure (no response or an HTTP error) shows the
								// network error dialog.
								showDialog_net_error(error);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								// Closes the dialog opened in uploadSignature. The submit method
								// then opens its own dialog in its onStart.
								dismissLoadingDialog();
							}
						});
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSignaturePad.destory();
	}

	/**
	 * 信用卡收款 cashIn
	 */
	public void cashIn() {
		// Builds a card-payment request from PosData and posts it to the trade-pay endpoint. Any
		// null string field is sent as an empty string.
		params = new HashMap<String, Object>();
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		// The rate, PIN random and PIN block values are passed as they are, without the
		// null-to-empty guard used for the other fields.
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("payAmt", PosData.getPosData().getPayAmt() == null ? ""
				: PosData.getPosData().getPayAmt());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		// The MAC field is always sent empty from this screen.
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		MyHttpClient.post(this, Urls.TRADE_PAY, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();

							// PosData is cleared once a response has been parsed, whether the
							// payment succeeded or not. The result screen therefore gets
							// everything it needs through the extras below.
							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									ShowMsgActivity.class);
							it.setAction("ACTION_CASH_IN");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							// The response code goes to the result screen only on failure, under
							// "codes".
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							startActivity(it);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						// A failure with no message shows a generic submit-failure text; otherwise
						// the error's own message is shown.
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog(error.getMessage());
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});
	}
	
	/**
	 * Posts a device-activation payment. It uses the activation amount rather than the pay amount,
	 * and the scanned merchant number when one exists.
	 */
	public void deviceactivate() {
		params = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(mno)){
			params.put("merchantNo", mno);
		}
		// The device ID and SIM serial are only written to the log; neither is put into the
		// request.
		TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
		String szImei = TelephonyMgr.getDeviceId(); 
		String simnum=TelephonyMgr.getSimSerialNumber();
		Log.i("notity","手机序列号"+szImei);
		Log.i("notity","sim卡序列号"+simnum);
		params.put("payAmt",
				PosData.getPosData().getActiveAmt() == null ? "" : PosData
						.getPosData().getActiveAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		// The response handling follows cashIn, with the result screen opened under
		// ACTION_DEVICE_ACTIVATE.
		MyHttpClient.post(this, Urls.ACTIVATE_PAYMENT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();
							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									ShowMsgActivity.class);
							Log.i("aa","code"+ r.isSuccess()+"msg"+r.getMsg());
							if (!r.isSuccess()) {
								
							}
							// The result screen tells the flows apart by the action string, so
							// each submit method sets its own.
							it.setAction("ACTION_DEVICE_ACTIVATE");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							startActivity(it);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						if (TextUtils.isEmpty(error.getMessage())) {
							// A failure with an empty message gets the plain text dialog;
							// otherwise the shared network error dialog is used.
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});

	}

	/**
	 * 转账接口
	 */
	public void transfer() {
		// Builds a local map, not the shared field, adding the receiving card, the receiving name
		// and the paying name to the common card fields.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("payAmt", PosData.getPosData().getPayAmt() == null ? ""
				: PosData.getPosData().getPayAmt());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		// 转入卡号
		params.put("crdInNum", PosData.getPosData().getCardNoIn());
		// 转入人
		params.put("crdInName", PosData.getPosData().getNameIn());
		// 转出人
		params.put("crdName", PosData.getPosData().getNameOut());
		
		// Unlike the bill-payment flows, no merchantNo or accountName is sent for a transfer.
		params.put("serviceEntryMode", PosData.getPosData().getServiceEntryMode());
		
		// 只记录参数名，不记录卡磁道、密码等敏感数据
		Logger.d("======================================>"+params.keySet().toString());
		MyHttpClient.post(this, Urls.TRANFER, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();
							// A successful transfer goes through the history and bank-account
							// bookkeeping before the result screen opens; a rejected one opens the
							// result screen directly.
							if (r.isSuccess()) {
								onTranferSuccess(r);
							} else {
								onTranferNext(r);
								if (!r.isSuccess()) {
									
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure also catches errors thrown from the bookkeeping in
							// onTranferSuccess, since it runs inside this try block.
							showDialog("数据解析失败");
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
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissLoadingDialog();// 关闭进度对话框
					}
				});
	}

	/**
	 * The final step of every transfer path. It clears PosData and opens the result screen with
	 * ACTION_TRANSFER, so all callers must read PosData before calling it.
	 */
	public void onTranferNext(BasicResponse r) {
		// Clearing here, rather than when the response arrives, keeps the card numbers available
		// to onTranferSuccess and saveOutCard.
		PosData.getPosData().clearPosData();
		Intent it = new Intent(SignaturePadActivity.this,
				ShowMsgActivity.class);
		it.setAction("ACTION_TRANSFER");
		it.putExtra("code", r.isSuccess());
		it.putExtra("msg", r.getMsg());
		if (!r.isSuccess()) {
			it.putExtra("codes", r.getRSPCOD());
		}
		startActivity(it);
		finish();
	}

	/**
	 * 转账成功回调
	 */
	public void onTranferSuccess(BasicResponse r) {
		// 转账历史
		TransferHistory item = new TransferHistory();
		// Records the receiving card against the logged-in account and the order number.
		item.phone = MApplication.getInstance().getUser_2().uAccount;
		item.orderNo = PosData.getPosData().getPrdordNo();
		item.inCardNum = PosData.getPosData().getCardNoIn();
		TransferHistoryManager transferHistoryManager = TransferHistoryManager
				.getInstance(this);
		transferHistoryManager.insertOne(item);

		// 自己的银行卡信息的添加
		BankCardItem bankCardItem = MApplication.getInstance().getUser_2().cardInfo;
		// This row links the user's own card, as the main card, to the card that paid, as the
		// related card; it is used only for the duplicate check below.
		BankAccount item2 = new BankAccount();
		item2.name = bankCardItem.getCardName();
		item2.phone = MApplication.getInstance().getUser_2().uAccount;
		item2.mainCard = bankCardItem.getCardNo();
		item2.relateCard = PosData.getPosData().getCardNo();
		item2.cardType = 1;
		BankAccountManager bankAccountManager = BankAccountManager
				.getInstance(SignaturePadActivity.this);
		// 查询数据库中是否有卡号相同的，如果有 就不用添加
		if (PosData.getPosData().getCardNo()
				.equals(bankCardItem.getCardNo())
				|| bankAccountManager.queryOne(item2) != null) {
			// 跳转到转账结果页面
			onTranferNext(r);
		} else {
			// The paying card is saved only when it differs from the user's own card and is not
			// already stored. For example, paying with the card already on the profile skips the
			// lookup and goes straight to the result screen.
			getBankName(r);
		}
	}

	/**
	 * 获取转出卡的开户行
	 */
	public void getBankName(final BasicResponse r) {
		// Sends the paying card number to a separate bank-name lookup service, using a plain
		// string map and post3.
		HashMap<String, String> params2 = new HashMap<String, String>();
		params2.put("cardNo", PosData.getPosData().getCardNo());
		String url = "http://203.0.113.10:8061/CardAuth/GetBankName";
		MyHttpClient.post3(url, params2, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String content = new String(responseBody);
					Logger.json(content);
					String bankName = "";
					// The name is taken only when the body is non-empty and the JSON code is 0;
					// any other code leaves it empty.
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject(content);
						int code = jsonObject.optInt("code");
						if (code == 0) {
							bankName = jsonObject.optString("data");
						}
					}
					// The card is saved even when the bank name is empty.
					saveOutCard(bankName, r);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// A failed lookup still saves the card without a bank name and moves on to the
				// result screen, so the transfer result is always shown.
				saveOutCard("", r);

			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();// 显示进度对话框
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();// 关闭进度对话框
			}
		});
	}

	/**
	 * 保存转出卡
	 * 
	 * @param r
	 */
	public void saveOutCard(String bankName, BasicResponse r) {
		// 自己的银行卡信息的添加
		BankCardItem bankCardItem = MApplication.getInstance().getUser_2().cardInfo;
		// Rebuilds the same link row as onTranferSuccess, this time with the bank name, because
		// that earlier row was used only for the existence check.
		BankAccount item2 = new BankAccount();
		item2.name = bankCardItem.getCardName();
		item2.phone = MApplication.getInstance().getUser_2().uAccount;
		item2.mainCard = bankCardItem.getCardNo();
		item2.relateCard = PosData.getPosData().getCardNo();
		item2.cardType = 1;
		item2.bankName = bankName;
		BankAccountManager bankAccountManager = BankAccountManager
				.getInstance(SignaturePadActivity.this);
		bankAccountManager.insertOne(item2);

		// Leaves through onTranferNext, which clears PosData after the card number has been
		// stored.
		onTranferNext(r);
	}

	/**
	 * 代缴违章接口
	 */
	public void wzjf() {
		params = new HashMap<String, Object>();
		// The traffic-fine flow uses a fixed merchant number in both the request and the saved
		// order.
		params.put("merchantNo", "856161089990005");
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		// The local order record is filled before posting, while PosData still holds the order
		// number, amount and pay number.
		order = new JFOrder();
		order.phone = MApplication.getInstance().getUser_2().uAccount;
		order.orderNo = PosData.getPosData().getPrdordNo();
		order.amount = PosData.getPosData().getPayAmt();
		order.merchantNo = "856161089990005";
		order.orderType = 1;
		order.payNo = PosData.getPosData().getPayNo();
		order.payTime = CalendarUtil.getCurrentDateAndTime();

		MyHttpClient.post(this, Urls.PAY_ORDER_JF, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();

							// PosData is cleared before saveWZJFOrder; that method reads only the
							// order fields captured above and orderDetail.
							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									PayResultActivity.class);

							// The saved order's payState is 1 when the server reports success and
							// 0 otherwise. Failed payments are stored too.
							if (r.isSuccess()) {
								order.payState = 1;
							} else {
								order.payState = 0;
							}
							// The order is saved before the result screen opens, and saving errors
							// never stop the navigation.
							saveWZJFOrder();
							if (!r.isSuccess()) {
							
							}
							it.setAction("ACTION_WZJF");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							startActivity(it);
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						if (TextUtils.isEmpty(error.getMessage())) {

							showDialog("提交失败");
						} else {
							showDialog_net_error(error);

						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});
	}

	/**
	 * 保存违章缴费接口信息
	 */
	public void saveWZJFOrder() {
		// Writes three linked record sets keyed by the same order number: the order, one vehicle
		// detail and one row per fine item.
		try {
			OrderManager orderManager = OrderManager.getInstance(this);
			orderManager.insertOne(order);

			WZJFDetailManager wzjfDetailManager = WZJFDetailManager
					.getInstance(this);
			WZJFDetail wzjfDetail = new WZJFDetail();
			wzjfDetail.orderNo = order.orderNo;
			// Assumes orderDetail is a PayOrder. A null or different type throws, and the
			// exception is printed after the order row has already been inserted.
			wzjfDetail.province = ((PayOrder) orderDetail).provice;
			wzjfDetail.city = ((PayOrder) orderDetail).city;
			wzjfDetail.carNum = ((PayOrder) orderDetail).carNum;
			wzjfDetail.frame = ((PayOrder) orderDetail).frame;
			wzjfDetailManager.insertOne(wzjfDetail);

			WZJFOrderManager wzjfOrderManager = WZJFOrderManager
					.getInstance(this);
			// When there are no fine items, only the order and the vehicle detail are stored.
			if (((PayOrder) orderDetail).orderList != null
					&& ((PayOrder) orderDetail).orderList.size() > 0) {
				List<WZJFOrder> tempList = new ArrayList<WZJFOrder>();
				for (int i = 0; i < ((PayOrder) orderDetail).orderList.size(); i++) {
					WZJFOrder item = new WZJFOrder();

					PayInfo payInfo = ((PayOrder) orderDetail).orderList.get(i);
					// 以下信息是保存的请求信息
					item.orderNo = order.orderNo;
					item.jfNo = payInfo.num;
					item.fine = String.valueOf(payInfo.fine);
					item.lateFee = String.valueOf(payInfo.lateFee);
					item.counterFee = String.valueOf(payInfo.counterFee);
					item.total = String.valueOf(payInfo.total);
					// Every item starts in state 1; nothing in this screen changes it.
					item.state = 1;// 1为请求中
					tempList.add(item);
				}
				// The items are inserted together as one list after the loop.
				wzjfOrderManager.insertList(tempList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 代缴手机接口
	 */
	public void sjcz() {

		// The phone top-up flow has the same shape as wzjf. It uses its own fixed merchant number
		// and order type 2 and saves through saveSJCZOrder.
		params = new HashMap<String, Object>();
		params.put("merchantNo", "856161089990006");
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		// As in wzjf, the order is captured before posting because PosData is cleared in the
		// callback.
		order = new JFOrder();
		order.phone = MApplication.getInstance().getUser_2().uAccount;
		order.orderNo = PosData.getPosData().getPrdordNo();
		order.amount = PosData.getPosData().getPayAmt();
		order.merchantNo = "856161089990006";
		order.orderType = 2;
		order.payNo = PosData.getPosData().getPayNo();
		order.payTime = CalendarUtil.getCurrentDateAndTime();

		MyHttpClient.post(this, Urls.PAY_ORDER_JF, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();

							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									PayResultActivity.class);

							if (r.isSuccess()) {
								order.payState = 1;
							} else {
								order.payState = 0;
							}
							// Stores the order with its payState, then the top-up detail that came
							// in with the intent.
							saveSJCZOrder();
							if (!r.isSuccess()) {
							}
							it.setAction("ACTION_SJCZ");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							startActivity(it);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});
	}

	/**
	 * 设备采购接口
	 */
	public void sbcg() {

		// The device-purchase flow uses a third fixed merchant number and sends a receipt call
		// before showing any result.
		params = new HashMap<String, Object>();
		params.put("merchantNo", "856161073920431");
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		// The response is parsed here, but PosData is cleared later in wang_order, because that
		// method still needs the order number.
		MyHttpClient.post(this, Urls.PAY_ORDER_JF, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						Log.i("jin","物料申请"+new String(responseBody));
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();
							Log.i("sbcg", r.toString());
							  // Built here but started only after the receipt call returns, so the
							  // result screen is held in a field.
							  its = new Intent(SignaturePadActivity.this,
									ShowMsgActivity.class);
							its.setAction("ACTION_SBCG");
							if (!r.isSuccess()) {
							}
							its.putExtra("code", r.isSuccess());
							its.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								Log.i("jin", r.getMsg() + "\n错误码:" + r.getRSPCOD());
								its.putExtra("codes", r.getRSPCOD());
							}
							// Reports status "2" to the receipt service when the payment succeeded
							// and "3" when it did not.
							if(r.isSuccess()){
								wang_order("2");
							}
							else{
								wang_order("3");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("deviceconfirm", "onFailure");
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("deviceconfirm", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});

	}
/**
 * 订单回执
 */
	public void wang_order(String status) {
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			// The order number is read before clearPosData below; the two calls cannot swap
			// places.
			param.put("order_Id", PosData.getPosData().getPrdordNo());
			param.put("statue", status);
			PosData.getPosData().clearPosData();
			// Posts to a relative path through post_wang_new, which supplies its own host, with
			// plain string parameters.
			MyHttpClient.post_wang_new("/OrderInfoAPI/OrderOver", param,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.i("jin","李四订单回执"+new String(responseBody));
							
							try {
								String content = new String(responseBody);
								Logger.json(content);
								JSONObject jsonObject = new JSONObject(content);
								int code = jsonObject.optInt("code");
								// Both codes show the server's message as a toast, and the result
								// screen opens either way.
								if (code == 0) {
									T.ss(jsonObject.optString("message"));
								}else  {
									T.ss(jsonObject.optString("message"));
								}
								// Opens the result prepared in sbcg only after the receipt is
								// parsed; a parse exception is printed and leaves the user on this
								// screen.
								SignaturePadActivity.this.startActivity(its);
								SignaturePadActivity.this.finish();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// If the receipt call fails, the error message is shown and no result
							// screen opens, although PosData has already been cleared.
							showDialog(error.getMessage());
						}

						@Override
						public void onStart() {
							super.onStart();
							showLoadingDialog();// 显示进度对话框
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissLoadingDialog();// 关闭进度对话框
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 保存手机充值接口信息
	 */
	public void saveSJCZOrder() {
		// Saves the order and then the intent's top-up detail. An exception (for example,
		// orderDetail not being an SJCZDetail) is printed after the order row has been written.
		try {
			OrderManager orderManager = OrderManager.getInstance(this);
			orderManager.insertOne(order);

			SJCZDetailManager sjczDetailManager = SJCZDetailManager
					.getInstance(this);
			SJCZDetail sjczDetail = (SJCZDetail) orderDetail;
			sjczDetailManager.insertOne(sjczDetail);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 代缴水电燃气
	 */
	public void smzf() {
		// The utilities flow sends the merchant number from the intent. Its local order is never
		// saved, and the order number in it is not reused after the callback.
		params = new HashMap<String, Object>();
		params.put("merchantNo", merchantNo);
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());

		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		order = new JFOrder();
		order.phone = MApplication.getInstance().getUser_2().uAccount;
		order.orderNo = PosData.getPosData().getPrdordNo();
		order.amount = PosData.getPosData().getPayAmt();
		order.merchantNo = "856161089990006";
		order.orderType = 2;
		order.payNo = PosData.getPosData().getPayNo();
		order.payTime = CalendarUtil.getCurrentDateAndTime();

		MyHttpClient.post(this, Urls.PAY_ORDER_JF, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						// This flow dismisses the dialog in onSuccess and onFailure, not in
						// onFinish.
						dismissLoadingDialog();// 关闭进度对话框
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();

							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									ShowMsgActivity.class);

							if (r.isSuccess()) {
								order.payState = 1;
							} else {
								order.payState = 0;
							}
							if (!r.isSuccess()) {
							}
							it.setAction("ACTION_SMZF");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							// The intent is kept in sendIntent as well as started.
							sendIntent=it;
							startActivity(it);
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						dismissLoadingDialog();// 关闭进度对话框
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
					}
				});
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled; repeated events from a held key go to the
		// default handling.
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Leaving needs confirmation, so an accidental back press does not drop a signature
			// that has not been submitted.
			new AlertDialog.Builder(SignaturePadActivity.this)
					.setTitle("确定要退出签名吗？")
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Calls the base class helper with -1 and an empty string
									// before closing.
									exitAndBroadcast(-1, "");
									finish();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			// Returning true consumes the back press, so the default finish does not also run.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 收款接口
	 */
	public void cashin_pay() {
		// Posts a merchant collection to the cash-in endpoint. The merchant number goes in only
		// when scanned merchant info supplied one.
		params = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(mno)){
			params.put("merchantNo", mno);
		}
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		params.put("payNo", PosData.getPosData().getPayNo());
		params.put("accountName", name);
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		params.put("payType",
				PosData.getPosData().getPayType() == null ? "" : PosData
						.getPosData().getPayType());
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());
		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		// Unlike the other submit methods, this one sends the boolean rtp flag.
		params.put("rtp", true);
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());
		// When the service entry mode is "072", the PIN block is sent empty and its length is not
		// checked.
		if("072".equals(PosData.getPosData().getServiceEntryMode())){
			params.put("pinblk", "");			
		} else{
			try{
				// In any other mode the PIN block must be exactly 16 characters. For example, a
				// 12-character value shows the wrong-password toast and closes the screen without
				// posting.
				if(PosData.getPosData().getPinblock().length()==16)
					params.put("pinblk", PosData.getPosData().getPinblock());
				else {
					T.ss("密码有误");finish();
					return;
					}
			}catch (Exception e) {
				// A null PIN block throws here, and it takes the same path: toast, close the
				// screen, nothing sent.
				e.printStackTrace();
				T.ss("密码有误");finish();
				return;
			}
		}
		MyHttpClient.post(this, Urls.PAY_ORDER_CASHIN, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						Log.i("jin","收款"+new String(responseBody));
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();
							Log.i("cashin_pay", r.toString());

							// As in the other flows, PosData is cleared after parsing and before
							// the result screen opens.
							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									ShowMsgActivity.class);
							it.setAction("ACTION_CASH_IN");
							if (!r.isSuccess()) {
							}
							
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								Log.i("jin", r.getMsg() + "\n错误码:" + r.getRSPCOD());
								it.putExtra("codes", r.getRSPCOD());
							}
							startActivity(it);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure+"+error);
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});
	}

	/**
	 * 信用卡转账
	 */
	public void creditCard() {
		// Sends a credit-card transfer, using the intent's merchant number plus the order amount
		// and fee from the credit-card order detail.
		params = new HashMap<String, Object>();
		params.put("merchantNo", merchantNo);
		params.put("payAmt",
				PosData.getPosData().getPayAmt() == null ? "" : PosData
						.getPosData().getPayAmt());
		// Assumes orderDetail is a CreditCardDetail. A null or different type throws before any
		// request is made.
		params.put("orderAmt", ((CreditCardDetail)orderDetail).orderAmt);
		params.put("poundage", ((CreditCardDetail)orderDetail).poundage);
		params.put("debitName", name);// 付款人
		// The receiving card number and name come from the same PosData fields that transfer uses.
		params.put("creditAccount", PosData.getPosData().getCardNoIn());// 收款人卡号
		params.put("creditName", PosData.getPosData().getNameIn());//收款人姓名
		
		params.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		
		params.put("rateType", PosData.getPosData().getRate());
		params.put("termNo", PosData.getPosData().getTermNo() == null ? ""
				: PosData.getPosData().getTermNo());
		params.put("termType", PosData.getPosData().getTermType() == null ? ""
				: PosData.getPosData().getTermType());
		params.put("track",
				PosData.getPosData().getTrack() == null ? "" : PosData
						.getPosData().getTrack());

		params.put("pinkRandom", PosData.getPosData().getPinRandom());
		params.put("random",
				PosData.getPosData().getRandom() == null ? "" : PosData
						.getPosData().getRandom());
		params.put("mediaType",
				PosData.getPosData().getMediaType() == null ? "" : PosData
						.getPosData().getMediaType());
		params.put("period",
				PosData.getPosData().getPeriod() == null ? "" : PosData
						.getPosData().getPeriod());
		params.put("icdata",
				PosData.getPosData().getIcdata() == null ? "" : PosData
						.getPosData().getIcdata());
		params.put("crdnum",
				PosData.getPosData().getCrdnum() == null ? "" : PosData
						.getPosData().getCrdnum());
		params.put("mac", "");
		params.put("pinblk", PosData.getPosData().getPinblock());
		params.put("serviceEntryMode", PosData.getPosData()
				.getServiceEntryMode());

		MyHttpClient.post(this, Urls.CREDIT_PAYMENT, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Logger.json(responseBody);
						try {
							BasicResponse r = new BasicResponse(responseBody,
									SignaturePadActivity.this).getResult();

							// The result screen here is PayResultActivity with ACTION_HK, not
							// ShowMsgActivity.
							PosData.getPosData().clearPosData();
							Intent it = new Intent(SignaturePadActivity.this,
									PayResultActivity.class);

							if (!r.isSuccess()) {
								
							}
							 
							it.setAction("ACTION_HK");
							it.putExtra("code", r.isSuccess());
							it.putExtra("msg", r.getMsg());
							if (!r.isSuccess()) {
								it.putExtra("codes", r.getRSPCOD());
							}
							// Passes the CreditCard extra from the launching intent on to the
							// result screen, or null if none was supplied.
							it.putExtra("CreditCard", creditCard);
							
							startActivity(it);
							finish();

						} catch (JSONException e) {
							e.printStackTrace();
							showDialog("数据解析失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Logger.i("CashInConfirmActivity", "onFailure");
						if (TextUtils.isEmpty(error.getMessage())) {
							showDialog("提交失败");
						} else {
							showDialog_net_error(error);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();// 显示进度对话框
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Logger.i("CashInConfirmActivity", "onFinish");
						dismissLoadingDialog();// 关闭进度对话框
					}
				});

	}

}
