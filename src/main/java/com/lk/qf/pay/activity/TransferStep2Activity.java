/*
 * Confirms a same-name transfer before payment and creates its order on the server. initData reads
 * the name, bank, card, amount and fee extras and computes totalFee, which is amount plus fee.
 * Pressing next sends totalFee to createOrder. On a successful response, the order number, the
 * amount, the inbound card and the name are written into the PosData singleton,
 * TransferByBlueActivity starts, and this screen finishes. A click depends on initData having set
 * totalFee, cardNum and name, since the response handler reads those fields.
 */
package com.lk.qf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.TransferByBlueActivity;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.AmountUtil;
import com.lk.qf.pay.utils.AmountUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public class TransferStep2Activity extends BaseActivity implements View.OnClickListener {
    public Button nextButton;

    public TextView nameText;
    public TextView bankText;
    public TextView amountText;
    public TextView counterFeeText;

    public String name;
    public String bankName;
    public String cardNum;
    public String amount;
    /**
     * Fee as received from the Intent, as a yuan string; it may be empty, which means no fee.
     */
    public String countfee;
    /**
     * Amount plus fee, formatted by AmountUtil.KeepTwo; createOrder receives this value, not the
     * bare amount.
     */
    public String totalFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_step2);
        initView();
        initData();
    }

    public void initView() {
        initTopTitle();
        nextButton = (Button) findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.nameText);
        bankText = (TextView) findViewById(R.id.bankText);
        amountText = (TextView) findViewById(R.id.amountText);
        counterFeeText = (TextView) findViewById(R.id.counterFeeText);
    }

    private void initTopTitle() {
        View top = findViewById(R.id.bound_top);
        Button btnBack = (Button) top.findViewById(R.id.top_back);
        TextView title = (TextView) top.findViewById(R.id.top_title);

        title.setText("同名转账");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        try {
            if (getIntent().getExtras() != null) {
                name = getIntent().getStringExtra("name");
                bankName = getIntent().getStringExtra("bankName");
                cardNum = getIntent().getStringExtra("cardNum");
                amount = getIntent().getStringExtra("amount");
                countfee = getIntent().getStringExtra("countfee");
                float totalf = 0F;
                if (!TextUtils.isEmpty(countfee)) {
                    // Example: amount "100" and countfee "2.5" give 102.5f before formatting. A
                    // missing or non-numeric amount throws here, the catch below swallows it, and
                    // none of the views are filled.
                    totalf = Float.valueOf(amount) + Float.valueOf(countfee);
                } else {
                    totalf = Float.valueOf(amount);
                }
                totalFee = AmountUtil.KeepTwo(totalf);
                if (!TextUtils.isEmpty(name))
                    nameText.setText(name);
                if (!TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(cardNum))
                    bankText.setText(bankName + "(" + cardNum.substring(cardNum.length() - 4, cardNum.length()) + ")");
                // The amount text deliberately shows the total including the fee, prefixed with
                // the yuan sign.
                if (!TextUtils.isEmpty(amount))
                    amountText.setText("￥" + totalFee);
                if (!TextUtils.isEmpty(countfee)) {
                    counterFeeText.setText("(含手续费" + countfee + "元)");
                }else{
                    // With no fee, the fee note is hidden entirely instead of showing an empty
                    // value.
                    counterFeeText.setVisibility(View.GONE);
                }

            } else {
                // Without extras there is nothing to confirm, so the screen closes at once.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 转账创建订单
     */
    private void createOrder(final String amount) {
        // 设置参数
        HashMap<String, Object> map = new HashMap<>();
        map.put("merchantNo", "MERCHANT_NO_PLACEHOLDER");
        // Posts the merchant number to the order endpoint. The amount is not sent here; it is
        // stored locally only after the server returns an order number.
        MyHttpClient.post(this, Urls.ORDER_NUM_JF, map,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, Header[] heads, byte[] b) {
                        Logger.json("[CreateOrder]", b);
                        try {
                            BasicResponse res = new BasicResponse(b,
                                    TransferStep2Activity.this);
                            // getResult returns the parsed response, and isSuccess decides between
                            // storing the order and showing the error.
                            res = res.getResult();
                            if (res.isSuccess()) {
                                // 存订单号
                                PosData.getPosData().setPrdordNo(
                                        res.getJsonBody().getString("orderNo"));
                                // 存金额和转入卡信息
                                PosData.getPosData().setPayAmt(AmountUtils.changeY2F(amount));
                                // cardNum and name come from the fields set in initData, and they
                                // must be set before the next screen starts.
                                PosData.getPosData().setCardNoIn(cardNum);
                                PosData.getPosData().setNameIn(name);
                                // Every PosData value is written before TransferByBlueActivity
                                // starts, and this screen finishes so that back does not return to
                                // a used order.
                                startActivity(new Intent(TransferStep2Activity.this, TransferByBlueActivity.class));
                                finish();
                            } else {
                                // A rejected request shows the server message followed by its
                                // error code as a toast, and the user stays on this screen to
                                // retry.
                                T.ss(res.getMsg() + "\n错误码:"
                                        + res.getRSPCOD());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // Network failures are shown in a dialog with the throwable's message;
                        // PosData is left unchanged.
                        showDialog(error.getMessage());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog covers the whole request and is dismissed in
                        // onFinish, which runs after success or failure.
                        TransferStep2Activity.this.showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        TransferStep2Activity.this.dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                createOrder(totalFee);
                break;

        }
    }
}
