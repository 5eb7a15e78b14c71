/*
 * Runs RF card commands by sending each one through InstructionLayer and blocking until the reply
 * comes back. Every public method fills in a payload and calls sendIns with the fixed arguments 3
 * and 102, followed by its own sub-command byte, the payload length and the payload. The reply
 * callback stores the result code and data in two shared fields and then releases a one-shot
 * latch. The waiting method reads those fields to build its return value. All operations are
 * synchronized on the single instance from getInstance, so one request at a time goes through this
 * object, and the shared fields are not replaced while a caller is reading them.
 */
package com.android.topwise.mposusdk.cardic;

import android.content.Context;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.util.concurrent.CountDownLatch;

/**
 * Keeps no Context or connection of its own; its only mutable state is the code and data of the
 * last reply.
 */
public class RFCardBinder {
    private static final String PERMISSION_RFCARD = "android.permission.CLOUDPOS_RFCARD";
    private static final String TAG = RFCardBinder.class.getSimpleName();
    /**
     * Created lazily under the class lock in getInstance and never reset, so every caller shares
     * this instance and its result fields.
     */
    private static RFCardBinder mInstance;

    /**
     * Result code of the most recent reply, written by the reply callback; 0 counts as success in
     * every method here, and the latch countDown/await pair makes the write visible to the waiting
     * thread.
     */
    private byte mResultCode;
    /**
     * Payload of the most recent reply, kept as the same array the callback received, which
     * apduComm and readBlockX hand straight to their callers.
     */
    private byte[] mResultData;

    // 密钥A 密钥B
    public final int KEYA = 0x00;
    public final int KEYB = 0x01;

    /**
     * Values written into byte 0 of the auth payload when the caller passes KEYA or KEYB.
     */
    public final int TPW_KEY_A = 0x60;
    public final int TPW_KEY_B = 0x61;

    private RFCardBinder() {

    }

    /**
     * The permission is checked on every call, not just the first, so an app without it gets a
     * SecurityException even after the instance exists; the Context is used only for that check
     * and is not stored.
     */
    public synchronized static RFCardBinder getInstance(Context context) {
        if (!CommonUtil.checkPermissionSuc(context, PERMISSION_RFCARD)) {
            LogUtil.e(TAG, "the application is not allowed to acccess the RFCard device");
            throw new SecurityException("the application is not allowed to access the RFCard device");
        }
        // Lazy creation cannot race because the method is static synchronized and therefore locks
        // the class.
        if (null == mInstance) {
            try {
                mInstance = new RFCardBinder();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mInstance;
    }

    /**
     * Sub-command 1 with no payload; returns true only when the reply code is 0.
     */
    public synchronized boolean open() {
        LogUtil.d(TAG, "open()");
        // A fresh latch with count 1 for each call, so exactly one reply releases the waiting
        // thread.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The reply is not returned by sendIns; it arrives through the callback, which is the only
        // way the result reaches this method.
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 1, (byte) 0, null, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
                        mResultCode = resultCode;
                        mResultData = tlvArray;
                        // Counting down only after both fields are set guarantees the waiting
                        // method sees this reply's values and not an older one.
                        countDownLatch.countDown();
                    }
                });
        try {
            // Waits with no timeout, so if no reply ever reaches the callback, the caller and this
            // instance's lock stay held.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (mResultCode == 0 ? true : false);
    }

    /**
     * Same exchange as open, using sub-command 2.
     */
    public synchronized boolean close() {
        LogUtil.d(TAG, "close()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 2, (byte) 0, null, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return (mResultCode == 0 ? true : false);
    }

    /**
     * Sub-command 4 with an empty payload; true only on reply code 0.
     */
    public synchronized boolean reset(int cardType) {
        LogUtil.d(TAG, "reset()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 4, (byte) 0, null, new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return (mResultCode == 0 ? true : false);
    }

    /**
     * Sub-command 3 with the payload 00 00, whereas getCardType and getCardCode send sub-command 3
     * with 00 11; only the reply code is used, and 0 gives true.
     */
    public synchronized boolean isExist() {
        LogUtil.d(TAG, "isExist()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 3, (byte) 2, new byte[]{0x00, 0x00},
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return (mResultCode == 0 ? true : false);
    }

    /**
     * Sends the caller's bytes unchanged as sub-command 5 and returns the reply payload on code 0,
     * otherwise null; a null apdu throws NullPointerException at apdu.length.
     */
    public synchronized byte[] apduComm(byte[] apdu) {
        LogUtil.d(TAG, "apduComm()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 5, (byte) apdu.length, apdu,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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

        // The returned array is the one the callback received, not a copy.
        return (mResultCode == 0 ? mResultData : null);
    }

    /**
     * Sub-command 6 with the one-byte payload 00; maps the reply code to a two-valued status
     * instead of returning it raw.
     */
    public synchronized int halt() {
        LogUtil.d(TAG, "halt()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 6, (byte) 1, new byte[]{0x00},
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        // Reply codes 0 and -110 both come back as 0 and any other code as -1; for example, a
        // reply code of 5 yields -1.
        return (mResultCode == 0 || mResultCode == -110
                ? 0
                : -1);
    }

    /**
     * Sends the same request as getCardCode but reports only whether it succeeded: 1 for reply
     * code 0, 0 otherwise, and the reply payload is ignored.
     */
    public synchronized int getCardType() {
        LogUtil.d(TAG, "getCardType()");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 3, (byte) 2, new byte[]{0x00, 0x11},
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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

        if (mResultCode != 0) {
            LogUtil.e(TAG, "mResultCode: " + mResultCode);
            return 0;
        } else {
            return 1;
        }
    }
    
    /**
     * Builds a 12-byte payload for sub-command 7 and returns the reply code sign-extended from
     * byte to int, so 0 means success and negative codes stay negative.
     */
    public synchronized int auth(int keyType, byte secNo, byte[] pwd, byte[] resetRes) {
        LogUtil.d(TAG, "auth(), keyType: " + keyType + "; secNo: " + secNo + "; resetRes: " + StringUtil.hexString(resetRes));
        int keyTypeTemp = keyType;
        // KEYA (0) becomes 0x60 and KEYB (1) becomes 0x61; any other value is sent unchanged, cast
        // to a byte, so passing 0x60 or 0x61 directly has the same effect.
        switch (keyTypeTemp) {
        case KEYA:
            keyTypeTemp = TPW_KEY_A;
            break;
        case KEYB:
            keyTypeTemp = TPW_KEY_B;
            break;
        default:
            break;
        }

        // Layout: byte 0 is the key type, bytes 1 to 6 are the first six bytes of pwd, bytes 7 to
        // 10 are the first four bytes of resetRes, and byte 11 is secNo.
        byte[] sendData = new byte[12];
        sendData[0] = (byte) keyTypeTemp;
        // pwd must hold at least 6 bytes and resetRes at least 4, or arraycopy throws; any extra
        // bytes in either array are not sent.
        System.arraycopy(pwd, 0, sendData, 1, 6);
        System.arraycopy(resetRes, 0, sendData, 7, 4);
        sendData[11] = secNo;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 7, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
     * Sub-command 8 with the block address as the only payload byte; copies the reply into the
     * caller's buffer and returns the reply code.
     */
    public synchronized int readBlock(byte blockaddr, byte[] blockdata) {
        LogUtil.d(TAG, "readBlock() blockaddr: " + blockaddr + "; blockdata: " + StringUtil.hexString(blockdata));
        byte[] sendData = new byte[1];
        sendData[0] = blockaddr;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 8, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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

        // On a nonzero code, blockdata is left exactly as the caller passed it.
        if (mResultCode != 0) {
            return this.mResultCode;
        } else {
            // Copies only as many bytes as both arrays hold, so a 16-byte reply into an 8-byte
            // buffer fills 8 bytes, and a shorter reply leaves the tail of blockdata untouched.
            for (int i = 0; i < blockdata.length && i < this.mResultData.length; i++) {
                blockdata[i] = this.mResultData[i];
            }
        }
        return this.mResultCode;
    }

    /**
     * Sub-command 9 with a 17-byte payload: the block address, then the data right-aligned in the
     * remaining 16 bytes.
     */
    public synchronized int writeBlock(byte blockaddr, byte[] data) {
        LogUtil.d(TAG, "writeBlock(), blockaddr: " + blockaddr + "; data: " + StringUtil.hexString(data));

        // Rejected before anything is sent; this -1 looks the same to the caller as a reply code
        // of -1.
        if (data.length > 16) {
            return -1;
        }
        byte[] sendData = new byte[17];
        sendData[0] = blockaddr;
        // Shorter data is zero-padded on the left: 4 data bytes land at indexes 13 to 16, leaving
        // indexes 1 to 12 as zero.
        System.arraycopy(data, 0, sendData, sendData.length - data.length, data.length);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 9, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return this.mResultCode;
    }

    /**
     * Sub-command 10; the payload is the block address followed by six bytes built from the
     * decimal digits of data's int value.
     */
    public synchronized int addValue(byte blockaddr, byte[] data) {
        LogUtil.d(TAG, "addValue(), blockaddr: " + blockaddr + "; data: " + StringUtil.hexString(data));
        byte[] sendData = new byte[7];
        sendData[0] = blockaddr;

        // The int from bytes2int is written out in decimal, then padded to an even number of
        // characters so hexStringToByte gets whole character pairs.
        int intValue = ConvertUtil.bytes2int(data);
        String value = String.valueOf(intValue);
        // Example: 123 becomes "0123", while 1234 stays "1234".
        if (value.length() % 2 == 1) {
            value = "0".concat(value);
        }
        byte[] bcdData = ConvertUtil.hexStringToByte(value);
        // A value whose conversion gives more than six bytes returns -1 and nothing is sent.
        if (bcdData.length > 6) {
            return -1;
        }
        // Right-aligned in bytes 1 to 6, so a two-byte result fills indexes 5 and 6 and leaves
        // indexes 1 to 4 as zero.
        System.arraycopy(bcdData, 0, sendData, sendData.length - bcdData.length, bcdData.length);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 10, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return this.mResultCode;
    }

    /**
     * Builds the same payload as addValue but sends it as sub-command 11; returns the reply code,
     * or -1 if the value does not fit in six bytes.
     */
    public synchronized int reduceValue(byte blockaddr, byte[] data) {
        LogUtil.d(TAG, "reduceValue(), blockaddr: " + blockaddr + "; data: " + StringUtil.hexString(data));
        byte[] sendData = new byte[7];
        sendData[0] = blockaddr;

        int intValue = ConvertUtil.bytes2int(data);
        String value = String.valueOf(intValue);
        if (value.length() % 2 == 1) {
            value = "0".concat(value);
        }
        byte[] bcdData = ConvertUtil.hexStringToByte(value);
        if (bcdData.length > 6) {
            return -1;
        }
        System.arraycopy(bcdData, 0, sendData, sendData.length - bcdData.length, bcdData.length);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 11, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        return this.mResultCode;
    }

    /**
     * Same request as readBlock (sub-command 8), but returns the reply payload itself on code 0
     * and null otherwise, with no caller buffer limiting its length.
     */
    public synchronized byte[] readBlockX(byte blockaddr) {
        LogUtil.d(TAG, "readBlockX(), blockaddr: " + blockaddr);
        byte[] sendData = new byte[1];
        sendData[0] = blockaddr;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 8, (byte) (sendData.length), sendData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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

        if (mResultCode != 0) {
            return null;
        } else {
            return mResultData;
        }
    }

    /**
     * Like the other methods this one is synchronized, so a concurrent call on the same instance
     * cannot overwrite mResultCode or mResultData between the callback and the read below.
     */
    public synchronized byte[] getCardCode() {
        LogUtil.d(TAG, "getCardCode(),");
        // Stays null unless the reply code is 0, so a failed request returns null.
        byte[] uid = null;
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 102,
                (byte) 3, (byte) 2, new byte[]{0x00, 0x11},
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: "
                                + StringUtil.hexString(tlvArray));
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
        
        // On success the payload must hold at least one byte, because an empty payload would size
        // uid at -1 and throw NegativeArraySizeException.
        if (mResultCode != 0) {
            LogUtil.e(TAG, "getResultCode: " + mResultCode);
        } else {
            // first byte of the response precedes the UID
            uid = new byte[mResultData.length - 1];
            // Copies everything from index 1 on, so a 5-byte payload yields a 4-byte uid.
            System.arraycopy(mResultData, 1, uid, 0, uid.length);
        }
        return uid;
    }
}
