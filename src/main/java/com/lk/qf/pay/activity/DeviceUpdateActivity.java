/*
 * Starts an update of a Bluetooth card reader and follows its progress in a modal dialog. onCreate
 * disconnects the current link when BLEConnectBinder reports state 2, then shows the serial passed
 * in the "sn" extra. The submit button opens DeviceUpdateByBlueActivity. An OK result builds the
 * dialog and then calls updateDevice on the connection's bluetooth_dz. The dialog's views are kept
 * in static fields so that the static setProgess method can update them, so startupdatedialog must
 * run before any call to setProgess.
 */
package com.lk.qf.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.lk.qf.pay.activity.swing.DeviceUpdateByBlueActivity;
import com.lk.qf.pay.golbal.BluetoothConnection;

public class DeviceUpdateActivity extends BaseActivity  {
    private Context context;
    private LinearLayout titlebar_back;
    private TextView titlebar_title;
    private TextView tv_sn;
    private LinearLayout ll_submit;



    /**
     * These statics belong to the class, not to one screen. Each call to startupdatedialog
     * overwrites them, and they keep pointing at the last dialog built.
     */
    private static AlertDialog dialogs;
    private static TextView tv_count;
    private static ProgressBar progesss;
    private static boolean isfinish=false;


    private static LinearLayout ll_queding;
    private static LinearLayout ll_yes_progess;
    private static TextView tv_status;
    private static LinearLayout ll_no_progess;
    static TextView tv_name;
    BluetoothConnection bluetoothConnection;
    public static final int REQUEST_DEVICE_UPDATE = 0X0C;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_update);
        context = this;
        bluetoothConnection=new BluetoothConnection(this);
        // The link is dropped only when the reported state equals 2; any other state leaves it
        // untouched.
        if (BLEConnectBinder.getInstance(context).getBluetoothState() == 2) {
            bluetoothConnection.disConnect();
        }
        initView();
    }

    private void initView() {
        try {
            titlebar_title = (TextView) findView(R.id.titlebar_title);
            titlebar_title.setText("设备检测");
            titlebar_back = (LinearLayout) findViewById(R.id.titlebar_back);
            titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tv_sn= (TextView) findViewById(R.id.tv_sn);
            tv_sn.setText(getIntent().getStringExtra("sn"));
            ll_submit=(LinearLayout) findViewById(R.id.ll_submit);
            ll_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // REQUEST_DEVICE_UPDATE lets onActivityResult recognise the reply from the
                    // Bluetooth screen.
                    startActivityForResult(new Intent(DeviceUpdateActivity.this,DeviceUpdateByBlueActivity.class),REQUEST_DEVICE_UPDATE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startupdatedialog(){
        inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.itme_dialog_update, null);
        tv_count = (TextView) layout.findViewById(R.id.tv_count);
        tv_status = (TextView) layout.findViewById(R.id.tv_status);
        ll_yes_progess= (LinearLayout) layout.findViewById(R.id.ll_yes_progess);
        ll_no_progess= (LinearLayout) layout.findViewById(R.id.ll_no_progess);
        ll_queding= (LinearLayout) layout.findViewById(R.id.ll_queding);
        ll_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.cancel();
            }
        });

        progesss = (ProgressBar) layout.findViewById(R.id.progesss1);

        dialogs = new AlertDialog.Builder(DeviceUpdateActivity.this).create();
        dialogs.show();
        dialogs.setCanceledOnTouchOutside(false);
        dialogs.getWindow().setContentView(layout);
        // Clearing these two flags lets views inside the custom layout take focus and use the soft
        // keyboard.
        dialogs.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        /*
         * 自动弹出软键盘的问题: 在对话框页面里，如果含有输入框
        （EditText）等，软键盘一直影响弹出（就是未获取焦点都弹出），解决办法：
        * */
        dialogs.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Closing the dialog also closes the activity, but only when the last status was the
        // success string.
        dialogs.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(isfinish){
                    finish();
                }
            }
        });
    }

    /**
     * The status "正在更新" switches to the progress view: for d = 40 the bar is set to 40, the label
     * reads "40%", and the dialog cannot be cancelled. Any other status shows the text, makes the
     * dialog cancellable, and sets isfinish to true only when the text is "固件更新成功".
     */
    public static void setProgess(int d,String str){
        if(str.equals("正在更新")){
            ll_no_progess.setVisibility(View.GONE);
            ll_yes_progess.setVisibility(View.VISIBLE);
            progesss.setProgress(d);
            tv_count.setText(d+"%");
            dialogs.setCancelable(false);
        }else{
            ll_no_progess.setVisibility(View.VISIBLE);
            ll_yes_progess.setVisibility(View.GONE);
            tv_status.setText(str);
            dialogs.setCancelable(true);
            if(str.equals("固件更新成功")){
                isfinish=true;
            }else{
                isfinish=false;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_DEVICE_UPDATE) {
            // The dialog is built before updateDevice is called, so its static views exist by the
            // time progress reports arrive.
            startupdatedialog();
            bluetoothConnection.bluetooth_dz.updateDevice();
        }
    }
}
