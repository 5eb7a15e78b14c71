/*
 * Collects a handwritten signature, uploads it, then submits a payment and reports the result to a
 * callback address. Tapping save only proceeds while the agreement box is ticked: the pad bitmap
 * is turned into a string on a worker thread, and the handler then posts it with the current order
 * number. When the upload succeeds and the launch type is 4, smzf posts payment fields read from
 * the PosData singleton, and sendResult builds an MD5-signed callback map. rebackNet posts that
 * map on a worker thread, retrying through handler messages, until afterSuccessSend opens the
 * result screen. The fields data, params, map, code, msg, sendIntent and sendNum carry state
 * between these steps.
 */
package com.galvevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.JFOrder;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.signature.SignaturePad;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.BitmapUtil;
import com.lk.qf.pay.utils.CalendarUtil;
import com.lk.qf.pay.utils.DESUtil;
import com.lk.qf.pay.utils.SignUtils;
import com.lk.qf.pay.wedget.BaseDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 电子签名
 */
public class SignaturePadActivity2 extends BaseActivity {
	/**
	 * This activity itself, used as the Context for HTTP calls and intents and as the target of
	 * finish() inside dialog listeners.
	 */
	private SignaturePadActivity2 context;
	private SignaturePad mSignaturePad;
	private Button mSaveButton, mClearButton;
	/**
	 * Built when the payment response arrives, but started only by afterSuccessSend once the
	 * callback attempts end.
	 */
	private Intent sendIntent;
	
	HashMap<String, Object> params;
	/**
	 * String form of the signature bitmap, written by the upload worker thread and read by the
	 * handler when it receives message 10.
	 */
	private String data;
	private String pinkey;
	public String mno;
	public CheckBox checkBox;
	public String name;
	private MerchantInfo merchantInfo;
	/**
	 * 商户号
	 */
	public String merchantNo;
	private CreditCard creditCard;
	public JFOrder order;
	IJFOrderDetail orderDetail;
	/**
	 * 4 表示扫码支付
	 */
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.signature_pad);
			context = this;
			initTopTitle();
			mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
			// The callbacks refer to mSaveButton and mClearButton, which are assigned further
			// down; they read the fields when they run, not when the listener is registered.
			mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
				@Override
				public void onSigned() {
					mSaveButton.setEnabled(true);
					mClearButton.setEnabled(true);
					mSaveButton.setBackgroundResource(R.drawable.selector_next_normal);
					mClearButton.setBackgroundResource(R.drawable.selector_next_normal);
				}

				@Override
				public void onClear() {
					mSaveButton.setEnabled(false);
					mClearButton.setEnabled(false);
					mSaveButton.setBackgroundResource(R.drawable.selector_nextstep);
					mClearButton.setBackgroundResource(R.drawable.selector_nextstep);
				}
			});

			mSaveButton = (Button) findViewById(R.id.save_button);
			mSaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box is ticked by default during onCreate, so the upload runs unless the
					// user unticks it.
					if (checkBox.isChecked()) {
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
			checkBox.setChecked(true);
			// Stays -1 when the extra is missing; in the upload handler only the value 4 leads on
			// to a payment request.
			type = getIntent().getIntExtra("type", -1);
			if (getIntent().getStringExtra("name") != null) {
				name = getIntent().getStringExtra("name");
			}
			// These extras are read only when the intent carries a bundle, and mno is copied only
			// when a MerchantInfo was passed.
			if (getIntent().getExtras() != null) {
				orderDetail = (IJFOrderDetail) getIntent().getSerializableExtra("IJFOrderDetail");
				merchantNo = getIntent().getStringExtra("merchantNo");
				merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("merchantInfo");
				if (merchantInfo != null) {
					mno = merchantInfo.mno;
				}

				creditCard = (CreditCard) getIntent().getSerializableExtra("CreditCard");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTopTitle() {
		View layout = findViewById(R.id.bound_top);
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		TextView title = (TextView) layout.findViewById(R.id.top_title);
		title.setText("电子签名");
		topBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * The loading dialog cannot be dismissed by the user; if encoding throws, the exception is
	 * only printed and message 10 is never sent.
	 */
	private void uploadSignature() {
		showLoadingDialogCannotCancle("请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					data = BitmapUtil.Bitmap2String(mSignaturePad.getSignatureBitmap());
					handler.sendEmptyMessage(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSignaturePad.destory();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the activity;
	 * worker threads send message 10 to upload, 2 to retry the callback and 1 to finish.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				// This local map hides the params field, which only smzf fills.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("prdordNo", PosData.getPosData().getPrdordNo());
				Log.i("prodordNo", PosData.getPosData().getPrdordNo() + "nnn");
				params.put("content", data);
				Log.i("data", data + "nnn");
				MyHttpClient.post(context, Urls.UPLOAD_SIGNTURE, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Logger.json("[上传电子签名]", responseBody);
						try {
							BasicResponse result = new BasicResponse(responseBody, context).getResult();
							if (result.isSuccess()) {
								// Only type 4 goes on to smzf; any other value ends here, with the
								// loading dialog closed by onFinish.
								if (type != -1 && type == 0) {
								} else if (type != -1 && type == 1) {
								} else if (type != -1 && type == 2) {
								} else if (type != -1 && type == 3) {
								} else if (type != -1 && type == 4) {
									// 扫码支付
									smzf();
								} else if (type != -1 && type == 5) {
								} else if (type != -1 && type == 6) {
								}
							} else {
								showDialog(result.getMsg());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showDialog_net_error(error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the dialog is closed before
						// smzf's onStart opens a new one.
						dismissLoadingDialog();
					}
				});
			} else if (msg.what == 1) {
				afterSuccessSend();
			}else if (msg.what == 2) {
				rebackNet();
			}

		};
	};

	/**
	 * Most PosData values fall back to an empty string when null, but payNo, rate, pinRandom,
	 * pinblock, name and merchantNo are put in as they are.
	 */
	public void smzf() {
		params = new HashMap<String, Object>();
		params.put("merchantNo", merchantNo);// 云码商户号
		params.put("payAmt", PosData.getPosData().getPayAmt() == null ? "" : PosData.getPosData().getPayAmt());// 金额
		params.put("payNo", PosData.getPosData().getPayNo());// 刷卡流水号
		params.put("accountName", name);// 账户名
		params.put("prdordNo", PosData.getPosData().getPrdordNo() == null ? "" : PosData.getPosData().getPrdordNo());// 商户订单号
		params.put("payType", PosData.getPosData().getPayType() == null ? "" : PosData.getPosData().getPayType());// 1.店通付二维码，2.店刷卡二维码
		params.put("rateType", PosData.getPosData().getRate());// 费率类型0：借记卡，1:贷卡1000,2:贷卡3000；3:贷卡
		params.put("termNo", PosData.getPosData().getTermNo() == null ? "" : PosData.getPosData().getTermNo());// 终端号
		params.put("termType", PosData.getPosData().getTermType() == null ? "" : PosData.getPosData().getTermType());// 终端类型
		params.put("track", PosData.getPosData().getTrack() == null ? "" : PosData.getPosData().getTrack());// 2磁道数据
		params.put("pinkRandom", PosData.getPosData().getPinRandom());// pinkey/密钥
		params.put("random", PosData.getPosData().getRandom() == null ? "" : PosData.getPosData().getRandom());// 随机数
		params.put("mediaType", PosData.getPosData().getMediaType() == null ? "" : PosData.getPosData().getMediaType());// 媒体类型
		params.put("period", PosData.getPosData().getPeriod() == null ? "" : PosData.getPosData().getPeriod());// 信用卡有效期
		params.put("icdata", PosData.getPosData().getIcdata() == null ? "" : PosData.getPosData().getIcdata());// IC卡数据（没有刷2磁传空字符创）
		params.put("crdnum", PosData.getPosData().getCrdnum() == null ? "" : PosData.getPosData().getCrdnum());// IC卡序列号（没有刷2磁传空，字符创）
		params.put("mac", "");// mac
		params.put("pinblk", PosData.getPosData().getPinblock());// 加密的pin数据

		// The order is filled locally for this request; only payState changes later, set from the
		// server result.
		order = new JFOrder();
		order.phone = MApplication.getInstance().getUser_2().uAccount;// 商户手机号
		order.orderNo = PosData.getPosData().getPrdordNo();// 商户号订单号
		order.amount = PosData.getPosData().getPayAmt();// 订单金额，以分为单位
		order.merchantNo = "856161089990006";// 回调的商户号
		order.orderType = 2;// 订单类型，1 表示收款单，2 表示支出单
		order.payNo = PosData.getPosData().getPayNo();// 刷卡流水号
		order.payTime = CalendarUtil.getCurrentDateAndTime();// 支付时间，yyyy-MM-dd
																// HH:mm:ss
		MyHttpClient.post(context, Urls.PAY_ORDER_JF, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json(responseBody);
				dismissLoadingDialog();
				try {
					BasicResponse result = new BasicResponse(responseBody, context).getResult();
					// PosData is cleared before the result is read; sendResult takes its values
					// from the application's trans data instead.
					PosData.getPosData().clearPosData();
					Intent it = new Intent(context, ShowMsgActivity2.class);
					if (result.isSuccess()) {
						order.payState = 1;// 支付状态，1 表示支付成功，0 表示支付失败
					} else {
						order.payState = 0;// 支付状态，1 表示支付成功，0 表示支付失败
					}

					if (result.isSuccess()) {
					} else {
					}
					it.setAction("ACTION_SMZF");
					it.putExtra("code", result.isSuccess());
					it.putExtra("msg", result.getMsg());
					// code and msg are kept in fields because sendResult reads them to build the
					// callback.
					code = result.isSuccess();
					msg = result.getMsg();
					sendIntent = it;
					sendResult();
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("数据解析失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.i("CashInConfirmActivity", "onFailure");
				dismissLoadingDialog();
				// An error with no message gets a generic dialog; otherwise the error is passed to
				// the network-error dialog.
				if (TextUtils.isEmpty(error.getMessage())) {
					showDialog("提交失败");
				} else {
					showDialog_net_error(error);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Logger.i("CashInConfirmActivity", "onFinish");
			}
		});

	}

	/**
	 * Only the first press of Back (repeat count 0) opens the confirmation, and returning true
	 * stops the default back behaviour; confirming broadcasts -1 and closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("确定要退出签名吗？")
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exitAndBroadcast(-1, "");
							context.finish();
						}
					}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	HashMap<String, String> map;
	private String msg;
	private boolean code;
	private String result;
	public String backResult = "";
	/**
	 * Total callback attempts: each rebackNet run lowers it by one before deciding whether to
	 * retry.
	 */
	private int sendNum = 3;//重发次数
	
	@SuppressWarnings("serial")
	private void sendResult() {
		Logger.d("sendResult>>");
		showLoadingDialog("支付结果回调发送中");
		try {
			String prdordNo = MApplication.getInstance().getTransData().getPrdordNo();
			Logger.d("prdordNo>>" + prdordNo);
			String merchantNo = MApplication.getInstance().getTransData().getMerchantNo();
			Logger.d("merchantNo>>" + merchantNo);
			String orderAmt = MApplication.getInstance().getTransData().getOrderAmt();
			Logger.d("orderAmt>>" + orderAmt);
			String merchantName = MApplication.getInstance().getTransData().getMerchantName();
			Logger.d("merchantName>>" + merchantName);
			String privateData = MApplication.getInstance().getTransData().getPrivateData();
			Logger.d("privateData>>" + privateData);

			StringBuilder stringBuilder = new StringBuilder();
			// Turns the payment outcome into the callback's result code, "0" for success and "1"
			// for failure.
			if (code) {
				result = "0";
			} else {
				result = "1";
			}
			// A LinkedHashMap keeps insertion order, so the string built for signing follows the
			// order of these put calls.
			map = new LinkedHashMap<String, String>() {
				{
					put("order", prdordNo);
					put("amount", orderAmt);
					put("result", result); // 0为成功，1为失败
					put("merch", merchantNo);
					put("merchantName", merchantName);
					put("privateData", privateData);
					put("date", CalendarUtil.getCurrentDate2());
					put("time", CalendarUtil.getCurrentTime2());
					put("msg", msg); // 失败备注信息
				}
			};
			SignUtils.buildPayParams(stringBuilder, map, false);
			// The key is appended only to the string being signed and is never put in the map.
			stringBuilder.append("&key=YOUR_SIGN_KEY");
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] results;
				// MD5 of the UTF-8 bytes gives 16 bytes, which become 32 upper-case hex
				// characters.
				results = md.digest(stringBuilder.toString().getBytes("UTF-8"));
				// 进行完加密算法后，将字节数组转化成字符串显示．
				String sign = DESUtil.toHexString(results).toUpperCase();
				Logger.d("sign>>" + sign);
				map.put("sign", sign);
				map.remove("key");
				// The signature covers the raw values; URL encoding replaces them only after
				// signing. Any exception here is printed and the map is sent as it stands.
				map.put("merchantName", URLEncoder.encode(merchantName, "utf-8"));
				map.put("privateData", URLEncoder.encode(privateData, "utf-8"));
				map.put("msg", URLEncoder.encode(msg, "utf-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.d("map>>" + map.toString());

			// First callback attempt; later attempts come from handler message 2.
			rebackNet();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void rebackNet() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread; an empty response string counts as no answer.
					backResult = MyHttpClient.post4(MApplication.getInstance().getTransData().getCallBack(), map);
					sendNum --;
					Logger.d("result：" + result+"sendNum:"+sendNum);
					Message message = new Message();
					// With sendNum at 3, empty responses go: first attempt leaves 2 and sends 2
					// (retry), second leaves 1 and sends 2, third leaves 0 and sends 1 (finish).
					// Any non-empty response, "success" or not, sends 1 at once.
					if (backResult.equals("")) {
						
						if (sendNum > 0) {
							message.what = 2;
							Logger.d("ym回调通知失败what：" + message.what);
						}else{
							message.what = 1;
							Logger.d("ym回调通知失败what：" + message.what);
						}
					} else {

						if (backResult.equals("success")) {
							Logger.d("ym回调成功");
						} else {
							Logger.d("ym回调失败");
						}
						message.what = 1;
					}
					// Hands the decision back to the handler's thread, which either calls
					// rebackNet again or calls afterSuccessSend.
					handler.sendMessage(message);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs once callback attempts end, whatever their outcome, opening ShowMsgActivity2 with the
	 * payment result and closing this screen.
	 */
	public void afterSuccessSend() {
		dismissLoadingDialog();
		startActivity(sendIntent);
		finish();
	}
	
	/**
	 * The dialog is built once and reused, with only its message updated afterwards. It cannot be
	 * cancelled, and its button broadcasts 1 and closes the screen. It is shown only while
	 * isActive() is true.
	 */
	public void showDialogFinish(String msg) {

		try {
			if (mFinishDialog == null) {
				mFinishDialog = BaseDialog.getDialog(
						this,
						"提示",
						msg,
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exitAndBroadcast(1,"");
								finish();
							}
						});
				mFinishDialog.setCancelable(false);
			} else {
				mFinishDialog.setMessage(msg);
			}

			if (isActive()) {
				mFinishDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
