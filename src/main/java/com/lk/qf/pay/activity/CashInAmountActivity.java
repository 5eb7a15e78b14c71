package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.AmountUtils;

/**
 * 收款: 输入收款金额 (元), 选刷卡/插卡或云闪付 (tradetype "YSF"), 金额以分存入 PosData.payAmt, 进入交易信息页 TradeInfoActivity.
 */
public class CashInAmountActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashin_amount);
		et_amount = (EditText) findViewById(R.id.et_amount);
		findViewById(R.id.btn_swipe).setOnClickListener(this);
		findViewById(R.id.btn_ysf).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String amount = et_amount.getText().toString().trim();
		if (!amount.matches("\\d+(\\.\\d{1,2})?") || Long.parseLong(AmountUtils.changeY2F(amount)) <= 0) {
			showToast("请输入正确的收款金额");
			return;
		}
		PosData.getPosData().clearPosData();
		PosData.getPosData().setPayAmt(AmountUtils.changeY2F(amount));
		MApplication.getInstance().getMySharedPref().putSharePrefString("tradetype",
				v.getId() == R.id.btn_ysf ? "YSF" : "");
		startActivity(new Intent(this, TradeInfoActivity.class));
	}
}
