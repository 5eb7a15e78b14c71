/*
 * Shows the sales slip of one trade. onCreate reads a serialized TradeBean under "data" and a
 * string under "mname" from the launching intent, then init finds the views and fills them from
 * the bean. Most fields go through tos so that null shows as empty text, and the card number goes
 * through Utils.hiddenCardNo. When the bean carries a signature path, a button opens
 * WebViewActivity on a server address built from that path; otherwise the button is hidden.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeBean;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.util.HashMap;

public class SalesSlipActivity extends BaseActivity {

	private TextView merchantNameText;
	private TextView merchantNoText;
	private TextView ordIdText;
	private TextView termIdText;
	private TextView cardNoText;
	private TextView ordDateText;
	private TextView ordAmtText;
	private String userName;
	private String mname;
	private String userAccount;
	private int width, height;
	private Context ctx;
	private TradeBean detail;
	private HashMap<String, String> params;
	private Button withdraw;

	private ImageView Image;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradesales_slip);
		// detail must be set before init runs, because init reads every displayed field from it;
		// an intent without "data" leaves it null.
		detail = (TradeBean) getIntent().getSerializableExtra("data");
		mname = getIntent().getStringExtra("mname");
		init();
	}

	private void init() {
		CommonTitleBar title = (CommonTitleBar) findViewById(R.id.titlebar_sales);
		title.setCanClickDestory(this, true);
		merchantNameText = (TextView) findViewById(R.id.slip_merchant_name);
		merchantNoText = (TextView) findViewById(R.id.slip_merchant_no);
		ordIdText = (TextView) findViewById(R.id.slip_ord_id);
		termIdText = (TextView) findViewById(R.id.slip_term_no);
		cardNoText = (TextView) findViewById(R.id.slip_card_no);
		ordDateText = (TextView) findViewById(R.id.slip_ord_date);
		ordAmtText = (TextView) findViewById(R.id.slip_ord_amt);
		btn_next = (Button) findViewById(R.id.btn_next);

		// Merchant name and trade time are passed straight to setText, not through tos like the
		// other fields.
		merchantNameText.setText(detail.getMerchantName());
		merchantNoText.setText(tos(detail.getMerchantId()));
		ordIdText.setText(tos(detail.getPrdOrdNO()));
		termIdText.setText(tos(detail.getTerNo()));
		cardNoText.setText(Utils.hiddenCardNo(detail.getBankCardNo()));
		ordDateText.setText(detail.getTarnTime());
		// The amount gets a yuan suffix: "100.00" shows as "100.00元", and a null amount shows as
		// just "元".
		ordAmtText.setText(tos(detail.getTranAmt()) + "元");

		if (detail.getTranState().equals("00")
				|| detail.getTranState().equals("01")
				|| detail.getTranState().equals("02")
				|| detail.getTranState().equals("03")
				|| detail.getTranState().equals("04")
				|| detail.getTranState().equals("05")
				|| detail.getTranState().equals("06")
				|| detail.getTranState().equals("07")
				|| detail.getTranState().equals("08")) {
		} else if (detail.getTranState().equals("09")) {
		}
		// Hiding the button for a null or empty signature path means the click handler below is
		// only reachable when a path exists.
		if (detail.getSignurl() == null || detail.getSignurl().equals("")) {
			btn_next.setVisibility(View.GONE);
		}
		
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (detail.getSignurl() != null
						|| "".equals(detail.getSignurl())) {
					Intent in=new Intent(SalesSlipActivity.this,WebViewActivity.class);
					// The "url" extra joins a fixed server prefix with the bean's relative
					// signature path, and the "title" extra carries the sales slip heading for the
					// web screen.
					in.putExtra("url", "http://203.0.113.10:8021/mpcctp/"+detail.getSignurl());
					in.putExtra("title","签购单");
					startActivity(in);
				}
			}
		});

	}

	/**
	 * Turns null into an empty string, so the views show nothing instead of receiving null.
	 */
	private String tos(String s) {
		return s == null ? "" : s;
	}
}
