/*
 * Drives a card reader through InstructionLayer. Each public method packs its arguments into a
 * byte payload, sends it with fixed instruction bytes, and reports the reply's result code and
 * data. Most methods block the caller on a CountDownLatch until the reply callback fires. The
 * Async variants hand the code to an IResultCallback instead, and the private helpers near the end
 * turn those callbacks back into blocking calls by polling a field every 100 ms. Every reply is
 * written into mResultCode and mResultData of the one shared instance, so calls must run one at a
 * time; searchCardAsyncForYi chains search, EMV transaction and getEmvData in the order the code
 * expects.
 */
package com.android.topwise.mposusdk.emv;

import android.content.Context;

import com.android.topwise.mposusdk.bluetooth.IResultCallback;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;
import com.android.topwise.mposusdk.utils.TLVDecode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EMVBinder {

    private static final String TAG = EMVBinder.class.getSimpleName();
    /**
     * Checked on every getInstance call; a caller without this permission gets a SecurityException
     * instead of an instance.
     */
    private static final String EMV_PERMISSION = "android.permission.CLOUDPOS_EMVL2";

    /**
     * Context of the most recent getInstance caller; each call overwrites it.
     */
    private Context mContext;
    /**
     * Created lazily on the first permitted getInstance call and reused afterwards, so all callers
     * share the result fields below.
     */
    private static EMVBinder mInstance = null;
    /**
     * Code of the latest reply, written by whichever instruction callback ran last. Blocking
     * methods read it after their latch or poll ends, so a second call started in the meantime can
     * overwrite it before it is read.
     */
    private byte mResultCode;
    /**
     * Payload of the latest reply, paired with mResultCode. It may be null, which
     * readTlvData(String[], byte[]) turns into a count of 0 and getDukptKsn into a null KSN.
     */
    private byte[] mResultData;

    /**
     * Codes returned by a card search. Each value is the signed form of the hex byte in its note,
     * e.g. 0xC2 is -62, which is why searchCardAsyncForYi can compare against (byte) 0xC2 and
     * match SEARCHED_MAG_CARD.
     */
    public static final class SearchCardResultCode {
        // searched magcard
        public static final byte SEARCHED_MAG_CARD = -62; //0xC2;
        // searched ic card
        public static final byte SEARCHED_IC_CARD = -64; //0xC0;
        // searched rf card
        public static final byte SEARCHED_RF_CARD = -63; //0xC1;
        // identify ic card
        public static final byte IDENTIFY_IC_CARD = -58; //0xC6;
        // no card
        public static final byte SEARCHED_NONE = -61; //0xC3;
        // cancel by user
        public static final byte CANCEL_BY_USER = -59; //0xC5;
        // searched time out
        public static final byte TIME_OUT = -60; //0xC4;
        // parameters error
        public static final byte PARAMS_ERROR = 97; //0x61;
        // error occur
        public static final byte OTHER_ERROR = -1; //0xFF;
    }

    /**
     * Values written into byte 5 of the search payload; searchCardAsyncForYi passes the same
     * tradeType on as the EMV transaction type.
     */
    public static final class TradeType {
        //消费
        public static final byte TYPE_CONSUME = 0; //0x00;
        // 余额查询
        public static final byte TYPE_BALANCE_ENQUIRY = 1; //0x01;
        // 消费撤销
        public static final byte TYPE_CONSUME_REPEAL = 2; //0x02;
        // 退货
        public static final byte TYPE_SALES_RETURN = 3; //0x03;
    }

    /**
     * Codes returned by emvTransact. searchCardAsyncForYi reads EMV data only after
     * TRANSACT_ONLINE (0xD2). The long-argument emvTransact also returns the 0x61 value itself
     * when the terminal or merchant id has the wrong length.
     */
    public static final class EmvTransactResultCode {
        public static final byte TRANSACT_SUCCESS = -48; //0xD0;
        public static final byte TRANSACT_APPROVE =-47; //0xD1;
        public static final byte TRANSACT_ONLINE = -46; //0xD2;
        public static final byte TRANSACT_REFUSE = -45; //0xD3;
        public static final byte TRANSACT_TERMINATION = -44; //0xD4;
        public static final byte PARAM_ERROR = 97; //0x61;
    }

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private EMVBinder() {
    }

    /**
     * Synchronized so two threads can't both see mInstance as null and build two objects. The
     * permission check runs before the null test, so even an existing instance is refused to a
     * caller without the permission.
     */
    public static synchronized EMVBinder getInstance(Context context) {
        if (!CommonUtil.checkPermissionSuc(context, EMV_PERMISSION)) {
            LogUtil.d(TAG, "the application is not allowed to acccess the EMVL2 device");
            throw new SecurityException("the application is not allowed to acccess the EMVL2 device");
        }
        if (mInstance == null) {
            try {
                mInstance = new EMVBinder();
            } catch (Exception e) {
                e.printStackTrace();
                // Null is returned only if construction throws, so callers must allow for a null
                // instance.
                return null;
            }
        }

        // Each call replaces the stored context, so the last caller's context wins.
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * Blocking card search: packs a fixed 10-byte payload, waits on the latch with no limit of its
     * own, and returns the reply code, one of SearchCardResultCode. The reply data stays in
     * mResultData.
     */
    public byte searchCard(int cardType, int timeout, int tradeType, int amount) {
        // Layout is [0] card type, [1..4] timeout, [5] trade type, [6..9] amount. The zero fill
        // leaves the timeout or amount bytes at 0 when intToBytes returns null.
        byte[] dataBuff = new byte[10];
        Arrays.fill(dataBuff, (byte) 0x00);
        dataBuff[0] = (byte) cardType;
        // Exactly four bytes are copied, so intToBytes must return at least four; their byte order
        // is whatever ConvertUtil produces.
        byte[] timeoutByte = ConvertUtil.intToBytes(timeout);
        if (timeoutByte != null)
            System.arraycopy(timeoutByte, 0, dataBuff, 1, 4);
        // Only the low 8 bits of cardType and tradeType are sent, e.g. tradeType 3 becomes 0x03
        // (TYPE_SALES_RETURN).
        dataBuff[5] = (byte) tradeType;
        byte[] amountByte = ConvertUtil.intToBytes(amount);
        if (amountByte != null)
            System.arraycopy(amountByte, 0, dataBuff, 6, 4);
        // The length goes out as one byte, which holds 10 without loss.
        int dataBuffLen = dataBuff.length;

        LogUtil.d(TAG, "searchCard dataBuff == " + StringUtil.hexString(dataBuff));
        // The reply callback counts the latch down once; await then returns and the fields it set
        // are read.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x78, (byte) 0xB1, (byte) 0x01, (byte) dataBuffLen,
                dataBuff, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        // An interrupt is only printed, and the method then returns whatever mResultCode already
        // held, which may be a previous call's code.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * 非阻塞方式的刷卡并且设置多卡刷停等时间
     */
    public void searchCardAsync(int cardType, int timeout, int tradeType, int amount, int rfIntervalTime, final IResultCallback<Byte> callback) {

        // Non-blocking search that can also set the contactless wait interval. With rfIntervalTime
        // -1 the payload is the same 10 bytes as searchCard; any other value is appended as bytes
        // 10..13 for a 14-byte payload. The code reaches callback.onResult from inside the reply
        // callback, and the method returns right after sending.
        byte[] dataBuff;
        if (rfIntervalTime != -1) {
            dataBuff = new byte[14];
        } else {
            dataBuff = new byte[10];
        }
        Arrays.fill(dataBuff, (byte) 0x00);
        dataBuff[0] = (byte) cardType;
        byte[] timeoutByte = ConvertUtil.intToBytes(timeout);
        if (timeoutByte != null)
            System.arraycopy(timeoutByte, 0, dataBuff, 1, 4);
        dataBuff[5] = (byte) tradeType;
        byte[] amountByte = ConvertUtil.intToBytes(amount);
        if (amountByte != null)
            System.arraycopy(amountByte, 0, dataBuff, 6, 4);
        if (rfIntervalTime != -1) {
            byte[] intervalTimeByte = ConvertUtil.intToBytes(rfIntervalTime);
            if (intervalTimeByte != null)
                System.arraycopy(intervalTimeByte, 0, dataBuff, 10, 4);
        }
        int dataBuffLen = dataBuff.length;

        LogUtil.d(TAG, "searchCard dataBuff == " + StringUtil.hexString(dataBuff));
        // Sent with sendInsAsync and the same instruction bytes as searchCard; nothing here waits
        // for the reply.
        InstructionLayer.getInstance().sendInsAsync(0x78, (byte) 0xB1, (byte) 0x01, (byte) dataBuffLen,
                dataBuff, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        // The callback gets only the code, boxed as Byte; the reply data is kept
                        // just in mResultData. A null callback throws here when the reply arrives.
                        callback.onResult(mResultCode);
                    }
                });
    }

    /**
     * EMV 交易
     *
     * @param emvTransData 交易数据实体类
     */
    public byte emvTransact(EmvTransData emvTransData) {
        // Blocking EMV transaction built from an EmvTransData. The payload described below is
        // sent, the method waits for the reply and returns its code, one of EmvTransactResultCode,
        // leaving the reply data in mResultData.
        LogUtil.i(TAG, "emvTransact()");
        //处理商户名称
        byte[] merName = emvTransData.getMerName();
        LogUtil.i(TAG, "merName: " + ConvertUtil.bytesToHexString(merName));
        byte[] dataBuff;
        // The fixed part is 48 bytes. A merchant name adds its length at byte 48 and its bytes
        // from 49, e.g. a 7-byte name gives 49 + 7 = 56 bytes with byte 48 = 7. Without a name the
        // length byte is left out, not sent as zero.
        if (merName != null) {
            dataBuff = new byte[49 + merName.length];
            Arrays.fill(dataBuff, (byte) 0x00);
            // The cast keeps only the low 8 bits of the name length.
            dataBuff[48] = (byte) merName.length;
            System.arraycopy(merName, 0, dataBuff, 49, merName.length);
        } else {
            dataBuff = new byte[48];
            Arrays.fill(dataBuff, (byte) 0x00);
        }

        //处理交易金额
        byte[] tradAmount = emvTransData.getTransAmount();
        LogUtil.i(TAG, "tradAmount: " + ConvertUtil.bytesToHexString(tradAmount));
        // Each array field is copied with a fixed width (4 bytes here). A non-null array shorter
        // than that throws ArrayIndexOutOfBoundsException, extra bytes are ignored, and a null
        // array leaves its slot zero.
        if (tradAmount != null)
            System.arraycopy(tradAmount, 0, dataBuff, 0, 4);

        //处理否他金额
        byte[] othersAmount = emvTransData.getOthersAmount();
        LogUtil.i(TAG, "othersAmount: " + ConvertUtil.bytesToHexString(othersAmount));
        if (othersAmount != null)
            System.arraycopy(othersAmount, 0, dataBuff, 4, 4);

        //处理交易流水号
        byte[] tradNo = emvTransData.getTradNo();
        LogUtil.i(TAG, "tradNo: " + ConvertUtil.bytesToHexString(tradNo));
        if (tradNo != null)
            System.arraycopy(tradNo, 0, dataBuff, 8, 4);

        //处理交易类型
        byte transType = emvTransData.getTransType();
        LogUtil.i(TAG, "transType: " + transType);
        // The single-byte fields at 12 and 20..24 are always written, since their getters return
        // primitives.
        dataBuff[12] = transType;

        //处理交易时间
        byte[] transDateTime = emvTransData.getTransDateTime();
        LogUtil.i(TAG, "transDateTime: " + ConvertUtil.bytesToHexString(transDateTime));
        // Date and time take the seven bytes 13..19, just before the card type at 20.
        if (transDateTime != null)
            System.arraycopy(transDateTime, 0, dataBuff, 13, 7);

        //处理卡号类型
        byte cardType = emvTransData.getCardType();
        LogUtil.i(TAG, "cardType: " + cardType);
        dataBuff[20] = cardType;

        //处理EMV流程
        byte emvFlow = emvTransData.getEmvFlow();
        LogUtil.i(TAG, "emvFlow: " + emvFlow);
        dataBuff[21] = emvFlow;

        //处理是否支持电子现金
        byte supportEcash = emvTransData.getIsSupportEcash();
        LogUtil.i(TAG, "isSupportEcash: " + supportEcash);
        dataBuff[22] = supportEcash;

        //处理是否支持国密
        byte smEnable = emvTransData.getIsSmEnable();
        LogUtil.i(TAG, "isSmEnable: " + smEnable);
        dataBuff[23] = smEnable;

        //处理是否强制联机
        byte forceOnline = emvTransData.getIsForceOnline();
        LogUtil.i(TAG, "isForceOnline: " + forceOnline);
        dataBuff[24] = forceOnline;

        //处理POS终端号
        byte[] termId = emvTransData.getTermId();
        LogUtil.i(TAG, "termId: " + ConvertUtil.bytesToHexString(termId));
        if (termId != null)
            System.arraycopy(termId, 0, dataBuff, 25, 8);

        //处理商户号
        byte[] merId = emvTransData.getMerId();
        LogUtil.i(TAG, "merId: " + ConvertUtil.bytesToHexString(merId));
        if (merId != null)
            System.arraycopy(merId, 0, dataBuff, 33, 15);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The total length is sent as one byte, so the payload should stay at 255 bytes or less,
        // which leaves room for a name of up to 206 bytes.
        InstructionLayer.getInstance().sendIns(0x78, (byte) 0xB1, (byte) 0x02, (byte) dataBuff.length, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "--------onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            // On interrupt the method still returns mResultCode, which may then be stale.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * @param emvTransData    EMV交易数据类
     * @param resultCallback  回调
     */
    public void emvTransactAsync(EmvTransData emvTransData, final IResultCallback<Byte> resultCallback) {
        // Callback form of emvTransact. The payload is built the same way, and
        // resultCallback.onResult receives the transaction code when the reply arrives instead of
        // the caller waiting on a latch.
        LogUtil.i(TAG, "emvTransact()");
        //处理商户名称
        byte[] merName = emvTransData.getMerName();
        LogUtil.i(TAG, "merName: " + ConvertUtil.bytesToHexString(merName));
        byte[] dataBuff;
        // Same layout as emvTransact: 48 fixed bytes, then a name length and the name only when a
        // name is set.
        if (merName != null) {
            dataBuff = new byte[49 + merName.length];
            Arrays.fill(dataBuff, (byte) 0x00);
            dataBuff[48] = (byte) merName.length;
            System.arraycopy(merName, 0, dataBuff, 49, merName.length);
        } else {
            dataBuff = new byte[48];
            Arrays.fill(dataBuff, (byte) 0x00);
        }

        //处理交易金额
        byte[] tradAmount = emvTransData.getTransAmount();
        LogUtil.i(TAG, "tradAmount: " + ConvertUtil.bytesToHexString(tradAmount));
        if (tradAmount != null)
            System.arraycopy(tradAmount, 0, dataBuff, 0, 4);

        //处理否他金额
        byte[] othersAmount = emvTransData.getOthersAmount();
        LogUtil.i(TAG, "othersAmount: " + ConvertUtil.bytesToHexString(othersAmount));
        if (othersAmount != null)
            System.arraycopy(othersAmount, 0, dataBuff, 4, 4);

        //处理交易流水号
        byte[] tradNo = emvTransData.getTradNo();
        LogUtil.i(TAG, "tradNo: " + ConvertUtil.bytesToHexString(tradNo));
        if (tradNo != null)
            System.arraycopy(tradNo, 0, dataBuff, 8, 4);

        //处理交易类型
        byte transType = emvTransData.getTransType();
        LogUtil.i(TAG, "transType: " + transType);
        dataBuff[12] = transType;

        //处理交易时间
        byte[] transDateTime = emvTransData.getTransDateTime();
        LogUtil.i(TAG, "transDateTime: " + ConvertUtil.bytesToHexString(transDateTime));
        if (transDateTime != null)
            System.arraycopy(transDateTime, 0, dataBuff, 13, 7);

        //处理卡号类型
        byte cardType = emvTransData.getCardType();
        LogUtil.i(TAG, "cardType: " + cardType);
        dataBuff[20] = cardType;

        //处理EMV流程
        byte emvFlow = emvTransData.getEmvFlow();
        LogUtil.i(TAG, "emvFlow: " + emvFlow);
        dataBuff[21] = emvFlow;

        //处理是否支持电子现金
        byte supportEcash = emvTransData.getIsSupportEcash();
        LogUtil.i(TAG, "isSupportEcash: " + supportEcash);
        dataBuff[22] = supportEcash;

        //处理是否支持国密
        byte smEnable = emvTransData.getIsSmEnable();
        LogUtil.i(TAG, "isSmEnable: " + smEnable);
        dataBuff[23] = smEnable;

        //处理是否强制联机
        byte forceOnline = emvTransData.getIsForceOnline();
        LogUtil.i(TAG, "isForceOnline: " + forceOnline);
        dataBuff[24] = forceOnline;

        //处理POS终端号
        byte[] termId = emvTransData.getTermId();
        LogUtil.i(TAG, "termId: " + ConvertUtil.bytesToHexString(termId));
        if (termId != null)
            System.arraycopy(termId, 0, dataBuff, 25, 8);

        //处理商户号
        byte[] merId = emvTransData.getMerId();
        LogUtil.i(TAG, "merId: " + ConvertUtil.bytesToHexString(merId));
        if (merId != null)
            System.arraycopy(merId, 0, dataBuff, 33, 15);

        // Same instruction bytes as emvTransact, so the reader sees the two calls alike; only the
        // local handling of the reply differs.
        InstructionLayer.getInstance().sendIns(0x78, (byte) 0xB1, (byte) 0x02, (byte) dataBuff.length, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "--------onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        // The long-argument emvTransact waits for this call by polling the flag
                        // its callback sets.
                        resultCallback.onResult(mResultCode);
                    }
                });
    }

    /**
     * EMV 第二次认证
     *
     * @param onlineResult      联机交易结果
     * @param onlineResponse    联机交易返回码
     * @param icData            联机应答返回的数据
     */
    public void emvSecondAuth(int onlineResult, int onlineResponse, final byte[] icData) {
        // Second authorization after the online step. The payload is [0] online result, [1] online
        // response, then the IC data as given, e.g. 10 bytes of icData give 12 bytes. It blocks
        // until the reply but returns nothing; the code and data are left in mResultCode and
        // mResultData.
        byte[] dataBuff;
        if (icData == null) {
            dataBuff = new byte[2];
        } else {
            dataBuff = new byte[icData.length + 2];
        }
        // Both int arguments are cast to a byte, so only their low 8 bits are sent.
        dataBuff[0] = (byte) onlineResult;
        dataBuff[1] = (byte) onlineResponse;
        if (icData != null)
            System.arraycopy(icData, 0, dataBuff, 2, icData.length);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x02, (byte) dataBuff.length,
                dataBuff, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends type and operate as one hex payload and returns true only for reply code 0x00. Null
     * arguments return false without contacting the reader.
     */
    public boolean setEmvNotification(String type, String operate) {
        LogUtil.d(TAG, "setEmvNotification(), type: " + type + ", operate: " + operate);
        boolean setEmvNotificationRlt = false;
        if (type == null || operate == null) {
            LogUtil.d(TAG, "type or operate is null~");
            return setEmvNotificationRlt;
        }
        // The strings are joined before conversion, e.g. "01" + "02" becomes the two bytes 0x01
        // 0x02.
        byte[] dataBuff = ConvertUtil.hexStringToBytes(type + operate);
        int dataBuffLen = dataBuff.length;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x04, (byte) dataBuffLen, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only 0x00 counts as success; any other code, including one left over after an
        // interrupted wait, gives false.
        if (mResultCode == (byte) 0x00) {
            setEmvNotificationRlt = true;
        }
        return setEmvNotificationRlt;
    }

    /**
     * Maintains the reader's CAPK list. optflag 0 sends that single byte and ignores capk. Any
     * other flag sends the flag byte followed by capk decoded from hex, and a null capk returns
     * false without a call. Success means reply code 0x00.
     */
    public boolean updateCAPK(int optflag, String capk) {
        LogUtil.d(TAG, "updateCAPK(), optflag: " + optflag + ", capk: " + capk);
        boolean updateCAPKRlt = false;
        byte[] dataBuff;
        int dataBuffLen;
        if (optflag == 0x00) {
            dataBuff = new byte[1];
            dataBuff[0] = (byte) optflag;
            dataBuffLen = dataBuff.length;
        } else {
            if (capk == null) {
                return updateCAPKRlt;
            }
            byte[] capkByte = ConvertUtil.hexStringToBytes(capk);
            // Example: a 4-character capk string decodes to 2 bytes, giving a 3-byte payload with
            // the flag first.
            dataBuff = new byte[capkByte.length + 1];
            dataBuff[0] = (byte) optflag;
            System.arraycopy(capkByte, 0, dataBuff, 1, capkByte.length);
            dataBuffLen = dataBuff.length;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x05, (byte) dataBuffLen, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == (byte) 0x00) {
            updateCAPKRlt = true;
        }
        return updateCAPKRlt;
    }

    /**
     * Queries CAPK data by sending operation byte 0x02 followed by para decoded from hex, on the
     * same instruction as updateCAPK. A null para gives code 0x61 (the PARAMS_ERROR value) with no
     * reader call. A non-zero reply code keeps the code but drops the data.
     */
    public CAPKResultData getCAPK(String para) {
        LogUtil.d(TAG, "getCAPK(), para: " + para);
        CAPKResultData capkResultData;
        if (para == null) {
            capkResultData = new CAPKResultData((byte) 0x61, null);
        } else {
            byte[] capkByte = ConvertUtil.hexStringToBytes(para);
            byte[] dataBuff = new byte[capkByte.length + 1];
            dataBuff[0] = 0x02;
            System.arraycopy(capkByte, 0, dataBuff, 1, capkByte.length);
            int dataBuffLen = dataBuff.length;

            final CountDownLatch countDownLatch = new CountDownLatch(1);
            InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x05, (byte) dataBuffLen, dataBuff,
                    new InstructionSendDataCallback() {
                        @Override
                        public void onReceiveData(byte resultCode, byte[] tlvArray) {
                            LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                    + "; receive data: " + StringUtil.hexString(tlvArray));
                            mResultCode = resultCode;
                            mResultData = tlvArray;
                            countDownLatch.countDown();
                        }
                    });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mResultCode == (byte) 0x00) {
                capkResultData = new CAPKResultData(mResultCode, mResultData);
            } else {
                capkResultData = new CAPKResultData(mResultCode, null);
            }
        }
        return capkResultData;
    }

    /**
     * AID counterpart of updateCAPK on sub-instruction 0x06. optflag 0 is sent alone, other flags
     * need aid hex appended, a null aid returns false without a call, and success means reply code
     * 0x00.
     */
    public boolean updateAID(int optflag, String aid) {
        LogUtil.d(TAG, "updateAID(), optflag: " + optflag + ", aid: " + aid);
        boolean updateAIDRlt = false;
        byte[] dataBuff;
        int dataBuffLen;
        if (optflag == 0x00) {
            dataBuff = new byte[1];
            dataBuff[0] = (byte) optflag;
            dataBuffLen = dataBuff.length;
        } else {
            if (aid == null) {
                return updateAIDRlt;
            }
            byte[] aidByte = ConvertUtil.hexStringToBytes(aid);
            dataBuff = new byte[aidByte.length + 1];
            dataBuff[0] = (byte) optflag;
            System.arraycopy(aidByte, 0, dataBuff, 1, aidByte.length);
            dataBuffLen = dataBuff.length;
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x06, (byte) dataBuffLen, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == (byte) 0x00) {
            updateAIDRlt = true;
        }
        return updateAIDRlt;
    }

    /**
     * AID counterpart of getCAPK: sends 0x02 plus the para bytes on sub-instruction 0x06 and
     * returns the data only with code 0x00. A null para gives 0x61 locally.
     */
    public AIDResultData getAID(String para) {
        LogUtil.d(TAG, "getAID(), para: " + para);
        AIDResultData aidResultData;
        if (para == null) {
            aidResultData = new AIDResultData((byte) 0x61, null);
        } else {
            byte[] aidByte = ConvertUtil.hexStringToBytes(para);
            byte[] dataBuff = new byte[aidByte.length + 1];
            dataBuff[0] = 0x02;
            System.arraycopy(aidByte, 0, dataBuff, 1, aidByte.length);
            int dataBuffLen = dataBuff.length;

            final CountDownLatch countDownLatch = new CountDownLatch(1);
            InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x06, (byte) dataBuffLen, dataBuff,
                    new InstructionSendDataCallback() {
                        @Override
                        public void onReceiveData(byte resultCode, byte[] tlvArray) {
                            LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                    + "; receive data: " + StringUtil.hexString(tlvArray));
                            mResultCode = resultCode;
                            mResultData = tlvArray;
                            countDownLatch.countDown();
                        }
                    });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mResultCode == (byte) 0x00) {
                aidResultData = new AIDResultData(mResultCode, mResultData);
            } else {
                aidResultData = new AIDResultData(mResultCode, null);
            }
        }
        return aidResultData;
    }

    /**
     * Requests the given tags and returns the number of bytes in the reply. It returns -1 when
     * either argument is null or no non-null tag remains, and 0 when the reply carried no data.
     * The reply itself stays in mResultData.
     */
    public int readTlvData(String[] tagList, byte[] tlvList) {
        int offset = -1;
        if (tagList == null) {
            LogUtil.d(TAG, "readTlvData tagList == null");
            return offset;
        }
        if (tlvList == null) {
            LogUtil.d(TAG, "readKernelData tlvList == null");
            return offset;
        }
        String tagsStr = "";
        // Tags are joined in order, skipping null entries, e.g. {"9F26", null, "95"} becomes
        // "9F2695", sent as the 3 bytes 9F 26 95.
        for (String aTagList : tagList) {
            if (aTagList != null) {
                tagsStr += aTagList;
            }
        }
        if (tagsStr.length() == 0) {
            return offset;
        }
        byte[] dataBuff = ConvertUtil.hexStringToBytes(tagsStr);

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x07, (byte) dataBuff.length, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data length: " + (tlvArray == null ? 0 : tlvArray.length));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The count covers the whole reply data whatever the result code was.
        offset = mResultData == null ? 0 : mResultData.length;
        return offset;
    }

    /**
     * Blocking tag read. A null list, or one that joins to nothing, gives 0x61 with no data.
     * Otherwise the result carries the reply code, with data only when that code is 0x00.
     */
    public TlvDataResult readTlvData(String[] tagList) {
        LogUtil.d(TAG, "readTlvData 传入tag集合获取tlv原始数据");
        TlvDataResult tlvDataResult;
        if (tagList == null) {
            LogUtil.d(TAG, "readTlvData tagList == null");
            tlvDataResult = new TlvDataResult((byte) 0x61, null);
        } else {
            String tagsStr = "";
            for (String aTagList : tagList) {
                if (aTagList != null) {
                    tagsStr += aTagList;
                }
            }
            if (tagsStr.length() == 0) {
                tlvDataResult = new TlvDataResult((byte) 0x61, null);
            } else {
                byte[] dataBuff = ConvertUtil.hexStringToBytes(tagsStr);
                LogUtil.d(TAG, "dataBuff： " + ConvertUtil.bytesToHexString(dataBuff));
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x07, (byte) dataBuff.length, dataBuff,
                        new InstructionSendDataCallback() {
                            @Override
                            public void onReceiveData(byte resultCode, byte[] tlvArray) {
                                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                        + "; receive data length: " + (tlvArray == null ? 0 : tlvArray.length));
                                mResultCode = resultCode;
                                mResultData = tlvArray;
                                countDownLatch.countDown();
                            }
                        });
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mResultCode == (byte) 0x00) {
                    tlvDataResult = new TlvDataResult(mResultCode, mResultData);
                } else {
                    tlvDataResult = new TlvDataResult(mResultCode, null);
                }
            }
        }
        return tlvDataResult;
    }

    /**
     * Callback tag read. Bad input is reported at once through resultCallback on the calling
     * thread. Otherwise the method returns after sending, and the callback later gets the reply
     * code and data, the data being passed even for a non-zero code, unlike the blocking overload.
     */
    public void readTlvData(String[] tagList, IResultCallback<TlvDataResult> resultCallback) {
        LogUtil.d(TAG, "readTlvData 传入tag集合获取tlv原始数据");
        TlvDataResult tlvDataResult;
        if (tagList == null) {
            LogUtil.d(TAG, "readTlvData tagList == null");
            tlvDataResult = new TlvDataResult((byte) 0x61, null);
            resultCallback.onResult(tlvDataResult);
            return;
        }
        String tagsStr = "";
        for (String aTagList : tagList) {
            if (aTagList != null) {
                tagsStr += aTagList;
            }
        }
        if (tagsStr.length() == 0) {
            tlvDataResult = new TlvDataResult((byte) 0x61, null);
            resultCallback.onResult(tlvDataResult);
            return;
        }
        byte[] dataBuff = ConvertUtil.hexStringToBytes(tagsStr);
        LogUtil.d(TAG, "dataBuff： " + ConvertUtil.bytesToHexString(dataBuff));

        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x07, (byte) dataBuff.length, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data length: " + (tlvArray == null ? 0 : tlvArray.length));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        resultCallback.onResult(new TlvDataResult(mResultCode, mResultData));
                    }
                });

    }

    /**
     * Reads 25 EMV tags and splits the reply into a GetEmvDataResult: sequence number, PAN, track
     * 2, expiry and effective dates, and the remaining tags as icField55 hex. It waits for the
     * callback form of readTlvData by polling tlvDataResult every 100 ms with no upper limit.
     */
    public GetEmvDataResult getEmvData() {
        byte[] tlvData;
        GetEmvDataResult getEmvDataResult;
        String[] tagList = new String[25];
        // The first four tags are the ones peeled off below by byte count, which works only if the
        // reply returns them first and in this order.
        tagList[0] = "5F34";
        tagList[1] = "57";
        tagList[2] = "5F24";
        tagList[3] = "5F25";
        tagList[4] = "9F26";
        tagList[5] = "9F27";
        tagList[6] = "9F10";
        tagList[7] = "9F37";
        tagList[8] = "9F36";
        tagList[9] = "95";
        tagList[10] = "9A";
        tagList[11] = "9C";
        tagList[12] = "9F02";
        tagList[13] = "5F2A";
        tagList[14] = "82";
        tagList[15] = "9F1A";
        tagList[16] = "9F03";
        tagList[17] = "9F33";
        tagList[18] = "9F34";
        tagList[19] = "9F35";
        tagList[20] = "9F1E";
        tagList[21] = "84";
        tagList[22] = "9F09";
        tagList[23] = "9F41";
        tagList[24] = "9F63";

        long time = 0;
        // Clearing the shared field first makes the loop wait for this call's reply rather than an
        // earlier one.
        tlvDataResult = null;
        readTlvData(tagList, new IResultCallback<TlvDataResult>() {
            @Override
            public void onResult(TlvDataResult tlvDataResult0) {
                tlvDataResult = tlvDataResult0;
            }
        });
        while (tlvDataResult == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // time only counts elapsed milliseconds for the log line; it never ends the loop.
            time = time + 100;
        }
        LogUtil.d(TAG, "inputPinForYi() ------- time: " + time);
        tlvData = tlvDataResult.getTlvData();
        if (tlvDataResult.getResultCode() == 0 && tlvData != null) {
            // The first reply byte comes before the TLV list and is stripped. TLVDecode parses the
            // rest into a tag-to-value map.
            byte serviceCode = tlvData[0];
            byte[] tlvData_ = new byte[tlvData.length - 1];
            System.arraycopy(tlvData, 1, tlvData_, 0, tlvData_.length);

            LogUtil.d(TAG, "tlvData length====" + tlvData_.length);

            TLVDecode tlvDecode = new TLVDecode();
            Map<String, byte[]> tlvInfoMap = tlvDecode.getTlvInfoMap(tlvData_);

            byte[] byte5f34 = tlvInfoMap.get("5F34");
            LogUtil.d(TAG, "byte5f34====" + ConvertUtil.bytesToHexString(byte5f34));
            byte[] byte57 = tlvInfoMap.get("57");
            LogUtil.d(TAG, "byte57 length====" + (byte57 == null ? 0 : byte57.length));
            byte[] byte5f24 = tlvInfoMap.get("5F24");
            LogUtil.d(TAG, "byte5f24====" + ConvertUtil.bytesToHexString(byte5f24));
            byte[] byte5f25 = tlvInfoMap.get("5F25");
            LogUtil.d(TAG, "byte5f25====" + ConvertUtil.bytesToHexString(byte5f25));
            // lenTlv is the size of the four leading TLVs. The two-byte tags 5F34, 5F24 and 5F25
            // cost 3 bytes plus value (tag plus a one-byte length), and the one-byte tag 57 costs
            // 2 plus value. Example: values of 1, 19, 3 and 3 bytes give 4 + 21 + 6 + 6 = 37 bytes
            // skipped. A missing tag adds nothing.
            int lenTlv = 0;
            if (byte5f34 != null) {
                lenTlv += (3 + byte5f34.length);
            }
            if (byte57 != null) {
                lenTlv += (2 + byte57.length);
            }
            if (byte5f24 != null) {
                lenTlv += (3 + byte5f24.length);
            }
            if (byte5f25 != null) {
                lenTlv += (3 + byte5f25.length);
            }
            // Whatever follows the skipped prefix becomes icField55.
            byte[] tlv = new byte[tlvData_.length - lenTlv];
            System.arraycopy(tlvData_, lenTlv, tlv, 0, tlv.length);
            LogUtil.d(TAG, "tlv====" + ConvertUtil.bytesToHexString(tlv));

            String icSequenceNum;
            // A missing sequence number defaults to "00".
            if (byte5f34 == null) {
                icSequenceNum = "00";
            } else {
                icSequenceNum = ConvertUtil.bytesToHexString(byte5f34);
            }
            LogUtil.d(TAG, "icSequenceNum====" + icSequenceNum);
            String icTrack2Data = ConvertUtil.bytesToHexString(byte57);
            // Track 2 equivalent data (tag 57) with an odd digit count is padded with a trailing
            // F, which is dropped here.
            if(icTrack2Data.endsWith("F")){
                icTrack2Data = icTrack2Data.substring(0,icTrack2Data.length() - 1);
            }
            LogUtil.d(TAG,"icTrack2Data length===="+icTrack2Data.length());
            // The PAN is everything before the D separator, e.g. "1234567890123456D2512..." gives
            // "1234567890123456". Track 2 without a D makes substring throw
            // StringIndexOutOfBoundsException.
            String icPan = icTrack2Data.substring(0,icTrack2Data.indexOf("D"));
            LogUtil.d(TAG,"icPan length===="+icPan.length());
            String icExpDate = ConvertUtil.bytesToHexString(byte5f24);
            LogUtil.d(TAG, "icExpDate====" + icExpDate);
            String icEffDate = ConvertUtil.bytesToHexString(byte5f25);
            LogUtil.d(TAG, "icEffDate====" + icEffDate);
            String icField55 = ConvertUtil.bytesToHexString(tlv);
            LogUtil.d(TAG, "icField55====" + icField55);

            getEmvDataResult = new GetEmvDataResult(tlvDataResult.getResultCode(), tlvData,
                    icSequenceNum, icPan, icTrack2Data,
                    icExpDate, icEffDate, icField55);
        } else {
            // A non-zero code or missing data gives a result holding only the code.
            tlvData = null;
            getEmvDataResult = new GetEmvDataResult(tlvDataResult.getResultCode(), tlvData,
                    null, null, null,
                    null, null, null);
        }
        return getEmvDataResult;
    }

    /**
     * Set by the readTlvData callback inside getEmvData and polled there; it is cleared to null
     * before each request.
     */
    private TlvDataResult tlvDataResult;
    /**
     * Pairs a reply code with its raw data; the blocking readers attach the data only for code
     * 0x00.
     */
    private class TlvDataResult {

        private byte resultCode;
        private byte[] tlvData;

        public TlvDataResult(byte resultCode, byte[] tlvData) {
            this.resultCode = resultCode;
            this.tlvData = tlvData;
        }

        public byte getResultCode() {
            return resultCode;
        }

        public byte[] getTlvData() {
            return tlvData;
        }
    }

    /**
     * Sends sub-instruction 0x04 with an empty payload (length 0, null data), blocks for the reply
     * and returns its code.
     */
    public byte endEmv() {
        LogUtil.d(TAG, "endEmv()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0xB1, (byte) 0x04, (byte) 0x00, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * Requests the DUKPT KSN on instruction 0x6C/0x0D with no payload. It returns the reply data
     * as a hex string when the code is 0x00 and the data is non-empty, and null otherwise.
     */
    public String getDukptKsn() {
        LogUtil.d(TAG, "getDukptKsn()");
        String dukptKsn = null;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(0x03, (byte) 0x6C, (byte) 0x0D, (byte) 0x00, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode
                                + "; receive data: " + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0x00 && mResultData != null && mResultData.length > 0) {
            dukptKsn = StringUtil.hexString(mResultData);
        }
        return dukptKsn;
    }

    //寻卡部分
    private byte searchCardResult;
    /**
     * Set by the search callback and polled by the private searchCardAsync; searchCardResult holds
     * the code that callback delivered.
     */
    private boolean searched;

    /**
     * Blocking chain: timestamp, card search, then for chip (0xC0) or contactless (0xC1) cards an
     * EMV transaction, and when that returns 0xD2 the EMV data read. A magnetic card or any other
     * search result returns at once with 0xFF as the transaction result and no card data.
     */
    public EmvFlowForYIResult searchCardAsyncForYi(int cardType, int timeout, int tradeType, int amount,
                                                   int rfIntervalTime) {
        LogUtil.d(TAG, "searchCardAsyncForYi()");
        EmvFlowForYIResult emvFlowForYIResult;
        // The timestamp is taken before the search as 14 digits in yyyyMMddHHmmss form and later
        // becomes the transaction date and time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String dateStr = simpleDateFormat.format(date);
        byte searchResult = searchCardAsync(cardType, timeout, tradeType, amount, rfIntervalTime);
        LogUtil.d(TAG, "searchCardAsyncForYi() --------------searchResult:" + ConvertUtil.byteToInt(searchResult));
        byte icTranResult;
        if (searchResult == (byte) 0xC2) {//searched magcard
            icTranResult = (byte) 0xFF;
            emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, (byte) 0xFF,
                    null, null, null, null,
                    null, null, null);
        } else if (searchResult == (byte) 0xC0) {//searched Ic card
            // Chip cards use card type 2 and EMV flow 2. The fixed terminal id has 8 characters
            // and the merchant id 15, so the length checks in emvTransact pass.
            icTranResult = emvTransact(amount, 0, 1, tradeType, dateStr, 2, 2,
                    0, 0, 1, "00000000","000000000000000", "acmepay");
            if (icTranResult == (byte) 0xD2) {
                GetEmvDataResult getEmvDataResult = getEmvData();
                if (getEmvDataResult != null) {
                    // The sequence number gets a leading "0", e.g. "01" becomes "001".
                    emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, getEmvDataResult.getResultCode(),
                            getEmvDataResult.getTlvData(), "0" + getEmvDataResult.getIcSequenceNum(),
                            getEmvDataResult.getIcPan(),
                            getEmvDataResult.getIcTrack2Data(), getEmvDataResult.getIcExpDate(),
                            getEmvDataResult.getIcEffDate(), getEmvDataResult.getIcField55());
                } else {
                    emvFlowForYIResult = null;
                }
            } else {
                emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, (byte) 0x00,
                        null, null, null, null,
                        null, null, null);
            }
        } else if (searchResult == (byte) 0xC1) {//searched Rf card
            // Contactless cards use card type 4 and EMV flow 3, with the same fixed ids as the
            // chip branch.
            icTranResult = emvTransact(amount, 0, 1, tradeType, dateStr, 4, 3,
                    0, 0, 1, "00000000","000000000000000", "acmepay");
            if (icTranResult == (byte) 0xD2) {
                GetEmvDataResult getEmvDataResult = getEmvData();
                if (getEmvDataResult != null) {
                    emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, getEmvDataResult.getResultCode(),
                            getEmvDataResult.getTlvData(), "0" + getEmvDataResult.getIcSequenceNum(),
                            getEmvDataResult.getIcPan(),
                            getEmvDataResult.getIcTrack2Data(), getEmvDataResult.getIcExpDate(),
                            getEmvDataResult.getIcEffDate(), getEmvDataResult.getIcField55());
                } else {
                    emvFlowForYIResult = null;
                }
            } else {
                emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, (byte) 0xFF,
                        null, null, null, null,
                        null, null, null);
            }
        } else { // other search results
            icTranResult = (byte) 0xFF;
            emvFlowForYIResult = new EmvFlowForYIResult(searchResult, icTranResult, (byte) 0xFF,
                    null, null, null, null,
                    null, null, null);
        }
        return emvFlowForYIResult;
    }

    /**
     * Turns the callback search into a blocking call. It clears searched, starts the search and
     * sleeps in 100 ms steps until the callback sets it, then returns the delivered code. The loop
     * has no limit of its own and ends only when a reply arrives.
     */
    private byte searchCardAsync(int cardType, int timeout, int tradeType, int amount, int rfIntervalTime) {
        long time = 0;
        searched = false;
        searchCardAsync(cardType, timeout, tradeType, amount, rfIntervalTime, new IResultCallback<Byte>() {
            @Override
            public void onResult(Byte resultCode) {
                searchCardResult = resultCode;
                searched = true;
            }
        });
        while (searched == false) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time = time + 100;
        }
        return searchCardResult;
    }

    private EmvFlowForYIResult emvFlowForYIResult;
    /**
     * Code delivered by emvTransactAsync to the long-argument emvTransact, read once flag is
     * cleared.
     */
    private byte emvTransactResult;
    /**
     * Holds 0xFF while a transaction is pending and 0x00 once its callback has run; emvTransact
     * polls on it.
     */
    private byte flag;

    /**
     * Builds an EmvTransData from plain values. termId must have 8 characters and merId 15,
     * otherwise 0x61 is returned before anything is sent. It then runs emvTransactAsync and polls
     * flag every 100 ms until the code arrives. A null termId, merId or merName throws
     * NullPointerException when its length or bytes are read.
     */
    public byte emvTransact(long transAmount, long othersAmount, long tradNo, int transType, String transDateTime,
                            int cardType, int emvFlow, int isEcashEnable, int isSmEnable, int isForceOnline, String termId, String merId, String merName) {
        // Amounts and serial number go through longToBytes; emvTransactAsync later copies only
        // four bytes of each, starting at index 0.
        byte[] transAmountByte = ConvertUtil.longToBytes(transAmount);
        LogUtil.i(TAG, "transAmountByte: " + ConvertUtil.bytesToHexString(transAmountByte));
        byte[] othersAmountByte = ConvertUtil.longToBytes(othersAmount);
        LogUtil.i(TAG, "othersAmountByte: " + ConvertUtil.bytesToHexString(othersAmountByte));
        byte[] tradNoByte = ConvertUtil.longToBytes(tradNo);
        LogUtil.i(TAG, "tradNoByte: " + ConvertUtil.bytesToHexString(tradNoByte));
        byte transTypeByte = (byte) transType;
        LogUtil.i(TAG, "transTypeByte: " + transTypeByte);
        // The date string becomes BCD for the seven-byte date field; a 14-digit yyyyMMddHHmmss
        // value fills it exactly at two digits per byte.
        byte[] transDateTimeByte = StringUtil.str2bcd(transDateTime, true);
        LogUtil.i(TAG, "transDateTimeByte: " + ConvertUtil.bytesToHexString(transDateTimeByte));
        byte cardTypeByte = (byte) cardType;
        LogUtil.i(TAG, "cardTypeByte: " + cardTypeByte);
        byte emvFlowByte = (byte) emvFlow;
        LogUtil.i(TAG, "emvFlowByte: " + emvFlowByte);
        byte isEcashEnableByte = (byte) isEcashEnable;
        LogUtil.i(TAG, "isEcashEnableByte: " + isEcashEnableByte);
        byte isSmEnableByte = (byte) isSmEnable;
        LogUtil.i(TAG, "isSmEnableByte: " + isSmEnableByte);
        byte isForceOnlineByte = (byte) isForceOnline;
        LogUtil.i(TAG, "isForceOnlineByte: " + isForceOnlineByte);
        byte[] termIdByte;
        if (termId.length() != 8) {
            return (byte) 0x61;
        }
        // For ASCII digits each character gives one byte, so the 8 and 15 checked characters give
        // the 8 and 15 bytes copied into the payload.
        termIdByte = termId.getBytes();
        LogUtil.i(TAG, "termIdByte: " + ConvertUtil.bytesToHexString(termIdByte));
        byte[] merIdByte;
        if (merId.length() != 15) {
            return (byte) 0x61;
        }
        merIdByte = merId.getBytes();
        LogUtil.i(TAG, "merIdByte: " + ConvertUtil.bytesToHexString(merIdByte));
        byte[] merNameByte;
        // merName has no length check; its byte length becomes the one-byte name length in the
        // payload.
        merNameByte = merName.getBytes();
        LogUtil.i(TAG, "merNameByte: " + ConvertUtil.bytesToHexString(merNameByte));
        EmvTransData emvTransData = new EmvTransData(transAmountByte, othersAmountByte, tradNoByte, transTypeByte, transDateTimeByte,
                cardTypeByte, emvFlowByte, isEcashEnableByte, isSmEnableByte, isForceOnlineByte, termIdByte, merIdByte, merNameByte);
        long time = 0;
        // flag is set to 0xFF before starting, so the loop can't exit on a value left by an
        // earlier call.
        flag = (byte) 0xFF;
        emvTransactAsync(emvTransData, new IResultCallback<Byte>() {
            @Override
            public void onResult(Byte resultCode) {
                emvTransactResult = resultCode;
                flag = (byte) 0x00;
            }
        });
        while (flag == (byte) 0xFF) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time = time + 100;
        }
        LogUtil.d(TAG, "inputPinForYi() ------- time: " + time);
        return emvTransactResult;
    }

}
