/*
 * Base Bluetooth card-reader screen that finds a reader, connects to it, confirms with the server
 * that the reader is bound to the logged-in user, downloads working keys and then prompts for a
 * card. onCreate builds the views and calls initBule, which registers this activity as a callback
 * on the application-wide BluetoothConnection and either starts discovery or goes straight to
 * afterCon. afterCon runs getEqueList, then optionally addEqu, then getPinkey and downloadPineky;
 * for device types 2 and 3 it continues through isActivate and downloadActivateInfo to startTrade.
 * Subclasses fill in the empty hooks, and runtime instanceof checks on mContext choose the update,
 * cash-in or activation variants. Cross-screen state is kept in shared-preference flags and in the
 * static ischeckupdate field.
 */
package com.lk.qf.pay.activity.swing;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.topwise.mposusdk.device.DeviceManagerBinder;
import com.callatro.pay.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.symevan.CrashHandler;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.DeviceUpdateActivity;
import com.lk.qf.pay.adapter.AddBlueDeviceListAdapter;
import com.lk.qf.pay.beans.BasicResponse;
import com.lk.qf.pay.beans.BindDeviceInfo;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.IBluetoothCallback;
import com.lk.qf.pay.golbal.IJFOrderDetail;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.MyHttpClient;
import com.lk.qf.pay.utils.AmountUtils;
import com.lk.qf.pay.wedget.BaseDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mf.mpos.pub.Controler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingCardByBlueActivity extends BaseActivity implements IBluetoothCallback, View.OnClickListener{
    /**
     * Static, so it is shared by every instance and subclass. initBule sets it true only when the
     * running screen is a MoreUpdateByBlueActivity, and resets it on every other screen.
     */
    public static boolean ischeckupdate = false;
    private int query;
    private String pinkey;
    public TextView top_title;
    public Button topBack;
    private LinearLayout buttonLayout;
    private RelativeLayout ll_bound_all;
    public LinearLayout ll_swing_blue_lv;
    public TextView all_status;
    private TextView lv_status;
    public Button bleConn;
    private TextView tv_set;
    private ListView lv_device;
    /**
     * Replaced with a fresh instance in each onResume, so it is null until the first onResume
     * runs. The Bluetooth callbacks that touch it depend on that order.
     */
    public AddBlueDeviceListAdapter adapter;
    private final String TAG = "SwingCardByBlueActivity";
    /**
     * Devices found during the current scan, kept unique by MAC address. showDeviceList fills it,
     * the item callback indexes into it by list position, and refreshReConnect and onPause empty
     * it.
     */
    public List<BluetoothDevice> devices = new LinkedList<BluetoothDevice>();
    /**
     * The single BluetoothConnection owned by MApplication. This activity borrows it and registers
     * itself as a listener, so its flags (isAuto, isNeedInsertCard, alreadyBoundFlag) outlive this
     * screen.
     */
    public BluetoothConnection blueCon;
    public String merchantNo;
    private AddBlueDeviceListAdapter.Callback callback;
    public TextView tv_pay_tip;
    public TextView tv_pay_amount;
    public LinearLayout payortransfer_hint;
    public IJFOrderDetail sjczDetail;
    private int targetSdkVersion;

    /**
     * Working-key material and the matching check values from the BLUETOOTH_SIGN response.
     * downloadPineky fills them and passes them to the driver that matches blueCon.DevType.
     */
    private String zmakkey;
    private String zpincv;
    private String ztrackkey;
    private String zmakcv;
    private String ztrackcv;

    /**
     * Property names looked up in the system build.prop by isMIUI. The device counts as matching
     * if any one of them is present.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private Context mContext;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private boolean permissions;

    ControllerListener controllerListener;
    SimpleDraweeView gifView;
    /**
     * gifUri1 is the searching animation, used at 1.71 aspect ratio, and gifUri2 is the card
     * prompt shown by startTrade at 1.58. startDiscovery swaps back to gifUri1.
     */
    Uri gifUri1, gifUri2;
    PipelineDraweeController draweeController;
    /**
     * The last animation obtained from Fresco. The listener replaces it once the final image is
     * set, and the discovery, reading and PIN callbacks start or stop it. Every user checks it for
     * null because the image may still be loading.
     */
    Animatable animatable;

    /**
     * Bound terminals read from the BIND_DEVICE_LIST response. It is a field that each getEqueList
     * response appends to, and the loop there searches it for the connected reader's serial.
     */
    private ArrayList<BindDeviceInfo> deviceList = new ArrayList<BindDeviceInfo>();
    private String termNo = null;
    private boolean activate_status;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "iscash" preference records whether the running screen is the cash-in subclass,
        // since mContext is this activity and instanceof tests its runtime class. The four init
        // calls run in order: titles, then views and the adapter callback, then Bluetooth, which
        // may call afterCon or showConnectView and so needs the views first, then the subclass
        // hook.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.swing_card_blue);
            mContext = this;
            if (mContext instanceof CashInByBlueActivity) {
                MApplication.getInstance().getMySharedPref().putSharePrefString("iscash", "true");
            } else {
                MApplication.getInstance().getMySharedPref().putSharePrefString("iscash", "false");
            }
            initTopTitle();
            initLinearLayout();
            initBule();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The crash handler is installed as the process-wide default after setup, and "isclose" is
        // cleared so that other code sees this screen as open. onDestroy sets it back to true only
        // when it tears the connection down.
        CrashHandler crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isclose", false);
    }


    /**
     * 子类实现初始化方法
     */
    public void initData() {

    }

    private void initBule() {
        // Registers before checking the link state, so callbacks raised by a connection that is
        // already up reach this screen. alreadyBoundFlag is reset to false because getEqueList and
        // boundDevice decide binding again for each visit.
        blueCon = MApplication.getInstance().bluetoothConnection;
        blueCon.refreshActivity(this);// 刷新显示页面
        blueCon.isNeedInsertCard = true;
        blueCon.alreadyBoundFlag = false;// 标识是否绑定
        blueCon.addCallback(this);
        if (mContext instanceof MoreUpdateByBlueActivity) {
            ischeckupdate = true;
        } else {
            ischeckupdate = false;
        }
        // When the link already exists, the firmware-update screen asks the reader directly for an
        // update check. Every other screen goes straight to the binding flow in afterCon.
        if (blueCon.isConnected()) {// 如果已连接
            if (mContext instanceof MoreUpdateByBlueActivity) {// 如果是升级固件时
                blueCon.bluetooth_dz.checkUpdate();
            } else {
                afterCon();
            }
        } else {// 没连接时先连接
            // isAuto is set before startDiscovery. A false return means Bluetooth could not start
            // scanning, so the retry button layout is shown instead of the device list.
            blueCon.isAuto = true;
            if (blueCon.startDiscovery(this)) {// 如果返回true，蓝牙正常 开始搜索
                showConnectView(false);// 直接来到扫描页面
            } else {// 没有找到蓝牙功能
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initTopTitle() {
        // 初始化顶部标题栏
        View topLaout = findViewById(R.id.bound_top);
        topBack = (Button) topLaout.findViewById(R.id.top_back);
        top_title = (TextView) topLaout.findViewById(R.id.top_title);
        // Back button returns RESULT_CANCELED, so the caller can tell a user abort from the
        // RESULT_OK that afterCon sends on the device-update screen.
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwingCardByBlueActivity.this.setResult(RESULT_CANCELED);
                SwingCardByBlueActivity.this.finish();
            }
        });

        View lv_layout = findViewById(R.id.connect_blue_listview);
        lv_status = (TextView) lv_layout.findViewById(R.id.lv_status);
        lv_device = (ListView) lv_layout.findViewById(R.id.lv_device);
        setTitleName();
    }

    /**
     * 子类实现设置标题栏
     */
    public void setTitleName() {

    }


    private void initLinearLayout() {
        tv_set = (TextView) findViewById(R.id.tv_set);
        Logger.i("jin", "执行初始化操作");
        // The settings text opens dialogshow, which explains that scanning may need location
        // permission and links to the app's details page.
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogshow();
            }
        });
        ll_bound_all = (RelativeLayout) findViewById(R.id.ll_bound_all);
        ll_swing_blue_lv = (LinearLayout) findViewById(R.id.ll_swing_blue_lv);
        all_status = (TextView) findViewById(R.id.all_status);
        payortransfer_hint = (LinearLayout) findViewById(R.id.payortransfer_hint);
        bleConn = (Button) findViewById(R.id.bleConn);
        tv_pay_amount = (TextView) findViewById(R.id.tv_pay_amount);
        tv_pay_tip = (TextView) findViewById(R.id.tv_pay_tip);
        callback = new AddBlueDeviceListAdapter.Callback() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void itemBtClick(int pos) {
                // A tap is ignored only while the link is both connecting and connected. Otherwise
                // the tapped row's position indexes devices, so the list and the adapter rows must
                // stay in the same order. For example, tapping row 2 connects devices.get(2).
                if (blueCon.isConnecting && blueCon.isConnected()) {
                } else {
                    BluetoothDevice device = devices.get(pos);
                    Logger.i("jin", "执行连接设备操作");
                    blueCon.connectDevice(device);
                }
            }
        };
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        try {
            gifView = (SimpleDraweeView) findViewById(R.id.gifView);
            gifUri1 = Uri.parse("res://" + getPackageName() + "/2130837783");

            gifUri2 = Uri.parse("res://" + getPackageName() + "/2130837784");

            // Fresco hands over the Animatable only when the final image is set. The listener
            // starts it and stores it so later callbacks can stop or restart the same animation.
            controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String s, ImageInfo imageInfo, Animatable animatable) {
                    if (animatable != null) {
                        // 开始播放动画
                        animatable.start();
                        SwingCardByBlueActivity.this.animatable = animatable;

                    }
                }
            };
            draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().
                    setControllerListener(controllerListener).setUri(gifUri1).setAutoPlayAnimations(true).build();
            gifView.setController(draweeController);
            gifView.setAspectRatio(1.71F);
            // May be null at this point because the image has not loaded yet. The listener fills
            // the field in later.
            animatable = draweeController.getAnimatable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts on the unconnected layout with the device list hidden. initBule later switches to
        // the list if scanning starts.
        showUnConnectView(false);// 扫描页面
        initPayHint();
    }

    /**
     * 子类重写实现初始化提示内容
     */
    public void initPayHint() {

    }

    /**
     * The bleConn button asks the shared connection to reconnect or rescan. refreshReConnect
     * disables this button, and endDiscovery and showConnectView(true) enable it again.
     */
    @OnClick({R.id.bleConn})
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.bleConn:
                blueCon.reConnect();
                break;
        }

    }

    @Override
    public void showMessage(final String msg, final int color) {
        // Posted to the UI thread because the Bluetooth callbacks that call it can arrive on other
        // threads.
        runOnUiThread(new Runnable() {
            public void run() {
                all_status.setText(msg);

            }
        });
    }

    @Override
    public void goToNext() {
    }

    @Override
    public void showDeviceList(final BluetoothDevice device) {
        // Removes duplicates by MAC address before appending, so repeated discovery reports of one
        // reader do not shift row positions in devices. The adapter still receives every reported
        // device.
        boolean isHave = false;
        for (BluetoothDevice mdevice : devices) {
            if (mdevice.getAddress().equals(device.getAddress())) {
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            devices.add(device);// 把搜索到的可用设备，添加到列表中
        }
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.addDevice(device);// 把设备加载到列表适配器中
            }
        });
    }

    @Override
    public void refreshReConnect(boolean showbutton) {
        try{
        // Runs on the UI thread because it clears the adapter backing the ListView. The retry
        // button stays disabled until endDiscovery or showConnectView(true) enables it.
        runOnUiThread(new Runnable() {
            public void run() {
                devices.clear();
                adapter.clear();// 清空
                adapter.notifyDataSetChanged();// 刷新
                bleConn.setEnabled(false);
                try {
                    if (animatable != null)
                        animatable.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void afterCon() {
        // Chooses the post-connection step by screen. The device-update screen just returns
        // RESULT_OK. The firmware screen reads isupdate, where 0 means up to date, 1 unsupported,
        // and 2 or 3 opens the update dialog; any other value shows nothing. Every other screen
        // checks binding on the server.
        if (mContext instanceof DeviceUpdateByBlueActivity) {
            all_status.setText("设备已连接，将跳到设备检测页面开始更新");
            showUnConnectView(false);
            setResult(RESULT_OK);
            finish();
        } else if (mContext instanceof MoreUpdateByBlueActivity) {// 如果是升级固件时
            Log.i("jin", "设备是否需要更新++" + blueCon.bluetooth_dz.isupdate);
            all_status.setText("设备已连接，正在查询是否需要更新");
            showUnConnectView(false);
            switch (blueCon.bluetooth_dz.isupdate) {
                case 0:
                    showDialogFinish("当前版本已是最新，无需更新");
                    break;
                case 1:

                    showDialogFinish("当前版本不支持更新固件");
                    break;
                case 2:

                    showDialogUpdate("设备需要更新固件，前往更新");
                    break;
                case 3:

                    showDialogUpdate("设备需要手动更新固件，前往更新");
                    break;

            }
        } else {
            all_status.setText("设备已连接，正在查询绑定状态");
            showUnConnectView(false);
            getEqueList();

        }

    }

    @Override
    public void showDialogUpdate(String msg) {
        try {
            // mFinishDialog belongs to the base class and is created once. A second call only
            // replaces the message and shows the existing dialog, so the first buttons stay.
            if (mFinishDialog == null) {
                mFinishDialog = BaseDialog.getDialog(SwingCardByBlueActivity.this, "提示", msg,
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // isupdate is reset to 0 before opening DeviceUpdateActivity with
                                // the reader's serial as the "sn" extra, so a return visit does
                                // not prompt again at once.
                                blueCon.bluetooth_dz.isupdate = 0;
                                startActivity(new Intent(SwingCardByBlueActivity.this, DeviceUpdateActivity.class).putExtra("sn", blueCon.deviceSN));
                                finish();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                mFinishDialog.setCancelable(false);
            } else {
                mFinishDialog.setMessage(msg);

            }
            mFinishDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local shortcut for binding: if the serial is already in the saved set (getEqueList saves
     * every bound termNo), the reader counts as bound and trading starts with no request.
     * Otherwise addEqu asks the server to bind it.
     */
    public void boundDevice() {
        if (MApplication.getInstance().getMySharedPref().isHaveSn(blueCon.deviceSN)) {
            blueCon.alreadyBoundFlag = true;
            startTrade();
        } else {
            addEqu();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // "isaa" and "isfinish" are both set by showActiveDialog when it hands over to the
            // activation screen. In that case this teardown skips Controler.CancelComm and does
            // not cancel DeviceManagerBinder or blueCon, so the open link survives into the next
            // activity, and both flags are cleared for one-time use.
            if (MApplication.getInstance().getMySharedPref().getSharePrefString("isaa").equals("true")) {
                MApplication.getInstance().getMySharedPref().putSharePrefString("isaa", "false");
            } else {
                Logger.i("jin", "执行取消操作");
                Controler.CancelComm();
            }
            Logger.i("jin", "isfinish");
            if (!MApplication.getInstance().getMySharedPref().getSharePrefBoolean("isfinish", false)) {
                DeviceManagerBinder.getInstance().cancel();
                MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isclose", true);
                blueCon.cancel();
            } else {
                Logger.i("jin", "isfinish");
                MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isfinish", false);
                MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isclose", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Marks the stored page as "aa" and unregisters from the shared connection before
        // super.onDestroy, so no later Bluetooth event reaches this destroyed activity.
        MApplication.getInstance().getMySharedPref().putSharePrefString("page", "aa");
        blueCon.removeCallback(SwingCardByBlueActivity.this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A new adapter is built on each resume, and onPause clears both the device list and the
        // adapter, so every return to the screen starts with an empty list.
        adapter = new AddBlueDeviceListAdapter(this, callback);
        lv_device.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SendState", "requestCode" + requestCode + "***resultCode:" + resultCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        devices.clear();
        adapter.clear();
    }


    private void addEqu() {
        HashMap<String, Object> m_hashMap = new HashMap<String, Object>();
        // Binds the connected reader's serial (termNo) to the user's account (custMobile) through
        // POS_BING.
        m_hashMap.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        m_hashMap.put("termNo", blueCon.deviceSN);
        Log.e("BoundMsg", "custMobile:" + MApplication.getInstance().getUser_2().uAccount + ";termNo:" + blueCon.deviceSN);
        MyHttpClient.post(this, Urls.POS_BING, m_hashMap, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    BasicResponse res = new BasicResponse(arg2,
                            SwingCardByBlueActivity.this.mContext).getResult();
                    Log.e("BoundMsg", "resMasg==" + res.getMsg());
                    if (res.isSuccess()) {
                        getPinkey();
                    } else {
                        // Response code "030003" is handled the same as success and goes on to key
                        // download. Any other failure drops the Bluetooth link and shows a closing
                        // dialog with the message and code.
                        if (res.getRSPCOD().equals("030003")) {
                            getPinkey();
                        } else {
                            blueCon.disConnect();
                            showDialogFinish(res.getMsg() + "\n错误码:" + res.getRSPCOD());

                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // On network failure only an error dialog appears. The link stays up, and the
                // loading dialog is closed in onFinish.
                showDialog_net_error(arg3);
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

        });
    }

    private void getEqueList() {
        HashMap<String, Object> m_hashMap = new HashMap<String, Object>();
        // Asks the server for every terminal bound to the user's account (custMobile).
        m_hashMap.put("custMobile", MApplication.getInstance().getUser_2().uAccount);
        MyHttpClient.post(this, Urls.BIND_DEVICE_LIST, m_hashMap, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, org.apache.http.Header[] arg1, byte[] arg2) {
                Logger.json("[终端列表]", arg2);
                try {
                    BasicResponse res = new BasicResponse(arg2,
                            SwingCardByBlueActivity.this.mContext).getResult();
                    if (res.isSuccess()) {
                        // Each termNo in "termList" is saved to preferences, which is the set that
                        // boundDevice's isHaveSn checks, and added to deviceList.
                        JSONArray array = res.getJsonBody().getJSONArray("termList");
                        for (int i = 0; i < array.length(); i++) {
                            BindDeviceInfo bindDeviceInfo = new BindDeviceInfo();
                            bindDeviceInfo.setTermNo(array.getJSONObject(i).optString("termNo"));
                            MApplication.getInstance().getMySharedPref().saveSn(array.getJSONObject(i).optString("termNo"));
                            deviceList.add(bindDeviceInfo);
                        }
                        // Searches the list for the connected reader's serial. A match marks the
                        // reader bound and returns right after starting key download. If the
                        // serial is null, or no entry matches, control reaches the addEqu call
                        // below.
                        termNo = blueCon.deviceSN;
                        if (termNo != null) {
                            Log.e("SwingCardByBlueActivity", "###SN:" + blueCon.deviceSN);
                            for (int i = 0; i < deviceList.size(); i++) {
                                if (termNo.equals(deviceList.get(i).getTermNo())) {
                                    MApplication.getInstance().getMySharedPref().saveSn(blueCon.deviceSN);
                                    blueCon.alreadyBoundFlag = true;
                                    Log.e("SwingCardByBlueActivity", "SN:" + deviceList.get(i).getTermNo());
                                    getPinkey();
                                    return;
                                }
                            }
                        }

                        // Reached only when no list entry matched. Since initBule reset
                        // alreadyBoundFlag, the reader is then bound through addEqu, which also
                        // leads to getPinkey on success.
                        if (!blueCon.alreadyBoundFlag) {
                            addEqu();

                        }

                    } else {
                        Log.i("aa", res.getMsg());
                        showDialogFinish(res.getMsg() + "\n错误码:" + res.getRSPCOD());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int arg0, org.apache.http.Header[] arg1, byte[] arg2, Throwable arg3) {
                showDialog_net_error(arg3);
            }

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

        });

    }


    @Override
    public void showUnConnectView(final boolean showButton) {
        runOnUiThread(new Runnable() {
            public void run() {
                ll_bound_all.setVisibility(View.VISIBLE);
                ll_swing_blue_lv.setVisibility(View.GONE);
                if (showButton) {
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showConnectView(final boolean showButton) {
        runOnUiThread(new Runnable() {// 显示设备列表页面
            public void run() {
                ll_bound_all.setVisibility(View.VISIBLE);
                ll_swing_blue_lv.setVisibility(View.VISIBLE);
                if (showButton) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    bleConn.setEnabled(true);
                } else {
                    buttonLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void goPay() {

    }

    @Override
    public void onError() {
        finish();
    }

    @Override
    public void onGetPassword(String pinBlock) {

        PosData.getPosData().setPinblock(pinBlock);
        goToNext();
    }

    @Override
    public boolean isHaveDevice(BluetoothDevice device) {
        boolean isHave = false;
        for (BluetoothDevice mdevice : devices) {
            if (mdevice.getAddress().equals(device.getAddress())) {
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    public void getPinkey() {

        // Only DevType values 2 to 8 start a key download. All of them go to the same request, and
        // the per-type handling is in downloadPineky's response. Any other type, for example 1,
        // sends nothing, and the flow stops here.
        if (blueCon.DevType == 4) {
            downloadPineky();
        } else if (blueCon.DevType == 3 || blueCon.DevType == 2) {
            downloadPineky();
        } else if (blueCon.DevType == 5) {
            downloadPineky();
        } else if (blueCon.DevType == 6) {

            downloadPineky();

        } else if (blueCon.DevType == 7) {
            downloadPineky();
        } else if (blueCon.DevType == 8) {
            downloadPineky();
        }
    }

    // 向服务器请求工作密钥
    private void downloadPineky() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sends the reader's serial and model to BLUETOOTH_SIGN. The JSON body returns three keys
        // with their check values.
        params.put("termNo", blueCon.deviceSN);
        params.put("termType", blueCon.deviceType);
        MyHttpClient.post(this, Urls.BLUETOOTH_SIGN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

                try {
                    BasicResponse re = new BasicResponse(arg2,
                            SwingCardByBlueActivity.this).getResult();
                    if (re.isSuccess()) {
                        zmakkey = re.getJsonBody().optString("zmakkey");
                        pinkey = re.getJsonBody().optString("zpinkey");
                        ztrackkey = re.getJsonBody().optString("ztrackkey");

                        zpincv = re.getJsonBody().optString("zpincv");
                        ztrackcv = re.getJsonBody().optString("ztrackcv");
                        zmakcv = re.getJsonBody().optString("zmakcv");
                        // The PIN key is also stored in PosData so that later transaction code can
                        // read it.
                        PosData.getPosData().setPinKey(pinkey);
                        // Type 4 takes the keys and check values as six separate arguments. Types
                        // 2 and 3 skip loading keys here and go to the activation check.
                        if (blueCon.DevType == 4) {// 一步方法下载工作密钥
                            blueCon.bluetooth_dh.updateWorkKey(pinkey, ztrackkey, zmakkey, zpincv, ztrackcv,
                                    zmakcv);
                        } else if (blueCon.DevType == 3 || blueCon.DevType == 2) {
                            isActivate();
                        } else if (blueCon.DevType == 5) {
                            // Types 5, 7 and 8 take each key followed by the first eight
                            // characters of its check value. For example, a 16-character zpincv
                            // adds only its first 8 characters after pinkey. Type 6 passes these
                            // 8-character prefixes as separate arguments instead.
                            blueCon.bluetooth_mf.updateWorkKey(pinkey+zpincv.substring(0,8), ztrackkey+ztrackcv.substring(0,8), zmakkey+zmakcv.substring(0,8));

                        } else if (blueCon.DevType == 6) {

                            blueCon.bluetooth_dz.updateWorkKey(pinkey, zpincv.substring(0,8), ztrackkey, ztrackcv.substring(0,8),
                                    zmakkey, zmakcv.substring(0,8));


                        } else if (blueCon.DevType == 7) {

                            blueCon.bluetooth_device_standard.updateWorkKey(pinkey+zpincv.substring(0,8), ztrackkey+ztrackcv.substring(0,8),
                                    zmakkey+zmakcv.substring(0,8));


                        } else if (blueCon.DevType == 8) {

                            blueCon.bluetooth_device_standard.updateWorkKey(pinkey+zpincv.substring(0,8), ztrackkey+ztrackcv.substring(0,8),
                                    zmakkey+zmakcv.substring(0,8));


                        }
                    } else {
                        // Server refusal, a JSON parse error and a network failure all set
                        // "isdownworkkey" to "true", so the key-download result can be checked
                        // after this screen closes.
                        MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
                        showDialogFinish(re.getMsg() + "\n错误码:" + re.getRSPCOD());

                    }
                } catch (JSONException e) {
                    MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey", "true");
                showDialog_net_error(arg3);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Returns false for any manufacturer other than the one fixed string compared here, and false
     * if build.prop cannot be read. Otherwise it returns true if any one of the three property
     * keys exists in that file.
     */
    public static boolean isMIUI() {
        boolean isMiui = false;
        String device = Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = " + device);
        if (device.equals("Xiaomi")) {
            System.out.println("this is a xiaomi device");
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                e.printStackTrace();
                return isMiui;
            }
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        }
        return isMiui;

    }

    public void gotoPermissionSettings(Context context) {
        // Opens the system app-details page for the given context's package through a "package:"
        // URI, where the user can grant location permission.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void downloadActivateInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("termNo", blueCon.deviceSN);
        MyHttpClient.post(this, Urls.ACTIVATE_QUERY, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Logger.json("jh", arg2);
                try {
                    BasicResponse res = new BasicResponse(arg2,
                            SwingCardByBlueActivity.this.mContext).getResult();
                    if (res.isSuccess()) {
                        // Reads "status" from the reciveableInf object. An object without the key
                        // reads as 0 through optInt, and status values other than 0, 1 or 3 take
                        // no action.
                        JSONObject array = res.getJsonBody().getJSONObject("reciveableInf");

                        int status = array.optInt("status");
                        Log.i("res", res.getJsonBody() + "jihuo" + status);
                        //status=0的时候是未激活，=1的时候已激活,=3的时候无需激活
                        if (status == 0) {
                            // A missing or empty amountPay is stored as "0". For example, ""
                            // becomes "0", which is then shown through AmountUtils.changeFen2Yuan
                            // on the activation screen before trading starts for the activation
                            // payment.
                            PosData.getPosData().setActiveAmt(String.valueOf(array.optString("amountPay")));
                            if (array.optString("amountPay").equals("")) {
                                PosData.getPosData().setActiveAmt("0");
                            }
                            if (mContext instanceof ActiveEqipByBlueActivity) {
                                //当前是激活页面
                                tv_pay_tip.setText("激活金额");
                                tv_pay_amount.setText(AmountUtils.changeFen2Yuan(PosData.getPosData().getActiveAmt()));
                                payortransfer_hint.setVisibility(View.VISIBLE);
                                startTrade();
                            } else {
                                //非激活页面，提示用户去激活
                                Log.i("ss", "ss");
                                // Other screens do not trade with an unactivated reader. They
                                // offer to open the activation screen instead.
                                showActiveDialog();
                            }
                        } else if (status == 1) {
                            // Once the reader is activated, or activation is not required, the
                            // activation screen has nothing to do and shows a 2-second notice.
                            // Other screens start trading.
                            if (mContext instanceof ActiveEqipByBlueActivity) {
                                showTimerDialog("设备已激活,可正常使用", 2000L, mContext);
                            } else {
                                startTrade();
                            }
                        } else if (status == 3) {
                            if (mContext instanceof ActiveEqipByBlueActivity) {
                                showTimerDialog("设备无需激活，可正常使用", 2000L, mContext);
                            } else {
                                startTrade();
                            }

                        }
                    } else {
                        showDialogFinish(res.getMsg() + "\n错误码:" + res.getRSPCOD());
                        Log.i("hhh", "hh" + res.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showDialog_net_error(arg3);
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


    @Override
    public void startTrade() {
        // Runs on the UI thread because the Bluetooth flow calls it too. It swaps the picture to
        // the card prompt at 1.58 aspect ratio, closes any loading dialog and sets the prompt text
        // by the stored "tradetype".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().
                            setControllerListener(controllerListener).setUri(gifUri2).setAutoPlayAnimations(true).build();
                    gifView.setController(draweeController);
                    gifView.setAspectRatio(1.58F);
                    animatable = draweeController.getAnimatable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
                // "tradetype" equal to "YSF" asks for a tap. Any other value, or none, asks for a
                // swipe or an inserted card.
                if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype")) && MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
                    showMessage("此终端已经绑定,请用刷卡器挥卡...", 1);
                } else {
                    showMessage("此终端已经绑定,请用刷卡器刷卡/插卡...", 1);
                }
            }

        });


    }

    @Override
    public void isActivate() {
        // When the stored page is "MerchantNameActivity", the activation query is skipped. The
        // user is told to complete merchant details and the screen closes.
        if (MApplication.getInstance().getMySharedPref().getSharePrefString("page").equals("MerchantNameActivity")) {
            new AlertDialog.Builder(SwingCardByBlueActivity.this).setTitle("提示")
                    .setMessage("设备连接成功，请完善商户信息").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).create().show();
        } else {
            //从服务器查询是否激活
            downloadActivateInfo();
        }

    }

    public void showActiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("蓝牙设备没有激活，是否激活");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Before finishing, sets "isfinish" and "isaa" so that onDestroy keeps the
                // Bluetooth link open for the activation screen. "checkActive" is passed as false.
                Intent intent = new Intent(mContext, ActiveEqipByBlueActivity.class);
                intent.putExtra("checkActive", false);
                startActivity(intent);
                MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isfinish", true);
                MApplication.getInstance().getMySharedPref().putSharePrefString("isaa", "true");
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void endDiscovery() {
        try {
            // Ignored once a connection is up or in progress, so a scan that ends after the user
            // has chosen a reader does not redraw the result screen.
            if (!blueCon.isConnected() && !blueCon.isConnecting) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Shows the adapter's count in the header, for example "搜索结果（共3条）" for
                        // three rows. If devices is empty, the list is hidden and a not-found
                        // message appears. In both cases retry is enabled and the animation stops.
                        lv_status.setText("搜索结果（" + "共" + adapter.getCount() + "条" + "）");
                        if (devices.size() == 0) {
                            ll_swing_blue_lv.setVisibility(View.GONE);
                            all_status.setText("未找到相关设备，请确认设备并重新搜索");

                        } else {
                            all_status.setText("设备搜索结束");
                        }
                        bleConn.setEnabled(true);// 激活button,可重新搜索
                        buttonLayout.setVisibility(View.VISIBLE);
                        if (animatable != null)
                            animatable.stop();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void readingCard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The animation stops once card reading starts, and stops the same way in
                // inputPassword.
                if (animatable != null)
                    animatable.stop();
            }

        });

    }

    @Override
    public void inputPassword(final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (animatable != null)
                    animatable.stop();
            }

        });

    }

    public void dialogshow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("请确认已授予软件定位权限，否则蓝牙搜索功能可能无法正常使用。若未授予定位权限，请到应用详情页-权限管理页面设置");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //跳转到应用详情页面。授权后方便用户返回。
                gotoPermissionSettings(SwingCardByBlueActivity.this);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void startDiscovery() {
        // Reloads the scanning picture at 1.71 aspect ratio, since startTrade may have swapped it.
        // It then shows the device list with the retry button hidden. The animation is started
        // here only if Fresco already returned it; otherwise the listener starts it.
        runOnUiThread(new Runnable() {// 显示正在扫描界面
            public void run() {
                try {
                    draweeController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().
                            setControllerListener(controllerListener).setUri(gifUri1).setAutoPlayAnimations(true).build();
                    gifView.setController(draweeController);
                    gifView.setAspectRatio(1.71F);
                    animatable = draweeController.getAnimatable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showMessage("正在搜索蓝牙设备，扫描中...", 0);
                showConnectView(false);
                if (animatable != null) {
                    animatable.start();
                }
                lv_status.setText("搜索结果");

            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
