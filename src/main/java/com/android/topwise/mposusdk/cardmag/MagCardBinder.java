/*
 * Drives a magnetic stripe reader through InstructionLayer commands and turns the replies into
 * track text, card number, expiry date and service code. Each device call passes 3 and 104 to
 * sendIns with a per-method third byte: 1 for open, 2 for close, 3 for cancelDevice, 4 for
 * startDevice, 5 for read and readData, 6 for readEncrypt and 7 for readEncryptData. The call then
 * blocks on a CountDownLatch until the callback stores the reply code and data in shared fields.
 * searchCard and searchEncryptCard each schedule a timeout TimerTask and start a thread that opens
 * the reader; stopSearch cancels both timeouts and flags both threads. readData and
 * readEncryptData pass the raw reply to parseTrackData or parseTrackEncryptData, which split it
 * into per-track blocks by their length bytes.
 */
package com.android.topwise.mposusdk.cardmag;

import android.content.Context;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;
import com.android.topwise.mposusdk.utils.TLVData;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class MagCardBinder {
    private static final String TAG = MagCardBinder.class.getSimpleName();
    /**
     * The most recent plain search thread; searchCard replaces it and stopSearch sets its stop
     * flag.
     */
    private SearchCardThread searchCardThread;
    /**
     * The most recent encrypted search thread; searchEncryptCard replaces it and stopSearch sets
     * its isStopEncrypt flag.
     */
    private SearchEncryptCardThread searchEncryptCardThread;

    /**
     * Pending timeout of the plain search. A fresh TimeoutTask is built for every search because a
     * Java TimerTask can be scheduled only once.
     */
    private TimeoutTask timeoutTask = null;
    private TimeoutEncryptTask timeoutEncryptTask = null;

    /**
     * Two Timers, each with its own background thread, so plain and encrypted timeouts fire apart
     * from each other and never on the caller's thread.
     */
    private Timer timer = new Timer();
    private Timer timerEncrypt = new Timer();

    /**
     * Permission that getmInstance requires of the calling application before it hands out the
     * instance.
     */
    private static final String PERMISSION_MAGCARD = "android.permission.CLOUDPOS_MAGCARD";

    /**
     * Reply code and payload of the last open, close, cancelDevice, startDevice, read, readData or
     * readEncryptData call. The InstructionLayer callback writes them, and the waiting method
     * reads them once its latch opens.
     */
    private byte mResultCode;
    private byte[] mResultData;

    /**
     * Kept apart from mResultCode so encrypted reads land in their own fields; only the two
     * readEncrypt callbacks write these.
     */
    private byte mResultEncryptCode;
    private byte[] mResultEncryptData;

    private static final int MSR_TRACK_1 = 1;
    private static final int MSR_TRACK_2 = 2;
    private static final int MSR_TRACK_3 = 3;

    /**
     * Passed to a listener's onError when a search is started with a negative timeout.
     */
    private static final int PARAM_ERROR = -1;
    /**
     * Passed to onError when a search thread cannot open the reader.
     */
    private static final int ERROR_CHECK_MAGCARD_ERROR = -3;
    private static final int ERROR_MAGCARD_ERROR = -4;

    private static final int ICC_MAG_CARD = 0x58;
    private static final int PURE_MAG_CARD = 0x00;

    private static final int KEY_LEN_ERR = 0x11;
    private static final int NO_ROOT_KEY = 0x15;
    private static final int NO_CALC_KEY = 0x16;

    /**
     * Created lazily on the first permitted getmInstance call and shared by every later caller.
     */
    private static MagCardBinder mInstance;

    private MagCardBinder() {
    }

    /**
     * The permission check runs before the instance is looked at, so a caller without the
     * permission gets a SecurityException even after another caller has created the instance.
     * Being static synchronized, concurrent first calls still create only one instance.
     */
    public static synchronized MagCardBinder getmInstance(Context context) {

        if (!CommonUtil.checkPermissionSuc(context, PERMISSION_MAGCARD)) { // 检查权限是否已授权
            LogUtil.e(TAG, "the application is not allowed to acccess the Magcard device");
            throw new SecurityException("the application is not allowed to access the Magcard device");
        }

        if (mInstance == null) {
            try {
                mInstance = new MagCardBinder();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mInstance;
    }

    /*

        @param timeout : 超时时间，单位：毫秒
        @param magCardListener

    */
    public synchronized void searchCard(int timeout, IMagCardListener magCardListener) {
        // The timeout is checked before the listener, so a negative timeout is reported through
        // onError. A null listener with a valid timeout only logs and returns.
        LogUtil.d(TAG, "searchCard(), timeout: " + timeout);
        if (timeout < 0) {
            magCardListener.onError(PARAM_ERROR);
            return;
        }
        if (magCardListener == null) {
            LogUtil.e(TAG, "listener == null");
            return;
        }

        // Cancels the previous search's timeout so it cannot call onTimeout on the old listener
        // once a new search starts.
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        // A still-running earlier thread is only flagged, not joined. The new thread starts
        // without waiting for it, and both then queue on the synchronized open and close.
        if (searchCardThread != null && searchCardThread.isAlive()) {
            LogUtil.e(TAG, "mSearchThread is alive");
            searchCardThread.mIsStop = true;
        }

        // The negative check above matters here, since Timer.schedule throws
        // IllegalArgumentException for a negative delay. A timeout of 0 lets onTimeout run as soon
        // as the timer thread takes it.
        timeoutTask = new TimeoutTask(magCardListener);
        timer.schedule(timeoutTask, timeout);

        // The thread starts after the timeout is scheduled, so the timeout counts from before the
        // reader is opened.
        searchCardThread = new SearchCardThread(magCardListener);
        searchCardThread.start();
    }

    /**
     * Follows the same sequence as searchCard but uses timerEncrypt, timeoutEncryptTask and
     * searchEncryptCardThread, so a running plain search is left untouched. Unlike searchCard this
     * method is not synchronized.
     */
    public void searchEncryptCard(int timeout, byte keyIndex, byte encryptFlag, byte[] random, byte pinpadType, IEncryptMagCardListener encryptMagCardListener) {
        LogUtil.d(TAG, "searchEncryptCard timeout: " + timeout + "; keyIndex: " + keyIndex + "; encryptFlag: " + encryptFlag + "; random: " + StringUtil.hexString(random) + "; pinpadType: " + pinpadType);
        if (timeout < 0) {
            encryptMagCardListener.onError(PARAM_ERROR);
            return;
        }
        if (encryptMagCardListener == null) {
            LogUtil.e(TAG, "listener == null");
            return;
        }

        if (timeoutEncryptTask != null) {
            timeoutEncryptTask.cancel();
        }

        if (searchEncryptCardThread != null && searchEncryptCardThread.isAlive()) {
            LogUtil.e(TAG, "mSearchThread is alive");
            searchEncryptCardThread.isStopEncrypt = true;
        }

        // Each encrypted search gets its own task bound to its own listener, scheduled on the
        // separate encrypt timer.
        timeoutEncryptTask = new TimeoutEncryptTask(encryptMagCardListener);
        timerEncrypt.schedule(timeoutEncryptTask, timeout);

        searchEncryptCardThread = new SearchEncryptCardThread(keyIndex, encryptFlag, random, pinpadType, encryptMagCardListener);
        searchEncryptCardThread.start();
    }


    /**
     * Covers both kinds of search at once. A timeout or open failure of either search calls this
     * method, so it also cancels the other search's pending timeout and flags its thread.
     */
    public void stopSearch() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            // Nulling the task keeps the next searchCard from cancelling an already cancelled
            // task. The thread references below are kept and only get their flags set.
            timeoutTask = null;
        }

        if (timeoutEncryptTask != null) {
            timeoutEncryptTask.cancel();
            timeoutEncryptTask = null;
        }

        if (searchCardThread != null) {
            searchCardThread.mIsStop = true;
        }

        if (searchEncryptCardThread != null) {
            searchEncryptCardThread.isStopEncrypt = true;
        }
    }

    /*
     * opens the magnetic card reader; blocks until the device answers
     * */
    public synchronized boolean open() {
        LogUtil.d(TAG, "open()");
        // The latch is the handoff between the InstructionLayer callback thread and this caller.
        // Calling countDown after the field writes makes those writes visible here once await
        // returns.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // Length 0 and a null payload: the open command carries no data beyond its third byte.
        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 1, (byte) 0, null, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            // await has no time limit, so this call waits as long as the device takes to reply. An
            // interrupt ends the wait early, and the check below then reads whatever mResultCode
            // already holds.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only reply code 0 counts as success; any other code gives false.
        if (mResultCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * closes the magnetic card reader; blocks until the device answers
     * */
    public synchronized boolean close() {
        LogUtil.d(TAG, "close()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // Same handshake as open with third byte 2; the boolean again means reply code 0.
        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 2, (byte) 0, null, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean cancelDevice() {
        LogUtil.d(TAG, "startDevice()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final byte[] mBuff = new byte[]{0x0B, (byte) 0xB8};
        // Third byte 3 with no payload; the result is true only for reply code 0.
        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 3, (byte) 0, null, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData() resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike open and close, this returns the raw reply code, so callers can tell failure codes
     * apart; 0 is the success value the other methods test for.
     */
    public synchronized byte startDevice() {
        LogUtil.d(TAG, "startDevice()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final byte[] mBuff = new byte[]{0x0B, (byte) 0xB8};
        // The two bytes of mBuff are sent as the payload, with a declared length of 2.
        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 4, (byte) 2, mBuff, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData() resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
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
     * Returns mResultData whatever the reply code was, so a non-zero code still yields the payload
     * that came with it. readData is the variant that checks the code.
     */
    public synchronized byte[] read(int arg0) {
        LogUtil.d(TAG, "read(), arg0: " + arg0);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // The track selector becomes hex text through Integer.toHexString, for example 6 gives "6"
        // and 16 gives "10". TLVData then converts that text into the payload, declared as 1 byte
        // long.
        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 5, (byte) 1, TLVData.hexString2ByteArray(Integer.toHexString(arg0)), new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultData;
    }


    /**
     * Sends the given params with third byte 6 and a fixed declared length of 3. The payload is
     * returned only for reply code 0, and null otherwise.
     */
    private synchronized byte[] readEncrypt(byte[] params) {
        LogUtil.d(TAG, "readEncrypt()");
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 6, (byte) 0x03, params, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultEncryptCode = respCode;
                mResultEncryptData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultEncryptCode == 0) {
            return mResultEncryptData;
        }
        return null;
    }

    /**
     * Each int is cast to one byte, which keeps only its low 8 bits, so 300 is sent as 44. The
     * declared length follows params.length, which is 3.
     */
    public synchronized byte[] readEncrypt(final int arg0, int keyIndex, int tdkType) {
        LogUtil.d(TAG, "readEncrypt()");
        byte[] params = new byte[3];
        params[0] = (byte) arg0;
        params[1] = (byte) keyIndex;
        params[2] = (byte) tdkType;

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 6, (byte) params.length, params, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultEncryptCode = respCode;
                mResultEncryptData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A non-zero reply becomes null; the code itself stays in mResultEncryptCode for anyone
        // who needs it.
        if (mResultEncryptCode == 0) {
            return mResultEncryptData;
        }
        return null;
    }

    /**
     * Sends the same request as read but wraps the outcome. On reply code 0 with a payload it
     * returns the parsed TrackData with success true; otherwise it returns the code with success
     * false and no data.
     */
    public synchronized CardmagResult readData(int arg0) {
        LogUtil.d(TAG, "read(), arg0: " + arg0);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 5, (byte) 1, TLVData.hexString2ByteArray(Integer.toHexString(arg0)), new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0 && mResultData != null) {
            // arg0 is reused as the track type, so parseTrackData must know the same selector
            // values the device was asked for: 1, 2, 3, 5 or 6.
            return new CardmagResult(mResultCode, true, parseTrackData(mResultData, arg0));
        } else {
            return new CardmagResult(mResultCode, false, null);
        }
    }

    /**
     * Third byte 7 with a two-byte payload: the track selector and the key index, each cast to one
     * byte.
     */
    public synchronized CardmagEncryptResult readEncryptData(final int arg0, int keyIndex) {
        LogUtil.d(TAG, "readEncryptData(), keyIndex: " + keyIndex + ", arg0:" + arg0);
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        byte[] params = new byte[2];
        params[0] = (byte) arg0;
        params[1] = (byte) keyIndex;

        InstructionLayer.getInstance().sendIns(3, (byte) 104, (byte) 7, (byte) 2, params, new InstructionSendDataCallback() {

            @Override
            public void onReceiveData(byte respCode, byte[] data) {
                LogUtil.d(TAG, "onReceiveData(), resultCode: " + respCode + "; receive data: " + StringUtil.hexString(data));

                mResultCode = respCode;
                mResultData = data;
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0 && mResultData != null) {
            // The device's reply code is forwarded, so CardmagEncryptResult carries it on success
            // too.
            return parseTrackEncryptData(mResultCode, true, mResultData, arg0);
        } else {
            return new CardmagEncryptResult(mResultCode, false, null, null, null);
        }

    }


    // each track block: [ascii length][bcd length][bcd data]
    private CardmagEncryptResult parseTrackEncryptData(byte mResultCode, boolean readSuccess, byte[] data, int trackType) {
        // trackType sets how many blocks to expect. Types 1, 2 and 3 treat the whole reply as one
        // block, 5 reads track 2 then track 3, and 6 reads tracks 1, 2 and 3 in order. When a
        // later block is cut short, the result carries -96 with success false but keeps the blocks
        // already read.
        LogUtil.e(TAG, "parseTrackEncryptData()");
        CardmagEncryptResult mTrackData = null;
        switch (trackType) {
            case 1:
                // For a single track the whole reply goes to delLenByte, whose clamps keep a short
                // reply from overrunning the array.
                mTrackData = new CardmagEncryptResult(mResultCode, readSuccess, new String(delLenByte(data)), null, null);
                break;
            case 2:
                mTrackData = new CardmagEncryptResult(mResultCode, readSuccess, null, new String(delLenByte(data)), null);
                break;
            case 3:
                mTrackData = new CardmagEncryptResult(mResultCode, readSuccess, null, null, new String(delLenByte(data)));
                break;
            case 5: {
                // Both header bytes of the track 2 block must exist before data[1] can be read.
                if (data.length < 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, null, null, null);
                    break;
                }
                // data[1] is the block's second header byte, the count of bytes that follow the
                // header.
                int track2Len = ConvertUtil.byteToInt(data[1]);
                // Requires the whole track 2 block plus the two header bytes of the track 3 block.
                // Example: [05,03,b1,b2,b3,07,04,c1,c2,c3,c4] has track2Len 3 and length 11, which
                // is at least 7, so track 2 is [05,03,b1,b2,b3].
                if (data.length < track2Len + 2 + 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, null, null, null);
                    break;
                }
                byte[] realSecByte = new byte[track2Len + 2];
                System.arraycopy(data, 0, realSecByte, 0, track2Len + 2);

                // Index 2 + track2Len + 1 is the second header byte of the track 3 block; in the
                // example data[6] is 4.
                int track3Len = ConvertUtil.byteToInt(data[2 + track2Len + 1]);
                // In the example 2 + 3 + 4 + 2 = 11 equals the length, so track 3 is copied from
                // index 5 as [07,04,c1,c2,c3,c4]. A shorter reply keeps track 2 but reports
                // failure.
                if (data.length < 2 + track2Len + track3Len + 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, null, new String(delLenByte(realSecByte)), null);
                    break;
                }
                byte[] realThiByte = new byte[track3Len + 2];
                System.arraycopy(data, 2 + track2Len, realThiByte, 0, track3Len + 2);
                mTrackData = new CardmagEncryptResult(mResultCode, readSuccess, null, new String(delLenByte(realSecByte)), new String(delLenByte(realThiByte)));
            }
            break;
            // Walks three consecutive blocks. Each block starts at the sum of the earlier blocks'
            // data lengths plus two header bytes per block, and its second header byte gives its
            // own data length.
            case 6: {
                if (data.length < 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, null, null, null);
                    break;
                }
                int track1Len = ConvertUtil.byteToInt(data[1]);
                LogUtil.e(TAG, "track1Len:" + track1Len);
                if (data.length < track1Len + 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, null, null, null);
                    break;
                }
                byte[] realFirstByte = new byte[track1Len + 2];
                System.arraycopy(data, 0, realFirstByte, 0, track1Len + 2);
                LogUtil.e(TAG, "realFirstByte:" + ConvertUtil.bytesToHexString(realFirstByte));

                // Two more bytes must follow the track 1 block before the track 2 header can be
                // read; otherwise only track 1 is returned.
                if (data.length < track1Len + 2 + 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, new String(delLenByte(realFirstByte)), null, null);
                    break;
                }
                // Offset track1Len + 2 starts the track 2 block; the byte after it is the block's
                // data length.
                int track2Len = ConvertUtil.byteToInt(data[track1Len + 2 + 1]);
                LogUtil.e(TAG, "track2Length:" + track2Len);
                byte[] realSecByte = new byte[track2Len + 2];

                // If track 2 does not fit, only track 1 is returned and realSecByte is left
                // unfilled.
                if (data.length < track1Len + 2 + track2Len + 2) {
                    mTrackData = new CardmagEncryptResult((byte) -96, false, new String(delLenByte(realFirstByte)), null, null);
                } else {
                    System.arraycopy(data, track1Len + 2, realSecByte, 0, track2Len + 2);
                    LogUtil.e(TAG, "realSecondByte:" + ConvertUtil.bytesToHexString(realSecByte));

                    if (data.length < track1Len + 2 + track2Len + 2 + 2) {
                        mTrackData = new CardmagEncryptResult((byte) -96, false, new String(delLenByte(realFirstByte)), new String(delLenByte(realSecByte)), null);
                        break;
                    }
                    // The track 3 block begins at track1Len + 2 + track2Len + 2; its second header
                    // byte sits one further on.
                    int track3Len = ConvertUtil.byteToInt(data[track1Len + 2 + track2Len + 2 + 1]);
                    LogUtil.e(TAG, "track3Length:" + track3Len);
                    byte[] realThiByte = new byte[track3Len + 2];

                    if (data.length < track1Len + 2 + track2Len + 2 + track3Len + 2) {
                        mTrackData = new CardmagEncryptResult((byte) -96, false, new String(delLenByte(realFirstByte)), new String(delLenByte(realSecByte)), null);
                    } else {
                        System.arraycopy(data, track1Len + 2 + track2Len + 2, realThiByte, 0, track3Len + 2);
                        LogUtil.e(TAG, "realThirdByte:" + ConvertUtil.bytesToHexString(realThiByte));

                        // The device's reply code and success flag survive only when all three
                        // blocks fit.
                        mTrackData = new CardmagEncryptResult(mResultCode, readSuccess, new String(delLenByte(realFirstByte)), new String(delLenByte(realSecByte)), new String(delLenByte(realThiByte)));
                    }
                }
            }
            break;
            // Any other track type, such as 4, gives -96 with no track data.
            default:
                mTrackData = new CardmagEncryptResult((byte) -96, false, null, null, null);
                break;
        }

        return mTrackData;
    }

    /**
     * Decodes one block laid out as [text length][byte count][bytes]. It takes the byte count from
     * data[1], clamped between 0 and data.length - 2, and turns those bytes into text with
     * ConvertUtil.bytesToHexString. It then keeps the first data[0] characters, clamped to the
     * text's length. Null input gives null, and fewer than 2 bytes give an empty array.
     */
    private byte[] delLenByte(byte[] data) {
        byte[] byteTrackData = null;

        if (data != null) {
            if (data.length < 2) {
                return new byte[0];
            }
            // Both header bytes are read as signed Java bytes, so a value above 127 becomes
            // negative and the clamps below turn it into 0.
            int realByteLen = data[0];
            // Example: [5, 9, x, y, z] claims 9 bytes but only 3 follow, so byteLen is min(9, 3) =
            // 3.
            int byteLen = Math.max(0, Math.min(data[1], data.length - 2));

            byte[] byteData = new byte[byteLen];
            System.arraycopy(data, 2, byteData, 0, byteLen);

            byte[] hexBytes = ConvertUtil.bytesToHexString(byteData).getBytes();
            // With that example the text of the 3 bytes is cut to its first 5 characters, or kept
            // whole if it holds fewer.
            realByteLen = Math.max(0, Math.min(realByteLen, hexBytes.length));
            byteTrackData = new byte[realByteLen];
            System.arraycopy(hexBytes, 0, byteTrackData, 0, realByteLen);
        }
        return byteTrackData;
    }


    /**
     * Splits a plain read reply into per-track byte arrays for getTrackData. Here each block has a
     * single length byte before its data, unlike the two-byte headers of the encrypted reply. An
     * empty reply, a block that does not fit, or a type other than 1, 2, 3, 5 or 6 returns an
     * empty TrackData rather than null.
     */
    private TrackData parseTrackData(byte[] data, int trackType) {
        LogUtil.e(TAG, "parseTrackData()");
        TrackData mTrackData = new TrackData();
        if (data.length == 0) {
            return mTrackData;
        }
        byte[] tmp1, tmp2, tmp3;
        switch (trackType) {
            case 1:
                // For a single track only the leading byte is dropped; getTrackData then trims one
                // more byte from each end.
                tmp1 = new byte[data.length - 1];
                System.arraycopy(data, 1, tmp1, 0, data.length - 1);
                mTrackData = getTrackData(tmp1, null, null);
                break;
            case 2:
                tmp2 = new byte[data.length - 1];
                System.arraycopy(data, 1, tmp2, 0, data.length - 1);
                mTrackData = getTrackData(null, tmp2, null);
                break;
            case 3:
                tmp3 = new byte[data.length - 1];
                System.arraycopy(data, 1, tmp3, 0, data.length - 1);
                mTrackData = getTrackData(null, null, tmp3);
                break;
            case 5: {

                // Example: [4,a,b,c,d,3,e,f,g] gives track2Len 4. The length 9 is at least 4 + 2,
                // so track 2 is a..d, and data[5] = 3 is the track 3 length.
                int track2Len = ConvertUtil.byteToInt(data[0]);
                if (data.length < track2Len + 2) {
                    break;
                }
                byte[] realSecByte = new byte[track2Len];
                System.arraycopy(data, 1, realSecByte, 0, track2Len);

                int track3Len = ConvertUtil.byteToInt(data[track2Len + 1]);
                // In the example 9 >= 4 + 2 + 3 holds, so track 3 is copied from index 6 as e, f,
                // g.
                if (data.length < track2Len + 2 + track3Len) {
                    break;
                }
                byte[] realThiByte = new byte[track3Len];
                System.arraycopy(data, track2Len + 1 + 1, realThiByte, 0, track3Len);

                mTrackData = getTrackData(null, realSecByte, realThiByte);
            }
            break;
            case 6: {
                // Same walk with three blocks; each length byte sits right after the previous
                // block's data.
                int track1Len = ConvertUtil.byteToInt(data[0]);
                LogUtil.e(TAG, "track1Len:" + track1Len);
                if (data.length < track1Len + 2) {
                    break;
                }
                byte[] realFirstByte = new byte[track1Len];
                System.arraycopy(data, 1, realFirstByte, 0, track1Len);
                LogUtil.e(TAG, "realFirstByte:" + realFirstByte);

                // track1Len + 1 is the track 2 length byte. The check above, length >= track1Len +
                // 2, guarantees that it exists.
                int track2Len = ConvertUtil.byteToInt(data[track1Len + 1]);
                // Also ensures the track 3 length byte, at track1Len + 1 + track2Len + 1, lies
                // inside the array.
                if (data.length < track1Len + 1 + track2Len + 2) {
                    break;
                }
                byte[] realSecByte = new byte[track2Len];
                System.arraycopy(data, track1Len + 1 + 1, realSecByte, 0, track2Len);
                LogUtil.e(TAG, "realSecondByte:" + realSecByte);

                int track3Len = ConvertUtil.byteToInt(data[track1Len + 1 + track2Len + 1]);
                if (data.length < track1Len + 1 + track2Len + 1 + 1 + track3Len) {
                    break;
                }
                byte[] realThiByte = new byte[track3Len];
                System.arraycopy(data, track1Len + 1 + track2Len + 1 + 1, realThiByte, 0, track3Len);
                LogUtil.e(TAG, "realThirdByte:" + realThiByte);

                mTrackData = getTrackData(realFirstByte, realSecByte, realThiByte);
            }
            break;
        }

        return mTrackData;
    }

    /**
     * Returns null only when all three arrays are null. Otherwise it builds a TrackData from the
     * present tracks with their end bytes removed, plus a padded format string from tracks 2 and
     * 3. It also adds a card number, an expiry date and, from track 2 only, a service code, found
     * by scanning for ';' and '='.
     */
    public TrackData getTrackData(byte[] firstData, byte[] secondData, byte[] thirdData) {
        LogUtil.e(TAG, "getTrackData()");
        TrackData trackData = new TrackData();

        if (firstData == null && secondData == null && thirdData == null) {
            LogUtil.e(TAG, "firstData, secondData, thirdData are null");
            trackData = null;
            return trackData;
        } else {
            if (firstData != null) {
                // Trims one byte at each end: the 11 bytes ";1234=5678?" become the 9-character
                // "1234=5678". An array of 2 bytes or fewer leaves that track unset.
                int realFirstLen = firstData.length - 2;
                if (realFirstLen > 0) {
                    byte[] realFirstByte = new byte[realFirstLen];
                    System.arraycopy(firstData, 1, realFirstByte, 0, realFirstLen);

                    String realFirstStr = new String(realFirstByte);
                    LogUtil.d(TAG, "realFirstLen: " + realFirstLen + "; realFirstStr: " + realFirstStr);

                    trackData.setFirstTrackData(realFirstStr);
                }
            }

            String secondFormatStr = "";
            if (secondData != null) {
                int realSecondLen = secondData.length - 2;
                if (realSecondLen > 0) {
                    byte[] realSecondByte = new byte[realSecondLen];
                    System.arraycopy(secondData, 1, realSecondByte, 0, realSecondLen);

                    String realSecondStr = new String(realSecondByte);
                    String tag2 = "";
                    // An odd character count is noted so the format string can end in F further
                    // down.
                    if (realSecondLen % 2 != 0) {
                        tag2 = "F";
                    }
                    byte[] secondLenByte = new byte[1];
                    secondLenByte[0] = (byte) realSecondLen;

                    // The format text is the character count as one hex byte followed by the hex
                    // of the BCD form; 9 characters start it with "09".
                    secondFormatStr = StringUtil.hexString(secondLenByte) + StringUtil.hexString(StringUtil.str2bcd(realSecondStr, false));
                    if (tag2.equals("F")) {
                        // For an odd count, the last hex character of the format text is replaced
                        // by F.
                        secondFormatStr = secondFormatStr.substring(0, secondFormatStr.length() - 1) + "F";
                    }
                    LogUtil.d(TAG, "realSecondLen: " + realSecondLen + "; realSecondStr: " + realSecondStr + "; secondFormatStr: " + secondFormatStr);

                    trackData.setSecondTrackData(realSecondStr);
                }
            }

            String thirdFormatStr = "";
            if (thirdData != null) {
                int realThirdLen = thirdData.length - 2;
                if (realThirdLen > 0) {
                    byte[] realThirdByte = new byte[realThirdLen];
                    System.arraycopy(thirdData, 1, realThirdByte, 0, realThirdLen);

                    String realThirdStr = new String(realThirdByte);
                    String tag3 = "";
                    if (realThirdLen % 2 != 0) {
                        tag3 = "F";
                    }
                    byte[] thirdLenByte = new byte[1];
                    thirdLenByte[0] = (byte) realThirdLen;

                    thirdFormatStr = StringUtil.hexString(thirdLenByte) + StringUtil.hexString(StringUtil.str2bcd(realThirdStr, false));
                    if (tag3.equals("F")) {
                        thirdFormatStr = thirdFormatStr.substring(0, thirdFormatStr.length() - 1) + "F";
                    }
                    LogUtil.d(TAG, "realThirdLen: " + realThirdLen + "; realThirdStr: " + realThirdStr + "; thirdFormatStr: " + thirdFormatStr);

                    trackData.setThirdTrackData(realThirdStr);
                }
            }

            // "90" follows the track 2 and track 3 format text. With neither track set the text is
            // just "90", which formatData pads to 16 characters.
            String formatText = secondFormatStr + thirdFormatStr + "90";

            trackData.setFormatTrackData(formatData(formatText));

            // 解析2磁信息
            if (secondData != null) {
                // The untrimmed secondData is scanned here. The last ';' before the first '='
                // marks the start of the number, and the first '=' ends it.
                int secondDataLen = secondData.length;
                LogUtil.d(TAG, "secondDataLen: " + secondDataLen);
                if (secondDataLen >= 2) {
                    int startPosition = 0;
                    int endPosition = 0;
                    for (int ii = 0; ii < secondDataLen; ii++) {
                        if (secondData[ii] == ';') {
                            startPosition = ii + 1;
                        } else if (secondData[ii] == '=') {
                            endPosition = ii;
                            break;
                        }
                    }

                    // Needs 7 bytes after '=': 4 for the expiry date and 3 for the service code.
                    // Example: ";1234=5678901?" has start 1, end 5 and length 14 >= 13, giving
                    // card number "1234", expiry "5678" and service code "901".
                    if (startPosition > 0 && endPosition > startPosition && secondDataLen >= endPosition + 8) {
                        int cardNoLen = endPosition - startPosition;
                        LogUtil.d(TAG, "secondData cardNoLen: " + cardNoLen);
                        byte[] cardNoByte = new byte[cardNoLen];
                        System.arraycopy(secondData, startPosition, cardNoByte, 0, cardNoLen);
                        String cardNoStr = new String(cardNoByte);
                        LogUtil.d(TAG, "secondData cardNoStr: " + cardNoStr);
                        trackData.setCardno(cardNoStr);

                        byte[] expiryDateByte = new byte[4];
                        System.arraycopy(secondData, endPosition + 1, expiryDateByte, 0, 4);
                        String expiryDateStr = new String(expiryDateByte);
                        LogUtil.d(TAG, "secondData expiryDateStr: " + expiryDateStr);
                        trackData.setExpiryDate(expiryDateStr);

                        byte[] serviceCodeByte = new byte[3];
                        System.arraycopy(secondData, endPosition + 4 + 1, serviceCodeByte, 0, 3);
                        String serviceCodeStr = new String(serviceCodeByte);
                        LogUtil.d(TAG, "secondData serviceCodeStr: " + serviceCodeStr);
                        trackData.setServiceCode(serviceCodeStr);
                    }
                }
            } else if (thirdData != null) {
                int thirdDataLen = thirdData.length;
                LogUtil.d(TAG, "thirdDataLen: " + thirdDataLen);
                if (thirdDataLen >= 3) {
                    int startPosition = 0;
                    int endPosition = 0;
                    for (int ii = 0; ii < thirdDataLen; ii++) {
                        if (thirdData[ii] == ';') {
                            // The number starts three bytes after ';', so the two bytes that
                            // follow ';' are skipped.
                            startPosition = ii + 3;
                        } else if (thirdData[ii] == '=') {
                            endPosition = ii;
                            break;
                        }
                    }

                    // Needs 40 bytes from '=' on, because the expiry date is read from end + 36 to
                    // end + 39. No service code is taken from track 3.
                    if (startPosition > 0 && endPosition > startPosition && thirdDataLen >= endPosition + 40) {
                        int cardNoLen = endPosition - startPosition;
                        LogUtil.d(TAG, "thirdData cardNoLen: " + cardNoLen);
                        byte[] cardNoByte = new byte[cardNoLen];
                        System.arraycopy(thirdData, startPosition, cardNoByte, 0, cardNoLen);
                        String cardNoStr = new String(cardNoByte);
                        LogUtil.d(TAG, "thirdData cardNoStr: " + cardNoStr);
                        trackData.setCardno(cardNoStr);

                        byte[] expiryDateByte = new byte[4];
                        System.arraycopy(thirdData, endPosition + 36, expiryDateByte, 0, 4);
                        String expiryDateStr = new String(expiryDateByte);
                        LogUtil.d(TAG, "thirdData expiryDateStr: " + expiryDateStr);
                        trackData.setExpiryDate(expiryDateStr);
                    }
                }
            }
        }

        return trackData;
    }

    // pads the hex text with zeros to a multiple of 8 bytes
    private String formatData(String aText) {
        // remain is the text's byte count, at two characters per byte, modulo 8, and each branch
        // adds 16 - 2 × remain zeros. Example: 20 characters are 10 bytes, so remain is 2 and 12
        // zeros make 32 characters, or 16 bytes. Null or empty text returns null.
        String mFormatText = null;

        if (aText == null || aText.isEmpty()) return null;

        mFormatText = aText;
        int remain = aText.length() / 2 % 8;

        if (remain == 0) {
            mFormatText = aText;
        } else if (remain == 1) {
            mFormatText = aText + "00000000000000";
        } else if (remain == 2) {
            mFormatText = aText + "000000000000";
        } else if (remain == 3) {
            mFormatText = aText + "0000000000";
        } else if (remain == 4) {
            mFormatText = aText + "00000000";
        } else if (remain == 5) {
            mFormatText = aText + "000000";
        } else if (remain == 6) {
            mFormatText = aText + "0000";
        } else if (remain == 7) {
            mFormatText = aText + "00";
        }
        LogUtil.d(TAG, "mFormatText: " + mFormatText);
        return mFormatText;
    }

    /**
     * Runs on the timerEncrypt thread once the delay passes, unless it was cancelled first. It
     * tells the listener first, then calls stopSearch, which also stops any plain search in
     * progress.
     */
    private class TimeoutEncryptTask extends TimerTask {
        private IEncryptMagCardListener mEncryptMagCardListener;

        private TimeoutEncryptTask(IEncryptMagCardListener encryptMagCardListener) {
            mEncryptMagCardListener = encryptMagCardListener;
        }

        @Override
        public void run() {
            mEncryptMagCardListener.onTimeout();
            stopSearch();
        }
    }

    /**
     * Runs on the plain timer's thread. It calls onTimeout, then stopSearch, which also cancels a
     * pending encrypted timeout and flags the encrypted thread.
     */
    private class TimeoutTask extends TimerTask {

        private IMagCardListener mMagCardListener;

        private TimeoutTask(IMagCardListener magCardListener) {
            mMagCardListener = magCardListener;
        }

        @Override
        public void run() {
            mMagCardListener.onTimeout();
            stopSearch();
        }
    }

    /**
     * Carries the encrypted-search inputs given to searchEncryptCard; its run calls open and, if
     * that works, close.
     */
    private class SearchEncryptCardThread extends Thread {
        /**
         * volatile so a flag set by stopSearch on another thread is seen by this thread.
         */
        private volatile boolean isStopEncrypt = false;
        private byte mKeyIndex;
        private byte mEncryptFlag;
        private byte[] mRandom;
        private byte mPinpadType;
        private IEncryptMagCardListener mEncryptMagCardListener;

        private SearchEncryptCardThread(byte aKeyIndex, byte aEncryptFlag, byte[] aRandom, byte aPinpadType, IEncryptMagCardListener encryptMagCardListener) {
            mKeyIndex = aKeyIndex;
            mEncryptFlag = aEncryptFlag;
            mRandom = aRandom;
            mPinpadType = aPinpadType;
            mEncryptMagCardListener = encryptMagCardListener;
        }

        @Override
        public void run() {
            // open is synchronized on the binder, so this waits while any other synchronized
            // binder call is in progress, then blocks until the device replies.
            boolean isOpen = open();
            LogUtil.d(TAG, "SearchEncryptCardThread open: " + isOpen);

            // A failed open reports ERROR_CHECK_MAGCARD_ERROR and calls stopSearch, which cancels
            // the pending timeout of both searches.
            if (isOpen == false) {
                mEncryptMagCardListener.onError(ERROR_CHECK_MAGCARD_ERROR);
                stopSearch();
            } else {
                // After a successful open the reader is closed again straight away; nothing is
                // sent to the listener on this path.
                close();
            }

        }
    }

    /**
     * Plain counterpart of SearchEncryptCardThread, holding only the listener; its run opens the
     * reader and, on success, closes it.
     */
    private class SearchCardThread extends Thread {
        /**
         * volatile so stopSearch and searchCard, running on other threads, can set the flag and
         * have this thread see it.
         */
        private volatile boolean mIsStop = false;
        private IMagCardListener mMagCardListener;

        private SearchCardThread(IMagCardListener magCardListener) {
            mMagCardListener = magCardListener;
        }

        @Override
        public void run() {

            boolean isOpen = open();
            LogUtil.d(TAG, "SearchCardThread open: " + isOpen);
            // On failure the listener gets ERROR_CHECK_MAGCARD_ERROR, and stopSearch cancels both
            // pending timeouts.
            if (isOpen == false) {
                mMagCardListener.onError(ERROR_CHECK_MAGCARD_ERROR);
                stopSearch();
            } else {
                close();
            }
        }
    }


}
