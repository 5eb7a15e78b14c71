/*
 * Shows the result of a transaction started elsewhere, read from the intent's action, a success
 * flag "code", a message and an error code. The action picks the title and, for some actions,
 * extra work. Scan-payment results go to exitAndBroadcast on every way out, and a successful
 * device activation is recorded in the local database. The top back button, the confirm button and
 * the back key each close the screen. Only the confirm button also disconnects Bluetooth when
 * Constant.IS_ACTIVATE is "2".
 */
package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.DeviceActivateSncodeManager;
import com.lk.qf.pay.db.entity.DeviceActivateSncode;
import com.lk.qf.pay.golbal.Constant;
import com.lk.qf.pay.golbal.MApplication;

/**
 * 显示交易结果信息
 */
public class ShowMsgActivity extends BaseActivity {
    private Button backBtn;
    private TextView tvMsg, tvMsg2;
    private ImageView ivCode;
    private String action;
    private boolean code = false;
    private String msg;
    private String codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_msg);
		View layout = findViewById(R.id.bound_top);
		// 初始化标题栏
		Button topBack = (Button) layout.findViewById(R.id.top_back);
		topBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(action.equals("ACTION_SMZF")){
					if (code) {
						exitAndBroadcast(0,msg);
					} else {
						exitAndBroadcast(1,msg);
					}
				}
				finish();				
			}
		});
		TextView top_title = (TextView) layout.findViewById(R.id.top_title);
		// Any stored "tradetype" is reset to empty each time this screen opens.
		if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref()
				.getSharePrefString("tradetype"))) {
			MApplication.getInstance().getMySharedPref()
					.putSharePrefString("tradetype", "");
		}
		action = getIntent().getAction();
		code = getIntent().getBooleanExtra("code", false);
		msg=getIntent().getStringExtra("msg");
		try {
			if(!TextUtils.isEmpty(getIntent().getStringExtra("codes"))){
				codes=getIntent().getStringExtra("codes");
				// Any of these listed codes sets "isdownworkkey" to "true" in shared preferences;
				// other codes or an empty extra leave it as it was.
				if(codes.equals("930999")||codes.equals("300036")||codes.equals("01")||codes.equals("54")||codes.equals("59")){
					MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ivCode = (ImageView) findViewById(R.id.iv_show_msg_code);
		// The success or failure icon set here is replaced only for card queries, where success
		// shows the balance icon instead.
		if (code) {
			ivCode.setImageResource(R.drawable.iv_success);
		} else {
			ivCode.setImageResource(R.drawable.iv_fail);
		}
		// An action not listed here keeps the title from the layout.
		if (action.equals("ACTION_CARD_QUERY")) {
			top_title.setText("银行卡查询");
			if (code) {
				ivCode.setImageResource(R.drawable.iv_balance);
			} else {
				ivCode.setImageResource(R.drawable.iv_fail);
			}
		} else if (action.equals("WITHFRAWADD")) {
			top_title.setText("提现");

		} else if (action.equals("ACTION_CASH_IN")) {
			top_title.setText("收款");
		} else if (action.equals("ACTION_WZJF")) {
			top_title.setText("违章缴费");
		} else if (action.equals("ACTION_TRANSFER")) {
			top_title.setText("转账");
		} else if (action.equals("ACTION_SJCZ")) {
			top_title.setText("手机充值");
		}else if (action.equals("ACTION_SMZF")) {
			top_title.setText("扫码支付");
		}else if (action.equals("ACTION_DEVICE_ACTIVATE")) {
			top_title.setText("设备激活支付");
		}else if(action.equals("ACTION_SBCG")){
            top_title.setText("物料申请支付");
        }
		tvMsg = (TextView) findViewById(R.id.tv_show_msg_info);
		tvMsg2 = (TextView) findViewById(R.id.tv_show_msg_info2);
		tvMsg.setText(msg);
		// The error-code line is shown only on failure and hidden on success.
		if(!code){
			tvMsg2.setVisibility(View.VISIBLE);
			tvMsg2.setText("错误码:"+codes);
		}else{
			tvMsg2.setVisibility(View.GONE);
		}
		// Activation counts as done only when the message contains "交易成功". In that case the status
		// flag becomes "2" and the user's account and terminal number are stored together as one
		// record.
		if(action.equals("ACTION_DEVICE_ACTIVATE")&&msg.contains("交易成功")){
            Constant.ACTIVATE_STUTAS="2";//已激活
            DeviceActivateSncodeManager dsm=DeviceActivateSncodeManager.getInstance(this);
            DeviceActivateSncode ds= new DeviceActivateSncode();
            ds.phone= MApplication.getInstance().getUser_2().uAccount;;
            ds.sncode= PosData.getPosData().getTermNo();
            Log.i("sn_jin",ds.sncode+"hhhh"+ds.phone);
            dsm.insertOne(ds);
		}
        findViewById(R.id.btn_show_msg_confirm).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Scan payments report 0 on success and 1 on failure through
                    	// exitAndBroadcast before closing, as the other two exits do.
                    	if(action.equals("ACTION_SMZF")){
                    		if (code) {
        						exitAndBroadcast(0,msg);
        					} else {
        						exitAndBroadcast(1,msg);
        					}
                    	}
                        // When IS_ACTIVATE is "2", the Bluetooth connection is dropped and the
                        // flag is set back to "1", so a second confirm does not disconnect again.
                        if(Constant.IS_ACTIVATE.equals("2")){//断开蓝牙设备
                            MApplication.getInstance().bluetoothConnection.disConnect();
                            Constant.IS_ACTIVATE="1";
                        }
                        finish();
                    }
                });

    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bl = false;
		// Only the key-down of back is handled here, with the same scan-payment report and finish
		// as the buttons, and the method then returns false. Every other event, including back's
		// key-up, goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(action.equals("ACTION_SMZF")){
				if (code) {
					exitAndBroadcast(0,msg);
				} else {
					exitAndBroadcast(1,msg);
				}
			}finish();
		} else {
			bl = super.dispatchKeyEvent(event);
		}
		return bl;
	}
}
