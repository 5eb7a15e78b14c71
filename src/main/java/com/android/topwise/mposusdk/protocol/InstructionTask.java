/*
 * Carries one packed instruction from the queue to MposBluetoothSocket and turns the reply bytes
 * into a callback. run sends the frame either sync or async, and every received chunk goes to
 * handlerResult. handlerResult feeds composData, a byte-by-byte state machine that keeps readData,
 * readstatus, indLen and needLen across chunks until a whole frame is checked. A Timer started in
 * the constructor reports a timeout if no result has arrived. isReturn is set by whichever path
 * reports and is checked before each report and before sending.
 */
package com.android.topwise.mposusdk.protocol;

import com.android.topwise.mposusdk.jni.STRSendData;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.priority.BasicTask;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class InstructionTask extends BasicTask {
    private static final String TAG = InstructionTask.class.getSimpleName();
    private STRSendData mStrSendData;
    private InstructionSendDataCallback mCallback;
    /**
     * Holds one reply from STX through the body; the checksum and the trailing 0x40 are checked
     * but never stored. The 1050 capacity bounds the body length that composData accepts.
     */
    private ByteBuffer readData = ByteBuffer.allocate(1050);
    /**
     * composData state: 0 waits for STX, 1 takes one byte after it, 2 two length bytes, 3 the
     * body, 4 the checksum, 5 the 0x40 trailer, 6 a finished frame.
     */
    private int readstatus = 0;
    private int mTimeOutMs;
    /**
     * indLen tracks which length byte state 2 is on; needLen holds the body bytes still expected.
     */
    private int indLen = 0;
    private int needLen = 0;
    private Boolean isReturn;
    private boolean mIsAsyncTask = false;

    public InstructionTask(STRSendData strSendData, int timeOutMs, InstructionSendDataCallback callback) {
        mStrSendData = strSendData;
        mTimeOutMs = timeOutMs;
        mCallback = callback;
        isReturn = false;
        // The timer starts when the task is built, before it is queued, so time spent waiting in
        // the queue counts toward the timeout. timeOutMs is multiplied by 1000, so 30 gives 30000
        // ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isReturn) {
                    // Reports -95 with null data and tells the socket the timed-out type and
                    // command, as the hex of those two bytes.
                    mCallback.onReceiveData((byte) -95, null);
                    MposBluetoothSocket.getInstance().sendTimeOut(StringUtil.hexString(new
                            byte[]{mStrSendData.cType, mStrSendData.cCMD}));
                    isReturn = true;
                }
            }
        }, timeOutMs * 1000);
    }

    public InstructionTask(STRSendData strSendData, int timeOutMs, InstructionSendDataCallback callback, boolean isAsyncTask) {
        this(strSendData, timeOutMs, callback);
        this.mIsAsyncTask = isAsyncTask;
    }

    @Override
    public void run() {
        if (null != mCallback) {
            if (isReturn) {
                LogUtil.d(TAG, "InstructionTask: run() isReturn = true");
            } else {
                STRSendData send = mStrSendData;
                LogUtil.d(TAG, "send: " + send.toString());
                BluetoothSocketSendDataCallback socketSendDataCallback = new BluetoothSocketSendDataCallback() {
                    @Override
                    public void onReceiveData(byte[] data) {
                        handlerResult(data);
                    }
                };
                if (mIsAsyncTask) {
                    MposBluetoothSocket.getInstance().sendDataAsync(send.getCmdByte(), socketSendDataCallback);
                } else {
                    MposBluetoothSocket.getInstance().sendData(send.getCmdByte(), socketSendDataCallback);
                }
            }
        }
    }

    private void handlerResult(byte[] data) {
        if (isReturn) {
            LogUtil.d(TAG, "MposBluetoothSocket.getInstance().sendTimeOut() return");
        } else {
            boolean complete = composData(data);
            // A false result means the frame is not complete yet or was rejected. An incomplete
            // frame waits for the next chunk of the same reply; a rejected one reports status 65.
            if (!complete && readstatus != 0) {
                return;
            }
            isReturn = true;
            // With readstatus 0 this also covers an empty chunk, or one holding no 0x02 byte,
            // which reports 65 like a rejected frame.
            if (!complete) {
                LogUtil.d(TAG, "handlerResult() compos data  fail");
                mCallback.onReceiveData((byte) 65, null);
            } else {
                readData.flip();
                byte[] recvdata = new byte[readData.remaining()];
                readData.get(recvdata, 0, recvdata.length);
                LogUtil.d(TAG, "all read data: " + StringUtil.hexString(recvdata, 0, recvdata.length));
                STRSendData recv = STRSendData.creatCmdSTR(recvdata);
                readData.clear();
                readstatus = 0;
                if (null == recv) {
                    mCallback.onReceiveData((byte) 65, null);
                } else {
                    LogUtil.d(TAG, "recv: " + recv.toString());
                    // When mStrSendData.recvDataExist rejects the parsed reply, -96 is reported
                    // instead of the data.
                    if (!mStrSendData.recvDataExist(recv)) {
                        mCallback.onReceiveData((byte) -96, null);
                    } else {
                        mCallback.onReceiveData(recv.cSTACode, getValidData(recv));
                    }
                }
            }
        }
    }

    private byte[] getValidData(STRSendData data) {
        // len is cTotleLen read through its hex string in base 16, and the payload is len - 5
        // bytes from cBuf; for example, len 12 gives 7 bytes. When len is 5 or less, or not below
        // cBuf.length, an empty array is returned rather than null.
        int len = Integer.parseInt(ConvertUtil.bytesToHexString(data.cTotleLen), 16);
        byte[] bs;
        if (len < data.cBuf.length && len - 5 > 0) {
            int validLen = len - 5;
            bs = new byte[validLen];
            System.arraycopy(data.cBuf, 0, bs, 0, validLen);
        } else {
            bs = new byte[0];
        }
        return bs;
    }

    /**
     * Returns true only in state 5 on the 0x40 trailer, and any bytes after it in the chunk are
     * dropped. Each path that returns false early clears readData and sets readstatus to 0.
     */
    private boolean composData(byte[] backData) {
        boolean result = false;
        for (int i = 0; i < backData.length; i++) {
            byte rh = backData[i];
            switch (readstatus) {
                case 0:
                    if (rh == 0x02) {
                        readData.put(rh);
                        readstatus = 1;
                    } else {
                        readData.clear();
                    }
                    break;
                case 1:
                    readData.put(rh);
                    readstatus = 2;
                    break;
                case 2:
                    readData.put(rh);
                    if (indLen == 1) {
                        indLen = 0;
                        // The second length byte is combined high-first: 0x01 then 0x04 gives 260.
                        needLen = (((needLen << 8) & 0xff00) | (rh & 0xff));
                        // A body that cannot fit in readData's remaining room drops the frame,
                        // which stops put from throwing BufferOverflowException; with 4 bytes
                        // stored, 1046 or more is rejected.
                        if (needLen >= readData.remaining()) {
                            needLen = 0;
                            readstatus = 0;
                            readData.clear();
                            return result;
                        }
                        readstatus = 3;
                    } else {
                        needLen = rh;
                        indLen++;
                    }
                    break;
                case 3:
                    // Copies as much of the body as this chunk holds; if the chunk runs out, state
                    // 3 persists and the next chunk continues. Otherwise i is set so the loop's
                    // increment lands on the first byte after the body.
                    if (needLen > 0) {
                        if ((backData.length - i) <= needLen) {
                            readData.put(backData, i, backData.length - i);
                            needLen -= (backData.length - i);
                            i = backData.length;
                        } else {
                            readData.put(backData, i, needLen);
                            i = i + needLen - 1;
                            needLen = 0;
                        }
                    }
                    if (needLen == 0) {
                        readstatus = 4;
                    }
                    break;
                case 4:
                    byte chk = 0x00;
                    // XOR of the stored bytes from index 2, the length bytes onward, leaving out
                    // STX and the byte after it.
                    for (int j = 2; j <= readData.position(); j++) {
                        chk = (byte) (readData.get(j) ^ chk);
                    }
                    if (rh != chk) {
                        readstatus = 0;
                        readData.clear();
                        return result;
                    } else {
                        readstatus = 5;
                    }
                    break;
                case 5:
                    // The 0x40 trailer completes the frame; state 6 stays set until handlerResult
                    // resets it to 0.
                    if (rh == 0x40) {
                        readstatus = 6;
                        return true;
                    } else {
                        readstatus = 0;
                        readData.clear();
                        return result;
                    }
            }
        }
        return result;
    }
}
