/*
 * Shows the credit-card repayment terms and opens the service once the user has ticked the
 * agreement box. initView sets up the title bar back button, fills the terms text and registers
 * the activity as click listener. onClick sends the request only when the check box is ticked.
 * openCredit posts to Urls.OPEN_CREDIT and, on a successful BasicResponse, opens
 * CreditCardListActivity and closes itself, with a loading dialog shown from onStart to onFinish.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.wedget.AutoSplitTextView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public class OpenCreditCardActivity extends BaseActivity implements OnClickListener {
	
	private AutoSplitTextView contentText;
	/**
	 * Numbered notes separated by blank lines, shown as-is through the auto-splitting text view.
	 */
	private String contentStr = "1.暂只支持与金卡包绑定账户同名信用卡还款\n\n"
			+ "2.信用卡还款服务只支持借记卡（储蓄卡）扣款，不受理信用卡扣款\n\n"
			+ "3.第二个工作日还款到账\n\n"
			+ "4.开通申请信用卡第二工作日生效，还款日遇节假日顺延至工作日到账";
	private Button okButton;
	private CheckBox checkBox;
	private TextView xieyiText;
	/**
	 * Rebuilt empty on every openCredit call, so the request carries no fields taken from this
	 * screen.
	 */
	private HashMap<String, Object> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_credit_card);
		// A failure while binding views, such as an id missing from the layout, is only printed
		// and leaves the screen partly set up.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initView(){
		View mView=findViewById(R.id.bound_top);
		Button topBack = (Button) mView.findViewById(R.id.top_back);
		TextView title = (TextView) mView.findViewById(R.id.top_title);
		
		title.setText("信用卡还款");
		topBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentText = (AutoSplitTextView) findViewById(R.id.contentText);
		contentText.setText(contentStr);
		
		xieyiText = (TextView) findViewById(R.id.xieyi);
		// setFlags replaces every paint flag with just the underline one, which is why
		// anti-aliasing has to be switched back on right after.
		xieyiText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        xieyiText.getPaint().setAntiAlias(true);//抗锯齿
		xieyiText.setOnClickListener(this);
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		
		checkBox = (CheckBox) findView(R.id.checkBox);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Without the ticked agreement no request is sent; the toast asks the user to tick it.
			if(checkBox.isChecked()){
				openCredit();
			}else{
				showToast("请勾选还款协议！");
			}
			break;
		default:
			break;
		}
	}
	
	public void openCredit(){
		params = new HashMap<String, Object>();
		
		MyHttpClient.post(OpenCreditCardActivity.this, Urls.OPEN_CREDIT, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.json("[开通信用卡还款]", responseBody);
				try{
					// getResult parses the body; a JSON error is only printed, so the user sees no
					// message and stays on this screen.
					BasicResponse res = new BasicResponse(responseBody, OpenCreditCardActivity.this).getResult();
					if(res.isSuccess()){
						startActivity(new Intent(OpenCreditCardActivity.this, CreditCardListActivity.class));
						finish();
					}else{
						T.ss(res.getMsg());
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}
}
