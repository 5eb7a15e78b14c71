/*
 * Connects a Bluetooth card reader to the app's payment flow. It registers itself as the reader's
 * listener; on connect it obtains the BLE or SPP handler plus a Settings instance, then reads the
 * device serial number on a background thread. Reader events drive everything else: an inserted
 * chip card runs emv on a new thread, and a swipe runs magInfo. Both fill the shared
 * BlueDeviceAllData before sendCarData copies the fields into the PosData singleton and calls
 * goToNext on the connection's current callback. The flags icStatusFlag, magStatusFlag,
 * removeICFlag and isRunning carry state between these callbacks, and _settings must be set by
 * connected before emv, isInsertIc or the serial read can use it.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.symevan.BluetoothBean;
import com.symevan.BluetoothHandler;
import com.symevan.BluetoothListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.ble.BleHandler;
import com.symevan.emv.EMVConfigure;
import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PayCompany;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppHandler;
import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.tool.Logger;

import java.util.HashMap;

/**
 * All results go back through blueCon, whose getCurrentCallback may return null, so every use is
 * checked first. Work that touches the activity is posted with runOnUiThread because emv and the
 * serial read run on worker threads.
 */
public class Bluetooth_ZC implements BluetoothListener {
    static String TAG = "Bluetooth_ZC";

    /**
     * requestCode请求连接蓝牙设备
     */
    public static final int REQUEST_BLUE = 1;
    /**
     * Both status flags are reset on each accepted card event, then at most one is set;
     * sendCarData uses them to pick which card data to forward.
     */
    public boolean icStatusFlag = false;
    public boolean magStatusFlag = false;
    /**
     * Set true on insert and false on removal; emv forwards chip data only while it is still true.
     */
    public boolean removeICFlag = false;//判断是否拔过卡
    private final String MAG_CARD = "01";
    private final String IC_CARD = "02";
    /**
     * Created in initZC; _spp and _ble are filled only by connected, according to the type it
     * reports.
     */
    public BluetoothHandler _blue;
    public SppHandler _spp;
    public BleHandler _ble;
    public Settings _settings;
    public BlueDeviceAllData allData;
    public BluetoothType _type;
    /**
     * Set while emv talks to the card and cleared on every exit path, and also on card removal.
     */
    boolean isRunning = false;
    BluetoothConnection blueCon;

    public Bluetooth_ZC(BluetoothConnection bluetoothConnection) {
        blueCon = bluetoothConnection;
        allData = new BlueDeviceAllData();
        // This fixed device type is later copied to blueCon.deviceType after the serial read and
        // to PosData's term type.
        allData.setDeviceType("01");
        // Must run after blueCon is assigned, because initZC reads blueCon.context.
        initZC();
    }

    public void initZC() {
        _blue = new BluetoothHandler(blueCon.context);
        // Registration is what routes findReader, connected, cardDetected, parseData and errMsg to
        // this object.
        _blue.addBluetoothListener(this);
    }

    /**
     * 执行IC卡EMV处理，读取IC卡数据
     */
    private synchronized void emv(SwipeHandler _handler) {
        // A call that finds isRunning still true only shows a re-insert prompt and returns without
        // touching the card.
        if (isRunning) {//说明正在执行EMV操作
            if (null != blueCon.activity) {
                blueCon.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blueCon.activity.showToast("\u8bf7\u786e\u8ba4\u5df2\u6b63\u786e\u63d2\u5361\uff01");
                    }
                });
            }
            if (null != blueCon.getCurrentCallback()) {
                blueCon.getCurrentCallback().showMessage("\u8bf7\u91cd\u65b0\u63d2\u5165IC\u5361\u6216\u5237\u5361...", 1);
            }
            return;
        } else {//没有执行EMV操作
            isRunning = true;
            /* 00:设备IC卡复位 */
            String result = _settings.icReset();

            // A null reply or one starting with "ff3f" counts as a failed reset; onError runs on
            // the UI thread and isRunning is cleared so a later insert can retry.
            if (result == null || result.startsWith("ff3f")) { //00:IC卡复位失败
                if (null != blueCon.getCurrentCallback()) {
                    blueCon.getCurrentCallback().showMessage("IC\u5361\u590d\u4f4d\u5931\u8d25..", 1);
                }
                if (null != blueCon.activity) {
                    blueCon.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("onDisconnect", "zc_key_errMsg");
                            if (null != blueCon.getCurrentCallback()) {
                                blueCon.getCurrentCallback().onError();
                            }
                        }
                    });
                }

                isRunning = false;
                return;
            } else {//IC卡复位成功
                /* 01:设置EMV配置项 */
                EMVConfigure emvConfigure = new EMVConfigure(1000);// 金额
                _handler.emvProcess(emvConfigure.getEmvConfig());//IC卡处理
                // The card is powered off before any result is read back from the handler below.
                _handler.icOff();//关闭IC卡（断电）

            }

            // allData is shared between reads, so each setter overwrites the previous card's
            // value.
            allData.setIcPan(_handler.getIcPan());//卡号
            allData.setIcSequenceNum(_handler.getIcSeq());//卡序列号
            allData.setIcTrack2Data(_handler.getICTrack2Data());
            allData.setIcField55(_handler.getIcField55());
            allData.setIcEncryptedField55(_handler.getICEncryptedField55(PayCompany.XMPAY));
            // If this getter throws, the encrypted track 2 value is cleared, because allData is
            // reused across reads.
            try {

                allData.setIcEncryptedTrack2Data(_handler.getICEncryptedTrack2Data(PayCompany.XMPAY));

            } catch (Exception e) {
                e.printStackTrace();
                allData.setIcEncryptedTrack2Data(null);
            }

Log.i("mm","mmm");
            // The same random field is written by magInfo, so the last card read decides what is
            // forwarded.
            allData.setRandom(_handler.getICRandom());
            allData.setIcExpDate(_handler.getIcExpDate());//IC卡有效期
            allData.setIcEffDate(_handler.getIcEffDate());

            // Cleared before the outcome is reported, so a callback that starts another read is
            // not turned away.
            isRunning = false;
            // The device SN is only set when connected reads at least 14 characters; if it read
            // 12, every chip read ends in the error branch below. A sequence number of "0null" is
            // also rejected.
            if (!TextUtils.isEmpty(allData.getIcPan()) &&
                    !TextUtils.isEmpty(allData.getDeviceSN()) &&
                    !TextUtils.isEmpty(allData.getIcEncryptedField55()) &&
                    !TextUtils.isEmpty(allData.getIcEncryptedTrack2Data()) &&
                    !TextUtils.isEmpty(allData.getRandom()) &&
                    !TextUtils.isEmpty(allData.getIcExpDate()) &&
                    !"0null".equals(allData.getIcSequenceNum())) {

                // False here means a removal event arrived during EMV; the data stays in allData,
                // but the user is asked to reinsert rather than having it forwarded.
                if (removeICFlag) {
                    sendCarData();
                } else {
                    if (null != blueCon.getCurrentCallback()) {
                        blueCon.getCurrentCallback().showMessage("\u8bf7\u91cd\u65b0\u63d2\u5165IC\u5361\u6216\u5237\u5361...", 1);
                    }
                }

            } else {

                if (null != blueCon.getCurrentCallback()) {
                    blueCon.getCurrentCallback().showMessage("IC\u5361\u8bfb\u5361\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u8bfb\u5361...", 1);
                }

                if (null != blueCon.activity) {
                    blueCon.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("onDisconnect", "zc_key_errMsg");
                            if (null != blueCon.getCurrentCallback()) {
                                blueCon.getCurrentCallback().onError();
                            }

                        }
                    });
                }
            }
        }
    }

    private void magInfo(SwipeHandler _handler) {
        // Unlike the chip path, there is no completeness check: the fields are copied and
        // forwarded at once.
        allData.setMagPan(_handler.getMagPan());
        allData.setMagTrack1Data(_handler.getTrack1Data());
        allData.setMagTrack2Data(_handler.getTrack2Data());
        allData.setMagTrack3Data(_handler.getTrack3Data());
        allData.setMagExpDate(_handler.getMagExpDate());
        allData.setRandom(_handler.getTrackRandom());

        sendCarData();

    }

    /*判断是IC还是磁条*/
    protected void sendCarData() {
        // The chip branch wins if both flags are set; if neither is set, nothing is copied but
        // goToNext still runs.
        if (icStatusFlag == true) {
            PosData.getPosData().setCardNo(allData.getIcPan());
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setRate("1");
            PosData.getPosData().setTermNo(allData.getDeviceSN());
            PosData.getPosData().setTermType(allData.getDeviceType());
            PosData.getPosData().setPayAmt(allData.getPayAmt());
            // The chip track is the encrypted track 2 followed by "|" with nothing after it,
            // matching the "track2|track3" shape of the magstripe branch.
            PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
            PosData.getPosData().setRandom(allData.getRandom());
            PosData.getPosData().setMediaType(allData.getCarType());
            // Needs at least four characters after trimming; for example, "251231" gives a period
            // of "2512".
            PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0, 4));
            PosData.getPosData().setCrdnum(allData.getIcSequenceNum());
            PosData.getPosData().setIcdata(allData.getIcEncryptedField55());

        } else if (magStatusFlag == true) {
            // This branch sets no rate, period, card sequence or IC data, so those PosData fields
            // keep whatever they already held.
            PosData.getPosData().setCardNo(allData.getMagPan());
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setTermType(allData.getDeviceType());
            PosData.getPosData().setPayAmt(allData.getPayAmt());
            PosData.getPosData().setTrack(allData.getMagTrack2Data() + "|" + allData.getMagTrack3Data());
            PosData.getPosData().setRandom(allData.getRandom());
            PosData.getPosData().setMediaType(allData.getCarType());
            PosData.getPosData().setTermNo(allData.getDeviceSN());
        }
        if (blueCon.getCurrentCallback() != null) {
            blueCon.getCurrentCallback().goToNext();
        }
    }

    public void disConnect() {
        // Both links are closed if present, whatever _type currently is.
        if (null != _spp) {
            _spp.close();//(蓝牙芯片SPP)关闭蓝牙连接
        }
        if (null != _ble) {
            _ble.cancelConnect();//(蓝牙芯片BLE)关闭蓝牙连接
        }
    }

    public boolean isInsertIc() {
        boolean isInsert = false;
        // Depends on _settings, which exists only after connected has run.
        if (_settings.isCardHere()) {
            Log.i("isInsertIc", "true");
            isInsert = true;
        } else {
            Log.i("isInsertIc", "false");
            isInsert = false;
        }
        return isInsert;
    }

    public void dealInsertIc() {
        // Starts the same chip-read sequence as an INSERTED event, but without the blueCon.isConn
        // check and without calling readingCard.
        Log.i("sss", blueCon.alreadyBoundFlag + "+" + blueCon.isNeedInsertCard);
        if (blueCon.blueadapter.isEnabled()) { //蓝牙打开状态
            if (blueCon.alreadyBoundFlag && blueCon.isNeedInsertCard) {
                allData.setPayAmt(PosData.getPosData().getPayAmt());
                allData.setPrdordNo(PosData.getPosData().getPrdordNo());
                // The flags are cleared and then set, leaving only icStatusFlag true and marking
                // the card as present.
                icStatusFlag = false;
                magStatusFlag = false;
                removeICFlag = true;
                icStatusFlag = true;
                allData.setCarType("02");
                if (null != blueCon.getCurrentCallback()) {
                    blueCon.getCurrentCallback().showMessage("\u82af\u7247\u5361\u8bfb\u53d6\u4e2d,\u8bf7\u52ff\u62d4\u5361...", 1);
                }
                // EMV runs off the caller's thread so the caller is not held during the card
                // exchange; exceptions are only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (_type == BluetoothType.BLE) {
                                emv(_ble);
                            } else {
                                emv(_spp);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            // With Bluetooth off, the system enable request is launched with REQUEST_BLUE and the
            // current activity is finished.
            Intent enabler = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            blueCon.activity.startActivityForResult(enabler,
                    REQUEST_BLUE);
            blueCon.activity.finish();
        }
    }

    public void cancel() {
        try {
            // Only the handler matching the connected type is cancelled; a null handler or any
            // exception is ignored.
            if (_type == BluetoothType.BLE) {
                if (_ble != null)
                    _ble.cancel();
            } else {
                if (_spp != null)
                    _spp.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findReader(BluetoothBean bluetoothDevice) {
        // Each discovered reader is handed to the connection object, which decides what to do with
        // it.
        blueCon.dealFindDevice(bluetoothDevice.getDevice());
    }

    @Override
    public void disconnect() {//蓝牙断开回调
        Log.i("onDisconnect", "zc_disconnect");
        blueCon.onDisconnect();
    }

    @Override
    public void connected(BluetoothType type) {//蓝牙连接成功回调
        // Scanning and connecting end here, which also stops finishedDiscovery from reporting the
        // end of a scan.
        blueCon.isScanning = false;
        blueCon.isConn = true;
        blueCon.isConnecting = false;
        // Any type other than BLE makes the other methods use _spp.
        _type = type;
        try {
            if (_type == BluetoothType.BLE) {
                _ble = _blue.shareBleInstance();//获取开启BLE蓝牙设置类的实例(开启后才可以使用BleHandler的实例)
                _ble.setDebug(true);//Turn on debug mode
            }
            if (_type == BluetoothType.SPP) {
                _spp = _blue.shareSppInstance();//获取开启SPP蓝牙设置实例 ，//开启后才可以使用SppHandler的实例
                _spp.setDebug(true);//Turn on debug mode
            }
            _settings = _blue.shareSettingsInstance();//获取开启读取设置的类实例 ,开启后才可以使用ISettings的实例
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // An interrupt during this wait skips the serial read and the UI update
                    // entirely.
                    Thread.sleep(200);
                    String sn = Bluetooth_ZC.this._settings.getSN();//获取SN号
                    Logger.d( "device_sn:" + sn);
                    // A 16-character serial is cut to its first 14 characters; anything shorter
                    // leaves allData and blueCon unchanged.
                    if (null != sn && sn.length() >= 14) {
                        sn = sn.substring(0, 14);
                        Bluetooth_ZC.this.allData.setDeviceSN(sn);
                        blueCon.deviceSN = sn;
                        blueCon.deviceType = Bluetooth_ZC.this.allData.getDeviceType();
                    }
                    if (blueCon.activity != null) {
                        blueCon.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blueCon.activity.dismissLoadingDialog();
                                String battery = Bluetooth_ZC.this._settings.getBattery();
                                // The reader's battery value is checked against
                                // Constant.BATTERY_LOW to decide whether to show the low-battery
                                // toast.
                                if (Constant.BATTERY_LOW.contains(battery)) {
                                    blueCon.activity.showToast("\u5237\u5361\u5668\u7535\u91cf\u4f4e\uff0c\u8bf7\u5c3d\u5feb\u5145\u7535\uff0c\u5426\u5219\u53ef\u80fd\u5f71\u54cd\u4f7f\u7528\uff01");
                                }
                                // This tests blueCon.deviceSN rather than the value just read, so
                                // a serial kept from an earlier connection still lets afterCon
                                // run.
                                if (TextUtils.isEmpty(blueCon.deviceSN)) {
                                    blueCon.activity.showToast("\u672a\u53d6\u5230SN\u53f7\uff01");
                                } else {
                                    //连接成功回调
                                    if (blueCon.getCurrentCallback() != null) {
                                        blueCon.getCurrentCallback().afterCon();
                                    }
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 表示开始搜索
     */
    @Override
    public void startedDiscovery() {
        // Clears the found flag at the start of each scan.
        blueCon.isFind = false;
    }

    /**
     * 搜索完成
     */
    @RequiresApi(api = 18)
    @Override
    public void finishedDiscovery() {
        blueCon.isScanning = false;
        Log.i("ddd", "zc搜问了");
        Log.i("ddd", "blueCon.isConn++" + blueCon.isConn + "blueCon.isConnecting++" + blueCon.isConnecting);
        // The end of a scan is reported only while the reader is neither connected nor connecting.
        if (!blueCon.isConn && !blueCon.isConnecting) {
            if (blueCon.getCurrentCallback() != null)
                blueCon.getCurrentCallback().endDiscovery();
            blueCon.onFinishedDiscovery();
        }
    }

    /**
     * 解析RECV数据
     */
    @Override
    public void parseData(String s) {
        // Only data that ends with this hex marker after trimming is acted on, by showing the
        // swipe-error message; all other data is ignored.
        if (s.trim().endsWith("4d4147455252")) {
            if (null != blueCon.getCurrentCallback()) {
                blueCon.getCurrentCallback().showMessage("\u5237\u5361\u9519\u8bef\uff0c\u8bf7\u91cd\u65b0\u5237\u5361...", 1);
            }
            return;
        }
    }

    /**
     * 刷卡数据
     */
    @Override
    public void cardDetected(CardDetected cardDetected) {
        if (blueCon.blueadapter.isEnabled()) { //蓝牙打开状态
            // Card events are silently dropped unless the reader is bound, a card is expected and
            // the link is connected.
            if (blueCon.alreadyBoundFlag && blueCon.isNeedInsertCard && blueCon.isConn) {
                allData.setPayAmt(PosData.getPosData().getPayAmt());
                allData.setPrdordNo(PosData.getPosData().getPrdordNo());
                // Both flags reset on every event, so REMOVED and ICCHIP events leave neither set.
                icStatusFlag = false;
                magStatusFlag = false;
                if (cardDetected == CardDetected.INSERTED) {
                    removeICFlag = true;
                    icStatusFlag = true;
                    allData.setCarType("02");
                    if (null != blueCon.getCurrentCallback()) {
                        blueCon.getCurrentCallback().showMessage("\u82af\u7247\u5361\u8bfb\u53d6\u4e2d,\u8bf7\u52ff\u62d4\u5361...", 1);
                        blueCon.getCurrentCallback().readingCard();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (_type == BluetoothType.BLE) {
                                    emv(_ble);
                                } else {
                                    emv(_spp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else if (cardDetected == CardDetected.REMOVED) {
                    removeICFlag = false;
                    // Clearing isRunning lets the next insert start a fresh emv run.
                    isRunning = false;
                    if (null != blueCon.getCurrentCallback()) {
                        blueCon.getCurrentCallback().showMessage("\u68c0\u6d4b\u5230\u82af\u7247\u5361\u62d4\u51fa...", 1);
                    }
                    icStatusFlag = false;
                } else if (cardDetected == CardDetected.SWIPED) { //刷磁条卡,注意对应的解析磁条数据方法也不同
                  // A swipe is refused when trade type is "T+0", iscash is "true" and the amount
                  // exceeds 3000000; for example, "3000001" is refused and "3000000" passes. A
                  // non-numeric amount makes parseInt throw.
                  if (MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("T+0") && MApplication.getInstance().getMySharedPref().getSharePrefString("iscash").equals("true")
                          && Integer.parseInt(PosData.getPosData().getPayAmt())> 3000000
                          ) {
                       if (null != blueCon.getCurrentCallback()) {
                          blueCon.getCurrentCallback().showMessage("\u78c1\u6761\u5361\u79d2\u5230\u989d\u5ea6\u6700\u9ad8\u4e3a30000\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\u6536\u6b3e\u91d1\u989d\uff01", 1);
                       }
                   } else {
                      if (null != blueCon.getCurrentCallback()) {
                          blueCon.getCurrentCallback().showMessage("\u68c0\u6d4b\u5230\u5237\u78c1\u5361...", 1);
                      }
                      magStatusFlag = true;
                      allData.setCarType("01");
                      // Unlike emv, magInfo runs on the callback's own thread.
                      if (_type == BluetoothType.BLE) {
                          magInfo(_ble);
                      } else {
                          magInfo(_spp);
                      }
                  }

                } else if (cardDetected == CardDetected.ICCHIP) {  //提示插入芯片卡
                    if (null != blueCon.getCurrentCallback()) {
                        blueCon.getCurrentCallback().showMessage("\u8bf7\u63d2\u5165\u82af\u7247\u5361...", 1);
                    }
                }
            }
        } else { //蓝牙关闭状态
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            blueCon.activity.startActivityForResult(enableIntent, REQUEST_BLUE);
            // The connection is marked down because the activity is finished right after the
            // enable request.
            blueCon.isConn = false;
            blueCon.activity.finish();
        }
    }

    /**
     * PIN pad events and returned card-info maps are not used by this flow.
     */
    @Override
    public void pinPad(PinPadEvent pinPadEvent) {
    }

    @Override
    public void returnCardInfo(final HashMap hashMap) {
    }

    @Override
    public void errMsg(ErrMsg errMsg) {
        Logger.i("ErrMsg", "code:" + errMsg.getCode() + " mes:" + errMsg.getMsg());
        // Reader errors reach the callback's onError only while connected; otherwise they are just
        // logged.
        if (blueCon.isConn) {
            if (null != blueCon.activity) {
                blueCon.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("onDisconnect", "zc_errMsg");
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().onError();
                        }
                    }
                });
            }
        }
    }
}
