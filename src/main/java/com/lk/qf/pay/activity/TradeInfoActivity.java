/*
 * Shows a payment confirmation screen with the amount, a computed fee, the settlement card and a
 * merchant, then hands the chosen merchant to CashInByBlueActivity. onCreate calls initView, which
 * fills the labels and calls initMerchant; initMerchant picks a default merchant, using isenacle
 * when the "tradetype" preference is "YSF". merchantInfoList, merchantInfo and select_position are
 * shared by initMerchant, onClick and onActivityResult. The merchant and card pickers return
 * through onActivityResult, keyed by the SELECT_MERCHANT and UPDATE_CARD request codes.
 */
package com.lk.qf.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.MerchantInfoTools;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TradeInfoActivity extends BaseActivity implements OnClickListener {

	//切换结算卡
	private RelativeLayout rl_debit_card;
	
	//选择商户
	private RelativeLayout rl_select_merchant;

	private TextView tv_amount;

	private TextView tv_server_charge;

	private TextView tv_debit_card;
	
	private TextView tv_select_merchant;

	private LinearLayout ll_submit;
	
	//布局切换背景颜色
	private RelativeLayout rl_top;

	//返回
	private LinearLayout titlebar_back;

	private TextView titlebar_title;
	
	private ImageView title_image;

	private MerchantInfoTools merchantInfoTools;

	private List<MerchantInfo> merchantInfoList;

	private Context  context;
	
	private MerchantInfo merchantInfo;

	/**
	 * Holds the result of the latest isenacle call and is reset at the start of each call.
	 */
	private boolean isenacles;

	//支持YSF的商户代码
	private String[] merchant_code;
	
	private LinearLayout ll_img;

	//记住商户所选位置
	private int select_position;
	
	/**
	 * 选择商户
	 */
	public static final int SELECT_MERCHANT = 52;

	/**
	 * 更新借记卡
	 */
	public static final int UPDATE_CARD = 53;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_info);
		context=this;
		initView();
	}

	private void initView() {
		try {
			rl_top = (RelativeLayout) findViewById(R.id.rl_top);
			rl_top.setBackgroundColor(Color.parseColor("#FFB819"));
			titlebar_title = (TextView) findView(R.id.titlebar_title);
			titlebar_title.setText("");
			titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
			titlebar_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title_image = (ImageView) findViewById(R.id.title_image);
			title_image.setImageResource(R.drawable.trade_info_help);
			ll_img=(LinearLayout) findViewById(R.id.ll_img);
			ll_img.setOnClickListener(this);
			ll_img.setVisibility(View.GONE);
			
			ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
			ll_submit.setOnClickListener(this);
			
			tv_amount = (TextView) findViewById(R.id.tv_amount);
			tv_server_charge = (TextView) findViewById(R.id.tv_server_charge);
			tv_debit_card = (TextView) findViewById(R.id.tv_debit_card);
			tv_select_merchant = (TextView) findViewById(R.id.tv_select_merchant);
			rl_debit_card=(RelativeLayout) findViewById(R.id.rl_debit_card);
			rl_debit_card.setOnClickListener(this);

			rl_select_merchant=(RelativeLayout) findViewById(R.id.rl_select_merchant);
			rl_select_merchant.setOnClickListener(this);
						
			// The value from AmountUtils.changeFen2Yuan is formatted with two decimals, so a zero
			// amount shows "0.00", the exact text the submit check refuses.
			tv_amount.setText(new DecimalFormat("0.00").format(new Double(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()))));
            
			//判断交易类型是否为YSF
			if(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")){
				// For the YSF trade type the amount is multiplied by 3.8 and divided by 1000, so
				// 100.00 shows 0.38.
				tv_server_charge.setText(new DecimalFormat("0.00").format(new Double(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt())).doubleValue() * 3.8 / 1000));
			}else {
				// For other trade types the amount is multiplied by 6.3, divided by 1000 and then
				// 2 is added, so 100.00 shows 2.63.
				tv_server_charge.setText(new DecimalFormat("0.00").format(new Double(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt())).doubleValue() * 6.3 / 1000+2));
			}

			BankCardItem bankCardItem=MApplication.getInstance().getUser_2().cardInfo;
			// Shows the bank name and the last four digits of the card. Without a bound card the
			// label keeps its "暂无结算卡" text, which the submit check refuses.
			if (bankCardItem != null && bankCardItem.getCardNo() != null && bankCardItem.getCardNo().length() >= 4) {
				tv_debit_card.setText(bankCardItem.getBank()+"   ("+bankCardItem.getCardNo().substring(bankCardItem.getCardNo().length()-4)+")");
			}

			//加载默认商户
			initMerchant();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 *加载所有商户
	 */
	public void initMerchant() {
		try {
			merchantInfoTools = new MerchantInfoTools(this);

			merchantInfoList=new ArrayList<>();
			// The empty list made on the line above is replaced at once, so a null from
			// getCanUseMerchant skips selection entirely.
			merchantInfoList=merchantInfoTools.getCanUseMerchant();
			if(merchantInfoList!=null){
				//判断交易类型是否为YSF
				if(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
					merchant_code = getResources().getStringArray(R.array.merchant_code);
					//遍历商户数据，筛选出支持ysf的商户
					for (int i = 0; i < merchantInfoList.size(); i++) {

						if (isenacle(i)) {
							merchantInfo = merchantInfoList.get(i);
							//更新选择标记
							select_position=i;
							tv_select_merchant.setText(merchantInfo.mname);
							Log.i("jin", "默认商户号+" + merchantInfo.mno);
							break;
						}
					}
				}else {
					//默认设置第一个商户
					select_position=0;
					// An empty list throws here, and the catch below absorbs it, so the merchant
					// label keeps its starting text.
					merchantInfo = merchantInfoList.get(0);
					tv_select_merchant.setText(merchantInfo.mname);
					Log.i("jin", "默认商户号+" + merchantInfo.mno);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Compares the four characters at indexes 7 to 10 of the merchant's mno with each configured
	 * code and returns true if any of them matches. The loop does not stop at the first match. An
	 * mno shorter than 11 characters throws, which ends initMerchant's search through its catch.
	 */
	public boolean isenacle(int pos){
		isenacles=false;
		for(int i=0;i<merchant_code.length;i++){
			if(merchantInfoList.get(pos).mno.substring(7,11).equals(merchant_code[i])){
				isenacles=true;
			}
		}
		Log.i("jin","mno+"+merchantInfoList.get(pos).mno+"+isen+"+isenacles);
		return isenacles;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.ll_submit:
            	try {
                	// The checks run in a fixed order: merchant label, then amount, then card
                	// label. Each check compares the label text with a fixed string, and only the
                	// first failing check shows its message.
                	if(!tv_select_merchant.getText().equals("暂无可用商户")) {
						if(!tv_amount.getText().equals("0.00")) {
							if(!tv_debit_card.getText().equals("暂无结算卡")) {
								// Passes the selected merchant object as an extra, then closes
								// this screen so Back does not return to it.
								startActivity(new Intent(this, CashInByBlueActivity.class).putExtra("cashin_merchantInfo", merchantInfo));
								finish();
							}else {
								T.ss("暂无结算卡,请先确认是否绑卡");
							}
						}else {
							T.ss("金额不能为0");
						}	
					}else {
						T.ss("暂无可用商户,请创建新商户");
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			break;
			case R.id.rl_debit_card:
				// When isHaveStandard is true, the card picker is never opened.
				if(merchantInfoTools.isHaveStandard()){
					T.ss("合规商户不能变更银行卡！");
				}else{
					startActivityForResult(new Intent(this,BindBankCardActivity.class).setAction("变更银行卡"),UPDATE_CARD);
				}
				break;
			case R.id.rl_select_merchant:
				startActivityForResult(new Intent(this, MerchantInfoActivity.class).putExtra("select_position", select_position).putExtra("merchantInfoList", (Serializable) merchantInfoList), SELECT_MERCHANT);
				break;
            
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			if (requestCode == SELECT_MERCHANT) {
				if(data!=null){
					// Looks up the picked index, defaulting to 0, in the same list that was sent
					// to the picker. The stored position and the merchant therefore stay aligned.
					merchantInfo=merchantInfoList.get(data.getIntExtra("select", 0));
					select_position = data.getIntExtra("select", 0);
					tv_select_merchant.setText(merchantInfo.mname);
					Log.i("jin", "默认商户号+" + merchantInfo.mno);
				}
			}
			if(requestCode==UPDATE_CARD){
				// Reads the card again from the user object, which the bind screen is expected to
				// have updated. Unlike the check in initView, this line assumes a card number of
				// at least four characters.
				BankCardItem bankCardItem=MApplication.getInstance().getUser_2().cardInfo;
				tv_debit_card.setText(bankCardItem.getBank()+"   ("+bankCardItem.getCardNo().substring(bankCardItem.getCardNo().length()-4)+")");
			}
		}
	}
	
}
