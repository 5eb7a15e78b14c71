/*
 * Sends the swiped card's data, kept in the shared PosData object, to the card-query endpoint and
 * shows the returned balance. The init hooks call their parent versions and then hide the pay
 * hint, merchant name and rate rows. setTitleName also stores the first usable merchant's number.
 * goPay later reads that number, builds the request and posts it. A parsed response opens
 * BalanceResultActivity with either the balance and masked card number or the error message and
 * code, then clears PosData and closes this screen.
 */
package com.lk.qf.pay.activity.swing;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lk.qf.pay.activity.BalanceResultActivity;
import com.lk.qf.pay.beans.CardBalance;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 查询余额
 */
public class CardBalanceConfirmActivity extends SwingCardConfirmActivity{
	/**
	 * Rebuilt on each goPay call; holds the form fields posted to the card-query endpoint.
	 */
	HashMap<String, Object> params;// 请求参数
	/**
	 * Set in setTitleName from the first usable merchant; stays null if there is none, and is then
	 * sent as null.
	 */
	public String merchantNo;
	public MerchantInfoTools merchantInfoTools;
	public void setTitleName() {
		//刷卡成功后的确认
		super.setTitleName();
		top_title.setText("查询余额");
		merchantInfoTools = new MerchantInfoTools(this);
		// Both the null check and the size check must pass, so a null or empty merchant list
		// leaves merchantNo unset.
		if (merchantInfoTools.getCanUseMerchant()!=null) {
			List<MerchantInfo> merchants = merchantInfoTools.getCanUseMerchant();
			if(merchants.size()>0){
				merchantNo = merchants.get(0).mno;
			}
		}
		
}
	public void initPayHint() {
		super.initPayHint();
		payortransfer_hint.setVisibility(View.GONE);
	}
	public void initMerchantName() {
		super.initMerchantName();
		merchantNameLayout.setVisibility(View.GONE);
	}
	public void initRateLayout() {
		super.initRateLayout();
		rateLayout.setVisibility(View.GONE);
	}
	@Override
	public void goPay() {
		//上送pos数据
		params = new HashMap<String, Object>();
        params.put("termNo", PosData.getPosData().getTermNo()); 
		params.put("termType", PosData.getPosData().getTermType());
		params.put("track", PosData.getPosData().getTrack()); 
        params.put("random", PosData.getPosData().getRandom()); 
        params.put("mediaType", PosData.getPosData().getMediaType()); 
        params.put("period", PosData.getPosData().getPeriod()); 
        params.put("icdata", PosData.getPosData().getIcdata()); 
        params.put("crdnum", PosData.getPosData().getCrdnum()); 
        // The mac field is always sent as an empty string.
        params.put("mac", "");
        params.put("merchantNo", merchantNo);
		// PIN fields depend on the device type. Type 4 adds pinblk and pinkRandom. Types 3, 5 and
		// 6 add pinblk. Types 2, 7 and 8 add pinblk only once a password was entered; otherwise
		// they toast and return without sending. Any other type sends no PIN block.
		if(BluetoothConnection.DevType == 4){
			params.put("pinblk", PosData.getPosData().getPinblock()); 
			params.put("pinkRandom", PosData.getPosData().getPinRandom());
		}else if(BluetoothConnection.DevType == 3){
			params.put("pinblk", PosData.getPosData().getPinblock()); 
		}else if(BluetoothConnection.DevType == 2){
			if(isInputPassword){
				params.put("pinblk", PosData.getPosData().getPinblock()); 
			}else{
				showToast("请输入密码");
				return;
			}
		}else if(BluetoothConnection.DevType == 5 || BluetoothConnection.DevType == 6){
			params.put("pinblk", PosData.getPosData().getPinblock());
		}else if(BluetoothConnection.DevType == 7 || BluetoothConnection.DevType == 8){
			if(isInputPassword){
				params.put("pinblk", PosData.getPosData().getPinblock());
			}else{
				showToast("请输入密码");
				return;
			}
			
		}
		// Added after the device branch, so it is never sent when that branch returns early.
		params.put("serviceEntryMode", PosData.getPosData().getServiceEntryMode());
        
        MyHttpClient.post(this, Urls.CARD_QUERY, params, new AsyncHttpResponseHandler(){

            @Override
            public void onStart() {
                super.onStart();
                // Paired with onFinish, which dismisses the dialog after either success or
                // failure.
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] codes) {
            	Logger.json(codes);
            	Log.i("jin", "codes+" + new String(codes));
            	try {
            		// Parsing can throw JSONException, which the catch turns into a parse-failure
            		// dialog while the screen stays open.
            		CardBalance cb = new CardBalance(codes, CardBalanceConfirmActivity.this);
            		cb = cb.getResult();
            		Intent intent = new Intent(CardBalanceConfirmActivity.this, BalanceResultActivity.class);
					intent.setAction("ACTION_CARD_QUERY");
					if(cb.isSuccess()){
						// The balance is converted with changeFen2Yuan before it is passed as the
						// "balance" extra.
						String cardBalance = AmountUtils.changeFen2Yuan(cb.getBalance());
						intent.putExtra("code", true);
						intent.putExtra("balance", cardBalance);
						intent.putExtra("cardnum", Utils.hiddenCardNo(PosData.getPosData().getCardNo()));
					}else{
						intent.putExtra("code", false);
						intent.putExtra("msg", cb.getMsg());
						Log.i("jin", "codes+" + cb.getRSPCOD());
						intent.putExtra("codes", cb.getRSPCOD());
					}
					startActivity(intent);
					// Runs only after a parsed response, whether the query succeeded or not; on a
					// network failure or parse error the swipe data remain.
					PosData.getPosData().clearPosData();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("数据解析失败");
				}
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
            	Logger.i("CardBalanceConfirmActivity", "onFailure");
            	// A throwable with an empty message gets a generic failure dialog; otherwise the
            	// network-error dialog is built from the throwable.
            	if(TextUtils.isEmpty(throwable.getMessage())){
            		showDialog("查询失败");
            	}else{
            		showDialog_net_error(throwable);
            	}
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
				Logger.i("CardBalanceConfirmActivity", "onFinish");
            	dismissLoadingDialog();
            }

            
        });
		
	}
}
