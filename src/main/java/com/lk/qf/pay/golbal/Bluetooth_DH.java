/*
 * Drives a Bluetooth card reader through the QPOSService SDK, turning its callbacks into card data
 * for the payment flow. The constructor opens the service and registers MyPosListener. After
 * connect, the chain onRequestQposConnected, onQposIdResult, onQposInfoResult records the device
 * serial and ends in afterCon. After doTrade, onDoTradeResult handles either a swipe directly or a
 * chip card through the EMV steps to onRequestOnlineProcess and onRequestTransactionResult. Card
 * fields collect in allData, and sendCarData copies them into the shared PosData singleton. The
 * status flags and pinBlock are shared between callbacks, so each callback depends on which ones
 * ran before it.
 */
package com.lk.qf.pay.golbal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gardazo.xpos.QPOSService;
import com.callatro.pay.R;
import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.T;
import com.lk.qf.pay.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 蓝牙连接处理
 */
public class Bluetooth_DH {
    /**
     * Owner connection object; supplies the context, activity, current callback and connection
     * flags that the listener reads and updates.
     */
    BluetoothConnection blueCon;
    /**
     * Device serial from onQposIdResult; onQposInfoResult only reports afterCon while it is
     * non-empty, and some swipe format IDs overwrite it from the decoded track data.
     */
    String posId;
    private MyPosListener listener;
    /**
     * Currency code sent to the reader in onRequestSetAmount together with amount and
     * transactionType.
     */
    private String currencyCode = "156";
    private String amount;
    private String cashbackAmount;
    private String sdkVersion;
    /**
     * Kept with amount by doTrade so onRequestSetAmount can answer the reader's later request for
     * them.
     */
    private QPOSService.TransactionType transactionType;
    /**
     * SDK service instance obtained in open; every device command in this class goes through it.
     */
    public QPOSService pos;
    /**
     * Card and device values gathered across callbacks; sendCarData reads them back when it fills
     * PosData.
     */
    public BlueDeviceAllData allData;
    /**
     * icStatusFlag and magStatusFlag mark which card path the current trade took and decide which
     * branch sendCarData writes; both are cleared at the start of every onDoTradeResult.
     */
    public boolean icStatusFlag = false, magStatusFlag = false, removeICFlag = false;
    /**
     * Card type codes stored in allData.setCarType and later copied to PosData as the media type.
     */
    private final String MAG_CARD = "01", IC_CARD = "02";
    /**
     * Re-entry guard for onRequestOnlineProcess; cleared there after the fields are copied, in its
     * catch block, and on a REMOVE_CARD display.
     */
    boolean isRunning = false;
    /**
     * PIN block from the latest swipe or chip read; an empty value makes both the swipe path and
     * an approved chip result restart the trade instead of moving on.
     */
    public String pinBlock;
    private String checkValue = "82E13665B4624DF5";

    /**
     * Sets the device type to "01" before opening, so onQposIdResult can later copy it onto the
     * connection object.
     */
    public Bluetooth_DH(BluetoothConnection bluetoothConnection) {
        this.blueCon = bluetoothConnection;
        allData = new BlueDeviceAllData();
        allData.setDeviceType("01");
        open(QPOSService.CommunicationMode.BLUETOOTH_2Mode);
    }

    /**
     * Only works after the constructor has run open, because pos is created there; the outcome
     * arrives through onRequestQposConnected or onError.
     */
    public void connect(String address) {
        pos.connectBluetoothDevice(true, 25, address);
    }

    /**
     * Resets the reader state before dropping the Bluetooth link, so the device is not left in a
     * half-finished trade.
     */
    public void disConnect() {
        pos.resetPosStatus();
        pos.disconnectBT();
    }

    /**
     * Creates the listener and SDK instance and binds them; SDK callbacks are delivered through
     * the Handler built here.
     */
    private void open(QPOSService.CommunicationMode mode) {
        listener = new MyPosListener();
        pos = QPOSService.getInstance(mode);
        pos.setConext(blueCon.context);//设置上下文
        // Uses the looper of the calling thread, so the object must be constructed on a thread
        // that has one, normally the main thread.
        Handler handler = new Handler(Looper.myLooper());
        pos.initListener(handler, listener);
        sdkVersion = QPOSService.getSdkVersion();
    }

    /**
     * Stores amount and type for onRequestSetAmount, then starts card detection; the card result
     * comes back in onDoTradeResult.
     */
    public void doTrade(String amount, QPOSService.TransactionType transactionType) {
        this.amount = amount;
        this.transactionType = transactionType;
        //开启刷卡
        pos.setCardTradeMode(QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE);
        pos.doTrade(30);
    }

    /**
     * Receives every SDK event; most handlers only log, while the trade, connection and error
     * handlers forward to the current callback of the connection.
     */
    class MyPosListener implements QPOSService.QPOSServiceListener {
        @Override
        public void onRequestWaitingUser() {
            Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.waiting_for_card));
        }

        /**
         * Dispatches on how the card was read: chip cards go on to the EMV flow, swipes are
         * decoded here, and every other result reports onError.
         */
        @Override
        public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
            Logger.i("Bluetooth_DH", "onDoTradeResult");
            // Amount and order number come from the PosData singleton, not from the amount passed
            // to doTrade.
            allData.setPayAmt(PosData.getPosData().getPayAmt());
            allData.setPrdordNo(PosData.getPosData().getPrdordNo());
            icStatusFlag = false;
            magStatusFlag = false;
            Log.i("result", "result" + result);
            // NONE, NOT_ICC, BAD_SWIPE and NO_RESPONSE all end the attempt the same way: a toast,
            // onError on the callback if one is set, and a log line.
            if (result == QPOSService.DoTradeResult.NONE) {
                T.ss(blueCon.context.getString(R.string.no_card_detected));
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.no_card_detected));
            } else if (result == QPOSService.DoTradeResult.ICC) {//IC卡
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.icc_card_inserted));
                Logger.i("Bluetooth_DH", "EMV ICC Start");
                // removeICFlag stays true until the reader asks for card removal in
                // onRequestDisplay.
                removeICFlag = true;
                icStatusFlag = true;
                allData.setCarType(IC_CARD);
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().showMessage("芯片卡读取中,请勿拔卡...", Toast.LENGTH_LONG);
                    blueCon.getCurrentCallback().readingCard();
                }
                pos.doEmvApp(QPOSService.EmvOption.START);
            } else if (result == QPOSService.DoTradeResult.NOT_ICC) {
                T.ss(blueCon.context.getString(R.string.card_inserted));
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.card_inserted));
            } else if (result == QPOSService.DoTradeResult.BAD_SWIPE) {
                T.ss(blueCon.context.getString(R.string.bad_swipe));
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.bad_swipe));
            } else if (result == QPOSService.DoTradeResult.MCR) {
                // Blocks a swipe only when trade type is "T+0", iscash is "true" and the parsed
                // amount exceeds 3000000; for example "3000001" shows the limit message and ends
                // the swipe, while "3000000" proceeds. A non-numeric amount throws
                // NumberFormatException here.
                if (MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("T+0") && MApplication.getInstance().getMySharedPref().getSharePrefString("iscash").equals("true") && Integer.parseInt(PosData.getPosData().getPayAmt()) > 3000000) {
                    if (blueCon.getCurrentCallback() != null) {
                        blueCon.getCurrentCallback().showMessage("磁条卡秒到额度最高为30000，请重新输入收款金额！", Toast.LENGTH_LONG);
                    }
                } else {
                    Logger.i("Bluetooth_DH", "检测到磁条卡");
                    // formatID chooses which keys are read from decodeData; fields that a branch
                    // does not read stay as empty strings.
                    String formatID = decodeData.get("formatID");
                    Logger.i("Bluetooth_DH", "formatID:" + formatID);
                    String maskedPAN = "", expiryDate = "", cardholderName = "", serviceCode = "",
                            trackblock = "", psamId = "",
                            pinblock = "", macblock = "", activateCode = "", trackRandomNumber = "", pinRandomNumber = "",
                            encTracks = "", encTrack1 = "", encTrack2 = "", encTrack3 = "", partialTrack = "",
                            pinKsn = "", trackksn = "", encPAN = "";
                    // In this group the PIN block is read under the key "pinblock", and posId is
                    // also overwritten from the track data.
                    if (formatID.equals("31") || formatID.equals("40") || formatID.equals("37") || formatID.equals("17") || formatID.equals("11") || formatID.equals("10")) {
                        maskedPAN = decodeData.get("maskedPAN");
                        expiryDate = decodeData.get("expiryDate");
                        cardholderName = decodeData.get("cardholderName");
                        serviceCode = decodeData.get("serviceCode");
                        trackblock = decodeData.get("trackblock");
                        psamId = decodeData.get("psamId");
                        posId = decodeData.get("posId");
                        pinBlock = decodeData.get("pinblock");
                        macblock = decodeData.get("macblock");
                        activateCode = decodeData.get("activateCode");
                        trackRandomNumber = decodeData.get("trackRandomNumber");
                    } else if (formatID.equals("FF")) {
                        String type = decodeData.get("type");
                        encTrack1 = decodeData.get("encTrack1");
                        encTrack2 = decodeData.get("encTrack2");
                        encTrack3 = decodeData.get("encTrack3");
                    } else {
                        maskedPAN = decodeData.get("maskedPAN");
                        expiryDate = decodeData.get("expiryDate");
                        cardholderName = decodeData.get("cardholderName");
                        String ksn = decodeData.get("ksn");
                        serviceCode = decodeData.get("serviceCode");
                        String track1Length = decodeData.get("track1Length");
                        String track2Length = decodeData.get("track2Length");
                        String track3Length = decodeData.get("track3Length");
                        encTracks = decodeData.get("encTracks");
                        encTrack1 = decodeData.get("encTrack1");
                        encTrack2 = decodeData.get("encTrack2");
                        encTrack3 = decodeData.get("encTrack3");
                        partialTrack = decodeData.get("partialTrack");
                        pinKsn = decodeData.get("pinKsn");
                        trackksn = decodeData.get("trackksn");
                        // In this branch the key is "pinBlock", unlike "pinblock" in the first
                        // group.
                        pinBlock = decodeData.get("pinBlock");
                        encPAN = decodeData.get("encPAN");
                        trackRandomNumber = decodeData.get("trackRandomNumber");
                        pinRandomNumber = decodeData.get("pinRandomNumber");
                    }
                    if (blueCon.getCurrentCallback() != null) {
                        blueCon.getCurrentCallback().showMessage(("检测到刷磁卡..."), Toast.LENGTH_LONG);
                    }
                    magStatusFlag = true;
                    allData.setCarType(MAG_CARD);
                    // The masked PAN goes through StringUtils.getDigit before it is stored and
                    // logged.
                    allData.setMagPan(StringUtils.getDigit(maskedPAN));
                    allData.setMagTrack1Data(encTrack1);
                    allData.setMagTrack2Data(encTrack2);
                    allData.setMagTrack3Data(encTrack3);
                    allData.setMagExpDate(expiryDate);
                    allData.setTrackRandom(trackRandomNumber);
                    allData.setPinRandom(pinRandomNumber);
                    allData.setCardPin(pinBlock);
                    Logger.i("Bluetooth_DH", "maskedPAN:" + StringUtils.getDigit(maskedPAN) + "\n"
                            + "encTrack1:" + encTrack1 + "\n"
                            + "encTrack2:" + encTrack2 + "\n"
                            + "encTrack3:" + encTrack3 + "\n"
                            + "expiryDate:" + expiryDate + "\n"
                            + "trackRandomNumber:" + trackRandomNumber);
                    // Without a PIN block the swipe is not submitted; the same trade mode is set
                    // again and a new trade started so the customer can swipe or insert again.
                    if (TextUtils.isEmpty(pinBlock)) {
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().showMessage("密码不能为空，请重新刷卡或插卡", Toast.LENGTH_LONG);
                        }
                        pos.setCardTradeMode(QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE);
                        pos.doTrade();
                    } else {
                        // Copies the swipe data into PosData before goToNext, so the next step
                        // reads filled values.
                        sendCarData();
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().goToNext();
                        }
                    }
                }
            } else if (result == QPOSService.DoTradeResult.NO_RESPONSE) {
                T.ss(blueCon.context.getString(R.string.card_no_response));
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.card_no_response));
            }
        }

        @Override
        public void onRequestTime() {
            // Answers the reader's clock request with local time as a 14-digit yyyyMMddHHmmss
            // string.
            String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            pos.sendTime(terminalTime);
            String content = blueCon.context.getString(R.string.request_terminal_time) + " " + terminalTime;
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onRequestDisplay(QPOSService.Display displayMsg) {
            String msg = "";
            Logger.i("Bluetooth_DH", "onRequestDisplay");
            if (displayMsg == QPOSService.Display.CLEAR_DISPLAY_MSG) {
                msg = "";
            } else if (displayMsg == QPOSService.Display.MAG_TO_ICC_TRADE) {
                msg = "请插入芯片卡...";
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().showMessage("请插入芯片卡...", Toast.LENGTH_LONG);
                }
            } else if (displayMsg == QPOSService.Display.PLEASE_WAIT) {
                msg = blueCon.context.getString(R.string.wait);
            } else if (displayMsg == QPOSService.Display.REMOVE_CARD) {
                msg = blueCon.context.getString(R.string.remove_card);
                Logger.i("Bluetooth_DH", "芯片卡拔出");
                removeICFlag = false;
                isRunning = false;
                icStatusFlag = false;
            } else if (displayMsg == QPOSService.Display.TRY_ANOTHER_INTERFACE) {
                msg = blueCon.context.getString(R.string.try_another_interface);
            } else if (displayMsg == QPOSService.Display.PROCESSING) {
                msg = blueCon.context.getString(R.string.processing);
            } else if (displayMsg == QPOSService.Display.INPUT_PIN_ING) {
                msg = "请输入密码";
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().showMessage("请在刷卡设备输入密码", Toast.LENGTH_LONG);
                    blueCon.getCurrentCallback().inputPassword(0);
                }
            }
            Logger.i("Bluetooth_DH", msg);
        }

        @Override
        public void onRequestSelectEmvApp(ArrayList<String> appList) {
            Logger.i("Bluetooth_DH", "请选择App -- S");
        }

        @Override
        public void onRequestSetAmount() {
            pos.setAmount(amount, cashbackAmount, currencyCode, transactionType);
        }

        @Override
        public void onRequestIsServerConnected() {
            Logger.i("Bluetooth_DH", "在线过程请求");
            Logger.i("Bluetooth_DH", "onRequestIsServerConnected");
            // Always reports the server as connected, so the EMV flow goes on to
            // onRequestOnlineProcess.
            pos.isServerConnected(true);
        }

        @Override
        public void onRequestFinalConfirm() {
        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            Logger.i("Bluetooth_DH", "onRequestOnlineProcess");
            Logger.i("Bluetooth_DH", "tlv length: " + (tlv == null ? 0 : tlv.length()));
            try {
                Hashtable<String, String> decodeData = pos.anlysEmvIccData(tlv);
                Logger.i("Bluetooth_DH", "onlineProcess: " + (decodeData == null ? 0 : decodeData.size()));
                // The guard runs after anlysEmvIccData, so the TLV is decoded even for a call that
                // is then ignored.
                if (isRunning) {
                    return;
                } else {
                    isRunning = true;
                }
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String expiryDate = decodeData.get("expiryDate");
                String trackRandomNumber = decodeData.get("trackRandomNumber");
                String pinRandomNumber = decodeData.get("pinRandomNumber");
                pinBlock = decodeData.get("pinBlock");
                String iccdata = decodeData.get("iccdata");
                String cardSquNo = decodeData.get("cardSquNo");
                // The card sequence number is passed to StringUtils.addZeroLeftTotal with length 3
                // before it is stored.
                String cardSquNo_new = StringUtils.addZeroLeftTotal(cardSquNo, 3);
                Logger.i("cardSquNo", ":" + cardSquNo);
                Logger.i("cardSquNo_new", ":" + cardSquNo_new);
                allData.setIcPan(StringUtils.getDigit(maskedPAN));
                allData.setIcSequenceNum(cardSquNo_new);
                allData.setIcField55(iccdata);
                allData.setIcEncryptedTrack2Data(encTrack2);
                allData.setTrackRandom(trackRandomNumber);
                allData.setPinRandom(pinRandomNumber);
                allData.setIcExpDate(expiryDate);
                allData.setCardPin(pinBlock);
                // Clears the guard before sendCarData, so an exception thrown there is handled by
                // the catch block, which clears it again.
                isRunning = false;
                sendCarData();
                // Fixed value handed back to the reader as the online result; the final outcome
                // then arrives in onRequestTransactionResult.
                String field57 = "8A023030";
                pos.sendOnlineProcessResult(field57);
            } catch (Exception e) {
                e.printStackTrace();
                isRunning = false;
                pos.resetPosStatus();
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
            }
        }

        @Override
        public void onQposInfoResult(Hashtable<String, String> posInfoData) {
            String isSupportedTrack1 = posInfoData.get("isSupportedTrack1") == null ? "" : posInfoData.get("isSupportedTrack1");
            String isSupportedTrack2 = posInfoData.get("isSupportedTrack2") == null ? "" : posInfoData.get("isSupportedTrack2");
            String isSupportedTrack3 = posInfoData.get("isSupportedTrack3") == null ? "" : posInfoData.get("isSupportedTrack3");
            String bootloaderVersion = posInfoData.get("bootloaderVersion") == null ? "" : posInfoData.get("bootloaderVersion");
            String firmwareVersion = posInfoData.get("firmwareVersion") == null ? "" : posInfoData.get("firmwareVersion");
            String isUsbConnected = posInfoData.get("isUsbConnected") == null ? "" : posInfoData.get("isUsbConnected");
            String isCharging = posInfoData.get("isCharging") == null ? "" : posInfoData.get("isCharging");
            String batteryLevel = posInfoData.get("batteryLevel") == null ? "" : posInfoData.get("batteryLevel");
            String hardwareVersion = posInfoData.get("hardwareVersion") == null ? "" : posInfoData.get("hardwareVersion");
            String batteryPercentage = posInfoData.get("batteryPercentage") == null ? "" : posInfoData.get("batteryPercentage");
            Logger.i("Bluetooth_DH", "onQposInfoResult");
            Logger.i("Bluetooth_DH", "batteryLevel:" + batteryLevel);
            Logger.i("Bluetooth_DH", "batteryPercentage:" + batteryPercentage);
            // 去掉末尾的百分号
            String percentage = batteryPercentage.length() > 0
                    ? batteryPercentage.substring(0, batteryPercentage.length() - 1) : "";
            Logger.i("Bluetooth_DH", "percentage:" + percentage);
            // Any unparsable value, including the empty string from a missing field, falls back to
            // 100, so no low-battery warning appears.
            int per = 100;
            try {
                per = Integer.parseInt(percentage);
            } catch (NumberFormatException e) {
                per = 100;
                e.printStackTrace();
            }
            Logger.i("Bluetooth_DH", "perInt:" + per);
            // Warns below 20: "15%" gives 15 and shows the toast, while "20%" gives 20 and does
            // not.
            if (per < 20) {
                blueCon.activity.showToast("刷卡器电量低，请尽快充电，否则可能影响使用！");
            }
            // afterCon fires only when onQposIdResult has stored a non-empty serial.
            if (!TextUtils.isEmpty(posId)) { // 在蓝牙链接成功后，才回调
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().afterCon();
                }
            }
        }

        @Override
        public void onQposIdResult(Hashtable<String, String> posIdTable) {
            posId = posIdTable.get("posId") == null ? "" : posIdTable.get("posId");

            Logger.i("Bluetooth_DH", "onQposIdResult");
            allData.setDeviceSN(posId);
            blueCon.deviceSN = posId;
            blueCon.deviceType = allData.getDeviceType();
            pos.getQposInfo();
        }

        @Override
        public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult result) {
            if (result == QPOSService.UpdateInformationResult.UPDATE_SUCCESS) {
                Logger.i("Bluetooth_DH", "update work key success");
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().isActivate();
                }
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_FAIL) {
                Logger.i("Bluetooth_DH", "update work key fail");
                blueCon.disConnect();
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_PACKET_VEFIRY_ERROR) {
                Logger.i("Bluetooth_DH", "update work key packet vefiry error");
                blueCon.disConnect();
            } else if (result == QPOSService.UpdateInformationResult.UPDATE_PACKET_LEN_ERROR) {
                Logger.i("Bluetooth_DH", "update work key packet len error");
                blueCon.disConnect();
            }
        }

        @Override
        public void onReturnReversalData(String tlv) {
            String content = blueCon.context.getString(R.string.reversal_data);
            content += tlv;
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onRequestNoQposDetected() {
            String content = blueCon.context.getString(R.string.no_device_detected);
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onRequestQposConnected() {
            blueCon.isConn = true;
            blueCon.isConnecting = false;
            pos.getQposId();
            String content = blueCon.context.getString(R.string.device_plugged);
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onRequestQposDisconnected() {
            String content = blueCon.context.getString(R.string.device_unplugged);
            Logger.i("Bluetooth_DH", content);
            blueCon.isConn = false;
            if (blueCon.activity != null) {
                blueCon.activity.showToast("断开连接...");
            }
            if (blueCon.getCurrentCallback() != null) {
                blueCon.reConnect();
            }
        }

        @Override
        public void onError(QPOSService.Error errorState) {
            String content = "";
            boolean isExit = true;
            if (errorState == QPOSService.Error.CMD_NOT_AVAILABLE) {
                content = blueCon.context.getString(R.string.command_not_available);
            } else if (errorState == QPOSService.Error.TIMEOUT) {
                isExit = false;
                content = blueCon.context.getString(R.string.device_no_response);
            } else if (errorState == QPOSService.Error.DEVICE_RESET) {
                isExit = false;
                content = blueCon.context.getString(R.string.device_reset);
            } else if (errorState == QPOSService.Error.UNKNOWN) {
                content = blueCon.context.getString(R.string.unknown_error);
            } else if (errorState == QPOSService.Error.DEVICE_BUSY) {
                content = blueCon.context.getString(R.string.device_busy);
            } else if (errorState == QPOSService.Error.INPUT_OUT_OF_RANGE) {
                content = blueCon.context.getString(R.string.out_of_range);
            } else if (errorState == QPOSService.Error.INPUT_INVALID_FORMAT) {
                content = blueCon.context.getString(R.string.invalid_format);
            } else if (errorState == QPOSService.Error.INPUT_ZERO_VALUES) {
                content = blueCon.context.getString(R.string.zero_values);
            } else if (errorState == QPOSService.Error.INPUT_INVALID) {
                content = blueCon.context.getString(R.string.input_invalid);
            } else if (errorState == QPOSService.Error.CASHBACK_NOT_SUPPORTED) {
                content = blueCon.context.getString(R.string.cashback_not_supported);
            } else if (errorState == QPOSService.Error.CRC_ERROR) {
                content = blueCon.context.getString(R.string.crc_error);
            } else if (errorState == QPOSService.Error.COMM_ERROR) {
                content = blueCon.context.getString(R.string.comm_error);
            } else if (errorState == QPOSService.Error.MAC_ERROR) {
                content = "MAC错误";
            } else if (errorState == QPOSService.Error.CMD_TIMEOUT) {
                content = "操作超时";
            }
            Logger.i("Bluetooth_DH", content);
            if (isExit) {
                if (!TextUtils.isEmpty(content) && blueCon.activity != null) {
                    blueCon.activity.showToast(content);
                }
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
            }
        }

        @Override
        public void onRequestTransactionResult(QPOSService.TransactionResult transactionResult) {
            Logger.i("Bluetooth_DH", "onRequestTransactionResult");
            String message = "";
            boolean isSuccess = false;
            if (transactionResult == QPOSService.TransactionResult.APPROVED) {
                isSuccess = true;
                message = blueCon.context.getString(R.string.transaction_approved);
            } else if (transactionResult == QPOSService.TransactionResult.TERMINATED) {
                message = blueCon.context.getString(R.string.transaction_terminated);
            } else if (transactionResult == QPOSService.TransactionResult.DECLINED) {
                message = blueCon.context.getString(R.string.transaction_declined);
            } else if (transactionResult == QPOSService.TransactionResult.CANCEL) {
                message = blueCon.context.getString(R.string.transaction_cancel);
            } else if (transactionResult == QPOSService.TransactionResult.CAPK_FAIL) {
                message = blueCon.context.getString(R.string.transaction_capk_fail);
            } else if (transactionResult == QPOSService.TransactionResult.NOT_ICC) {
                message = blueCon.context.getString(R.string.transaction_not_icc);
            } else if (transactionResult == QPOSService.TransactionResult.SELECT_APP_FAIL) {
                message = blueCon.context.getString(R.string.transaction_app_fail);
            } else if (transactionResult == QPOSService.TransactionResult.DEVICE_ERROR) {
                message = blueCon.context.getString(R.string.transaction_device_error);
            } else if (transactionResult == QPOSService.TransactionResult.CARD_NOT_SUPPORTED) {
                message = blueCon.context.getString(R.string.card_not_supported);
            } else if (transactionResult == QPOSService.TransactionResult.MISSING_MANDATORY_DATA) {
                message = blueCon.context.getString(R.string.missing_mandatory_data);
            } else if (transactionResult == QPOSService.TransactionResult.CARD_BLOCKED_OR_NO_EMV_APPS) {
                message = "卡已被锁或无EMV应用程序";
            } else if (transactionResult == QPOSService.TransactionResult.INVALID_ICC_DATA) {
                message = blueCon.context.getString(R.string.invalid_icc_data);
            }
            if (!isSuccess) {
                if (!TextUtils.isEmpty(message)) {
                    Logger.i("Bluetooth_DH", message);
                    if (blueCon.activity != null) {
                        blueCon.activity.showToast(message);
                    }
                }
                if (blueCon.getCurrentCallback() != null) {
                    blueCon.getCurrentCallback().onError();
                }
            } else {
                try {
                    // An approved chip trade without a PIN block is restarted rather than passed
                    // on, matching the swipe path.
                    if (TextUtils.isEmpty(pinBlock)) {
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().showMessage("密码不能为空，请重新刷卡或插卡", Toast.LENGTH_LONG);
                        }
                        pos.setCardTradeMode(QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE);
                        pos.doTrade();
                    } else {
                        if (blueCon.getCurrentCallback() != null) {
                            blueCon.getCurrentCallback().goToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onReturnGetPinResult(Hashtable<String, String> result) {
            Logger.i("Bluetooth_DH", "onReturnGetPinResult");
            String pinBlock = result.get("pinBlock");
            String pinKsn = result.get("pinKsn");
            String content = "get pin result\n";
            content += "pinKsn: " + pinKsn + "\n";
            // 不在日志中输出密码块内容
            content += "pinBlock: " + (TextUtils.isEmpty(pinBlock) ? pinBlock : "***") + "\n";
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onRequestSignatureResult(byte[] arg0) {
        }

        @Override
        public void onRequestCalculateMac(String calMac) {
        }

        @Override
        public void onReturnCustomConfigResult(boolean isSuccess, String result) {
        }

        @Override
        public void onRequestSetPin() {
        }

        @Override
        public void onReturnSetMasterKeyResult(boolean arg0) {
        }

        @Override
        public void onBluetoothBondFailed() {
        }

        @Override
        public void onBluetoothBondTimeout() {
        }

        @Override
        public void onBluetoothBonded() {
        }

        @Override
        public void onBluetoothBonding() {
        }

        @Override
        public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen) {
            String content = "";
            if (isSuccess) {
                content += blueCon.context.getString(R.string.power_on_icc_success) + "\n";
                content += blueCon.context.getString(R.string.ksn) + ksn + "\n";
                content += blueCon.context.getString(R.string.atr) + atr + "\n";
                content += blueCon.context.getString(R.string.atr_length) + atrLen + "\n";
                Logger.i("Bluetooth_DH", content);
            } else {
                content += blueCon.context.getString(R.string.power_on_icc_failed);
                Logger.i("Bluetooth_DH", content);
            }
        }

        @Override
        public void onReturnPowerOffIccResult(boolean isSuccess) {
            String content = "";
            if (isSuccess) {
                content = blueCon.context.getString(R.string.power_off_icc_success);
                Logger.i("Bluetooth_DH", content);
            } else {
                content = blueCon.context.getString(R.string.power_off_icc_failed);
                Logger.i("Bluetooth_DH", content);
            }
        }

        @Override
        public void onReturnApduResult(boolean isSuccess, String apdu, int apduLen) {
            String content = "";
            if (isSuccess) {
                content = blueCon.context.getString(R.string.apdu_result) + apdu;
                Logger.i("Bluetooth_DH", content);
            } else {
                content = blueCon.context.getString(R.string.apdu_failed);
                Logger.i("Bluetooth_DH", content);
            }
        }

        @Override
        public void onRequestBatchData(String tlv) {
            String content = blueCon.context.getString(R.string.batch_data);
            content = content + tlv;
            Logger.i("Bluetooth_DH", "onRequestBatchData");
            Logger.i("Bluetooth_DH", "tlv" + tlv);
        }

        @Override
        public void onReturniccCashBack(Hashtable<String, String> arg0) {
        }

        @Override
        public void onGetCardNoResult(String cardNo) {
        }

        @Override
        public void onLcdShowCustomDisplay(boolean isSuccess) {
        }

        @Override
        public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult result) {
        }

        @Override
        public void onReturnDownloadRsaPublicKey(HashMap<String, String> map) {
        }

        @Override
        public void onGetPosComm(int amount, String posId, String nfcLog) {
        }

        @Override
        public void onRequestTransactionLog(String tlv) {
            String content = blueCon.context.getString(R.string.transaction_log);
            content += tlv;
            Logger.i("Bluetooth_DH", content);
        }

        @Override
        public void onPinKey_TDES_Result(String arg0) {
        }

        @Override
        public void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1) {
        }

        @Override
        public void onEmvICCExceptionData(String arg0) {
        }

        @Override
        public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {
        }

        @Override
        public void onGetInputAmountResult(boolean arg0, String arg1) {
        }

        @Override
        public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {
            if (arg0) {
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.apdu_result));
            } else {
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.apdu_failed));
            }
        }

        @Override
        public void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3) {
            if (arg0) {
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.power_on_icc_success));
            } else {
                Logger.i("Bluetooth_DH", blueCon.context.getString(R.string.power_on_icc_failed));
            }
        }

        @Override
        public void onReturnPowerOffNFCResult(boolean arg0) {
            if (arg0) {
                Logger.i("Bluetooth_DH", "ICC关闭成功");
            } else {
                Logger.i("Bluetooth_DH", "ICC关闭失败");
            }
        }

        @Override
        public void onCbcMacResult(String result) {
        }

        @Override
        public void onReadBusinessCardResult(boolean arg0, String arg1) {
            if (!arg0) {
                Logger.i("Bluetooth_DH", "result: " + arg0);
            } else {
                Logger.i("Bluetooth_DH", "result: " + arg0 + "\ndata:\n" + arg1);
            }
        }

        @Override
        public void onWriteBusinessCardResult(boolean arg0) {
            Logger.i("Bluetooth_DH", "result: " + arg0);
        }

        @Override
        public void onReturnSetSleepTimeResult(boolean result) {
        }

        @Override
        public void onConfirmAmountResult(boolean result) {
        }

        @Override
        public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> batchAPDUResult) {
            StringBuilder sb = new StringBuilder();
            sb.append("APDU Responses: \n");
            for (Map.Entry<Integer, String> entry : batchAPDUResult.entrySet()) {
                sb.append("[" + String.valueOf(entry.getKey()) + "]: " + entry.getValue() + "\n");
            }
            Logger.i("Bluetooth_DH", "\n" + sb.toString());
        }
    }

    /**
     * Reorders the arguments so each key is followed by its check value, as the SDK call expects;
     * the result arrives in onRequestUpdateWorkKeyResult.
     */
    public void updateWorkKey(String pinKey, String trackKey, String macKey, String pincv, String trackcv, String maccv) {
        pos.udpateWorkKey(pinKey, pincv, trackKey, trackcv, macKey, maccv, 0, 5);
    }

    /**
     * Copies allData into the PosData singleton for the next payment step; icStatusFlag is checked
     * first, and with neither flag set nothing is written.
     */
    protected void sendCarData() {
        if (icStatusFlag) {
            PosData.getPosData().setCardNo(allData.getIcPan());
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setRate("1");
            PosData.getPosData().setTermNo(allData.getDeviceSN());
            PosData.getPosData().setTermType(allData.getDeviceType());
            PosData.getPosData().setPayAmt(allData.getPayAmt());
            // Only the encrypted track 2 is sent for chip cards, followed by "|" with nothing
            // after it.
            PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
            PosData.getPosData().setRandom(allData.getTrackRandom());
            PosData.getPosData().setPinRandom(allData.getPinRandom());
            PosData.getPosData().setMediaType(allData.getCarType());
            // Keeps the first four characters of the trimmed expiry date; a null or shorter value
            // throws here.
            PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0, 4));
            PosData.getPosData().setCrdnum(allData.getIcSequenceNum());
            PosData.getPosData().setIcdata(allData.getIcField55());
            PosData.getPosData().setPinblock(allData.getCardPin());
            Logger.d("--------------ddddd---------------->>>" + PosData.getPosData().getIcdata());
        } else if (magStatusFlag) {
            PosData.getPosData().setCardNo(allData.getMagPan());
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setTermType(allData.getDeviceType());
            PosData.getPosData().setPayAmt(allData.getPayAmt());
            // Sends track 2 and track 3 joined by "|"; a track that was not read appears as an
            // empty string or as "null".
            PosData.getPosData().setTrack(allData.getMagTrack2Data() + "|" + allData.getMagTrack3Data());
            PosData.getPosData().setRandom(allData.getTrackRandom());
            PosData.getPosData().setPinRandom(allData.getPinRandom());
            PosData.getPosData().setPinblock(allData.getCardPin());
            PosData.getPosData().setMediaType(allData.getCarType());
            PosData.getPosData().setTermNo(allData.getDeviceSN());
        }
    }
}
