/*
 * Drives a CPU card through the shared InstructionLayer by turning each asynchronous instruction
 * into a blocking call. Each operation sends one instruction with fixed arguments and a callback.
 * It then parks the caller on a one-shot CountDownLatch until the callback stores the reply code
 * and payload in the shared fields and counts down. All operations are synchronized on the single
 * instance from getmInstance, so callers of this class take turns. Reply code 0 marks success: the
 * boolean and array methods map it, and the int methods return it raw.
 */
package com.android.topwise.mposusdk.cardcpu;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.util.concurrent.CountDownLatch;

public class CPUCardBinder {

    private static final String TAG = CPUCardBinder.class.getSimpleName();
    /**
     * Created lazily by getmInstance; the class-level lock on that method keeps two threads from
     * building separate instances.
     */
    private static CPUCardBinder mInstance;
    /**
     * Written by the reply callback and read after the latch opens; shared by every call, so each
     * method that sends an instruction is synchronized to keep one call in flight at a time.
     */
    private byte mResultCode;
    /**
     * Payload of the most recent reply; only read hands it back, and only when the reply code was
     * 0.
     */
    private byte[] mResultData;

    public static synchronized CPUCardBinder getmInstance() {
        if (mInstance == null) {
            mInstance = new CPUCardBinder();
        }
        return mInstance;
    }

    private CPUCardBinder() {

    }

    /**
     * Returns the reply code widened from byte to int with sign extension, so 0 means success and
     * a code of 0xFF comes back as -1. The await has no timeout, so the call blocks until the
     * callback fires.
     */
    public synchronized int open(int cardType) {
        LogUtil.d(TAG, "open()");
        // A fresh latch per call means each callback releases only the caller that sent its
        // instruction.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 0, (byte) 0, null, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] result) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(result));
                mResultCode = resultCode;
                mResultData = result;
                countDownLatch.countDown();
            }
        });
        // If the wait is interrupted, the trace is printed and execution falls through to read the
        // shared fields, which then still hold whatever the previous reply left there.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode;
    }

    /**
     * Uses the same blocking pattern as open, but the reply code is stored and not returned, so
     * the caller gets no success indication.
     */
    public synchronized void close() {
        LogUtil.d(TAG, "close()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 100, (byte) 0, null, new InstructionSendDataCallback() {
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
    }

    /**
     * Reports true only when the reply code is exactly 0; any other code, including negative ones,
     * gives false.
     */
    public synchronized boolean changePassword(byte[] oldpsw, byte[] newpsw) {
        LogUtil.d(TAG, "changePassword()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 101, (byte) 0, null, new InstructionSendDataCallback() {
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
     * Returns the raw reply code like open, with the same sign-extended widening.
     */
    public synchronized int openWithATRVerification(int cardType, byte[] atrData) {
        LogUtil.d(TAG, "openWithATRVerification()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 0, (byte) 0, null, new InstructionSendDataCallback() {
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

    /**
     * Returns the reply payload when the code is 0 and null otherwise, so a null result marks a
     * failed reply.
     */
    public synchronized byte[] read(byte[] psw, int offset, int length) {
        LogUtil.d(TAG, "read()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 102, (byte) 0, null, new InstructionSendDataCallback() {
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
        return 0 == mResultCode ? mResultData : null;
    }

    /**
     * Reports success the same way as changePassword: true only for reply code 0.
     */
    public synchronized boolean write(byte[] psw, int offset, byte[] data) {
        LogUtil.d(TAG, "write()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0, (byte) 103, (byte) 0, null, new InstructionSendDataCallback() {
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

}
