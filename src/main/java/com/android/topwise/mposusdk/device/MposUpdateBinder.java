/*
 * Sends a file to the connected device in 1024-byte packets on a background thread and reports
 * progress and outcome to a MposUpdateListener. UpdateThread reads and zero-pads the file with
 * File2Byte. It then sends a start frame carrying the size, numbered data frames from 1 upward and
 * an end frame, and on success removes the saved device's Bluetooth bond. Each frame goes through
 * updateData, which blocks until InstructionLayer calls back and returns the device's code through
 * mResultCode. Any nonzero code ends the sequence.
 */
package com.android.topwise.mposusdk.device;

import android.bluetooth.BluetoothDevice;

import com.android.topwise.mposusdk.bluetooth.BLEDeviceSave;
import com.android.topwise.mposusdk.bluetooth.ClsUtils;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;

public class MposUpdateBinder {
    private static final String TAG = "MposUpdateBinder";
    /**
     * Packet payload size; File2Byte pads to a multiple of it, so every data frame carries exactly
     * this many bytes.
     */
    public static final int LENGTH_DATA = 1024;

    private static MposUpdateBinder mposUpdateBinder;

    /**
     * Last result code written by the InstructionLayer callback in updateData and read there once
     * its latch opens.
     */
    private byte mResultCode;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls do not build two.
     */
    public synchronized static MposUpdateBinder getInstance() {
        if (mposUpdateBinder == null) {
            mposUpdateBinder = new MposUpdateBinder();
        }
        return mposUpdateBinder;
    }

    /**
     * Returns at once; the listener is called later from the new worker thread, not from the
     * caller's thread.
     */
    public void update(File file, MposUpdateListener mposUpdateListener) {
        UpdateThread updateThread = new UpdateThread(file, mposUpdateListener);
        updateThread.start();
    }

    private class UpdateThread extends Thread {

        private File file;
        private MposUpdateListener mposUpdateListener;

        UpdateThread(File file, MposUpdateListener mposUpdateListener) {
            this.file = file;
            this.mposUpdateListener = mposUpdateListener;
        }

        @Override
        public void run() {
            super.run();
            byte[] waitSendbytes = File2Byte(file);
            if (waitSendbytes == null) {
                // A file that could not be read is reported as a start failure with code -1,
                // before anything is sent.
                mposUpdateListener.updateFileStatus((byte) -1, MposUpdateListener.FILE_UPDATE_START_FAILED);
                return;
            }
            // The device must answer the start frame with 0 before any data frame is sent.
            byte notiMposUpdateStartResult = notiMposUpdateStart(waitSendbytes.length);
            if (notiMposUpdateStartResult == 0) {
                // Number of 1024-byte blocks; the buffer is already padded, so the division is
                // exact, e.g. 3072 bytes gives 3.
                double allLength = Math.ceil(waitSendbytes.length / (double) LENGTH_DATA);
                int nums = 1;
                int sendper = 0;
                do {
                    byte[] data = new byte[LENGTH_DATA];
                    // Packet nums covers bytes (nums - 1) * 1024 up to nums * 1024, so packet 1
                    // starts at offset 0.
                    System.arraycopy(waitSendbytes, (nums - 1) * LENGTH_DATA, data, 0, LENGTH_DATA);
                    byte result = MposUpdateBinder.this.sendUpdateData(nums, data);
                    if (result != 0) {
                        mposUpdateListener.updateFileStatus(result, MposUpdateListener.FILE_UPDATE_SEND_FAILED);
                        return;
                    }
                    // Integer percentage, reported only when it changes; e.g. for 3072 bytes,
                    // packet 1 gives 1024 / (3072 / 100) = 1024 / 30 = 34.
                    int newsendper = nums * LENGTH_DATA / (waitSendbytes.length / 100);
                    if (newsendper != sendper) {
                        sendper = newsendper;
                        mposUpdateListener.updateFileLength(newsendper);
                    }
                    nums++;
                } while (nums <= allLength);
                // Sent only after every block succeeded; a nonzero reply is reported as an end
                // failure and the bond is kept.
                byte notiMposUpdateEndResult = notiMposUpdateEnd();
                if (notiMposUpdateEndResult != 0) {
                    mposUpdateListener.updateFileStatus(notiMposUpdateEndResult, MposUpdateListener.FILE_UPDATE_END_FAILED);
                    return;
                }
                // The bond is removed before success is reported; removal errors are only logged
                // and do not change the outcome.
                rmBondInfo();
                mposUpdateListener.updateFileStatus((byte) 0, MposUpdateListener.FILE_UPDATE_SUCCESS);
            } else {
                mposUpdateListener.updateFileStatus(notiMposUpdateStartResult, MposUpdateListener.FILE_UPDATE_START_FAILED);
            }
        }
    }

    private void rmBondInfo() {
        if (BLEDeviceSave.getInstance().mBtDevice != null) {
            LogUtil.e(TAG, "removeBondInfo() "
                    + "mBtDevice = " + BLEDeviceSave.getInstance().mBtDevice.getName());
            try {
                ClsUtils.removeBond(BluetoothDevice.class, BLEDeviceSave.getInstance().mBtDevice);
            } catch (Exception e) {
                LogUtil.e(TAG, "removeBondInfo() " + e.toString());
            }
        }
    }

    /**
     * 通知设备开始更新
     */
    private byte notiMposUpdateStart(int size) {
        // The size goes out as two bytes via int2byte, so only its low 16 bits are carried.
        LogUtil.d(TAG, "notiMposUpdateStart");
        byte result = updateData(0, (byte) 0x5a, int2byte(size));
        return result;
    }

    /**
     * Data frames use type 0x00 and the 1-based packet number from the sending loop.
     */
    private byte sendUpdateData(int num, byte[] data) {
        LogUtil.d(TAG, "sendUpdateData, num = " + num + ", data = " + ConvertUtil
                .bytesToHexString(data));
        byte result = updateData(num, (byte) 0x00, data);
        return result;
    }

    private byte notiMposUpdateEnd() {
        LogUtil.d(TAG, "notiMposUpdateEnd");
        byte result = updateData(0, (byte) 0xa5, null);
        return result;
    }

    /**
     * Frame layout: two big-endian packet-number bytes, the constant 0x02, the type byte, then the
     * payload; packet 1 with 1024 bytes gives 1028 bytes starting 00 01 02 00.
     */
    private byte updateData(int packetNum, byte type, byte[] data) {
        LogUtil.d(TAG, "updateData, packetNum = " + packetNum + ", type = " + type + ", data = " + ConvertUtil.bytesToHexString(data));
        int dataLength = 0;
        if (data != null) {
            dataLength = data.length;
        }
        byte[] dataBuff = new byte[4 + dataLength];
        byte[] filenum = int2byte(packetNum);
        if (filenum != null) {
            System.arraycopy(filenum, 0, dataBuff, 0, 2);
        }
        dataBuff[2] = 0x02;
        dataBuff[3] = type;
        if (data != null) {
            System.arraycopy(data, 0, dataBuff, 4, data.length);
        }
        // Blocks the calling thread until the callback fires; countDown after writing mResultCode
        // makes that value visible to the read after await.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3,
                (byte) 0xe2, (byte) 0xfa, (byte) dataBuff.length, dataBuff,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlvArray) {
                        mResultCode = resultCode;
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
     * Big-endian low 16 bits: 0x1234 gives {0x12, 0x34}, and higher bits are dropped.
     */
    private byte[] int2byte(int value) {
        byte[] res = new byte[2];
        res[0] = (byte) ((value >> 8) & 0xff);
        res[1] = (byte) (value & 0xff);
        return res;
    }

    /**
     * file 转 byte，长度补齐为 LENGTH_DATA 的整数倍
     */
    public static byte[] File2Byte(File file) {

        FileInputStream fileInputStream;
        byte[] buffer = null;
        try {
            fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] bytes = new byte[1000];
            int n;
            while ((n = fileInputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, n);
            }
            fileInputStream.close();
            byteArrayOutputStream.close();
            buffer = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, "File2Byte() " + e.toString());
        }
        // If reading failed, buffer is still null and null is returned.
        if (buffer == null) {
            return null;
        }
        // Zero-pads to whole blocks: 2500 bytes gives ceil(2500 / 1024) = 3 blocks, a 3072-byte
        // array with 572 trailing zeros; 2048 bytes stays 2048.
        double num = Math.ceil(buffer.length / (float) LENGTH_DATA);
        byte[] twobyte = new byte[(int) (LENGTH_DATA * num)];
        System.arraycopy(buffer, 0, twobyte, 0, buffer.length);
        return twobyte;
    }
}
