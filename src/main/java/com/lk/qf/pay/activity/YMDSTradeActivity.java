package com.lk.qf.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.beans.YMDSTransData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.utils.ResponseUtil;
import com.lk.qf.pay.wedget.BaseDialog;
import com.lk.qf.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvevik.QrcodeByBlueActivity2;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the pending payment from MApplication's transData and submits the order before handing off
 * to QrcodeByBlueActivity2.
 */
public class YMDSTradeActivity extends BaseActivity {


	/**
	 * The span offsets below count the characters "您在" (2) and "上消费" (3) in the rendered text.
	 * Changing these words means the offsets must change too.
	 */
	private static final String format = "<font color=\"#333333\">您在</font><font color=\"#EB9065\">%s</font><font color=\"#333333\">上消费</font><font color=\"#EB9065\">%s</font><font color=\"#333333\">元</font>";

	
	public TextView nameText;
	public Button okButton;

	private CommonTitleBar title;

	public String payNo;
	
	private YMDSTransData transData;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_result);
        title = (CommonTitleBar) findViewById(R.id.titlebar_wd);
        title.setActName("付款详情").setCanClickDestory(this, true);
        title.btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitAndBroadcast(-1, "");
				finish();
			}
		});

        nameText = (TextView) findViewById(R.id.nameText);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
			
				try {
					// The order amount is an integer in fen. Zero, a negative value or a
					// non-number stops the flow before any request is made.
					int orderF =  Integer.valueOf(transData.getOrderAmt());
					if(orderF <= 0){
						showDialogFinish("消费金额不正确");
						return;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					showDialogFinish("消费金额不正确");
					return;
			
				}
				
				submitOrder();
				
			}
		});
        
      if(MApplication.getInstance().getTransData() != null){
    	  transData = MApplication.getInstance().getTransData();
    	  Logger.i("prdordNo:" + transData.getPrdordNo());
    	  Logger.i("getMerchantName:" + transData.getMerchantName());
    	  Logger.i("getMerchantNo:" + transData.getMerchantNo());
    	  Logger.i("getOrderAmt:" + transData.getOrderAmt());
    	  
    	  SpannableString span = new SpannableString(Html.fromHtml(String.format(format, transData.getMerchantName(), AmountUtils.changeFen2Yuan(transData.getOrderAmt()))));
    	  // For merchant "AB" and amount "1.00", the first span covers characters 2–4 (the name).
    	  // The second covers 7–11, because the name ends at 4 and "上消费" adds 3 more.
    	  span.setSpan(new AbsoluteSizeSpan((int)( 25 * MApplication.getDensity())), 2, transData.getMerchantName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	  span.setSpan(new AbsoluteSizeSpan((int)( 25 * MApplication.getDensity())), transData.getMerchantName().length() + 5, transData.getMerchantName().length() + 5 +AmountUtils.changeFen2Yuan(transData.getOrderAmt()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nameText.setText(span);
    	  
      }else{
    	  // With no transData, the buttons stay live, and tapping OK would throw a
    	  // NullPointerException on transData.
    	  exitAndBroadcast(1,"交易数据不足");
      }
    }
    public void submitOrder() {
    	showLoadingDialog();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("payAmt", transData.getOrderAmt());
		map.put("orderAmt", transData.getOrderAmt());
		map.put("prdordNo",transData.getPrdordNo());
		map.put("merchantNo", transData.getMerchantNo());
		map.put("details", "");
		MyHttpClient.post(this, Urls.SUBMIT_ORDER_JF, map, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body leaves the loading dialog for onFinish to close, and nothing else
				// happens.
				if (responseBody != null) {
					
					Logger.json(new String(responseBody));
					try {
						JSONObject json = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
						// "000000" counts as success. The three codes below are passed to
						// ResponseUtil, and any other code ends the flow with RSPMSG.
						if (json.getString("RSPCOD").equals("000000")) {
							payNo=json.optString("payNo");
							PosData.getPosData().setPayNo(payNo);
							// PosData keeps the payment state for the next screen, so it must be
							// filled before goToNext.
							PosData.getPosData().setPayAmt(transData.getOrderAmt());//payAmt
							PosData.getPosData().setPrdordNo(transData.getPrdordNo());
							goToNext();
						}else if (json.getString("RSPCOD").equals("888888") || json.getString("RSPCOD").equals("888889") || json.getString("RSPCOD").equals("900001")) {
							ResponseUtil.response(YMDSTradeActivity.this, json.getString("RSPCOD"));
						} else {
							// The message is stored in the field because the dialog callback reads
							// it after this method returns.
							msg = json.getString("RSPMSG");
							BaseDialog mBackDialog = BaseDialog.getDialog(YMDSTradeActivity.this, "提示", json.getString("RSPMSG"), "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									exitAndBroadcast(1, msg);
								}
							});
							mBackDialog.setCancelable(false);
							mBackDialog.setCanceledOnTouchOutside(false);
							mBackDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoadingDialog();
				com.lk.qf.pay.tool.T.showCustomeShort(YMDSTradeActivity.this, "网络错误");
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}
    private String msg = "";
    public void goToNext(){
    	startActivity(new Intent(this,QrcodeByBlueActivity2.class).putExtra("merchantNo", transData.getMerchantNo())
);
    	finish();
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitAndBroadcast(-1, "");
	}
}
