/*
 * Shows a confirmation screen for a card already read on a Bluetooth reader, then gets or checks
 * the card PIN according to the static BluetoothConnection.DevType before handing off to goPay.
 * init finds the views and registers this activity as a callback on the shared
 * BluetoothConnection. It then runs the overridable hooks setTitleName, initPayHint,
 * initMerchantName and initRateLayout, fills the cardholder-name field, and requests the rate list
 * for the terminal. The card number, chosen rate and PIN block are read from or written to the
 * PosData singleton for later steps. goPay and the hooks are empty here, so subclasses such as
 * TransferConfirmActivity supply the screen text and the next step.
 */
package com.lk.qf.pay.activity.swing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.CardAccountManager;
import com.lk.qf.pay.db.entity.CardAccount;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.PinDes;
import com.lk.qf.pay.utils.Utils;
import com.lk.qf.pay.wedget.SecurityPasswordEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalPinResult;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 刷卡确认
 */
public class SwingCardConfirmActivity extends BaseActivity implements View.OnClickListener, IBluetoothCallback {

    public Button balance_confirm_btn;

    public TextView top_title;

    public TextView tv_pay_amount;
    public TextView tv_pay_tip;

    public TextView payRateText;
    public TextView cardNoText;
    public TextView nameText;
    public TextView tip1Text;
    public Button topBack;
    public TextView all_status;
    public LinearLayout payortransfer_hint;
    public LinearLayout merchantNameLayout;
    public LinearLayout rateLayout;
    public LinearLayout accountLayout;
    public EditText accountNameEdit;
    public SecurityPasswordEditText passwordLayout2;
    public EditText passwordEdit;
    /**
     * Holds the PIN value delivered by the reader in onGetPassword; the same value is also stored
     * in PosData as the pinblock.
     */
    public String pinBlk;
    public String pinkey;
    public IJFOrderDetail sjczDetail;
    public String cardPwd;
    public BluetoothConnection blueCon;
    private String rate;
    /**
     * Parallel to ratesDesc: index i of both arrays describes the same rate, so a choice in
     * queryRate maps back to its rateNo. Both stay null until getBindDevice gets a successful
     * response.
     */
    private String[] ratess = null;
    private String[] ratesDesc = null;
    HashMap<String, Object> params;
    /**
     * Set true in init for device types 2, 4, 6, 7 and 8, and whenever onGetPassword runs. Types
     * 2, 7 and 8 refuse to pay in onClick while it is still false.
     */
    public boolean isInputPassword = false;
    public String accountName;
    public CardAccountManager cardAccountManager;
    /**
     * Set to 1 in onClick just before goPay for device types 6, 7 and 8. The handler reads it to
     * decide whether to disable the confirm button.
     */
    private int isCanCreateMerchants = 0;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swing_card_confirm);
        mContext = this;
        init();
    }



    /**
     * Any exception in the steps below is printed, and the steps after it do not run.
     */
    private void init() {
        try {
            cardAccountManager = CardAccountManager.getInstance(this);
            all_status = (TextView) findViewById(R.id.all_status);
            cardNoText = (TextView) findViewById(R.id.cashin_card_no_text);
            cardNoText.setText(Utils.hiddenCardNo(PosData.getPosData().getCardNo()));
            passwordLayout2 = (SecurityPasswordEditText) findViewById(R.id.passwordLayout2);
            passwordEdit = passwordLayout2.getSecurityEdit();
            nameText = (TextView) findViewById(R.id.cashin_name);
            nameText.setText(MApplication.getInstance().getUser_2().uName);
            payRateText = (TextView) findViewById(R.id.cashin_pay_rate_text);

            payRateText.setOnClickListener(this);

            View layout = findViewById(R.id.bound_top);
            topBack = (Button) layout.findViewById(R.id.top_back);
            top_title = (TextView) layout.findViewById(R.id.top_title);
            topBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            balance_confirm_btn = (Button) findViewById(R.id.balance_confirm_btn);
            balance_confirm_btn.setOnClickListener(this);

            payortransfer_hint = (LinearLayout) findViewById(R.id.payortransfer_hint);
            tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
            tv_pay_tip = (TextView) findViewById(R.id.tv_pay_tip);
            merchantNameLayout = (LinearLayout) findViewById(R.id.merchantNameLayout);
            rateLayout = (LinearLayout) findViewById(R.id.rateLayout);
            tip1Text = (TextView) findViewById(R.id.tip1Text);
            accountLayout = (LinearLayout) findViewById(R.id.accountLayout);
            accountNameEdit = (EditText) findViewById(R.id.accountNameEdit);
            blueCon = MApplication.getInstance().bluetoothConnection;
            // Registers this activity so the connection's callbacks (onGetPassword, inputPassword,
            // onError and others) reach it. onDestroy removes it again.
            blueCon.refreshActivity(this);
            blueCon.addCallback(this);
            // The hooks run after the views are found, because overrides set text and visibility
            // on them. They run before the name block below, because initMerchantName may make
            // accountLayout visible, and the else-if branch tests that.
            setTitleName();
            initPayHint();
            initMerchantName();
            initRateLayout();

            //显示持卡人姓名
            if (getClass().equals(TransferConfirmActivity.class)) {
                boolean isSameName = MApplication.getInstance().getSharedPref().getSharePrefBoolean("IS_SAME_NAME", false);
                if (isSameName) {
                    accountNameEdit.setEnabled(false);
                    Log.i("jin", "name+ss" + MApplication.getInstance().getUser_2().uName);
                    accountNameEdit.setText(PosData.getPosData().getNameIn());
                } else {
                    accountNameEdit.setEnabled(true);
                    CardAccount temp = new CardAccount();
                    temp.phone = MApplication.getInstance().getUser_2().uAccount;
                    temp.cardNum = PosData.getPosData().getCardNo();
                    CardAccount cardAccount = cardAccountManager.queryOne(temp);
                    if (cardAccount != null) {
                        Log.i("jin", "name+==" + MApplication.getInstance().getUser_2().uName);
                        accountNameEdit.setText(cardAccount.accountName);
                    } else {
                        Log.i("jin", "name+" + MApplication.getInstance().getUser_2().uName);
                        accountNameEdit.setText(MApplication.getInstance().getUser_2().uName);
                    }

                }
            } else if (accountLayout.getVisibility() == View.VISIBLE) {
                CardAccount temp = new CardAccount();
                temp.phone = MApplication.getInstance().getUser_2().uAccount;
                temp.cardNum = PosData.getPosData().getCardNo();
                CardAccount cardAccount = cardAccountManager.queryOne(temp);
                if (cardAccount != null) {
                    Log.i("jin", "name+aa" + MApplication.getInstance().getUser_2().uName);
                    // A stored name containing "%" is shown without its first character, e.g.
                    // "%Li" is shown as "Li".
                    if (cardAccount.accountName.indexOf("%") != -1) {
                        accountNameEdit.setText(cardAccount.accountName.substring(1));
                    } else {
                        accountNameEdit.setText(cardAccount.accountName);
                    }

                } else {
                    Log.i("jin", "name+xx" + MApplication.getInstance().getUser_2().uName);
                    accountNameEdit.setText(MApplication.getInstance().getUser_2().uName);
                }
            }

            // Device types 2, 4, 6, 7 and 8 start with the PIN marked as entered; type 2 also
            // shows tip3Text. Types 3 and 5 show the on-screen password field, which onClick
            // reads.
            if (BluetoothConnection.DevType == 4) {

                isInputPassword = true;
                all_status.setText("密码已输入");
            } else if (BluetoothConnection.DevType == 2) {
                isInputPassword = true;
                all_status.setText("密码已输入");
                findViewById(R.id.tip3Text).setVisibility(View.VISIBLE);
            } else if (BluetoothConnection.DevType == 3) {
                passwordLayout2.setVisibility(View.VISIBLE);
            } else if (BluetoothConnection.DevType == 5) {
                passwordLayout2.setVisibility(View.VISIBLE);
            } else if (BluetoothConnection.DevType == 6) {
                isInputPassword = true;
                all_status.setText("密码已输入");
            } else if (BluetoothConnection.DevType == 7) {
                isInputPassword = true;
                all_status.setText("密码已输入");
            } else if (BluetoothConnection.DevType == 8) {
                isInputPassword = true;
                all_status.setText("密码已输入");
            }
            // The order detail is read only when the intent carries extras; otherwise sjczDetail
            // stays null.
            if (getIntent().getExtras() != null)
                sjczDetail = (IJFOrderDetail) getIntent().getSerializableExtra("IJFOrderDetail");
            // Runs last and loads the selectable rates for this terminal.
            getBindDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置标题
     */
    public void setTitleName() {

    }

    /**
     * 设置付款提示信息
     */
    public void initPayHint() {
    }

    /**
     * 设置商户相关信息
     */
    public void initMerchantName() {

    }

    /**
     * 设置费率相关信息
     */
    public void initRateLayout() {

    }

    public void onClick(View v) {
        int id = v.getId();
        // The confirm button first requires a non-empty cardholder name when the name row is
        // visible, then branches on the device type. Each branch either reaches goPay or stops
        // with a message.
        if (id == R.id.balance_confirm_btn) {
                if (accountLayout.getVisibility() == View.VISIBLE) {
                    accountName = accountNameEdit.getText().toString().trim();
                    Log.i("jin", "accountName++" + accountName);
                    if (TextUtils.isEmpty(accountName)) {
                        showDialog("请输入持卡人姓名");
                        return;
                    }
                }
                if (BluetoothConnection.DevType == 4) {//密码已经输入，不需要重复输入。
                    goPay();
                } else if (BluetoothConnection.DevType == 3) {

                    // Type 3: the on-screen password must be exactly six characters. It is turned
                    // into a PIN block by PinDes using PosData's pin key and card number. The
                    // result replaces cardPwd and is stored as the pinblock, and any exception
                    // closes the screen.
                    cardPwd = passwordLayout2.getPassword();

                    if (TextUtils.isEmpty(cardPwd)) {
                        showDialog(getResources().getString(R.string.inputbankCardPwd));
                    } else if (cardPwd.length() != 6) {//必须是6位密码
                        showDialog("银行卡密码长度应为6位数");
                    } else {
                        try {
                            cardPwd = PinDes.pinResultMak("11111111111111110123456789ABCDEF", PosData.getPosData().getPinKey(), PosData.getPosData().getCardNo(), cardPwd);
                        } catch (Exception e) {
                            T.ss("密码有误");
                            finish();
                            return;
                        }
                        PosData.getPosData().setPinblock(cardPwd);
                        goPay();
                    }

                } else if (BluetoothConnection.DevType == 2) {
                    if (isInputPassword) {
                        goPay();
                    } else {
                        showToast("请输入密码");
                    }
                } else if (BluetoothConnection.DevType == 5) {
                    cardPwd = passwordLayout2.getPassword();
                    if (TextUtils.isEmpty(cardPwd)) {
                        showDialog(getResources().getString(R.string.inputbankCardPwd));
                    } else if (cardPwd.length() != 6) {//必须是6位密码
                        showDialog("银行卡密码长度应为6位数");
                    } else {
                        try {
                            //由设备计算PIN块，转为十六进制字符串
                            CalPinResult result = Controler.CalPin(cardPwd.getBytes(), PosData.getPosData().getCardNo());
                            result.commResult.toDisplayName();
                            if (result.commResult == CommEnum.COMMRET.NOERROR) {
                                String pin = new String();
                                for (int k = 0; k < 8; k++) {
                                    pin += String.format("%02x", result.pinBlock[k]);
                                }
                                cardPwd = pin;
                            } else {
                                T.ss("密码有误");
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            T.ss("密码有误");
                            finish();
                            return;
                        }
                        PosData.getPosData().setPinblock(cardPwd);
                        goPay();
                    }
                } else if (BluetoothConnection.DevType == 6) {
                    // Type 6 accepts a pinblock that is non-empty and not "00", or any pinblock
                    // when the "tradetype" preference is "YSF". Message 1 is queued before goPay,
                    // so the handler disables the confirm button after this click is handled.
                    if ((!TextUtils.isEmpty(PosData.getPosData().getPinblock()) && !PosData.getPosData().getPinblock().equals("00")) || MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                        isCanCreateMerchants = 1;
                        if (isCanCreateMerchants == 1) {
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        goPay();
                    } else {
                        // Without an acceptable pinblock, a toast is shown through the
                        // connection's current activity and that connection's current callback
                        // gets onError. For this activity, onError finishes the screen.
                        blueCon.activity.showToast("密码不能为空");
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().onError();
                        }
                    }
                } else if (BluetoothConnection.DevType == 7) {
                    // Type 7 uses the same pinblock test as type 6, but also requires
                    // isInputPassword before disabling the button and calling goPay.
                    if ((!TextUtils.isEmpty(PosData.getPosData().getPinblock()) && !PosData.getPosData().getPinblock().equals("00")) || MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                        if (isInputPassword) {
                            isCanCreateMerchants = 1;
                            if (isCanCreateMerchants == 1) {
                                Message message = Message.obtain();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                            goPay();
                        } else {
                            showToast("请输入密码");
                        }
                    } else {
                        blueCon.activity.showToast("密码不能为空");
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().onError();
                        }
                    }
                } else if (BluetoothConnection.DevType == 8) {
                    // Type 8 follows the same rules as type 7.
                    if ((!TextUtils.isEmpty(PosData.getPosData().getPinblock()) && !PosData.getPosData().getPinblock().equals("00")) || MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                        if (isInputPassword) {
                            isCanCreateMerchants = 1;
                            if (isCanCreateMerchants == 1) {
                                Message message = Message.obtain();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                            goPay();
                        } else {
                            showToast("请输入密码");
                        }
                    } else {
                        blueCon.activity.showToast("密码不能为空");
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().onError();
                        }
                    }
                }

        } else if (id == R.id.btn_back) {
                finish();
        } else if (id == R.id.cashin_pay_rate_text) {
                // Tapping the rate text opens the rate chooser.
                queryRate();
        }
    }


    /**
     * A no-argument Handler is bound to the thread that creates the activity, so handleMessage
     * runs on the UI thread. Message 1 disables the confirm button only while isCanCreateMerchants
     * is 1.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (isCanCreateMerchants == 1) {
                        balance_confirm_btn.setEnabled(false);
                        break;
                    }
            }
        }
    };

    /**
     * Lists ratesDesc with the first item preselected. Picking index i stores ratess[i] in both
     * rate and PosData and shows ratesDesc[i] on the rate text.
     */
    private void queryRate() {
        Dialog dialog = new AlertDialog.Builder(this).setTitle("选择费率类型").setSingleChoiceItems(
                ratesDesc, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            rate = ratess[which];
                            System.err.println("---------------------->>>" + rate);
                            PosData.getPosData().setRate(rate);
                            payRateText.setText(ratesDesc[which]);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 获得费率列表
     */
    private void getBindDevice() {
        // Posts the terminal number to the device-list URL. The loading dialog is shown in onStart
        // and dismissed in onFinish, whether the request succeeds or fails.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("termNo", PosData.getPosData().getTermNo());
        MyHttpClient.post(this, Urls.TERM_DEVICE_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json("[终端列表]", responseBody);
                try {
                    BasicResponse res = new BasicResponse(responseBody, mContext).getResult();
                    if (res.isSuccess()) {
                        JSONArray array = res.getJsonBody().getJSONArray("rate");
                        ratess = new String[array.length()];
                        ratesDesc = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            ratess[i] = array.getJSONObject(i).optString("rateNo");
                            ratesDesc[i] = array.getJSONObject(i).optString("rateDesc");
                        }
                        // The first rate becomes the default. For example, with two rates the
                        // first is shown and stored and the row stays visible for changing it;
                        // with exactly one rate the row is hidden.
                        payRateText.setText(ratesDesc[0]);
                        rate = ratess[0];
                        PosData.getPosData().setRate(rate);
                        if (ratess.length == 1) {
                            rateLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success reply shows its message together with the response code.
                        showDialogFinish(res.getMsg() + "\n错误码:" + res.getRSPCOD());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showDialog_net_error(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }
        });
    }

    /**
     * The IBluetoothCallback methods left empty here do nothing for this screen; subclasses
     * override the ones they need.
     */
    @Override
    public void showMessage(String msg, int i) {

    }

    @Override
    public void goToNext() {

    }

    @Override
    public void startDiscovery() {

    }

    @Override
    public void showDeviceList(BluetoothDevice device) {

    }

    @Override
    public boolean isHaveDevice(BluetoothDevice device) {
        return false;
    }

    @Override
    public void afterCon() {

    }

    @Override
    public void refreshReConnect(boolean isButton) {

    }

    @Override
    public void showUnConnectView(boolean isShowButton) {

    }

    @Override
    public void showConnectView(boolean isShowButton) {

    }

    /**
     * Empty here; each subclass decides what confirming leads to.
     */
    @Override
    public void goPay() {

    }

    @Override
    public void onDestroy() {
        // Removes the callback before the activity is torn down, so the shared connection no
        // longer calls into this instance.
        blueCon.removeCallback(this);
        super.onDestroy();

    }

    @Override
    public void isActivate() {

    }

    @Override
    public void readingCard() {

    }

    @Override
    public void onError() {
        // Any reader error closes this screen.
        finish();

    }

    @Override
    public void onGetPassword(String password) {
        // A PIN from the reader is marked as entered and stored in both pinBlk and PosData. It
        // then passes the same name check as the confirm button and proceeds to goPay without a
        // button tap.
        isInputPassword = true;
        pinBlk = password;
        PosData.getPosData().setPinblock(password);
        if (accountLayout.getVisibility() == View.VISIBLE) {
            accountName = accountNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(accountName)) {
                showDialog("请输入持卡人姓名");
                return;
            }
        }
        goPay();
    }

    @Override

    public void inputPassword(final int keyLength) {
        // The key length is passed to the password field inside runOnUiThread, because views may
        // only be changed on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                passwordLayout2.setTextValue(keyLength);
            }
        });
    }

    @Override
    public void startTrade() {

    }

    @Override
    public void endDiscovery() {

    }

    /**
     * 保存填写的账户名
     */
    public void saveAccountName(){
        try {
            if (accountLayout.getVisibility() == View.VISIBLE){
                CardAccount temp = new CardAccount();
                temp.phone = MApplication.getInstance().getUser_2().uAccount;
                temp.cardNum = PosData.getPosData().getCardNo();
                temp.accountName = accountNameEdit.getText().toString().trim();
                cardAccountManager.insertOne(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
