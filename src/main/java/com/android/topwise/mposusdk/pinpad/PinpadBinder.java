/*
 * Connects app calls to a pinpad device by building command payloads for InstructionLayer and
 * waiting for the device's replies. getInstance checks the caller's pinpad permission on every
 * call and hands out a single shared instance. getPin first asks the device for its key layout
 * (getButtonNum) and stores it in the caller's bundle. Unless the key type is external, it then
 * sends the key index, PIN block algorithm, optional random bytes and PAN through downloadPinInfo.
 * The blocking methods park the caller on a one-count latch that the reply callback releases,
 * keeping the reply code and data in instance fields. The callback form of inputPin returns at
 * once, and inputPinForYi polls until that callback's result arrives.
 */
package com.android.topwise.mposusdk.pinpad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.android.topwise.mposusdk.bluetooth.IResultCallback;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;
import com.android.topwise.mposusdk.utils.Tools;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class PinpadBinder {

    private static final String TAG = "PinpadBinder";

    private static final String SERVICE_NAME = "com.device.pinpad.service";

    private static PinpadBinder pinpadBinder = null;

    private static final String PERMISSION_PINPAD = "android.permission.CLOUDPOS_PINPAD";

    private static volatile boolean isBindPinpad = false;

    /**
     * Reply code and data of the key layout command (0x62/0x01), written by the reply callback and
     * read once the latch is released.
     */
    private int getButtonNumResult;
    private byte[] getButtonNumData;

    /**
     * Reply code and data of the 0x62/0x06 command, filled the same way as the key layout fields.
     */
    private int getPinBlockResult;
    private byte[] getPinBlockData;

    /**
     * Reply of the blocking inputPin, kept separate from the callback variant, which builds its
     * result locally.
     */
    private byte mResultCode;
    private byte[] mResultData;

    private static final int COUNT_LATCH = 1;

    /**
     * downloadPinInfo only sends a PAN of 16 to 20 characters inclusive, checked before any "1" is
     * appended.
     */
    private static final int MAX_PAN_LEN = 20;

    private static final int MIN_PAN_LEN = 16;

    private static final int FAILED = -1;

    public static final int INNER = 0;

    private static final int EXTERNEL = 1;

    private static final int ORDER = 0;

    private static final int RANDOM = 1;

    private static final int MIN_PIN_LENGTH = 4;

    private static final int SEND_TIMEOUT = 3;

    private static final int OFFLINE = 1;

    private static final byte TYPE_X919 = 0;

    private static final byte TYPE_CUP_ECB = 1;

    private static final byte ALG_PINBLOCK_0 = 13;

    private static final byte ALG_PINBLOCK_1 = 14;

    private static final byte ALG_PINBLOCK_2 = 15;

    private static final byte ALG_PINBLOCK_3 = 16;

    private static final byte ALG_PINBLOCK_4 = 17;

    private static final byte ALG_MAC_CUP = 21;

    private static final byte ALG_MAC_ANSIX919 = 22;

    private static final byte ALG_ENCRYPT_DES_CBC = 1;

    private static final byte ALG_ENCRYPT_DES_ECB = 3;

    private static final byte CBC = 1;

    private static final byte ECB = 0;

    private static final int WKEY_TYPE_MAK = 3;

    private static final int WKEY_TYPE_PIK = 1;

    private static final int WKEY_TYPE_TDK = 2;

    private static final int PEK = 4;

    private static final int TMK = 0;

    private static final int MAK = 5;

    /**
     * Key layout that getPin stores in the bundle when the device gives no usable reply, digits 0
     * to 9 in order.
     */
    private static final byte[] DEFAULT_BUMBER = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Chooses the getButtonNum payload: mode 0 sends two zero bytes, any other value sends one;
     * setPinKeyboardMode replaces it.
     */
    private int mMode = 1;

    private static final int TDK = 6;

    private IGetPinListener getPinListener;

    /**
     * Built at construction from the SERVICE_NAME action through createExplicitFromImplicitIntent.
     */
    private final Intent spiIntent = new Intent(createExplicitFromImplicitIntent(new Intent(SERVICE_NAME)));

    /**
     * getPin waits on this latch only when it is non-null; every command method here creates its
     * own local latch instead.
     */
    private CountDownLatch countDownLatch = null;

    /**
     * Reset to 0 by getPin after the download step succeeds or is skipped.
     */
    private int inputLen = 0;
    private int downloadPinInfoResult;

    private PinpadBinder() {
    }

    /**
     * Returns a new Intent copied from the given one; no package or component is filled in here.
     */
    private Intent createExplicitFromImplicitIntent(Intent implicitIntent) {
        Intent intent = new Intent(implicitIntent);
        return intent;
    }

    /**
     * The permission check runs before the null check, so a caller without the pinpad permission
     * gets a SecurityException even when the instance already exists. Being synchronized means
     * that concurrent first calls create only one instance.
     */
    public static synchronized PinpadBinder getInstance(Context context) {
        if (!CommonUtil.checkPermissionSuc(context, PERMISSION_PINPAD)) {
            LogUtil.e(TAG, "the application is not allowed to access the Pinpad device");
            throw new SecurityException("the application is not allowed to access the Pinpad device");

        }
        if (pinpadBinder == null) {
            try {
                pinpadBinder = new PinpadBinder();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return pinpadBinder;
    }

    /**
     * Sends command 0x62/0x01 and blocks until the reply callback counts down the latch; the latch
     * wait itself has no limit, and SEND_TIMEOUT is passed to the instruction layer. Returns the
     * reply bytes only for result code 0, otherwise null. If the wait is interrupted, the method
     * goes on and checks whatever the result fields hold at that moment.
     */
    private byte[] getButtonNum() {
        LogUtil.d(TAG, "getButtonNum");
        final CountDownLatch countDownLatch = new CountDownLatch(COUNT_LATCH);
        byte[] data;
        if (mMode == 0) {
            data = new byte[]{0x00, 0x00};
        } else {
            data = new byte[]{0x00};
        }
        InstructionLayer.getInstance().sendIns(SEND_TIMEOUT, (byte) 0x62, (byte) 0x01, (byte) data.length, data, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte resultCode, byte[] tlvArray) {
                LogUtil.d(TAG, "onReceiveData resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlvArray));
                getButtonNumResult = resultCode;
                getButtonNumData = tlvArray;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (getButtonNumResult == 0) {
            return getButtonNumData;
        }
        return null;
    }

    /**
     * Same request and wait pattern as getButtonNum, but command 0x62/0x06 carries no payload
     * (length 0, null data).
     */
    private byte[] getPinBlock() {
        LogUtil.d(TAG, "getBpinblock");
        final CountDownLatch countDownLatch = new CountDownLatch(COUNT_LATCH);
        InstructionLayer.getInstance().sendIns(SEND_TIMEOUT, (byte) 0x62, (byte) 0x06, (byte) 0x00, null, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte resultCode, byte[] tlvArray) {
                LogUtil.d(TAG, "onReceiveData resultCode: " + resultCode);
                getPinBlockResult = resultCode;
                getPinBlockData = tlvArray;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (getPinBlockResult == 0) {
            return getPinBlockData;
        }
        return null;
    }

    /**
     * Builds and sends the 0x62/0x05 payload and returns true only for reply code 0. A null PAN or
     * one outside 16 to 20 characters returns false without sending anything.
     */
    private boolean downloadPinInfo(int mkeyid, String panBlock, boolean islkl, byte[] random) {
        LogUtil.d(TAG, "downloadPinInfo mkeyid: " + mkeyid);
        boolean result = false;
        if (panBlock != null && panBlock.length() >= MIN_PAN_LEN && panBlock.length() <= MAX_PAN_LEN) {
            // The "1" is appended after the length check, so a 20-character PAN goes out as 21
            // bytes.
            if (islkl) {
                panBlock = panBlock + "1";
            }
            byte[] data;
            // Without random bytes the layout is [key index, PEK=4, ALG_PINBLOCK_0=13, 0, PAN
            // bytes]. For example, a 16-character PAN with the "1" appended gives 4 + 17 = 21
            // bytes.
            if (random == null) {
                data = new byte[4 + panBlock.length()];
                data[0] = (byte) mkeyid;
                data[1] = PEK;
                data[2] = ALG_PINBLOCK_0;
                data[3] = 0x00;
                for (int i = 0; i < panBlock.length(); i++) {
                    char c = panBlock.charAt(i);
                    byte[] shortBytes = new byte[2];
                    // Each PAN character contributes one byte: index 1 of what Tools.ShortToByte
                    // writes for that character.
                    Tools.ShortToByte(shortBytes, (short) c);
                    data[4 + i] = shortBytes[1];
                }
            } else {
                // With random bytes, byte 3 holds their count and they come before the PAN. For
                // example, 8 random bytes and a 17-character PAN give 4 + 8 + 17 = 29 bytes.
                data = new byte[4 + random.length + panBlock.length()];
                data[0] = (byte) mkeyid;
                data[1] = PEK;
                data[2] = ALG_PINBLOCK_0;
                data[3] = (byte) random.length;
                System.arraycopy(random, 0, data, 4, random.length);
                for (int i = 0; i < panBlock.length(); i++) {
                    char c = panBlock.charAt(i);
                    byte[] shortBytes = new byte[2];
                    Tools.ShortToByte(shortBytes, (short) c);
                    data[4 + random.length + i] = shortBytes[1];
                }
            }
            LogUtil.d(TAG, "data length: " + data.length);
            final CountDownLatch countDownLatch = new CountDownLatch(COUNT_LATCH);
            InstructionLayer.getInstance().sendIns(SEND_TIMEOUT, (byte) 0x62, (byte) 0x05, (byte) data.length, data, new InstructionSendDataCallback() {

                @Override
                public void onReceiveData(byte resultCode, byte[] tlvArray) {
                    LogUtil.d(TAG, "onReceiveData resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlvArray));
                    downloadPinInfoResult = resultCode;
                    countDownLatch.countDown();
                }
            });

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            result = downloadPinInfoResult == 0;
        }
        return result;
    }

    /**
     * get pin
     */
    public synchronized void getPin(Bundle param, IGetPinListener listener) throws RemoteException {
        // A null listener returns without sending anything, because there is nowhere to report an
        // error.
        if (listener == null) {
            LogUtil.e(TAG, "getPin listener is null");
            return;
        }
        if (param == null) {
            LogUtil.e(TAG, "getPin param is null");
            // A missing bundle is reported through the listener as error 61.
            listener.onError(61);
            return;
        }
        getPinListener = listener;
        // Unset bundle keys fall back to these values: wkeyid 0, keytype INNER, min and max length
        // 6, inputtimes 1; is_lkl below defaults to true.
        int mkeyid = param.getInt("wkeyid");
        int mKeyType = param.getInt("keytype", INNER);
        int minlength = param.getInt("minlength", 6);
        int maxlength = param.getInt("maxlength", 6);
        String panBlock = param.getString("pan");
        byte[] random = param.getByteArray("random");
        int mInputtimes = param.getInt("inputtimes", 1);
        LogUtil.d(TAG, "getPin mkeyid: " + mkeyid + "; keytype: " + mKeyType + "; minlength: " + minlength
                + "; maxlength: " + maxlength + "; mInputtimes: " + mInputtimes);
        // The layout, either from the device or the 0 to 9 fallback, is written back under
        // "keyped", so the caller's bundle carries it after getPin returns.
        byte[] buttonNum = getButtonNum();
        if (buttonNum == null) {
            LogUtil.e(TAG, "getButtonNum failed");
            buttonNum = DEFAULT_BUMBER;
        }
        param.putByteArray("keyped", buttonNum);
        boolean islkl = param.getBoolean("is_lkl", true);
        // For EXTERNEL key types, short-circuit evaluation skips downloadPinInfo entirely. A
        // failed download leaves inputLen untouched, and nothing further is done in this method.
        if (mKeyType == EXTERNEL || downloadPinInfo(mkeyid, panBlock, islkl, random)) {
            if (countDownLatch != null) {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            inputLen = 0;
        }
    }

    public void stopGetPin() throws RemoteException {
        LogUtil.d(TAG, "stopGetPin");
    }

    public void confirmGetPin() throws RemoteException {
        LogUtil.d(TAG, "confirmGetPin");
    }

    public boolean display(String line1, String line2) throws RemoteException {
        LogUtil.d(TAG, "display line1: " + line1 + "; line2: " + line2);
        return false;
    }

    /**
     * Accepts any value without checking it and always returns true. The new mode only affects the
     * next getButtonNum call.
     */
    public boolean setPinKeyboardMode(int mode) throws RemoteException {
        LogUtil.d(TAG, "setPinKeyboardMode mode: " + mode);
        mMode = mode;
        return true;
    }

    /**
     * Written by the callback inside inputPinForYi; the polling loop there ends when this becomes
     * non-null.
     */
    private InputPinResult inputPinResult;

    /**
     * Payload layout: [pinType, pekIndex, pinBlockType, four timeout bytes from
     * ConvertUtil.intToBytes, minPin, maxPin, card number length, card number bytes in the
     * platform charset]. For example, a 16-digit card number gives 10 + 16 = 26 bytes. A null
     * cardNo throws at getBytes.
     */
    public InputPinResult inputPin(int pinType, int pekIndex, int pinBlockType, int timeout, int minPin, int maxPin, String cardNo) {
        LogUtil.d(TAG, "inputPin()");

        byte[] cardNoBytes = cardNo.getBytes();
        byte[] data = new byte[10 + cardNoBytes.length];
        Arrays.fill(data, (byte) 0x00);
        data[0] = (byte) pinType;
        data[1] = (byte) pekIndex;
        data[2] = (byte) pinBlockType;
        byte[] timeByte = ConvertUtil.intToBytes(timeout);
        if (timeByte != null) {
            System.arraycopy(timeByte, 0, data, 3, 4);
        }
        data[7] = (byte) minPin;
        data[8] = (byte) maxPin;
        data[9] = (byte) cardNoBytes.length;
        if (timeByte != null) {
            System.arraycopy(cardNoBytes, 0, data, 10, cardNoBytes.length);
        }

        final CountDownLatch countDownLatch = new CountDownLatch(COUNT_LATCH);
        // Passes 120 to the instruction layer instead of SEND_TIMEOUT, giving the reply more time
        // to arrive while the PIN is being entered.
        InstructionLayer.getInstance().sendIns(120, (byte) 0x62, (byte) 0x1C, (byte) data.length, data, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] tlvArray) {
                LogUtil.d(TAG, "onReceiveData() resultCode: " + resultCode);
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
        InputPinResult inputPinResult;
        // Only a USER_ENTER code with reply data gives a filled result: the first reply byte,
        // converted by ConvertUtil.byteToInt, plus the whole reply array. Any other code yields 0
        // and null data.
        if (mResultCode == InputPinResult.USER_ENTER && mResultData != null) {
            inputPinResult = new InputPinResult(mResultCode,
                    ConvertUtil.byteToInt(mResultData[0]), mResultData);

        } else {
            inputPinResult = new InputPinResult(mResultCode, 0, null);
        }

        return inputPinResult;
    }

    /**
     * Builds the same payload as the blocking inputPin but sends it with sendInsAsync and returns
     * at once. The reply is mapped to an InputPinResult by the same rule and handed to the
     * callback.
     */
    public void inputPin(int pinType, int pekIndex, int pinBlockType, final int timeout, int minPin, int maxPin, String cardNo, @NonNull final IResultCallback<InputPinResult> callback) {
        LogUtil.d(TAG, "inputPin()");

        byte[] cardNoBytes = cardNo.getBytes();
        byte[] data = new byte[10 + cardNoBytes.length];
        Arrays.fill(data, (byte) 0x00);
        data[0] = (byte) pinType;
        data[1] = (byte) pekIndex;
        data[2] = (byte) pinBlockType;
        byte[] timeByte = ConvertUtil.intToBytes(timeout);
        if (timeByte != null) {
            System.arraycopy(timeByte, 0, data, 3, 4);
        }
        data[7] = (byte) minPin;
        data[8] = (byte) maxPin;
        data[9] = (byte) cardNoBytes.length;
        if (timeByte != null) {
            System.arraycopy(cardNoBytes, 0, data, 10, cardNoBytes.length);
        }

        InstructionLayer.getInstance().sendInsAsync(120, (byte) 0x62, (byte) 0x1C, (byte) data.length, data, new InstructionSendDataCallback() {
            @Override
            public void onReceiveData(byte resultCode, byte[] tlvArray) {
                LogUtil.d(TAG, "onReceiveData() resultCode: " + resultCode);
                InputPinResult inputPinResult;
                if (resultCode == InputPinResult.USER_ENTER && tlvArray != null) {
                    inputPinResult = new InputPinResult(resultCode,
                            ConvertUtil.byteToInt(tlvArray[0]), tlvArray);

                } else {
                    inputPinResult = new InputPinResult(resultCode, 0, null);
                }
                callback.onResult(inputPinResult);
            }
        });
    }

    /**
     * Runs the asynchronous inputPin and polls until its result arrives.
     */
    public InputPinResult inputPinForYi(int pinType, int pekIndex, int pinBlockType, int timeout, int minPin, int maxPin, String cardNo) {
        // Clears the shared result field, then starts the callback form of inputPin. The caller
        // wakes every 100 ms until the callback has stored a result, and time adds up the sleeps,
        // such as 3 000 after 30 rounds. The loop has no upper bound of its own, and an interrupt
        // during a sleep is logged while the loop keeps going.
        long time = 0;
        inputPinResult = null;
        inputPin(pinType, pekIndex, pinBlockType, timeout, minPin, maxPin, cardNo, new IResultCallback<InputPinResult>() {
            @Override
            public void onResult(InputPinResult inputPinResult) {
                PinpadBinder.this.inputPinResult = inputPinResult;
            }
        });
        while (inputPinResult == null) {
            try {
                Thread.sleep(100);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            time += 100;
        }
        LogUtil.d(TAG, "inputPinForYi() ------- time: " + time);
        return inputPinResult;
    }

}
