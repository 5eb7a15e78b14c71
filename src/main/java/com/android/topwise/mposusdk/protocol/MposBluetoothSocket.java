/*
 * Keeps one process-wide Bluetooth socket link to a POS terminal and exchanges framed commands
 * over it. connect opens the socket on a worker thread under a timeout timer, then starts a
 * receive thread. That thread loops while BluetoothStateManager reports state 2, reading a 6-byte
 * header and then the payload length the header gives. Each send registers a callback in
 * mReceiveCallbacks keyed by the hex of frame bytes 4 and 5; the receive thread removes the
 * callback whose key matches the reply header and hands it the whole reply. sendData also blocks
 * its caller on a latch that the receive thread, sendTimeOut or disConnect releases, while
 * sendDataAsync returns right after writing.
 */
package com.android.topwise.mposusdk.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.android.topwise.mposusdk.bluetooth.BLEDeviceSave;
import com.android.topwise.mposusdk.bluetooth.BluetoothStateManager;
import com.android.topwise.mposusdk.device.MposUpdateBinder;
import com.android.topwise.mposusdk.device.MposUpdateListener;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Bluetooth command channel
 */
public class MposBluetoothSocket {
    private static final String TAG = "MposBT_BluetoothSocket";

    /**
     * Milliseconds the receive thread allows for the rest of a header after its first read, and
     * for a whole payload, before it gives up.
     */
    private static final int RECEIVE_DATA_TIMEOUT = 3000;// Data receiving timeout
    private static final int TASK_MODE_ASYNC = 1;
    private static final int TASK_MODE_SYNC = 0;

    private BluetoothDevice mBluetoothDevice = null;
    private OutputStream mOutputStream = null;
    private BluetoothSocket mBluetoothSocket = null;
    private InputStream mInputStream = null;
    /**
     * Pending reply handlers, keyed by the hex of bytes 4 and 5 of the sent frame; created on
     * first send and shared by caller threads, the receive thread and disConnect. A second send
     * with the same key replaces the earlier handler, which then never gets a reply.
     */
    private ConcurrentHashMap<String, BluetoothSocketSendDataCallback> mReceiveCallbacks = null;
    private Timer mInitTimeOutTimer;
    /**
     * Mode of the latest send; only in TASK_MODE_SYNC does a reply release mSyncTaskLock. Read and
     * written under mSyncLockLock.
     */
    private int mCurrentTaskMode = TASK_MODE_SYNC;
    /**
     * One-count latch a blocked sendData waits on; released by the matching reply, sendTimeOut or
     * disConnect.
     */
    private CountDownLatch mSyncTaskLock;
    /**
     * Key of the reply the blocked sendData is waiting for; null when no sync send is in progress.
     */
    private String mCurrentSyncTaskKey;
    /**
     * Guards mode, key and latch together, as they are set on sender threads and read on the
     * receive thread.
     */
    private final Object mSyncLockLock = new Object();

    private static MposBluetoothSocket instance = new MposBluetoothSocket();

    /**
     * Largest slice per write; a 5000-byte frame goes out as 2048, 2048 and 904 bytes.
     */
    private final int cutLen = 2048;

    public static synchronized MposBluetoothSocket getInstance() {
        if (instance == null) {
            instance = new MposBluetoothSocket();
        }
        return instance;
    }

    private MposBluetoothSocket() {

    }

    /**
     * Starts a connection to ble and returns at once; the outcome reaches the
     * BLEConnectResultListener as onConnectFail, onConnectTimeout or onSuccess. A timeout of zero
     * or less, or a null device, fails at once without touching the current link.
     */
    public void connect(int timeout, final BluetoothDevice ble) {
        if (timeout <= 0 || ble == null) {
            BluetoothStateManager.getInstance().setBluetoothState(0);
            BluetoothStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
            return;
        }
        if (mBluetoothSocket != null) {
            // The previous link is closed and its receive thread ends before the new one starts.
            BluetoothStateManager.getInstance().setBluetoothState(1);
            try {
                mBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOutputStream = null;
        mBluetoothSocket = null;
        mInputStream = null;
        mBluetoothDevice = ble;
        // Callbacks still waiting on the old link get an empty array now, since their replies can
        // no longer arrive.
        clearMapCallback();

        if (mInitTimeOutTimer != null) {
            mInitTimeOutTimer.cancel();
            mInitTimeOutTimer = null;
        }
        // Reports onConnectTimeout and state 0 if the worker has not cancelled this timer within
        // timeout ms; it does not stop the worker thread.
        mInitTimeOutTimer = new Timer();
        mInitTimeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mInitTimeOutTimer.cancel();
                BluetoothStateManager.getInstance().setBluetoothState(0);
                BluetoothStateManager.getInstance().getBLEConnectResultListener().onConnectTimeout();
            }
        }, (long) timeout);

        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    LogUtil.d(TAG, "-----蓝牙初始化-----");
                    mBluetoothSocket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    if (mBluetoothSocket == null) {
                        BluetoothStateManager.getInstance().setBluetoothState(0);
                        BluetoothStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
                    } else {
                        mBluetoothSocket.connect();// 阻塞点，当超时或者没有连接上时，会抛异常
                        mOutputStream = mBluetoothSocket.getOutputStream();
                        mInputStream = mBluetoothSocket.getInputStream();
                        // Cancelling only after the streams are open keeps a slow but successful
                        // connect from also being reported as a timeout.
                        if (mInitTimeOutTimer != null) {
                            mInitTimeOutTimer.cancel();
                            mInitTimeOutTimer = null;
                        }
                        // Sets state 2 before the thread starts, so its loop condition holds on
                        // entry.
                        startReceiveDataThread();
                        BLEDeviceSave.getInstance().mBtDevice = ble;
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Success is reported only after streams, receive thread and saved device
                        // are in place.
                        confirmConnect();
                    }
                } catch (IOException e) {
                    // Socket creation or connect failure: state 0, onConnectFail, and the timer is
                    // cancelled so no timeout report follows.
                    LogUtil.d(TAG, "-----蓝牙初始化异常！！！！！！！！！！！！！！！！！！！ e=" + e);
                    BluetoothStateManager.getInstance().setBluetoothState(0);
                    BluetoothStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
                    if (mInitTimeOutTimer != null) {
                        mInitTimeOutTimer.cancel();
                        mInitTimeOutTimer = null;
                    }
                }
            }
        }.start();

    }

    /**
     * send data to Pos and wait for the reply
     *
     * @param data
     * @param caller
     */
    public void sendData(final byte[] data, final BluetoothSocketSendDataCallback caller) {
        // Blocks the calling thread until the reply with the same key arrives, sendTimeOut runs or
        // the link drops; the reply itself goes to caller on the receive thread. Frames need at
        // least six bytes, as bytes 4 and 5 form the key.
        LogUtil.d("MposBluetoothSocket", "MposBluetoothSocket----sendData----------");
        // Any state other than 2 triggers a reconnect on this thread first; if state is still not
        // 2 afterwards, caller gets an empty array and nothing is sent.
        if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
            int time = 30;
            while (time >= 0) {
                if (reConnect(mBluetoothDevice, "00001101-0000-1000-8000-00805F9B34FB")) {
                    break;
                }
                try {
                    Thread.sleep(200);
                    time -= 200;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
                LogUtil.d(TAG, "---重连蓝牙失败---------");
                caller.onReceiveData(new byte[0]);
                return;
            }
        }
        // An empty frame or missing output stream gets an immediate empty reply instead of a send.
        if (data.length > 0 && mOutputStream != null) {
            try {
                if (mReceiveCallbacks == null) {
                    mReceiveCallbacks = new ConcurrentHashMap<String, BluetoothSocketSendDataCallback>();
                }
                String mapKey = StringUtil.hexString(new byte[]{data[4], data[5]});
                // Registered before writing so a fast reply cannot arrive before its handler is in
                // the map.
                mReceiveCallbacks.put(mapKey, caller);

                // Mode, key and a fresh latch are set together under the lock, so the receive
                // thread never sees a key without its latch.
                synchronized (mSyncLockLock) {
                    mCurrentTaskMode = TASK_MODE_SYNC;
                    mCurrentSyncTaskKey = mapKey;
                    mSyncTaskLock = new CountDownLatch(1);
                }

                LogUtil.d(TAG, "sendData() start! send data: "+ ConvertUtil.byte2hex(data, 0, data.length));
                int index = 0;
                int sendlength = 0;
                while (index < data.length) {
                    if (data.length - index <= cutLen) {
                        sendlength = data.length - index;

                    } else {
                        sendlength = cutLen;
                    }
                    LogUtil.d(TAG, "---- send to POS-->>>>>>: "+ ConvertUtil.byte2hex(data, index, sendlength));
                    mOutputStream.write(data, index, sendlength);
                    index += sendlength;
                }
                try {
                    // await has no timeout; without a matching reply, sendTimeOut or disConnect
                    // this thread waits indefinitely.
                    mSyncTaskLock.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "sendData() send data runnable end!");
                // Cleared so a late reply with the same key finds no latch to release.
                synchronized (mSyncLockLock) {
                    mSyncTaskLock = null;
                    mCurrentSyncTaskKey = null;
                }
            } catch (IOException e) {
                // A write failure tears the link down; disConnect also fails every pending
                // callback, this caller included, with an empty array.
                disConnect();
                LogUtil.e(TAG, "-----蓝牙发送异常！！！！！！！！！！！！！！！！！！！");
            }
        } else {
            if (caller != null) {
                LogUtil.e(TAG, "sendData() data is null or OutputStream is null");
                caller.onReceiveData(new byte[]{});
            }
        }

    }

    /**
     * send data to Pos without waiting for the reply
     *
     * @param data
     * @param caller
     */
    public void sendDataAsync(final byte[] data, final BluetoothSocketSendDataCallback caller) {
        // Same reconnect, registration and chunked write as sendData, but returns once the frame
        // is written; the reply still reaches caller through the receive thread. Switching the
        // mode to async means a sendData waiting meanwhile is not released by the receive thread
        // when its reply arrives.
        LogUtil.d("MposBluetoothSocket", "MposBluetoothSocket----sendDataAsync----------");
        if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
            int time = 30;
            while (time >= 0) {
                if (reConnect(mBluetoothDevice, "00001101-0000-1000-8000-00805F9B34FB")) {
                    break;
                }
                try {
                    Thread.sleep(200);
                    time -= 200;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
                LogUtil.d(TAG, "---重连蓝牙失败---------");
                caller.onReceiveData(new byte[0]);
                return;
            }
        }
        if (data.length > 0 && mOutputStream != null) {
            try {
                LogUtil.d(TAG, "all send data: "+ ConvertUtil.byte2hex(data, 0, data.length));
                if (mReceiveCallbacks == null) {
                    mReceiveCallbacks = new ConcurrentHashMap<String, BluetoothSocketSendDataCallback>();
                }
                String mapKey = StringUtil.hexString(new byte[]{data[4], data[5]});
                mReceiveCallbacks.put(mapKey, caller);
                synchronized(mSyncLockLock){
                    mCurrentTaskMode = TASK_MODE_ASYNC;
                }

                int index = 0;
                int sendlength = 0;
                while (index < data.length) {
                    if (data.length - index <= cutLen) {
                        sendlength = data.length - index;

                    } else {
                        sendlength = cutLen;
                    }
                    LogUtil.d(TAG, "---- send to POS-->>>>>>: "+ConvertUtil.byte2hex(data, index, sendlength));
                    mOutputStream.write(data, index, sendlength);
                    index += sendlength;
                }
            } catch (IOException e) {
                disConnect();
                LogUtil.e(TAG, "-----蓝牙发送异常！！！！！！！！！！！！！！！！！！！");
                e.printStackTrace();
            }
        } else {
            if (caller != null) {
                caller.onReceiveData(new byte[0]);
            }
        }

    }

    /**
     * start receive data from mSocket(non-Bluetooth low energy)
     */
    private void startReceiveDataThread(){
        // Marks the link up with state 2 and starts the reader; any other state set by disConnect,
        // connect or reConnect ends the loop after its current read.
        BluetoothStateManager.getInstance().setBluetoothState(2);
        new Thread() {
            // Scratch buffer for reads; PROTOCOL_MAX_LEN of 65543 exceeds the largest two-byte
            // length, 65535, so any payload fits.
            byte[] reData = new byte[ProtocolConfig.PROTOCOL_MAX_LEN];
            // Holds the 6-byte header, PROTOCOL_MIN_LEN minus one.
            byte[] receiveDataHead = new byte[ProtocolConfig.PROTOCOL_MIN_LEN - 1];
            byte[] receiveDataLengthBytes = new byte[ProtocolConfig.LEN_H_INDEX];
            @Override
            public void run() {
                super.run();
                while (BluetoothStateManager.getInstance().getBluetoothState() == 2){
                    // With a null stream the loop keeps spinning without blocking until the state
                    // changes.
                    if (mInputStream != null) {
                        try {
                            boolean res = readReceiveDataHead(mInputStream, receiveDataHead, reData);
                            if (res) {
                                // Takes header bytes 2 and 3 as the big-endian payload length.
                                System.arraycopy(receiveDataHead, ProtocolConfig.LEN_H_INDEX, receiveDataLengthBytes, 0,
                                        ProtocolConfig.LEN_H_INDEX);

                                // High byte first: header bytes 0x01 and 0x2C give 256 + 44 = 300
                                // payload bytes after the header.
                                int receiveDataLength = (receiveDataLengthBytes[ProtocolConfig.INS_NUMBER_OFFSET] & 0xFF)
                                                << 8
                                                | receiveDataLengthBytes[ProtocolConfig.INS_VERSION_OFFSET] & 0xFF;

                                byte[] receiveData = readReceiveData(mInputStream, receiveDataLength, reData);
                                // The reply handed on is header plus payload, e.g. 306 bytes for a
                                // length of 300; if readReceiveData stopped at its timeout with
                                // fewer bytes, the tail stays zero.
                                byte[] backData = new byte[(receiveDataLength + receiveDataHead.length)];
                                System.arraycopy(receiveDataHead, 0, backData, 0, receiveDataHead.length);
                                System.arraycopy(receiveData, 0, backData, receiveDataHead.length, receiveData.length);
                                LogUtil.d(TAG, "----<<<<<<: "+ ConvertUtil.byte2hex(backData, 0, backData.length));

                                String mapKey = StringUtil
                                        .hexString(new byte[]{receiveDataHead[4], receiveDataHead[5]});
                                BluetoothSocketSendDataCallback caller = null;
                                if (mReceiveCallbacks != null) {
                                    // remove makes each handler fire at most once; a reply with no
                                    // registered key is logged and dropped.
                                    caller = mReceiveCallbacks.remove(mapKey);
                                }
                                synchronized (mSyncLockLock) {
                                    // Only a sync wait for this exact key is released; a reply for
                                    // another key leaves the sender blocked.
                                    if (mCurrentTaskMode == TASK_MODE_SYNC) {
                                        if (mapKey.equals(mCurrentSyncTaskKey) && mSyncTaskLock != null) {
                                            LogUtil.i(TAG,"Start release sendThread Sync lock!");
                                            mSyncTaskLock.countDown();
                                        }
                                    }
                                }
                                if (caller != null) {
                                    // Called outside the lock on this receive thread, so a slow
                                    // handler delays reading the next frame.
                                    caller.onReceiveData(backData);
                                }
                            } else {
                                // A header read that times out counts as a lost link, so a header
                                // left incomplete for 3 seconds disconnects the socket.
                                LogUtil.e(TAG, "---#######蓝牙读数据返回<=0 ##################");
                                disConnect();
                            }
                        } catch (IOException e) {
                            // A link closed by a new connect is left to that connect.
                            if (BluetoothStateManager.getInstance().getBluetoothState() == 2) {
                                disConnect();
                            }
                            LogUtil.e(TAG, "-----蓝牙接收异常！！！！！！！！！！！！！！！！！！！");
                        }
                    }
                }
                LogUtil.e(TAG, "run() receive thread end!");
            }
        }.start();
    }

    /**
     * Tears the link down from any thread and returns true. State 0 is set first so the receive
     * loop stops, then a blocked sendData is released, streams and socket are closed, pending
     * callbacks get empty arrays, the saved device is cleared and onDisconnect is reported.
     */
    public boolean disConnect() {
        LogUtil.d(TAG, "Bluetooth disConnect!");
        BluetoothStateManager.getInstance().setBluetoothState(0);
        if (mInitTimeOutTimer != null) {//断开清除
            mInitTimeOutTimer.cancel();
            mInitTimeOutTimer = null;
        }
        if (mSyncTaskLock != null) {
            if (mSyncTaskLock.getCount() > 0) {
                mSyncTaskLock.countDown();
            }
        }
        if (mBluetoothSocket != null) {
            try {
                // Any open streams are closed before the socket.
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                if (mInputStream != null) {
                    mInputStream.close();
                }
                // If a close throws, the exception is only printed and mBluetoothSocket keeps its
                // reference.
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        clearMapCallback();
        BLEDeviceSave.getInstance().mBtDevice = null;
        BluetoothStateManager.getInstance().getBLEConnectResultListener().onDisconnect();
        return true;
    }

    /**
     * called when receive data time outs
     *
     * @param mapKey
     */
    public void sendTimeOut(String mapKey) {
        // Releases the blocked sendData whatever key it waits on, then drops the handler for
        // mapKey without calling it, so that caller receives nothing for this frame.
        synchronized (mSyncLockLock) {
            if (mSyncTaskLock != null && mSyncTaskLock.getCount() > 0) {
                mSyncTaskLock.countDown();
            }
        }
        if (mReceiveCallbacks != null) {
            mReceiveCallbacks.remove(mapKey);
        }
    }

    /**
     * reconnect to non-Bluetooth low energy
     *
     * @param mdev
     * @param uuid
     * @return
     */
    public boolean reConnect(BluetoothDevice mdev, String uuid) {
        // Opens a new socket to mdev on the calling thread and blocks until connect returns; true
        // only when streams are open and the receive thread has started. State is 1 during the
        // attempt and 0 on any failure, and the connect listener is not notified either way.
        boolean temp = false;
        LogUtil.d(TAG, "----ble---reConnect--------");
        BluetoothStateManager.getInstance().setBluetoothState(1);
        try {
            mBluetoothSocket = mdev.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
        } catch (IOException e2) {
            LogUtil.e(TAG, "-----重链接异常 1------" + e2.getMessage());
            BluetoothStateManager.getInstance().setBluetoothState(0);
            return temp;
        }
        if (mBluetoothSocket == null) {
            BluetoothStateManager.getInstance().setBluetoothState(0);
        } else {
            try {
                mBluetoothSocket.connect(); //阻塞点，当超时或者没有连接上时，会抛异常
                mOutputStream = mBluetoothSocket.getOutputStream();
                mInputStream = mBluetoothSocket.getInputStream();

                startReceiveDataThread();
                BluetoothStateManager.getInstance().setBluetoothState(2);
                temp = true;
            } catch (IOException e) {
                LogUtil.e(TAG, "-----重链接异常 2------" + e.getMessage());
                BluetoothStateManager.getInstance().setBluetoothState(0);
            }
        }
        return temp;
    }

    /**
     * read data from mSocket(non-Bluetooth low energy)
     *
     * @throws IOException
     */
    private byte[] readReceiveData(InputStream mInputStream, int length, byte[] mByte) throws IOException {
        // Collects length bytes unless 3 s pass since the call; the clock is checked only between
        // reads, so a blocking read is not cut short. Returns fewer bytes on timeout and an empty
        // array for length 0.
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        int dataLength = length;
        long startReceiveTime = System.currentTimeMillis();
        while (dataLength > 0) {
            if (System.currentTimeMillis() - startReceiveTime > RECEIVE_DATA_TIMEOUT) {//超时
                LogUtil.e(TAG, "readReceiveData() receive TimeOut");
                break;
            }
            // Never asks for more than is still missing, so bytes of the next frame stay in the
            // stream.
            int dataLen = mInputStream.read(mByte, 0, dataLength);
            if (dataLen > 0) {
                dataLength -= dataLen;
                bt.write(mByte, 0, dataLen);
            }
        }
        return bt.toByteArray();
    }

    /**
     * read data head from mSocket(non-Bluetooth low energy)
     */
    private boolean readReceiveDataHead(InputStream mInputStream, byte[] desArray, byte[] mByte) throws IOException {
        // Fills desArray with the 6-byte header and returns true, or returns false when 3 s pass
        // after the first read without completing it.
        int len = ProtocolConfig.PROTOCOL_MIN_LEN - 1;
        ByteArrayOutputStream bt = new ByteArrayOutputStream();
        int headHaveReadNum = 0;
        // Zero until the first read returns, so the wait for a frame's first byte has no time
        // limit and an idle link does not time out here.
        long startReceiveTime = 0;
        while (headHaveReadNum < len) {
            if (startReceiveTime != 0 && System.currentTimeMillis() - startReceiveTime > RECEIVE_DATA_TIMEOUT) {
                LogUtil.e(TAG, "readReceiveDataHead() receive TimeOut");
                return false;
            }
            // Requests only the missing header bytes so payload bytes are left for
            // readReceiveData; a result of -1 adds nothing and the loop runs on until the 3 s
            // check returns false.
            int dataLen = mInputStream.read(mByte, 0, len - headHaveReadNum);
            if (startReceiveTime == 0) {
                startReceiveTime = System.currentTimeMillis();
            }
            if (dataLen > 0) {
                headHaveReadNum += dataLen;
                bt.write(mByte, 0, dataLen);
            }
        }
        System.arraycopy(bt.toByteArray(), 0, desArray, 0, len);
        return true;
    }

    /**
     * Gives every pending handler an empty array, the same signal a failed send uses, then empties
     * the map; ConcurrentHashMap holds no null values, so getValue is never null here.
     */
    private void clearMapCallback() {
        if (mReceiveCallbacks != null) {
            Set<Map.Entry<String, BluetoothSocketSendDataCallback>> set = mReceiveCallbacks.entrySet();
            Iterator<Map.Entry<String, BluetoothSocketSendDataCallback>> handler = set.iterator();
            while (handler.hasNext()) {
                Map.Entry<String, BluetoothSocketSendDataCallback> item = handler.next();
                if (item != null) item.getValue().onReceiveData(new byte[0]);
            }
            mReceiveCallbacks.clear();
        }
    }

    /**
     * Sets state 2 and reports onSuccess to the connect listener.
     */
    private void confirmConnect() {
        LogUtil.d(TAG,"confirmConnect");
        BluetoothStateManager.getInstance().setBluetoothState(2);
        BluetoothStateManager.getInstance().getBLEConnectResultListener().onSuccess();
    }

    /**
     * Without a known device the listener gets status 64 with device_connect_failed and nothing
     * else happens. Otherwise a link not in state 2 is reopened once with reConnect, and the
     * update starts whether or not that succeeded.
     */
    public void createMposUpdate(File fw,MposUpdateListener mListener ){
        if (mBluetoothDevice == null) {
            mListener.updateFileStatus((byte) 64, "device_connect_failed");
            return;
        }
        if (BluetoothStateManager.getInstance().getBluetoothState() != 2) {
            reConnect(mBluetoothDevice, "00001101-0000-1000-8000-00805F9B34FB");
        }
        MposUpdateBinder mMposUpdate = MposUpdateBinder.getInstance();
        mMposUpdate.update(fw,mListener);
    }

}
