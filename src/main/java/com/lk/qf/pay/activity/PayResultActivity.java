/*
 * Shows the outcome of a payment started by one of three flows, chosen by the launching intent's
 * action (ACTION_WZJF, ACTION_SJCZ or ACTION_HK), and routes the user onward. onCreate reads the
 * boolean "code", an optional "msg" and an optional serialized CreditCard from the intent. It then
 * shows either the success or the failure layout, with texts for that flow. onClick uses the same
 * stored action to close the flow's entry screen through AppManager, then goes home, opens that
 * flow's order history, retries or calls support, and each of these four buttons ends by finishing
 * this screen.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.CreditCard;
import com.lk.qf.pay.tool.AppManager;
import com.lk.qf.pay.wedget.CommonTitleBar;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{

	LinearLayout successLayout;
	LinearLayout failLayout;
	private Button btn_history;
	private  Button btn_home;
	private  Button btn_kf;
	private Button btn_repay;
	
	/**
	 * Copied once in onCreate and compared with equals in every later branch, so the launching
	 * intent must carry a non-null action.
	 */
	private String action;
	/**
	 * True means the payment succeeded; because the default is false, an intent without the "code"
	 * extra is shown as a failure.
	 */
	private boolean code=false;
	
	private String msg;
	public TextView tip1Text;
	public TextView tip2Text;
	public TextView reasonText;
	private CommonTitleBar title;
	private CreditCard creditCard;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		
		title=(CommonTitleBar) findViewById(R.id.titlebar_wd);
		title.setActName("支付结果");
		// The back button is hidden so that leaving goes through the result buttons, each of which
		// decides which earlier screen to close.
		title.getBtn_back().setVisibility(View.INVISIBLE);
		
		successLayout=(LinearLayout) findViewById(R.id.successLayout);
		failLayout=(LinearLayout) findViewById(R.id.failLayout);
		
		btn_home=(Button) findViewById(R.id.btn_home);
		btn_history=(Button) findViewById(R.id.btn_history);
		btn_repay=(Button) findViewById(R.id.btn_repay);
		btn_kf=(Button) findViewById(R.id.btn_kf);
		
		btn_home.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_repay.setOnClickListener(this);
		btn_kf.setOnClickListener(this);
		
		tip1Text=(TextView) findViewById(R.id.tip1Text);
		tip2Text=(TextView) findViewById(R.id.tip2Text);
		reasonText=(TextView) findViewById(R.id.reasonText);
		
		Intent intent=getIntent();
		action=intent.getAction();
		
		code=intent.getBooleanExtra("code", false);//获取支付成功或失败
		msg=intent.getStringExtra("msg");
		creditCard=(CreditCard) intent.getSerializableExtra("CreditCard");
		
		// An action other than the three known ones leaves the tip texts and retry label as the
		// layout defines them.
		if(code){
			successLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			if(action.equals("ACTION_WZJF")){
				tip1Text.setText("缴费扣款成功");
			}else if(action.equals("ACTION_SJCZ")){
				tip1Text.setText("手机充值扣款成功");
			}else if(action.equals("ACTION_HK")){
				tip1Text.setText("信用卡还款成功");
			}
		}else{
			failLayout.setVisibility(View.VISIBLE);
			successLayout.setVisibility(View.GONE);
			if(action.equals("ACTION_WZJF")){
				tip2Text.setText("缴费扣款失败");
			}else if(action.equals("ACTION_SJCZ")){
				tip2Text.setText("手机充值扣款失败");
			}else if(action.equals("ACTION_HK")){
				tip2Text.setText("信用卡还款失败");
			}
			
			if(action.equals("ACTION_WZJF")){
				btn_repay.setText("重新缴费");
			}else if(action.equals("ACTION_SJCZ")){
				btn_repay.setText("重新充值");
			}else if(action.equals("ACTION_HK")){
				btn_repay.setText("重新还款");
			}
			
			// When the server message is null or empty, the reason line keeps its layout text.
			if(!TextUtils.isEmpty(msg)){
				reasonText.setText(msg);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The flow's entry screen is closed before finish(), so the user does not land back on the
		// filled-in form; any exception from AppManager is printed and swallowed so finish() still
		// runs.
		if (id == R.id.btn_home) {
			try {
				if (action.equals("ACTION_WZJF")) {
					 AppManager.getAppManager().finishActivity(IllegalPaymentActivity.class);
				} else if (action.equals("ACTION_SJCZ")) {
					 AppManager.getAppManager().finishActivity(PhoneRechargeActivity.class);
				} else if (action.equals("ACTION_HK")) {
					 AppManager.getAppManager().finishActivity(CreditCardListActivity.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (id == R.id.btn_history) {
			if (action.equals("ACTION_WZJF")) {

				AppManager.getAppManager().finishActivity(
						IllegalPaymentActivity.class);
				startActivity(new Intent(PayResultActivity.this,
						WZJFOrderActivity.class));

			} else if (action.equals("ACTION_SJCZ")) {
			
				AppManager.getAppManager().finishActivity(
						PhoneRechargeActivity.class);

				// 跳转
				startActivity(new Intent(PayResultActivity.this,
						PhoneRechargeOrderActivity.class));
				
			} else if (action.equals("ACTION_HK")) {
				
				AppManager.getAppManager().finishActivity(
						CreditCardListActivity.class);
				// 跳转
				Intent intent = new Intent(PayResultActivity.this,
						CreditCardRecordActivity.class);
				// The card is passed as extra "item" only when the caller supplied one.
				if (creditCard != null) {
					intent.putExtra("item", creditCard);
				}
				startActivity(intent);

			}

			finish();
		} else if (id == R.id.btn_repay) {
			// Unlike the other buttons, retry closes no earlier screen, so the flow's entry screen
			// stays open beneath this one.
			finish();
		} else if (id == R.id.btn_kf) {
			if (action.equals("ACTION_WZJF")) {
				AppManager.getAppManager().finishActivity(
						IllegalPaymentActivity.class);

			} else if (action.equals("ACTION_SJCZ")) {
				AppManager.getAppManager().finishActivity(
						PhoneRechargeActivity.class);

			} else if (action.equals("ACTION_HK")) {
				AppManager.getAppManager().finishActivity(
						CreditCardListActivity.class);

			}
			// 打电话
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567")));
			finish();
		}
		
	}

}
