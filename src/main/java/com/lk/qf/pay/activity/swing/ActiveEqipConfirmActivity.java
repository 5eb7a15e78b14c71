/*
 * Confirms a device-activation payment and chooses the merchant it is charged to. On setup, the
 * first usable merchant from MerchantInfoTools is preselected, and several merchants are split
 * into pages of count for the chooser dialog. Paying runs two chained requests: creating an order
 * stores orderNo in PosData, then submitting the cash-in order stores payNo. Only after both
 * succeed does stepTwo open the signature pad. The shared fields mno, mtype and merchantInfo carry
 * the selected merchant from the dialog into both requests and the signature step.
 */
package com.lk.qf.pay.activity.swing;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.adapter.DialogMerchantAdapter;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：激活设备确认页面
 * 
 */
public class ActiveEqipConfirmActivity extends SwingCardConfirmActivity {
	/**
	 * merchantInfoList holds every usable merchant, while merchantInfoList2 holds only the page
	 * currently shown in the dialog.
	 */
	private List<MerchantInfo> merchantInfoList;
	private List<MerchantInfo> merchantInfoList2;
	/**
	 * count is the page size, page is the number of pages, and pageIndex is the zero-based page on
	 * display.
	 */
	private int count = 5;
	private int page = 0;
	private int pageIndex = 0;
	HashMap<String, Object> params;
	private DialogMerchantAdapter adapter;
	private MerchantInfo merchantInfo;
	private MerchantInfoTools merchantInfoTools;
	public String mno;
	private String mtype;
	@Override
	public void setTitleName() {
		super.setTitleName();
		top_title.setText("激活设备");
	}

	@Override
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.VISIBLE);
		tv_pay_tip.setText("激活金额");
		tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getActiveAmt()));
		tip1Text.setText("请核对刷卡缴费信息");
	}

	@Override
	public void initMerchantName() {
		super.initMerchantName();
		initMerchant();
	}
	
	public void initMerchant() {
		try {
			// For this flow, the merchant name row is hidden and the account row is shown.
			merchantNameLayout.setVisibility(View.GONE);
			accountLayout.setVisibility(View.VISIBLE);
			merchantInfoTools = new MerchantInfoTools(
					this);
			merchantInfoList = merchantInfoTools.getCanUseMerchant();
			if (merchantInfoList != null) {
				// With at least one merchant, the first becomes the default, so a payment can go
				// ahead without opening the chooser.
				if (merchantInfoList.size() > 0) {
					merchantInfo = merchantInfoList.get(0);
					mno = merchantInfo.mno;
					mtype = merchantInfo.mtype;
				}
				if (merchantInfoList.size() > 1) {
					// page is the ceiling of size over count: 12 merchants give 12 / 5 + 1 = 3
					// pages, and 10 give exactly 2. Paging is set up only when there is more than
					// one merchant.
					if (merchantInfoList.size() % count == 0) {
						page = merchantInfoList.size() / count;
					} else {
						page = merchantInfoList.size() / count + 1;
					}
					getCurrentList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void goPay() {
		createOrder_pay();
	}
	
	public void stepTwo() {
		saveAccountName();// 保存账户名
		// Sets the shared activation flag to "2". The signature screen then opens with type 6, the
		// account name and the chosen merchant, and this screen finishes.
		Constant.IS_ACTIVATE = "2";
			startActivity(new Intent(this, SignaturePadActivity.class).putExtra(
					"type", 6).putExtra("name", accountName).putExtra("merchantInfo", merchantInfo));
		finish();
	}
	public void createOrder_pay() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// With no merchant selected, the merchantNo field is left out of the request rather than
		// sent empty.
		if(!TextUtils.isEmpty(mno)){
			map.put("merchantNo",mno);
		}
		MyHttpClient.post(this, Urls.ORDER_NUM_CASHIN,
				map, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							Logger.json(new String(responseBody));
							try {
								JSONObject jobj = new JSONObject(new String(
										responseBody));
								JSONObject jrepBody = jobj
										.getJSONObject("REP_BODY");
								String rspcod = jrepBody.getString("RSPCOD");
								// Any code other than "000000" shows the server's RSPMSG and stops
								// the chain. A parse error is only printed.
								if (rspcod.equals("000000")) {
									String prdordNo = jrepBody
											.optString("orderNo");
									PosData.getPosData().setPrdordNo(prdordNo);
									upload_cashin_order();
								} else {
									showDialog(jrepBody.getString("RSPMSG"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
					}
				});

	}

	public void upload_cashin_order() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Both amounts are the activation amount in fen, the same value shown to the user in yuan.
		map.put("payAmt", PosData.getPosData().getActiveAmt());// 金额 分 单位
		map.put("orderAmt", PosData.getPosData().getActiveAmt());// 金额 分 单位
		// An absent order number is sent as an empty string.
		map.put("prdordNo",
				PosData.getPosData().getPrdordNo() == null ? "" : PosData
						.getPosData().getPrdordNo());
		if(!TextUtils.isEmpty(mno)){
			map.put("merchantNo",mno);
		}
		map.put("details", "");// 订单详情
		MyHttpClient.post(this, Urls.SUBMIT_ORDER_CASHIN,
				map, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}

					@Override
					public void onFinish() {
						dismissLoadingDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							Logger.json(new String(responseBody));
							try {
								JSONObject jobj = new JSONObject(new String(
										responseBody));
								JSONObject jrepBody = jobj
										.getJSONObject("REP_BODY");
								String rspcod = jrepBody.getString("RSPCOD");
								// Success stores payNo on PosData, so it is in place before
								// stepTwo leaves this screen.
								if (rspcod.equals("000000")) {
									String payNo = jrepBody.optString("payNo");
									PosData.getPosData().setPayNo(payNo);
									stepTwo();
								} else {
									showDialog(jrepBody.getString("RSPMSG"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissLoadingDialog();
					}
				});

	}
	
	/**
	 * 选择商户弹出框
	 */
	public void chooseMerchant() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_DARK);
			builder.setTitle("请选择商户");
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_merchant, null);
			builder.setView(view);
			final AlertDialog dialog = builder.create();

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			Window window = dialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.9f;// 设置透明度
			lp.width = MApplication.getScreenWidth() - 50;
			lp.height = MApplication.getScreenHeight() - 150;
			window.setAttributes(lp);

			final TextView nextPage = (TextView) view
					.findViewById(R.id.nextPage);
			TextView okButton = (TextView) view.findViewById(R.id.okButton);
			final ListView listView = (ListView) view.findViewById(R.id.listView);

			// The next-page link appears only when there are more merchants than fit on one page.
			if (merchantInfoList != null
					&& merchantInfoList.size() > count) {
				nextPage.setVisibility(View.VISIBLE);
			} else {
				nextPage.setVisibility(View.GONE);
			}
			adapter = new DialogMerchantAdapter(this,
					merchantInfoList2);
			listView.setAdapter(adapter);
			Utils.setListViewHeightBasedOnChildren(listView);

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getCheckIndex is -1 until a row is ticked. The pick is looked up in the
					// current page list, not in the full list.
					if (adapter.getCheckIndex() != -1) {
						merchantInfo = merchantInfoList2.get(adapter
								.getCheckIndex());
						mno = merchantInfo.mno;
						mtype = merchantInfo.mtype;
						showToast("选择商户号：" + mno); 
						dialog.dismiss();
					} else {
						showToast("请先选择商户");
					}
				}
			});

			nextPage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Pages cycle: after the last page the index wraps to 0. For example, with 3
					// pages it goes 0, 1, 2, 0.
					if (pageIndex < page - 1) {
						pageIndex++;
					} else {
						pageIndex = 0;
					}
					getCurrentList();
					// A new adapter is built over the new page list, and the list height is
					// recomputed from its rows.
					adapter = new DialogMerchantAdapter(
							ActiveEqipConfirmActivity.this, merchantInfoList2);
					listView.setAdapter(adapter);
					Utils.setListViewHeightBasedOnChildren(listView);
				}
			});

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCurrentList() {
		try {
			merchantInfoList2 = new ArrayList<MerchantInfo>();
			// 获取当前页的商户列表
			int startIndex = 0;
			int tempCount = 0;
			// A single page takes up to count merchants from the start of the list.
			if (page == 1) {
				startIndex = 0;
				tempCount = Math.min(count, merchantInfoList.size());
			} else {
				// The last page is taken from the end of the list. With 12 merchants, 12 % 5 = 2,
				// so it starts at 10 and holds items 10 and 11; with 10 merchants it is a full
				// page starting at 5. Earlier pages start at count * pageIndex, so page 1 covers
				// items 5 to 9.
				if (pageIndex == page - 1) {
					if (merchantInfoList.size() % count == 0) {
						tempCount = count;
					} else {
						tempCount = Math.min(count,
								merchantInfoList.size() % count);
					}
					startIndex = merchantInfoList.size() - tempCount;
				} else {
					tempCount = count;
					startIndex = count * pageIndex;
				}
			}

			for (int i = startIndex; i < startIndex + tempCount; i++) {
				MerchantInfo mcInfo = merchantInfoList.get(i);
				merchantInfoList2.add(mcInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
