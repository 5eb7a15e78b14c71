/*
 * Manages the Bluetooth link to a card reader for the payment screens, sending every operation to
 * one of several device helpers chosen by the static DevType. Scanning runs through
 * bluetooth_zc._blue on a background thread. dealFindDevice filters each found device by name and
 * reports it to the newest registered IBluetoothCallback. onFinishedDiscovery connects by itself
 * when exactly one matching device was counted. connectDevice picks DevType from the device-name
 * prefix, starts that helper's connect and, for types 2, 3 and 4, arms an 8-second timeout that
 * reports failure and scans again. A registered receiver turns adapter-off and ACL-disconnect
 * broadcasts into onDisconnect, which rescans or closes the current screen.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.gardazo.xpos.QPOSService;
import com.lk.qf.pay.activity.BaseActivity;
import com.lk.qf.pay.activity.swing.ActiveEqipByBlueActivity;
import com.lk.qf.pay.activity.swing.ActiveEqipConfirmActivity;
import com.lk.qf.pay.activity.swing.CardBalanceByBlueActivity;
import com.lk.qf.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.activity.swing.CashInConfirmActivity;
import com.lk.qf.pay.activity.swing.CreditCardByBlueActivity;
import com.lk.qf.pay.activity.swing.CreditCardConfirmActivity;
import com.lk.qf.pay.activity.swing.PhoneRechargeByBlueActivity;
import com.lk.qf.pay.activity.swing.PhoneRechargeConfirmActivity;
import com.lk.qf.pay.activity.swing.QrcodeByBlueActivity;
import com.lk.qf.pay.activity.swing.QrcodeConfirmActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.activity.swing.WZJFByBlueActivity;
import com.lk.qf.pay.activity.swing.WZJFConfirmActivity;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.Utils;
import com.mf.mpos.pub.CommEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothConnection {
    /**
     * Used to register and unregister mReceiver and to send the disconnect broadcast, so it must
     * outlive this object's receiver registration.
     */
    public Context context;
    /**
     * Acts as a stack of listeners: only the last one added is notified, through
     * getCurrentCallback.
     */
    public List<IBluetoothCallback> callbacks;
    public boolean isNeedInsertCard = false;

    public boolean isConnected() {
        return isConn;
    }

    /**
     * 添加蓝牙回调接口
     *
     * @param callback
     */
    public void addCallback(IBluetoothCallback callback) {
        // Duplicates are allowed, since this is a plain ArrayList add; removeCallback then removes
        // only the first matching entry.
        callbacks.add(callback);
    }

    public void removeCallback(IBluetoothCallback callback) {
        callbacks.remove(callback);
    }

    public IBluetoothCallback getCurrentCallback() {
        // Returns the newest callback, or null when the list is empty. Every caller in this class
        // checks for null before using the result.
        return callbacks.size() > 0 ? callbacks.get(callbacks.size() - 1) : null;
    }

    /**
     * Builds the five fixed helpers up front, each holding a reference back to this connection.
     * bluetooth_device_standard stays null here and is created only in connectDevice for types 7
     * and 8.
     */
    public BluetoothConnection(Context context) {
        this.context = context;
        callbacks = new ArrayList<>();
        bluetooth_dh = new Bluetooth_DH(this);
        bluetooth_zc = new Bluetooth_ZC(this);
        bluetooth_zc_key = new Bluetooth_ZC_KEY(this);
        bluetooth_mf = new Bluetooth_MF(this);
        bluetooth_dz = new Bluetooth_DZ(this);
        // Must run after context is assigned, because it registers the receiver on that context.
        initBule();
    }

    /**
     * Connection state, read before connecting and by the timeout. disConnect and onDisconnect
     * clear it, except on the type 6 paths, which call bluetooth_dz.checkConnectStaus instead.
     */
    public boolean isConn = false;

    public Bluetooth_DH bluetooth_dh;
    public Bluetooth_ZC bluetooth_zc;
    public Bluetooth_ZC_KEY bluetooth_zc_key;
    public Bluetooth_MF bluetooth_mf;
    public Bluetooth_DZ bluetooth_dz;
    /**
     * Replaced by a new instance on every connectDevice call for type 7 or 8, with that DevType
     * passed to its constructor.
     */
    public Bluetooth_DEVICE_STANDARD bluetooth_device_standard;

    /**
     * Cleared by onMyDisconnect once a read screen has handled a dropped connection.
     */
    public boolean isAuto = true;

    public BluetoothAdapter blueadapter;


    /**
     * Holds the name of the device most recently examined by dealFindDevice, exactly as the device
     * reports it.
     */
    public String upperCase = "";
    public boolean alreadyBoundFlag = false;

    public String deviceType = "01";

    public final static int BEFORE_CON = 0;
    public final static int AFTER_CON = 1;

    /**
     * Set true whenever dealFindDevice reports a matching device.
     */
    public static boolean isFind = false;
    /**
     * Static, so every instance shares it. connectDevice sets it from the name prefix, and it
     * selects the helper: 2 bluetooth_zc_key, 3 bluetooth_zc, 4 bluetooth_dh, 5 bluetooth_mf, 6
     * bluetooth_dz, 7 and 8 bluetooth_device_standard. It starts at 3.
     */
    public static int DevType = 3; //设备型号
    public String deviceSN; //设备序列号
    public static int defaultDevType = 3; //默认设备型号
    /**
     * Set by initBule. onDestory unregisters the receiver only when it is true.
     */
    public static boolean isRegister = false; //广播是否已经注册了

    /**
     * Registers the same receiver under six separate filters, and onReceive tells them apart by
     * action. A single unregisterReceiver call in onDestory removes all six registrations.
     */
    private void initBule() {
        blueadapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter mFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, mFilter);
        mFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(mReceiver, mFilter);
        mFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, mFilter);
        mFilter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mReceiver, mFilter);

        //监听设备的连接，断开状态
        mFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(mReceiver, mFilter);
        mFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mReceiver, mFilter);
        isRegister = true;
    }

    /**
     * Set true by startDiscovery and reConnect, even when the adapter is off and only the enable
     * prompt is shown.
     */
    public boolean isScanning = false;

    /**
     * Stores the activity first, so later toasts, the timeout and onMyDisconnect use this screen.
     * Returns true only when an adapter exists, it is enabled and the scan thread has been
     * started. With no adapter it shows a toast and returns false. With the adapter off it starts
     * the system enable dialog under REQUEST_BLUE and also returns false.
     */
    public boolean startDiscovery(final BaseActivity activity) { //启动蓝牙搜索
        this.activity = activity;

        if (blueadapter == null) {
            activity.showToast("无蓝牙模块！");
        } else {
            isScanning = true;
            if (blueadapter.isEnabled()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Resets the count used for auto-connect so each scan starts from zero.
                        // The reset runs on the worker thread, after this method may already have
                        // returned.
                        deviceNum = 0;
                        // Sets a 3000 ms scan window on the bluetooth_zc scanner, which runs
                        // discovery for every device type here.
                        bluetooth_zc._blue.setScanTime(3000L);
                        bluetooth_zc._blue.startDiscovery();
                        if (getCurrentCallback() != null) {
                            getCurrentCallback().startDiscovery();
                        }
                    }
                }).start();
                // Runs on the calling thread right away, so this message normally appears before
                // the worker thread reaches startDiscovery.
                if (getCurrentCallback() != null) {
                    getCurrentCallback().showMessage("正在搜索蓝牙设备，扫描中...", 0);
                }
                return true;
            } else {//系统蓝牙弹窗
                Intent enabler = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enabler,
                        REQUEST_BLUE);
            }
        }
        return false;
    }

    /**
     * Request code for the enable-Bluetooth dialog; the activity's onActivityResult has to match
     * it to tell when Bluetooth has been switched on.
     */
    public static final int REQUEST_BLUE = 1;

    /**
     * Uses the stored activity field rather than a parameter, so startDiscovery or refreshActivity
     * must have set it first. Unlike checkBlue, it opens the enable dialog when Bluetooth is off.
     */
    public boolean checkbluetooth() {
        if (blueadapter == null) {
            activity.showToast("无蓝牙模块！");
        } else {
            if (blueadapter.isEnabled()) {
                return true;
            } else {
                Intent enabler = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enabler,
                        REQUEST_BLUE);
            }
        }
        return false;
    }

    public void stopDiscovery() {//停止蓝牙搜索
        // One try block covers both steps. If cancelling system discovery throws, the scanner's
        // connect call is skipped, and the exception is only printed and logged.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetooth_zc._blue.connect("####");//停止搜索
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("jin", "sssss+" + e.getMessage());
        }

    }

    /**
     * The screen last passed to startDiscovery or refreshActivity. It receives toasts, the enable
     * prompt, the loading-dialog dismissal and the class checks in onMyDisconnect.
     */
    public BaseActivity activity;

    /**
     * Does not prompt when Bluetooth is off; it just returns false. A toast appears only when
     * there is no adapter.
     */
    public boolean checkBlue(BaseActivity activity) {
        if (blueadapter == null) {
            activity.showToast("无蓝牙模块！");
        } else {
            if (blueadapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops any current connection, resets the device count and restarts the scan on a worker
     * thread. If the adapter is off, it opens the enable dialog and finishes the stored activity
     * at once. It relies on the activity field set earlier.
     */
    public void reConnect() {
        if (blueadapter == null) {
            activity.showToast("无蓝牙模块！");
        } else {
            isScanning = true;
            if (blueadapter.isEnabled()) {
                disConnect();
                deviceNum = 0;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_zc._blue.startDiscovery();
                        Log.i("ddd", "启动蓝牙搜索");
                        if (getCurrentCallback() != null) {
                            getCurrentCallback().startDiscovery();
                        }
                    }
                }).start();
                if (getCurrentCallback() != null) {
                    getCurrentCallback().refreshReConnect(false);
                }
            } else {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enabler, REQUEST_BLUE);
                activity.finish();
            }
        }
    }

    /**
     * Trade type codes for doTrade. TRADE_TYPE_READ takes the same device path as
     * TRADE_TYPE_BALANCE for every device type that acts on it.
     */
    public static final int TRADE_TYPE_BALANCE = 1;
    public static final int TRADE_TYPE_PAYMENT = 2;
    public static final int TRADE_TYPE_READ = 3;
    public int tradeType;

    /**
     * Acts only while isConn is true and sends the call to the current DevType helper. Exceptions
     * are printed, not rethrown. For type 6 isConn is not cleared here;
     * bluetooth_dz.checkConnectStaus is called instead.
     */
    public void disConnect() {
        try {
            if (isConn) {
                if (DevType == 3) {
                    bluetooth_zc.disConnect();
                    isConn = false;
                } else if (DevType == 2) {
                    bluetooth_zc_key.disConnect();
                    isConn = false;
                } else if (DevType == 4) {
                    bluetooth_dh.disConnect();
                    isConn = false;
                } else if (DevType == 5) {
                    bluetooth_mf.disConnect();
                    isConn = false;
                } else if (DevType == 6) {
                    bluetooth_dz.disConnect();
                    bluetooth_dz.checkConnectStaus();
                } else if (DevType == 7) {
                    bluetooth_device_standard.disConnect();
                    isConn = false;
                } else if (DevType == 8) {
                    bluetooth_device_standard.disConnect();
                    isConn = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as disConnect but with no isConn check and no flag change, so it can abort an
     * attempt that has not connected yet. The timeout runnable uses it that way.
     */
    public void cancelConnect() {//取消连接
        try {
            if (DevType == 3) {
                bluetooth_zc.disConnect();
            } else if (DevType == 2) {
                bluetooth_zc_key.disConnect();
            } else if (DevType == 4) {
                bluetooth_dh.disConnect();
            } else if (DevType == 5) {
                bluetooth_mf.disConnect();
            } else if (DevType == 6) {
                bluetooth_dz.disConnect();
            } else if (DevType == 7) {
                bluetooth_device_standard.disConnect();
            } else if (DevType == 8) {
                bluetooth_device_standard.disConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set true when a connect attempt starts. The timeout and onDisconnect clear it except for
     * type 6. It also blocks auto-connect in onFinishedDiscovery and a second type-6 connect.
     */
    public boolean isConnecting = false;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this object. Timeouts posted from worker threads therefore run on that thread.
     */
    Handler handler = new Handler();
    /**
     * Connection timeout. It does nothing when already connected, when no attempt is running or
     * when no activity is stored. Otherwise it shows a failure toast, dismisses the loading
     * dialog, cancels the attempt, notifies the callback and starts a fresh scan. For example, a
     * type-3 connect armed at 0 ms with isConn still false at 8000 ms ends up here and rescans.
     */
    Runnable runnable = new Runnable() {
        // 连接超时后执行
        @Override
        public void run() {
            try {
                if (!isConn) {
                    if (isConnecting) {
                        if (activity != null) {
                            if (DevType == 3 || DevType == 2) {
                                activity.showToast("连接失败，请确定设备处于激活状态中(指示灯闪烁)");
                                isConnecting = false;
                            } else if (DevType == 6) {
                                activity.showToast("连接失败，请确定设备处于激活状态中");
                                bluetooth_dz.checkConnectStaus();
                            } else {
                                activity.showToast("连接失败，请确定设备处于激活状态中");
                                isConnecting = false;
                            }
                            activity.dismissLoadingDialog();
                            cancelConnect();
                            if (getCurrentCallback() != null) {
                                getCurrentCallback().showMessage("连接设备失败，正在重新搜索", 0);
                                getCurrentCallback().refreshReConnect(false);
                            }
                            deviceNum = 0;
                            // Restarting discovery may open the enable dialog if the adapter was
                            // switched off meanwhile.
                            startDiscovery(activity);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };
    public final int CONNECT_TIMEOUT = 8 * 1000;

    /**
     * Synchronized so that two calls cannot interleave choosing DevType and starting helpers. Most
     * connect work runs on threads started inside the block, so it can continue after the lock is
     * released. If the shared preference "iserror" is "true", it is reset to "false" and the
     * in-progress message is skipped for this one call.
     */
    @RequiresApi(api = 18)
    public void connectDevice(final BluetoothDevice bluetoothDevice) {
        synchronized (this) {
            if (getCurrentCallback() != null) {
                if (MApplication.getInstance().getMySharedPref().getSharePrefString("iserror").equals("true")) {
                    MApplication.getInstance().getMySharedPref().putSharePrefString("iserror", "false");
                } else {
                    getCurrentCallback().showMessage("设备连接中，请勿进行操作", 0);
                }
                getCurrentCallback().showUnConnectView(false);
            }
            Log.i("connectDevice", "bluetoothDevice.getName()" + bluetoothDevice.getName());
            // Prefixes are tested in order and the first match wins, so "MF..." gives 5, "M1..."
            // gives 6 and "MP..." gives 8. A name matching none keeps the previous DevType, so
            // that helper is used.
            if (bluetoothDevice.getName().startsWith("DHPB")) {
                DevType = 4;
            } else if (bluetoothDevice.getName().startsWith("BB")
                    || bluetoothDevice.getName().startsWith("DB")) {
                DevType = 3;
            } else if (bluetoothDevice.getName().startsWith("ZCPA") || bluetoothDevice.getName().startsWith("ZCPB")) {
                DevType = 2;
            } else if (bluetoothDevice.getName().startsWith("MF")) {
                DevType = 5;
            } else if (bluetoothDevice.getName().startsWith("M1")) {
                DevType = 6;
            } else if (bluetoothDevice.getName().startsWith("YH")) {
                DevType = 7;
            } else if (bluetoothDevice.getName().startsWith("MP")) {
                DevType = 8;
            }

            // The helper is disconnected before the new attempt so that a stale link does not hold
            // the reader. The attempt runs on a new thread.
            if (DevType == 3) {
                bluetooth_zc.disConnect();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Gives the worker thread a Looper; Looper.loop is not called. The
                            // timeout still runs on handler's own Looper, not on this worker.
                            Looper.prepare();
                            if (!isConn) {
                                isConnecting = true;
                                bluetooth_zc._blue.connect(bluetoothDevice
                                        .getAddress());
                                // The timeout is armed only after connect is issued and only when
                                // no connection exists yet.
                                handler.postDelayed(runnable, CONNECT_TIMEOUT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else if (DevType == 2) {
                bluetooth_zc_key.disConnect();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            if (!isConn) {
                                isConnecting = true;
                                bluetooth_zc_key._blue.connect(bluetoothDevice.getAddress());
                                handler.postDelayed(runnable, CONNECT_TIMEOUT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else if (DevType == 4) {
                // Type 4 connects on the calling thread, still inside the synchronized block, and
                // arms the same timeout.
                try {
                    if (!isConn) {
                        isConnecting = true;
                        bluetooth_dh.connect(bluetoothDevice.getAddress());
                        handler.postDelayed(runnable, CONNECT_TIMEOUT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DevType == 5) {
                // Type 5 arms no timeout. Instead it waits 500 ms after connect and then asks the
                // helper to check the result.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isConn) {
                                    isConnecting = true;
                                    bluetooth_mf.connect(bluetoothDevice.getAddress());
                                    Thread.sleep(500);
                                    bluetooth_mf.checkConnect();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (DevType == 6) {
                // Type 6 refreshes its status first and connects only when neither connected nor
                // connecting. It passes the BluetoothDevice itself rather than its address and
                // does not set isConnecting here.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bluetooth_dz.checkConnectStaus();
                                if (!isConn && !isConnecting)
                                    bluetooth_dz.connect(bluetoothDevice);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DevType == 7) {
                // Types 7 and 8 build a fresh standard helper for this DevType and arm no timeout.
                try {
                    bluetooth_device_standard = new Bluetooth_DEVICE_STANDARD(this, DevType);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isConn) {
                                    isConnecting = true;
                                    bluetooth_device_standard.connect(bluetoothDevice.getAddress());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (DevType == 8) {
                try {
                    bluetooth_device_standard = new Bluetooth_DEVICE_STANDARD(this, DevType);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isConn) {
                                    isConnecting = true;
                                    bluetooth_device_standard.connect(bluetoothDevice.getAddress());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the scanner and reader objects of bluetooth_zc, bluetooth_zc_key and bluetooth_dh,
     * then unregisters the receiver. All steps share one try block, so an exception in an earlier
     * release skips the steps after it, including unregistering.
     */
    public void onDestory() {
        try {
            if (bluetooth_zc._blue != null) {
                bluetooth_zc._blue.onDestory();
            }
            if (bluetooth_zc_key._blue != null) {
                bluetooth_zc_key._blue.onDestory();
            }
            if (bluetooth_dh.pos != null) {
                bluetooth_dh.pos.onDestroy();
            }
            if (isRegister) {
                context.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 判断是否是读卡方式
     *
     * @param blueToothName
     * @return
     */
    public boolean isEquip(String blueToothName) {

        // True when the name starts with any entry of Constant.BLUE_START. A null or empty name,
        // or an empty list, gives false.
        if (!TextUtils.isEmpty(blueToothName)) {
            for (int i = 0; i < Constant.BLUE_START.size(); i++) {
                if (blueToothName.startsWith(Constant.BLUE_START.get(i))) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Reads the name in its own try so that a failing getName leaves upperCase empty, which is
     * then rejected. Only names starting with "M1", "YH" or "MP" that do not end in "BLE" go on to
     * isEquip. The first match becomes firstDevice with deviceNum 1. Later reports add one only
     * when a callback exists and its isHaveDevice returns false. For example, one reader gives 1
     * and a second unknown reader gives 2, which stops auto-connect.
     */
    public void dealFindDevice(BluetoothDevice device) {
        if (device != null) {
            try {
                upperCase = "";
                try {
                    upperCase = device.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("ddd", "设备名称+++" + upperCase);

                try {
                    if (!TextUtils.isEmpty(upperCase)) {
                        // The "BLE" suffix is tested before the prefixes, so such names are
                        // skipped even when their prefix would match.
                        if (upperCase.endsWith("BLE")) {
                            return;
                        } else if (upperCase.startsWith("M1") || upperCase.startsWith("YH") || upperCase.startsWith("MP")) {

                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isEquip(upperCase)) {
                    if (deviceNum == 0) {
                        firstDevice = device;
                        deviceNum++;
                    } else {
                        if (getCurrentCallback() != null) {
                            if (!getCurrentCallback().isHaveDevice(device)) {
                                deviceNum++;
                            }
                        }
                    }

                    // Runs for every matching report, including repeats, whatever the count is.
                    isFind = true;
                    if (getCurrentCallback() != null) {
                        getCurrentCallback().showDeviceList(device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Records tradeType and sends the trade to the current device. Types 2 and 3 start no trade
     * here; they only handle an inserted IC card when isInsertIc reports one. Type 4 calls its
     * helper on the calling thread, while types 5 to 8 use new threads. Balance and read requests
     * pass "0" as the amount. A tradeType outside 1 to 3 does nothing.
     */
    public void doTrade(final String amount, final int tradeType) {
        this.tradeType = tradeType;
        if (DevType == 4) {
            if (tradeType == TRADE_TYPE_BALANCE) {
                bluetooth_dh.doTrade(amount, QPOSService.TransactionType.INQUIRY);
            } else if (tradeType == TRADE_TYPE_PAYMENT) {
                bluetooth_dh.doTrade(amount, QPOSService.TransactionType.PAYMENT);
            } else if (tradeType == TRADE_TYPE_READ) {
                bluetooth_dh.doTrade(amount, QPOSService.TransactionType.INQUIRY);
            }
        } else if (DevType == 2) {
            // Only a digit string is parsed; anything else becomes amount 0. A digit string beyond
            // int range makes Integer.valueOf throw NumberFormatException.
            if (Utils.isDigits(amount)) {
                bluetooth_zc_key.setAmount(Integer.valueOf(amount));
            } else {
                bluetooth_zc_key.setAmount(0);
            }
            if (isInsertIc()) {
                dealInsertIc();
            }
        } else if (DevType == 3) {
            if (isInsertIc()) {
                dealInsertIc();
            }
        } else if (DevType == 5) {
            if (tradeType == TRADE_TYPE_BALANCE || tradeType == TRADE_TYPE_READ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_mf.doTrade("0", CommEnum.TRANSTYPE.FUNC_BALANCE);
                    }
                }).start();
            } else if (tradeType == TRADE_TYPE_PAYMENT) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_mf.doTrade(amount, CommEnum.TRANSTYPE.FUNC_SALE);
                    }
                }).start();
            }
        } else if (DevType == 6) {
            if (tradeType == TRADE_TYPE_BALANCE || tradeType == TRADE_TYPE_READ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // bluetooth_dz gets "1" as its second argument for balance or read and "0"
                        // for payment.
                        bluetooth_dz.doTrade("0", "1");
                    }
                }).start();
            } else if (tradeType == TRADE_TYPE_PAYMENT) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_dz.doTrade(amount, "0");
                    }
                }).start();
            }
        } else if (DevType == 7) {
            if (tradeType == TRADE_TYPE_BALANCE || tradeType == TRADE_TYPE_READ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The standard helper gets 2 for balance or read and 1 for payment, with
                        // the same values for types 7 and 8.
                        bluetooth_device_standard.doTrade("0", 2);
                    }
                }).start();
            } else if (tradeType == TRADE_TYPE_PAYMENT) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_device_standard.doTrade(amount, 1);
                    }
                }).start();
            }
        } else if (DevType == 8) {
            if (tradeType == TRADE_TYPE_BALANCE || tradeType == TRADE_TYPE_READ) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_device_standard.doTrade("0", 2);
                    }
                }).start();
            } else if (tradeType == TRADE_TYPE_PAYMENT) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetooth_device_standard.doTrade(amount, 1);
                    }
                }).start();
            }
        }
    }

    /**
     * Only type 2 does anything. The type 4 branch is empty, and other types fall through.
     */
    public void inputPassword() {
        if (DevType == 4) {
        } else if (DevType == 2) {
            bluetooth_zc_key.inputPassword();
        }
    }

    /**
     * Acts only while isConn is true, so repeated disconnect broadcasts are handled once. It sends
     * "com.callatro.pay.CONNECT_ACTION" so other components learn of the drop.
     */
    public void onDisconnect() {
        try {
            Log.i("isconn", "onDisconnect" + isConn);
            if (isConn) {//如果连接上了才做断开处理。
                Log.i("onDisconnect", "onDisconnect");
                if (activity != null) {
                    // Posted through runOnUiThread so the toast runs on the UI thread whichever
                    // thread calls onDisconnect.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.ss("断开连接...");
                        }
                    });
                }
                Intent intent = new Intent("com.callatro.pay.CONNECT_ACTION");
                context.sendBroadcast(intent);
                // For type 6 the flags are left to bluetooth_dz.checkConnectStaus. Other types
                // clear both flags before onMyDisconnect runs.
                if (DevType == 6) {
                    bluetooth_dz.checkConnectStaus();
                } else {
                    isConnecting = false;
                    isConn = false;
                }
                onMyDisconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reaction depends on the stored screen. The eight "ByBlue" screens cancel bluetooth_zc,
     * reset the count and rescan when the adapter is enabled, and then isAuto is cleared even if
     * no rescan started. The seven "Confirm" screens are finished. Any other screen, or a null
     * activity, gets no action.
     */
    public void onMyDisconnect() {
        try {
            if (activity instanceof CardBalanceByBlueActivity || activity instanceof CashInByBlueActivity || activity instanceof PhoneRechargeByBlueActivity || activity instanceof WZJFByBlueActivity || activity instanceof QrcodeByBlueActivity || activity instanceof ReadCardByBlueActivity || activity instanceof CreditCardByBlueActivity || activity instanceof ActiveEqipByBlueActivity) {
                if (blueadapter == null) {
                    activity.showToast("无蓝牙模块！");
                } else {
                    if (blueadapter.isEnabled()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deviceNum = 0;
                                bluetooth_zc.cancel();
                                bluetooth_zc._blue.startDiscovery();
                                if (getCurrentCallback() != null) {
                                    getCurrentCallback().startDiscovery();
                                }
                            }
                        }).start();
                        if (getCurrentCallback() != null) {
                            getCurrentCallback().refreshReConnect(false);
                        }
                    }
                }
                isAuto = false;
            } else if (activity instanceof CashInConfirmActivity || activity instanceof CardBalanceConfirmActivity || activity instanceof PhoneRechargeConfirmActivity || activity instanceof WZJFConfirmActivity || activity instanceof QrcodeConfirmActivity || activity instanceof CreditCardConfirmActivity || activity instanceof ActiveEqipConfirmActivity) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A serial starting with "823" selects 3 and any other selects 4; for example "823001" gives 3
     * and "100" gives 4. A null sn throws NullPointerException.
     */
    public static void setDefaultDevType(String sn) {
        if (sn.startsWith("823")) {
            defaultDevType = 3;
        } else {
            defaultDevType = 4;
        }
    }

    /**
     * Points the shared activity field at the current screen so that toasts, timeouts and
     * disconnect handling reach it.
     */
    public void refreshActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Matching devices counted in the current scan. startDiscovery, reConnect, the timeout and
     * onMyDisconnect reset it to 0.
     */
    public int deviceNum = 0;
    public BluetoothDevice firstDevice;
    /**
     * Only STATE_CHANGED and ACL_DISCONNECTED do any work; the found, started, finished and
     * connected branches are empty.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                //找到设备
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                //开始查找设备

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {//扫描完成

            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // -1 is the default when the extra is missing, and it matches none of the states
                // below.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (blueState == BluetoothAdapter.STATE_ON) {
                    isCanStartScanning = true;
                } else if (blueState == BluetoothAdapter.STATE_TURNING_ON) {
                    isCanStartScanning = false;
                } else if (blueState == BluetoothAdapter.STATE_TURNING_OFF) {
                    isCanStartScanning = false;
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    isCanStartScanning = false;
                    Log.i("jin", "蓝牙开关已关闭");
                    // Adapter off counts as a disconnect; onDisconnect acts only if isConn is
                    // still true.
                    onDisconnect();
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {//蓝牙连接已经断开
                Log.i("jin", "蓝牙开关已关闭3");
                // The receiver does not check which device disconnected, so an ACL drop from any
                // device reaches onDisconnect, where the isConn guard applies.
                onDisconnect();
            }
        }
    };

    private int isFinish = 0;
    /**
     * Follows adapter state broadcasts and becomes true only after a STATE_ON broadcast, so it
     * stays false if the adapter was already on at startup.
     */
    public boolean isCanStartScanning = false;

    /**
     * Connects to firstDevice only when exactly one matching device was counted and no attempt is
     * running. For example, deviceNum 1 connects, while 0 or 2 do nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onFinishedDiscovery() {
        if (deviceNum == 1) {
            if (!isConnecting) {
                connectDevice(firstDevice);
            }
        }
    }

    /**
     * Only types 3 and 2 can report an inserted IC card; every other type returns false.
     */
    public boolean isInsertIc() {
        if (DevType == 3) {
            return bluetooth_zc.isInsertIc();
        } else if (DevType == 2) {
            return bluetooth_zc_key.isInsertIc();
        } else {
            return false;
        }
    }

    /**
     * Types other than 3 and 2 are ignored.
     */
    public void dealInsertIc() {
        if (DevType == 3) {
            Log.i("ssss", "" + alreadyBoundFlag);
            bluetooth_zc.dealInsertIc();
        } else if (DevType == 2) {
            bluetooth_zc_key.dealInsertIc();
        }
    }

    /**
     * Compares by hardware address against the adapter's bonded set; an empty set returns false.
     */
    public boolean isBonded(BluetoothDevice temp) {
        Set<BluetoothDevice> devices = blueadapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                if (temp.getAddress().equals(device.getAddress())) {
                    Logger.d("已配对");
                    return true;
                }
            }
        }
        Logger.d("没配对");
        return false;
    }

    /**
     * Only types 3, 2, 7 and 8 are forwarded; types 4, 5 and 6 do nothing here.
     */
    public void cancel() {
        if (DevType == 3) {
            bluetooth_zc.cancel();
        } else if (DevType == 2) {
            bluetooth_zc_key.cancel();
        } else if (DevType == 7) {
            bluetooth_device_standard.cancel();
        } else if (DevType == 8) {
            bluetooth_device_standard.cancel();
        }
    }

}
