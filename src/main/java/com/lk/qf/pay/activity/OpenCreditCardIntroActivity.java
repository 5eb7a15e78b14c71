/*
 * Reuses the credit-card opening layout as a read-only notice. initView sets the title, the back
 * button and a five-item terms text, then hides layout1 and the OK button so nothing can be
 * submitted. Binding errors in onCreate are caught and printed.
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.wedget.AutoSplitTextView;

public class OpenCreditCardIntroActivity extends BaseActivity {
	
	private AutoSplitTextView contentText;
	/**
	 * Same notes as the opening screen, with the holiday rule split into its own fifth item.
	 */
	private String contentStr = "1.暂只支持与金卡包绑定账户同名信用卡还款\n\n"
			+ "2.信用卡还款服务只支持借记卡（储蓄卡）扣款，不受理信用卡扣款\n\n"
			+ "3.刷卡后，第二个工作日还款到账\n\n"
			+ "4.开通申请信用卡,第二工作日生效\n\n"
			+ "5.还款如遇节假日，顺延至工作日到账";
	private Button okButton;
	private TextView xieyiText;
	private LinearLayout layout1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_credit_card);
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
		
		layout1 = (LinearLayout) findView(R.id.layout1);
		layout1.setVisibility(View.GONE);
		
		okButton = (Button) findViewById(R.id.btn_ok);
		// With the button gone, this screen offers no action beyond going back.
		okButton.setVisibility(View.GONE);
		
	}
}
