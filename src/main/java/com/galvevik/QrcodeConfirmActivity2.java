/*
 * Reuses the swing-card confirmation screen for a QR-code payment by overriding its setup hooks.
 * The hooks retitle the page, show the pay amount converted from fen to yuan, hide the merchant
 * name and show the account field. onCreate keeps merchantNo from the intent. goPay then passes
 * type 4, the account name and merchantNo to SignaturePadActivity2 and closes this screen. The
 * back button calls exitAndBroadcast with -1, and confirming the finish dialog calls it with 1.
 */
package com.galvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lk.qf.pay.activity.swing.SwingCardConfirmActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.wedget.BaseDialog;

import java.util.HashMap;

/**
 *  商户收款-二维码支付类
 */

public class QrcodeConfirmActivity2 extends SwingCardConfirmActivity {

    public String merchantNo;
    HashMap<String, Object> params;

    @Override
    public void setTitleName() {
        super.setTitleName();
        top_title.setText("扫码支付");
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAndBroadcast(-1,"");
                finish();
            }
        });
    }

    @Override
    public void initPayHint() {
        super.initPayHint();
        payortransfer_hint.setVisibility(View.VISIBLE);
        tv_pay_tip.setText("支付金额");
        // getPayAmt holds the amount in fen; changeFen2Yuan turns it into the yuan text shown to
        // the user.
        tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getPayAmt()));
        tip1Text.setText("请核对刷卡支付信息");
    }


    @Override
    public void initMerchantName() {
        super.initMerchantName();
        merchantNameLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras merchantNo stays null, and goPay forwards that null unchanged.
        if (getIntent().getExtras() != null) {
            merchantNo = getIntent().getStringExtra("merchantNo");
        }
    }


    @Override
    public void goPay() {
        // Runs before accountName is read for the intent extra.
        saveAccountName();

        startActivity(new Intent(this, SignaturePadActivity2.class).putExtra("type", 4).
                putExtra("name", accountName).
                putExtra("merchantNo", merchantNo));
        finish();
    }


    @Override
    public void showDialogFinish(String msg) {
        try {
            // The dialog is built once and reused, so later calls only swap its message and keep
            // the first click listener.
            if (mFinishDialog == null) {
                mFinishDialog = BaseDialog.getDialog(this, "提示", msg, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitAndBroadcast(1,"");
                        finish();
                    }
                });
                // Not cancelable, so the button is the only way out, and it always reports 1 and
                // finishes.
                mFinishDialog.setCancelable(false);
            } else {
                mFinishDialog.setMessage(msg);
            }

            // When the screen is not active the message is updated but nothing is shown.
            if (isActive()) {
                mFinishDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
