/*
 * Shows the payment details of a scanned QR code and submits it as an order. onCreate parses the
 * JSON string from the "ercode" extra into merchant name, amount, order number and merchant
 * number. It hides the pay button if any of them is empty, and otherwise renders the summary with
 * enlarged name and amount. On confirmation the amount must be a positive integer; the order is
 * then posted, and a "000000" reply stores the pay data in PosData before moving on to
 * QrcodeByBlueActivity.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.QrcodeByBlueActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码付款详情界面
 * 
 */
public class CaptureResultActivity extends BaseActivity {

	public TextView nameText;
	public Button okButton;

	public String merchantName;
	public String orderAmt;
	public String prdordNo;
	public String payNo;
	public String ercode;// 二维码
	public String merchantNo;
	/**
	 * The fixed text "您在" is two characters and "上消费" three, which the span offsets in onCreate
	 * rely on.
	 */
	private static final String format="<font color=\"#333333\">您在</font>" +
			"<font color=\"#EB9065\">%s</font><font color=\"#333333\">上消费</font><font color=\"#EB9065\">%s</font>" +
			"<font color=\"#333333\">元</font>";
	private CommonTitleBar title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_result);
		title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("付款详情").setCanClickDestory(this, true);
		nameText = findView(R.id.nameText);
		okButton = findView(R.id.btn_ok);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(merchantName) && !TextUtils.isEmpty(orderAmt)
						&& !TextUtils.isEmpty(prdordNo) && !TextUtils.isEmpty(merchantNo)) {
					try {
						// orderAmt must parse as a positive integer, e.g. "0", "-5" or "12.5" are
						// all refused with a finishing dialog.
						int value = Integer.valueOf(orderAmt);
						if (value <= 0) {
							showDialogFinish("消费金额不正确");
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						showDialogFinish("消费金额不正确");
						return;
					}
					submitOrder();
				} else {
					showDialogFinish("扫描信息无法解析，请确认无误后，再次扫描支付支付");
				}
			}
		});

		if (getIntent().getExtras() != null) {
			ercode = getIntent().getStringExtra("ercode");
		}

		JSONObject str;
		try {
			// A malformed string leaves the fields null, so the emptiness check below hides the
			// button and reports the scan as unreadable.
			str = new JSONObject(ercode);
			prdordNo = str.optString("prdordNo");
			Log.i("pppp", prdordNo + "");
			merchantNo = str.optString("merchantNo");
			orderAmt = str.optString("orderAmt");
			merchantName = str.optString("merchantName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(merchantName) || TextUtils.isEmpty(orderAmt)
				|| TextUtils.isEmpty(prdordNo) || TextUtils.isEmpty(merchantNo)) {
			okButton.setVisibility(View.GONE);
			showDialogFinish("扫描信息无法解析，请确认无误后，再次扫描支付");
		} else if (!TextUtils.isEmpty(merchantName)   
				&& !TextUtils.isEmpty(orderAmt)) {
			String html=String.format(format, TextUtils.htmlEncode(merchantName),
					TextUtils.htmlEncode(AmountUtils.changeFen2Yuan(orderAmt)));
			SpannableString ss = new SpannableString(Html.fromHtml(html));
			
			// The name starts after the two-character prefix: a three-character name spans 2..5,
			// then the amount starts 3 characters later at 8; an amount string "12.50" spans
			// 8..13. htmlEncode escapes are decoded by fromHtml, so displayed lengths match.
			ss.setSpan(new AbsoluteSizeSpan((int)(25 * MApplication.getDensity())), 2, 2+merchantName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new AbsoluteSizeSpan((int)(25 * MApplication.getDensity())), 2+merchantName.length()+3, 2+merchantName.length()+3+AmountUtils.changeFen2Yuan(orderAmt).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nameText.setText(ss);
		}
		
	}

	public void submitOrder() {
		showLoadingDialog();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// payAmt and orderAmt both send the scanned amount.
		params.put("payAmt", orderAmt);
		params.put("orderAmt", orderAmt);
		params.put("prdordNo", prdordNo);
		params.put("merchantNo", merchantNo);
		params.put("details", "");

		MyHttpClient.post(this, Urls.SUBMIT_ORDER_JF, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
						if (responseBody != null) {
							Logger.json(new String(responseBody));
							try {
								JSONObject str = new JSONObject(new String(
										responseBody)).getJSONObject("REP_BODY");
								// Success stores the pay number, amount and order number in the
								// shared PosData for the next screen before leaving.
								if (str.getString("RSPCOD").equals("000000")) {
									payNo = str.optString("payNo");
									PosData.getPosData().setPayNo(payNo);
									PosData.getPosData().setPayAmt(orderAmt);
									PosData.getPosData().setPrdordNo(prdordNo);
									goToNext();
								} else if (str.getString("RSPCOD").equals(
										"888888")
										|| str.getString("RSPCOD").equals(
												"888889")
										|| str.getString("RSPCOD").equals(
												"900001")) {
									// These three codes are handed to ResponseUtil; any other code
									// shows the server message with its code in a finishing
									// dialog.
									ResponseUtil.response(
											CaptureResultActivity.this,
											str.getString("RSPCOD"));
								} else {
									showDialogFinish(str.getString("RSPMSG")
											+ "\n错误码:" + str.getString("RSPCOD"));
								}

							} catch (JSONException e) {
								// An unparsable body is only logged, so the screen stays open with
								// its button available.
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
						// onFinish also dismisses the dialog; a second dismiss is a no-op because
						// dismissLoadingDialog checks isShowing.
						dismissLoadingDialog();
						T.showCustomeShort(
								CaptureResultActivity.this, "网络错误");
					}
				});
	}

	public void goToNext() {
		startActivity(new Intent(this, QrcodeByBlueActivity.class).putExtra(
				"merchantNo", merchantNo));
		// Finishing removes this screen so going back does not return to the spent order.
		finish();
	}
}
