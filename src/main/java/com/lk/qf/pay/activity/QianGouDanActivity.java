/*
 * Shows the details of one card transaction passed in through the launching Intent. onCreate reads
 * the serialized TradeListData extra under the key "data". initView then binds the title bar and
 * the detail TextViews and posts a message with what set to 1 to the handler. When the main looper
 * delivers that message, the handler copies each populated field into its view. It masks the card
 * number, reformats the receive time and trims the pay number, while the operator number, acquirer
 * field and trade type get fixed text.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.TradeListData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QianGouDanActivity extends BaseActivity {

	private TextView titlebar_title;

	private TextView tv_merchant_name;
	private TextView tv_merchant_no;
	private TextView tv_terminal_no;
	private TextView tv_operator_no;
	private TextView tv_shoudanhang;
	private TextView tv_card_no;
	private TextView tv_trade_type;
	private TextView tv_trade_no;
	private TextView tv_amount;
	private TextView tv_date_and_time;
	private LinearLayout titlebar_back;
	private Context context;
	/**
	 * Set once in onCreate from the launching Intent and only read by the handler.
	 */
	private TradeListData tradeListData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiangoudan);
		context=this;
		// Must run before initView, because initView queues the message whose handling reads this
		// object.
		if (getIntent() != null)
			tradeListData = (TradeListData) getIntent().getSerializableExtra("data");
		initView();
	}

	private void initView() {
		try {
			titlebar_title=(TextView) findView(R.id.titlebar_title);
			titlebar_title.setText("交易汇总");
			titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
			titlebar_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the activity returns to whichever screen launched it.
					finish();
				}
			});
			tv_merchant_name = (TextView) findViewById(R.id.tv_merchant_name);
			tv_merchant_no = (TextView) findViewById(R.id.tv_merchant_no);
			tv_terminal_no = (TextView) findViewById(R.id.tv_terminal_no);
			tv_operator_no = (TextView) findViewById(R.id.tv_operator_no);
			tv_shoudanhang = (TextView) findViewById(R.id.tv_shoudanhang);
			tv_card_no = (TextView) findViewById(R.id.tv_card_no);
			tv_trade_type = (TextView) findViewById(R.id.tv_trade_type);
			tv_trade_no = (TextView) findViewById(R.id.tv_trade_no);
			tv_amount = (TextView) findViewById(R.id.tv_amount);
			tv_date_and_time = (TextView) findViewById(R.id.tv_date_and_time);
			// Filling is deferred through the handler, so the views are written on a later
			// main-loop turn after onCreate has returned.
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs the activity.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				try {
					// Each field below is written only when it is non-empty and not the literal
					// text "null"; otherwise the view keeps its layout text.
					if (!TextUtils.isEmpty(tradeListData.getMerchantName())&&tradeListData.getMerchantName()!=null&&!tradeListData.getMerchantName().equals("null")){
						tv_merchant_name.setText(tradeListData.getMerchantName());
					}
					if (!TextUtils.isEmpty(tradeListData.getMerchantId())&&tradeListData.getMerchantId()!=null&&!tradeListData.getMerchantId().equals("null")){
						tv_merchant_no.setText(tradeListData.getMerchantId());
					}
					if (!TextUtils.isEmpty(tradeListData.getTid())&&tradeListData.getTid()!=null&&!tradeListData.getTid().equals("null")){
						tv_terminal_no.setText(tradeListData.getTid());
					}
					tv_operator_no.setText("01");
					if (!TextUtils.isEmpty(tradeListData.getCardNo())&&tradeListData.getCardNo()!=null&&!tradeListData.getCardNo().equals("null")){
						// Group the card number in fours and mask the middle digits
						StringBuffer stringb = new StringBuffer();
						// For a 16-digit number such as 1234567812345678, indices 4 to 11 become
						// stars and groups of four are joined by two spaces, giving "1234  ****
						// ****  5678".
						for (int i = 0; i < tradeListData.getCardNo().toCharArray().length; i++) {
							if (i%4==0&&i>0){
								stringb.append("  ");
							}
							if (tradeListData.getCardNo().toCharArray().length==16) {
								if (i > 3 && i < tradeListData.getCardNo().toCharArray().length - 4) {
									stringb.append("*");
								} else {
									stringb.append(tradeListData.getCardNo().toCharArray()[i]);
								}
							}else{
								// Other lengths keep the first four and the last three digits, so
								// a 19-digit number prints as "1234  ****  ****  ****  789".
								if (i > 3 && i < tradeListData.getCardNo().toCharArray().length - 3) {
									stringb.append("*");
								} else {
									stringb.append(tradeListData.getCardNo().toCharArray()[i]);
								}
							}
						}
						tv_card_no.setText(stringb.toString());
					}
					tv_shoudanhang.setText("48561600");
					tv_trade_type.setText("消费");
					if (!TextUtils.isEmpty(tradeListData.getReceiveTime())&&tradeListData.getReceiveTime()!=null&&!tradeListData.getReceiveTime().equals("null")){
						// The receive time arrives as yyyyMMddHHmmss and is shown as yyyy/MM/dd
						// HH:mm:ss; a ParseException skips the pay number and amount below,
						// leaving them unset.
						DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
						Date date = df.parse(tradeListData.getReceiveTime());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						String time = sdf.format(date);
						tv_date_and_time.setText(time);
					}
					if (!TextUtils.isEmpty(tradeListData.getPayNo())&&tradeListData.getPayNo()!=null&&!tradeListData.getPayNo().equals("null")){
						// The first five characters of the pay number are dropped before display.
						tv_trade_no.setText(tradeListData.getPayNo().substring(5));
					}
					if (!TextUtils.isEmpty(tradeListData.getAmount())&&tradeListData.getAmount()!=null&&!tradeListData.getAmount().equals("null")){
						tv_amount.setText(tradeListData.getAmount());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			}

	};

	/**
	 * Adds nothing beyond the base class behaviour; all view filling happens once, from onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
