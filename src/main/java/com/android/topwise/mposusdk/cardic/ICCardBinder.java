/*
 * Wraps IC card operations as blocking calls over the shared InstructionLayer. getInstance checks
 * the CLOUDPOS_ICCARD permission on every call before handing out the single instance. Each
 * operation sends one instruction and waits on a per-call CountDownLatch until the callback copies
 * the reply code and payload into the shared result fields. It then maps code 0 to success.
 * Because all operations are synchronized on that one instance, the shared fields hold one reply
 * at a time. apduComm also records the outgoing APDU in the TLVData store before sending it.
 */
package com.android.topwise.mposusdk.cardic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;
import com.android.topwise.mposusdk.utils.TLVData;

import java.util.concurrent.CountDownLatch;

public class ICCardBinder {

    private static final String TAG = ICCardBinder.class.getSimpleName();
    private static ICCardBinder mInstance;
    /**
     * Reply code of the latest instruction, written by the callback and read by the sending method
     * once its latch opens; paired with mResultData below.
     */
    private byte mResultCode;
    private byte[] mResultData;
    private static final String PERMISSION_ICCARD = "android.permission.CLOUDPOS_ICCARD";
    /**
     * The value the first payload byte must equal for isExist to report a card present.
     */
    private static final byte CARD_IS_EXIST = 2;

    /**
     * The permission check runs before the null check, so a caller without the permission gets a
     * SecurityException even when the instance already exists. If construction throws, null is
     * returned and the field stays null, so the next call tries again.
     */
    public static synchronized ICCardBinder getInstance(Context context) {
        if (!CommonUtil.checkPermissionSuc(context, PERMISSION_ICCARD)) {
            LogUtil.e(TAG, "the application is not allowed to acccess the ICCard device");
            throw new SecurityException("the application is not allowed to acccess the ICCard device");
        }
        if (mInstance == null) {
            try {
                mInstance = new ICCardBinder();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mInstance;
    }

    private ICCardBinder() {

    }

    /**
     * 初始化IC卡
     */
    public synchronized boolean open() {
        // Blocks with no timeout until the reply arrives and reports true only for reply code 0;
        // the payload is stored but not consulted.
        LogUtil.d(TAG, "open()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 1, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + ConvertUtil.bytesToHexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        // On interruption the trace is printed and the method reads the shared fields as they
        // stand, which may still hold the previous reply's values.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (0 == mResultCode) ? true : false;
    }

    /**
     * 关闭IC卡。
     */
    public synchronized boolean close() {
        LogUtil.d(TAG, "close");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 2, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0 == mResultCode ? true : false;
    }

    /**
     * 复位接口
     */
    public synchronized boolean reset(int Tag) {
        // Success is reply code 0, as with open and close.
        LogUtil.d(TAG, "reset");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 3, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0 == mResultCode ? true : false;
    }

    /**
     * 检查卡座是否检测到卡片
     */
    public synchronized boolean isExist() {
        // Returns true only with reply code 0, a non-null, non-empty payload, and a first byte of
        // 2. For example, code 0 with payload {2} gives true. Code 0 with an empty payload gives
        // false without indexing the array, and code 1 gives false whatever the payload.
        LogUtil.d(TAG, "isExist()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 5, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0 == mResultCode
                && mResultData != null && mResultData.length > 0 && mResultData[0] == CARD_IS_EXIST;
    }

    /**
     * ic卡数据交换
     */
    public synchronized byte[] apduComm(@NonNull byte[] apdu) {
        LogUtil.d(TAG, "apduComm(), apdu: " + StringUtil.hexString(apdu));
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The outgoing APDU is stored in the TLVData store under tag 53007 before the send, so it
        // is recorded even when the exchange fails.
        TLVData.getInstance().insertByteArray(53007, apdu);
        // The APDU length travels in a single-byte argument, hence the cast; for example, a 5-byte
        // command passes 5, and the bytes themselves go as the data argument.
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 6, (byte) apdu.length, apdu, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The card's response comes back only for reply code 0; null tells the caller the exchange
        // failed.
        if (0 == mResultCode) {
            return mResultData;
        } else {
            return null;
        }
    }

    /**
     * 设置卡片为暂停状态接口
     */
    public synchronized int halt() {
        // Unlike the other IC operations, this returns the raw reply code sign-extended from byte,
        // so 0 is success and a code of 0xFF arrives as -1.
        LogUtil.d(TAG, "halt");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 100, (byte) 4, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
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

}
