/*
 * Drives a connected device through request and reply commands: each method builds a small
 * payload, passes it to InstructionLayer.sendIns with a callback, then blocks on a one-count
 * CountDownLatch until the callback stores the reply in mResultCode and mResultData. A code of 0
 * means success, after which the reply becomes a boolean, raw bytes, a DeviceInfoResult or a
 * listener call. All commands share those two fields on the single getInstance object, so calls
 * must not overlap; cancel alone sends without waiting. Updating is split among checkUpdate,
 * updateFirmware and the static UpdateDeviceTool file helpers.
 */
package com.android.topwise.mposusdk.device;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.protocol.MposBluetoothSocket;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * 设备操作相核心类
 * <p>
 *
 */
public class DeviceManagerBinder {
    /**
     * Return values of checkUpdate: 0 when the device or file rules out an update, 1 or 2 to
     * choose the update path by device version, and 3 when the file version is not newer.
     */
    public static final int NOT_SUPPORT_UPDATE = 0;
    public static final int SUPPORT_MANUAL_MODE_UPDATE = 1;
    public static final int SUPPORT_CMD_MODE_UPDATE = 2;
    public static final int NO_NEED_UPDATE = 3;

    /**
     * Each value is sent unchanged as the single payload byte of setBuzzerStatus.
     */
    public static final class BeepMode {
        /**
         * 短响
         */
        public static final int BEEP_SHORT = 0;
        /**
         * 正常鸣叫
         */
        public static final int BEEP_NORMAL = 1;
        /**
         * 长响
         */
        public static final int BEEP_LONG = 2;
        /**
         * 超长响
         */
        public static final int BEEP_LONG_LONG = 3;
    }

    /**
     * These values are only the setLEDStatus argument; that method translates them into different
     * byte pairs before sending.
     */
    public static final class LEDColor {
        /**
         * 蓝色
         */
        public static final int BLUE = 1;
        /**
         * 黄色
         */
        public static final int YELLOW = 2;
        /**
         * 绿色
         */
        public static final int GREEN = 3;
        /**
         * 红色
         */
        public static final int RED = 4;
        /**
         * 全亮
         */
        public static final int ALL_ON = 5;
        /**
         * 全灭
         */
        public static final int ALL_OFF = 6;
    }

    private static final String TAG = DeviceManagerBinder.class.getSimpleName();
    /**
     * Single shared instance; every command writes its reply into the fields of this one object.
     */
    private static DeviceManagerBinder mDeviceManagerBinder;
    /**
     * Written by each command's callback and read once that command's latch opens. Because all
     * commands share it, overlapping calls would overwrite each other's codes.
     */
    private byte mResultCode;
    /**
     * Reply payload of the last command that stores one; commands that ignore the payload leave
     * the previous value here.
     */
    private byte[] mResultData;

    /**
     * 静态方法，获取DeviceManagerBinder类唯一实例对象
     *
     * @return DeviceManagerBinder实例
     */
    public static synchronized DeviceManagerBinder getInstance() {
        LogUtil.d(TAG, "getmInstance()");
        // Created lazily on the first call; the synchronized method keeps two first calls from
        // creating two objects.
        if (mDeviceManagerBinder == null) {
            mDeviceManagerBinder = new DeviceManagerBinder();
        }
        return mDeviceManagerBinder;
    }

    /**
     * 设置设备指示灯的状态<p>
     *
     * @param color 颜色枚举，取值范围为1~6; 枚举值{@link DeviceManagerBinder.LEDColor}<p>
     * @return true-操作成功; false-操作失败<p>
     * @throws RemoteException RemoteException
     */
    public boolean setLEDStatus(int color) throws RemoteException {
        LogUtil.d(TAG, "setLEDStatus(), color : " + color);

        // Only colors 1 to 6 fill dataByte. Any other value leaves it null, and dataByte.length
        // below then throws NullPointerException before anything is sent.
        byte[] dataByte = null;
        // The first byte does not follow the enum order: BLUE (1) sends 0x04 and GREEN (3) sends
        // 0x01. The second byte is 0x01 for every color except ALL_OFF.
        if (color == LEDColor.BLUE) {
            dataByte = new byte[2];
            dataByte[0] = 0x04;
            dataByte[1] = 0x01;
        } else if (color == LEDColor.YELLOW) {
            dataByte = new byte[2];
            dataByte[0] = 0x02;
            dataByte[1] = 0x01;
        } else if (color == LEDColor.GREEN) {
            dataByte = new byte[2];
            dataByte[0] = 0x01;
            dataByte[1] = 0x01;
        } else if (color == LEDColor.RED) {
            dataByte = new byte[2];
            dataByte[0] = 0x03;
            dataByte[1] = 0x01;
        } else if (color == LEDColor.ALL_ON) {
            dataByte = new byte[2];
            dataByte[0] = 0x0f;
            dataByte[1] = 0x01;
        } else if (color == LEDColor.ALL_OFF) {
            dataByte = new byte[2];
            dataByte[0] = 0x0f;
            dataByte[1] = 0x00;
        }

        // The callback counts this down once; await below blocks the calling thread with no
        // timeout until the device replies.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        InstructionLayer.getInstance().sendIns(3, (byte) 0x6C, (byte) 6, (byte) dataByte.length, dataByte,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Success means only that the device returned code 0; the reply data is ignored.
        return mResultCode == 0;
    }

    /**
     * 设置蜂鸣器鸣叫模式<p>
     *
     * @param type 模式，取值范围为0~3; 枚举值{@link DeviceManagerBinder.BeepMode}<p>
     * @return true-操作成功; false-操作失败<p>
     * @throws RemoteException RemoteException
     */
    public boolean setBuzzerStatus(int type) throws RemoteException {
        LogUtil.d(TAG, "setBuzzerStatus(), type : " + type);
        byte[] dataByte = null;
        // Each known mode is sent as its own constant. Any other type falls back to BEEP_NORMAL,
        // so this method always sends a one-byte payload.
        if (type == BeepMode.BEEP_SHORT) {
            dataByte = new byte[1];
            dataByte[0] = BeepMode.BEEP_SHORT;
        } else if (type == BeepMode.BEEP_NORMAL) {
            dataByte = new byte[1];
            dataByte[0] = BeepMode.BEEP_NORMAL;
        } else if (type == BeepMode.BEEP_LONG) {
            dataByte = new byte[1];
            dataByte[0] = BeepMode.BEEP_LONG;
        } else if (type == BeepMode.BEEP_LONG_LONG) {
            dataByte = new byte[1];
            dataByte[0] = BeepMode.BEEP_LONG_LONG;
        } else {
            dataByte = new byte[1];
            dataByte[0] = BeepMode.BEEP_NORMAL;
        }

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0x6C, (byte) 4, (byte) dataByte.length, dataByte,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode == 0;

    }

    /**
     * 获取设备主动上报的trigger状态<p>
     *
     * @return 设备主动上报的trigger状态;操作失败时返回null<p>
     * @throws RemoteException RemoteException
     */
    public byte[] getTriggerStatus() throws RemoteException {
        // Stays null unless the device answers with code 0.
        byte[] result = null;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Sends no payload: length 0 and null data.
        InstructionLayer.getInstance().sendIns(3, (byte) 0x6C, (byte) 5, (byte) 0, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        mResultData = tlv;
                        countDownLatch.countDown();
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0) {
            // The reply bytes are returned as received; decoding them is left to the caller.
            result = mResultData;
        }
        return result;
    }

    /**
     * 清除trigger状态<p>
     * <p>
     *
     * @return true-操作成功; false-操作失败<p>
     * @throws RemoteException RemoteException
     */
    public boolean cleanTriggerStatus() throws RemoteException {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The payload is eight bytes, each set to 0x55.
        byte[] dataByte = new byte[8];
        for (int i = 0; i < dataByte.length; i++) {
            dataByte[i] = (byte) 0x55;
        }
        InstructionLayer.getInstance().sendIns(3, (byte) 0x6C, (byte) 2, (byte) dataByte.length, dataByte,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mResultCode == 0;
    }

    /**
     * 查询设备SN和ksn<p>
     *
     * @return {@link DeviceInfoResult}<p>
     */
    public DeviceInfoResult getDeviceInfo() {
        LogUtil.d(TAG, "getSPInfo");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0xE1, (byte) 0x01, (byte) 0, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        mResultData = tlv;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Layout read here: bytes 0–63 hold sn and bytes 64–127 hold ksn. Each value ends at its
        // first 0x00 byte or at the end of its 64-byte slot.
        if (mResultCode == 0 && mResultData != null) {
            LogUtil.d(TAG, "getDeviceInfo--------------mResultData: " + ConvertUtil.bytesToHexString(mResultData));
            // A zero-filled 64-byte buffer lets short replies work: missing bytes read as 0x00 and
            // end the text. For a 70-byte reply whose first five bytes are non-zero and whose
            // sixth is 0x00, sn has length 5 and ksn comes from bytes 64–69, so it has at most 6
            // characters.
            byte[] buffer = new byte[64];
            Arrays.fill(buffer, (byte) 0x00);
            System.arraycopy(mResultData, 0, buffer, 0, Math.min(buffer.length, mResultData.length));
            int lenSN = calLenNot0X00(buffer);
            byte[] sn = new byte[lenSN];
            System.arraycopy(buffer, 0, sn, 0, sn.length);
            LogUtil.d(TAG, "sn : " + new String(sn));

            // Cleared again so leftover sn bytes can't carry into ksn; a reply of exactly 64 bytes
            // copies nothing more and gives an empty ksn.
            Arrays.fill(buffer, (byte) 0x00);
            if (mResultData.length > 64) {
                System.arraycopy(mResultData, 64, buffer, 0, Math.min(buffer.length, mResultData.length - 64));
            }
            int lenKsn = calLenNot0X00(buffer);
            byte[] ksn = new byte[lenKsn];
            System.arraycopy(buffer, 0, ksn, 0, ksn.length);
            LogUtil.d(TAG, "ksn : " + new String(ksn));
            // Strings are decoded with the platform default charset.
            return new DeviceInfoResult(
                    mResultCode,
                    new String(sn),
                    new String(ksn),
                    null,
                    null,
                    null,
                    null
            );
        } else {
            // A non-zero code or a null reply passes on only the result code, with every string
            // null.
            return new DeviceInfoResult(
                    mResultCode,
                    null,
                    null,
                    null,
                    null, null,
                    null
            );
        }
    }

    /**
     * Counts the bytes before the first 0x00. It returns the full array length when no zero is
     * present, and 0 when the first byte is zero.
     */
    private int calLenNot0X00(byte[] bytes) {
        int len = 0;
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] == 0x00) {
                break;
            }
            len++;
        }
        return len;
    }


    /**
     * 查询设备SP的版本信息<p>
     */
    public void getClientVersionInfo(final GetClientVersionInfoListener listener) {
        LogUtil.d(TAG, "getClientVersionInfo");
        // Uses the same request bytes as checkUpdate; the reply is the device version text.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0xA1, (byte) 0x19, (byte) 0, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        mResultData = tlv;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mResultCode == 0) {
            // Fixed 32-byte buffer: a shorter reply leaves trailing 0x00 bytes that stay in the
            // string as NUL characters, and a longer one is cut at 32. The listener is called on
            // the calling thread after the wait.
            byte[] resultData = new byte[32];
            if (mResultData != null) {
                System.arraycopy(mResultData, 0, resultData, 0, Math.min(resultData.length, mResultData.length));
            }
            String v = new String(resultData);
            LogUtil.d(TAG, "getClientVersionInfo: result data: " + v);
            listener.onSuccess(v);
        } else {
            // Failure reports the device result code with an empty message.
            listener.onFail(mResultCode, "");
        }
    }

    /**
     * 发送cancel状态到设备,设备接收到该状态,会停止执行读取状态<p>
     *
     * @return true-操作成功; false-操作失败<p>
     */
    public boolean cancel() {
        LogUtil.d(TAG, "cancel");
        // Uses sendInsAsync without a latch, so the method returns at once. The value returned is
        // mResultCode as it stands then, which may still be the previous command's code if this
        // callback has not yet run.
        InstructionLayer.getInstance().sendInsAsync(3, (byte) 0x6C, (byte) 0x1B, (byte) 0, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        mResultCode = resultCode;
                    }
                });
        return mResultCode == 0;
    }

    /**
     * 检测是否需要升级
     *
     * @return int 表示无需升级或者不支持升级策略, 详细参考{@link DeviceManagerBinder#NO_NEED_UPDATE}...<p>
     */
    public int checkUpdate(String filePath) {
        LogUtil.d(TAG, "isNeedUpdate");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // First queries the device version, then reads the file. A null filePath gives null bytes,
        // so every path then ends in NOT_SUPPORT_UPDATE.
        InstructionLayer.getInstance().sendIns(3, (byte) 0xA1, (byte) 0x19, (byte) 0, null,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        mResultData = tlv;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        byte[] bytes = filePath == null ? null : MposUpdateBinder.File2Byte(new File(filePath));

        int result;
        if (mResultCode != 0) {
            result = NOT_SUPPORT_UPDATE;
        } else {
            // Reads 31 bytes here; the checks below index from the end of this text, so the
            // version is expected in its last characters.
            byte[] resultData = new byte[31];
            if (mResultData != null) {
                System.arraycopy(mResultData, 0, resultData, 0, Math.min(resultData.length, mResultData.length));
            }
            String localVersion = new String(resultData);
            LogUtil.d(TAG, "getClientVersionInfo: result data: " + localVersion);

            // Digits are read at the fifth-from-last, third-from-last and last characters, that is
            // X, Y and Z of a text ending in "X.Y.Z". A device ending in "1.0.4" has Z below '5',
            // Y no more than '0' and X no more than '1', so it gets NOT_SUPPORT_UPDATE; "1.0.5"
            // passes.
            char[] localVersions = localVersion.toCharArray();
            // 旧版本固件不支持升级
            if (localVersions[localVersions.length - 1] < '5' &&
                    localVersions[localVersions.length - 3] <= '0' &&
                    localVersions[localVersions.length - 5] <= '1') {
                result = NOT_SUPPORT_UPDATE;
            } else if (bytes == null || bytes.length < 1100 + 31) {
                result = NOT_SUPPORT_UPDATE;
            } else {
                byte[] remoteVersionByte = new byte[31];
                System.arraycopy(bytes, 1100, remoteVersionByte, 0, remoteVersionByte.length);
                String remoteVersion = new String(remoteVersionByte);
                LogUtil.d(TAG, "File version: " + remoteVersion);

                char[] remoteVersions = remoteVersion.toCharArray();
                // Compares X, then Y, then Z, one character each. It returns NO_NEED_UPDATE as
                // soon as the file digit is lower, or when all three are equal. Example: device
                // 1.0.6 and file 1.1.0 have equal X, but the file's Y '1' is above '0', so there
                // is no early return.
                if (remoteVersions[remoteVersions.length - 5] < localVersions[localVersions.length - 5]) {
                    return NO_NEED_UPDATE;
                } else if (remoteVersions[remoteVersions.length - 5] == localVersions[localVersions.length - 5]) {
                    if (remoteVersions[remoteVersions.length - 3] < localVersions[localVersions.length - 3]) {
                        return NO_NEED_UPDATE;
                    } else if (remoteVersions[remoteVersions.length - 3] == localVersions[localVersions.length - 3]) {
                        if (remoteVersions[remoteVersions.length - 1] <= localVersions[localVersions.length - 1]) {
                            return NO_NEED_UPDATE;
                        }
                    }
                }
                // Only a newer file reaches this point. Devices ending in 1.0.5 or 1.0.6 take the
                // manual path and all others the command path, so the example above yields
                // SUPPORT_MANUAL_MODE_UPDATE.
                if (localVersion.endsWith("1.0.5") ||
                        localVersion.endsWith("1.0.6")) {
                    result = SUPPORT_MANUAL_MODE_UPDATE;
                } else {
                    result = SUPPORT_CMD_MODE_UPDATE;
                }
            }
        }
        return result;
    }

    /**
     * 重启设备
     *
     * @param mode 重启模式
     */
    public void reboot(byte mode, final RebootListener l) {
        LogUtil.d(TAG, "reboot, mode = " + mode);
        // The mode byte is the whole payload and is sent unchanged.
        final byte[] data = new byte[1];
        data[0] = mode;
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns(3, (byte) 0x6C, (byte) 0x0A, (byte) data.length, data,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] tlv) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(tlv));
                        mResultCode = resultCode;
                        mResultData = tlv;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With code 0 the first reply byte picks the callback: 0x01 gives onRebootSuccess(true),
        // and 0x00 or an empty or null reply gives onRebootSuccess(false). Any other first byte
        // calls neither method. A non-zero code goes to onRebootFail.
        if (mResultCode == 0) {
            if (mResultData == null || mResultData.length == 0) {
                l.onRebootSuccess(false);
            } else {
                if (mResultData[0] == 0x00) {
                    l.onRebootSuccess(false);
                } else if (mResultData[0] == 0x01) {
                    l.onRebootSuccess(true);
                }
            }
        } else {
            l.onRebootFail(mResultCode);

        }
    }

    /**
     * Passes the file to MposBluetoothSocket.createMposUpdate without a version or file check of
     * its own; checkUpdate and UpdateDeviceTool.checkFileSizeAnd are separate calls.
     */
    public void updateFirmware(final String filePath, final MposUpdateListener listener) {
        final File file = new File(filePath);
        MposBluetoothSocket.getInstance().createMposUpdate(file, listener);
    }

    /**
     * Static file helpers for updates; they share no state with the binder instance.
     */
    public static class UpdateDeviceTool {

        /**
         * Limit in kilobytes; times 1024 it comes to 409600 bytes.
         */
        private static int SIZE_FILE_ASK = 400;

        /**
         * Returns 0x01 for a path not ending in ".bin", 0x02 for a file of 409600 bytes or more,
         * and 0x00 otherwise. The size comes from FileInputStream.available(). The file is opened
         * before the name check, so a missing file is caught and reported as 0x00 whatever its
         * name.
         */
        public static int checkFileSizeAnd(String fliepath) {
            //待传输文件的大小只能小于400k
            try {
                File f = new File(fliepath);
                FileInputStream fis = new FileInputStream(f);
                int size = fis.available();

                if (!fliepath.endsWith(".bin")) {
                    return 0x01;
                }
                if (size >= (SIZE_FILE_ASK * 1024)) {
                    return 0x02;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return 0x00;
        }

        /**
         * Copies the asset named fileName into the app cache directory under the same name,
         * deleting any older copy first. Returns false if the new file can't be created or an
         * IOException occurs, and true after a full copy.
         */
        public static boolean copyAssetAndWrite(String fileName, Context context) {
            Log.d(TAG, "copyAssetAndWrite: 将asset文件写入缓存");
            try {
                File cacheDir = context.getCacheDir();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                File outFile = new File(cacheDir, fileName);
                if (outFile.exists()) {
                    Log.d(TAG, "copyAssetAndWrite: 缓存文件已经存在，删除旧文件");
                    outFile.delete();
                }
                boolean res = outFile.createNewFile();
                if (!res) {
                    return false;
                } else {
                    InputStream is = context.getAssets().open(fileName);
                    FileOutputStream fos = new FileOutputStream(outFile);
                    int byteCount = 0;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream. Only the byteCount bytes just read are
                    // written, so a short last chunk of the 1024-byte buffer is copied exactly.
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
