/*
 * Wraps the device's key-management and encryption commands as blocking calls. Each public method
 * packs its arguments into a byte payload and sends it through InstructionLayer.sendIns with a
 * one-shot callback, then waits on a CountDownLatch until the callback has stored the reply.
 * Replies land in the shared fields mResultCode and mResultData, which the calling method reads
 * once the latch opens, so a stored result only holds until the next command replies. Instances
 * come from getInstance, which checks the caller's permission first. Several loads verify a
 * supplied check value with a follow-up checkkey query, and the three-key batch load picks one
 * combined command or three single loads from the reported firmware version string.
 */
package com.android.topwise.mposusdk.encrypt;

import android.content.Context;
import android.os.RemoteException;

import com.android.topwise.mposusdk.device.DeviceManagerBinder;
import com.android.topwise.mposusdk.device.GetClientVersionInfoListener;
import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.protocol.InstructionLayer;
import com.android.topwise.mposusdk.protocol.InstructionSendDataCallback;
import com.android.topwise.mposusdk.utils.CommonUtil;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.android.topwise.mposusdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Single shared instance; every command goes through the one InstructionLayer and reports back
 * through the two result fields below.
 */
public class EncryptBinder {

    private static final String TAG = EncryptBinder.class.getSimpleName();
    /**
     * Created lazily by getInstance, which is synchronized, so only one instance is ever built.
     */
    private static EncryptBinder mInstance = null;
    /**
     * Result code of the most recent reply, written by each command callback; every check in this
     * class treats 0 as success.
     */
    private byte mResultCode;
    /**
     * Payload of the most recent reply, set only by callbacks of commands whose data is read
     * afterwards (MAC, encryption, checkkey, hasKey, random, track); the key-load callbacks leave
     * it untouched.
     */
    private byte[] mResultData;

    private static final String PERMISSION_PINPAD = "android.permission.CLOUDPOS_ENCRYPT";

    /**
     * Key type bytes placed in the payloads; the public WKEY_TYPE_ aliases carry the same values,
     * so callers' type codes pass to the device unchanged.
     */
    private static final int TMK = 0;
    private static final int MAK = 5;
    private static final int PEK = 4;
    private static final int TDK = 6;
    public static final int WKEY_TYPE_MAK = MAK;
    public static final int WKEY_TYPE_PIK = PEK;
    public static final int WKEY_TYPE_TDK = TDK;
    /**
     * Local failure value returned by encryptByTdk before or after the device call; device result
     * codes are returned as-is otherwise.
     */
    private static final int FAILED = -1;


    /**
     * Caller-facing cipher modes; encryptByTdk maps them to the device algorithm bytes below
     * before sending.
     */
    private static final byte ECB = 0x00;
    private static final byte CBC = 0x01;

    private static final byte ALG_ENCRYPT_DES_CBC = 0x01;
    private static final byte ALG_ENCRYPT_DES_ECB = 0x03;

    private EncryptBinder() {
    }

    /**
     * Compares the expected check value with the first checkValue.length bytes of the
     * device-reported one; e.g. a 4-byte checkValue against an 8-byte keyCheck compares bytes 0 to
     * 3 only. A null keyCheck, which checkkey returns on a failed query, or a shorter one gives
     * false.
     */
    private static boolean matchesCheckValue(byte[] checkValue, byte[] keyCheck) {
        if (keyCheck == null || keyCheck.length < checkValue.length) {
            return false;
        }
        return Arrays.equals(checkValue, Arrays.copyOf(keyCheck, checkValue.length));
    }

    /**
     * The permission check runs on every call, not just the first, so a caller without the
     * permission gets a SecurityException even after the instance exists.
     */
    public synchronized static EncryptBinder getInstance(Context context) {
        if (!CommonUtil.checkPermissionSuc(context, PERMISSION_PINPAD)) {
            LogUtil.e(TAG, "the application is not allowed to access the Encrypt device");
            throw new SecurityException("the application is not allowed to access the Encrypt device");
        }

        if (mInstance == null) {
            try {
                mInstance = new EncryptBinder();
            } catch (Exception e) {
                e.printStackTrace();
                mInstance = null;
            }
        }
        return mInstance;
    }

    /**
     * 加载KEK密钥
     *
     * @param usedKeyIndex 密钥索引
     * @param key          密钥
     * @param checkValue   校验值（未使用）
     * @return true-成功  false-失败
     */
    public boolean loadKEK(
            int usedKeyIndex,
            byte[] key,
            byte[] checkValue
    ) {
        // Only the key's length is logged, not its bytes; checkValue is logged but plays no part
        // in the result.
        LogUtil.d(TAG, "loadKEK(), keyId: " + usedKeyIndex + "; key length: " + (key == null ? 0 : key.length) + "; checkValue: " + StringUtil.hexString(checkValue));

        boolean isSuccess = false;
        if (key == null) {
            LogUtil.e(TAG, "key is null");
            return isSuccess;
        }

        // Payload is [index, length, key...]; e.g. a 16-byte key at index 1 gives 18 bytes
        // starting 01 10. Both the length byte and the length argument to sendIns are single
        // bytes, so payloads must stay under 256 bytes to be described correctly.
        byte[] keyData = new byte[2 + key.length];
        keyData[0] = (byte) usedKeyIndex;// 密钥索引
        keyData[1] = (byte) key.length;// 密钥长度
        System.arraycopy(key, 0, keyData, 2, key.length);
        // sendIns returns before the device answers; await blocks this thread, with no timeout,
        // until the callback stores the result code and counts down.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xA1, (byte) 0x0D, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Success depends only on the device result code; checkValue is not compared.
        if (mResultCode == 0) {
            // 成功
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 加载根密钥
     *
     * @param usedKeyIndex 密钥索引
     * @param key          密钥
     * @param checkValue   校验值（需要校验时则传入，不需校验则传入null）
     * @return LoadKeyResult
     */
    public LoadKeyResult loadMainkey(
            int usedKeyIndex,
            byte[] key,
            byte[] checkValue
    ) {
        LogUtil.d(TAG, "loadMainkey(), keyId: " + usedKeyIndex + "; key length: " + (key == null ? 0 : key.length) + "; checkValue: " + StringUtil.hexString(checkValue));

        boolean isSuccess;
        if (key == null) {
            LogUtil.e(TAG, "key is null");
            // 97 is the code this class returns for missing input without contacting the device;
            // the batch loader returns the same value.
            return new LoadKeyResult((byte) 97, false);
        }
        // Payload is [type 0, index, length, key...]; the leading 0 matches the TMK constant,
        // which is also the type used for the check query below.
        byte[] keyData = new byte[3 + key.length];
        keyData[0] = 0x00; // 密钥类型(默认为0)
        keyData[1] = (byte) usedKeyIndex;// 密钥索引
        keyData[2] = (byte) key.length; // 密钥数据长度
        System.arraycopy(key, 0, keyData, 3, key.length);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xA1, (byte) 0x0E , (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The check query runs only after the device accepted the key, and only when checkValue is
        // given. It is a second command, so its own result code replaces mResultCode, and that is
        // the code placed in the returned LoadKeyResult.
        if (mResultCode == 0 && (checkValue == null || matchesCheckValue(checkValue, checkkey(usedKeyIndex, 0)))) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        return new LoadKeyResult(mResultCode, isSuccess);
    }

    /**
     * 加载工作密钥
     *
     * @param keyType        密钥种类
     * @param usedMainKeyIndex 主密钥索引
     * @param usedWorkKeyIndex 工作密钥索引
     * @param key            密钥
     * @param checkValue     校验值（需要校验时则传入，不需校验则传入null）
     * @return LoadKeyResult
     */
    public LoadKeyResult loadWorkKey(
            int keyType,
            int usedMainKeyIndex,
            int usedWorkKeyIndex,
            byte[] key,
            byte[] checkValue
    ) {
        LogUtil.d(TAG, "loadWorkKey(), keyType: " + keyType + "; masterKeyIndex: " + usedMainKeyIndex + "; workKeyIndex: " + usedWorkKeyIndex + "; key length: " + (key == null ? 0 : key.length) + "; checkvalue: " + StringUtil.hexString(checkValue));

        boolean isSuccess;
        if (key == null) {
            LogUtil.e(TAG, "key is null");
            return new LoadKeyResult((byte) 97, false);
        }
        // Since the WKEY_TYPE_ constants equal the internal ones, 4, 5 and 6 map to themselves;
        // any other value falls back to MAK, e.g. keyType 7 is sent as 5.
        int workKeyType = MAK;
        if (keyType == WKEY_TYPE_MAK) {
            workKeyType = MAK;
        } else if (keyType == WKEY_TYPE_PIK) {
            workKeyType = PEK;
        } else if (keyType == WKEY_TYPE_TDK) {
            workKeyType = TDK;
        }
        // Payload is [main index, work index, type, length, key...]; a 16-byte key therefore gives
        // a 20-byte payload.
        byte[] keyData = new byte[4 + key.length];
        keyData[0] = (byte) usedMainKeyIndex;
        keyData[1] = (byte) usedWorkKeyIndex;
        keyData[2] = (byte) workKeyType;
        keyData[3] = (byte) key.length;
        System.arraycopy(key, 0, keyData, 4, key.length);
        LogUtil.d(TAG, "loadWorkKey() before countDownLatch");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        LogUtil.d(TAG, "loadWorkKey() after countDownLatch");
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x0A, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Verification compares hex strings by prefix, which equals comparing leading bytes: a
        // device value A1B2C3D4E5F60708 matches checkValue A1B2C3D4. As in loadMainkey, the
        // checkkey call overwrites mResultCode, so the returned code then comes from the check
        // query.
        if (mResultCode == 0 && (checkValue == null || ConvertUtil.bytesToHexString(checkkey(usedWorkKeyIndex, workKeyType)).startsWith(ConvertUtil.bytesToHexString(checkValue)))) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        return new LoadKeyResult(mResultCode, isSuccess);
    }

    /**
     * 以密文方式加载根密钥
     *
     * @param usedTekKeyIndex  TEK索引
     * @param usedKeyIndex 根密钥索引
     * @param key          根密钥密文
     * @param checkValue   校验值（未使用）
     * @return boolean true-成功  false-失败
     */

    public boolean loadEncryptMainkey(
            int usedTekKeyIndex,
            int usedKeyIndex,
            byte[] key,
            byte[] checkValue
    ) {
        LogUtil.d(TAG, "loadEncryptMainkey(), tekKeyId: " + usedTekKeyIndex + "; keyId: " + usedKeyIndex + "; key length: " + (key == null ? 0 : key.length) + "; checkValue: " + StringUtil.hexString(checkValue));

        boolean isSuccess = false;
        if (key == null) {
            LogUtil.e(TAG, "loadEncryptMainkey key is null");
            return isSuccess;
        }
        // Payload is [TEK index, type 0, main index, length, ciphertext...], one byte longer in
        // its header than the plain main-key load.
        byte keyType = 0;
        byte[] keyData = new byte[3 + 1 + key.length];
        keyData[0] = (byte) usedTekKeyIndex;// 密钥索引
        keyData[1] = keyType;// 密钥类型,默认为0
        keyData[2] = (byte) usedKeyIndex;// 根密钥索引
        keyData[3] = (byte) key.length;// 密钥数据长度
        System.arraycopy(key, 0, keyData, 4, key.length);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xA1, (byte) 0x0F, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // checkValue is not used; success is the device result code alone.
        if (mResultCode == 0) {
            // 成功
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 以密文方式加载工作密钥
     *
     * @param keyType          密钥种类
     * @param usedTekKeyIndex  TEK索引
     * @param usedWorkKeyIndex 工作密钥索引
     * @param key              工作密钥密文
     * @param checkValue       校验值（需要校验时则传入，不需校验则传入null）
     * @return boolean true-成功  false-失败
     */
    public boolean loadEncryptWorkKey(
            int keyType,
            int usedTekKeyIndex,
            int usedWorkKeyIndex,
            byte[] key,
            byte[] checkValue
    ) {
        LogUtil.d(TAG, "loadTWK(), keyType: " + keyType + "; tekKeyId: " + usedTekKeyIndex + "; workKeyId: " + usedWorkKeyIndex + "; key length: " + (key == null ? 0 : key.length) + "; checkValue: " + StringUtil.hexString(checkValue));

        boolean isSuccess;
        if (key == null) {
            LogUtil.e(TAG, "keyvalue is null");
            return false;
        }
        // Same type mapping as loadWorkKey, so unknown types are sent as MAK.
        int workKeyType = MAK;
        if (keyType == WKEY_TYPE_MAK) {
            workKeyType = MAK;
        } else if (keyType == WKEY_TYPE_PIK) {
            workKeyType = PEK;
        } else if (keyType == WKEY_TYPE_TDK) {
            workKeyType = TDK;
        }
        // Sent with the same command bytes as loadEncryptMainkey, but here byte 1 carries the work
        // key type and byte 2 the work key index, the reverse of the main-key layout, which has
        // type 0 in byte 1.
        byte[] keyData = new byte[4 + key.length];
        keyData[0] = (byte) usedTekKeyIndex;// TEK索引
        keyData[1] = (byte) workKeyType;// 工作密钥类型
        keyData[2] = (byte) usedWorkKeyIndex;// 工作密钥索引
        keyData[3] = (byte) key.length;// 密钥数据长度
        System.arraycopy(key, 0, keyData, 4, key.length);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xA1, (byte) 0x0F, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The check query uses the mapped type, so the stored key is looked up under the type the
        // device actually received.
        if (mResultCode == 0 && (checkValue == null || matchesCheckValue(checkValue, checkkey(usedWorkKeyIndex, workKeyType)))) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }


    /**
     * Concatenates each entry's getBytes() in list order into one payload; e.g. three 30-byte
     * entries give a 90-byte block. The list needs at least one entry, because keyData stays null
     * otherwise.
     */
    public byte loadEncryptWorkKeys(List<LoadEnKeyData> loadEnKeyDataList) {
        byte[] keyData = null;
        for (LoadEnKeyData data : loadEnKeyDataList) {
            if (keyData != null) {
                byte[] tmp = new byte[keyData.length + data.getBytes().length];
                System.arraycopy(keyData, 0, tmp, 0, keyData.length);
                System.arraycopy(data.getBytes(), 0, tmp, keyData.length, data.getBytes().length);
                keyData = tmp;
            } else {
                keyData = data.getBytes();
            }
        }
        return loadEncryptWorkKeys(keyData);
    }

    /**
     * Sends the combined block as a single command and returns the raw device result code; no
     * check value is verified here, as any checks travel inside the entries.
     */
    private byte loadEncryptWorkKeys(byte[] keyData) {
        LogUtil.d(TAG, "loadEncryptWorkKeys data length = " + (keyData == null ? 0 : keyData.length));

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x21, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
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
     * 计算MAC
     *
     * @param macKeyType   MAC密钥类型
     * @param usedWorkKeyIndex 密钥索引
     * @param macAlg       MAC算法
     * @param data         需要计算MAC的数据
     * @return CalMacResult
     */
    public CalMacResult getMac(
            int macKeyType,
            int usedWorkKeyIndex,
            int macAlg,
            byte[] data
    ) {
        // Logs the input data in hex before the null check, so a null input is logged through
        // StringUtil.hexString.
        LogUtil.e(TAG, "getMac(), mac: " + StringUtil.hexString(data));

        if (data == null) {
            LogUtil.e(TAG, "mac is null");
            return new CalMacResult((byte) 97, null);
        }

        // Payload is [key type, index, algorithm, data...]; key type and algorithm pass through as
        // given without mapping.
        byte[] dataBuffer = new byte[3 + data.length];
        dataBuffer[0] = (byte) macKeyType;
        dataBuffer[1] = (byte) usedWorkKeyIndex;
        dataBuffer[2] = (byte) macAlg;
        System.arraycopy(data, 0, dataBuffer, 3, data.length);

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x0E, (byte) dataBuffer.length, dataBuffer,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        mResultData = data;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The reply data goes into CalMacResult whatever the code is, so callers should check the
        // code before using the MAC.
        return new CalMacResult(mResultCode, mResultData);
    }

    /**
     * TDK加密
     *
     * @param usedWorkKeyIndex 工作密钥索引
     * @param mode          加密模式
     * @param iv            加密时用到的向量
     * @param data          需要加密的数据
     * @param encryptData   保存加密后的密文
     * @return 返回 0 则密文从encryptData得到，其它情况均为错误。
     */
    public int encryptByTdk(int usedWorkKeyIndex, byte mode, byte[] iv, byte[] data, byte[] encryptData) throws RemoteException {
        LogUtil.d(TAG, "encryptByTdk(), keyId: " + usedWorkKeyIndex + "; mode: " + mode + "; random: " + StringUtil.hexString(iv) + "; data length: " + (data == null ? 0 : data.length) + "; encryptData: " + StringUtil.hexString(encryptData));

        if (data == null) {
            LogUtil.e(TAG, "data is null");
            return FAILED;
        }

        if (encryptData == null) {
            LogUtil.e(TAG, "encryptdata is null");
            return FAILED;
        }

        // ECB (0) becomes 0x03 first; since 0x03 is not CBC, the second test cannot remap it. CBC
        // (1) maps to 0x01, its own value, and any other mode byte is sent unchanged.
        if (mode == ECB) {
            mode = ALG_ENCRYPT_DES_ECB;
        }

        if (mode == CBC) {
            mode = ALG_ENCRYPT_DES_CBC;
        }

        byte[] dataBuffer;
        // Without an IV the length byte is 0 and no IV bytes follow; with one the layout is [mode,
        // index, TDK, ivLen, iv..., data...], e.g. 8-byte IV and 16-byte data give 28 bytes.
        if (iv == null) {
            dataBuffer = new byte[4 + data.length];
            dataBuffer[0] = mode;
            dataBuffer[1] = (byte) usedWorkKeyIndex;
            dataBuffer[2] = (byte) TDK;
            dataBuffer[3] = 0;
            System.arraycopy(data, 0, dataBuffer, 4, data.length);
        } else {
            int ivLen = iv.length;
            dataBuffer = new byte[4 + ivLen + data.length];
            dataBuffer[0] = mode;
            dataBuffer[1] = (byte) usedWorkKeyIndex;
            dataBuffer[2] = (byte) TDK;
            dataBuffer[3] = (byte) ivLen;
            System.arraycopy(iv, 0, dataBuffer, 4, ivLen);
            System.arraycopy(data, 0, dataBuffer, 4 + ivLen, data.length);
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x14, (byte) dataBuffer.length, dataBuffer,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        mResultData = data;
                        countDownLatch.countDown();
                    }
                });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only encryptData.length bytes of the reply are copied, so the caller sizes the output
        // buffer. A shorter or missing reply returns FAILED, and a non-zero device code is
        // returned with the buffer left as it was.
        if (mResultCode == 0) {
            int encryptdataLen = encryptData.length;
            if (mResultData == null || mResultData.length < encryptdataLen) {
                return FAILED;
            } else {
                System.arraycopy(mResultData, 0, encryptData, 0, encryptdataLen);
            }
        }

        return mResultCode;
    }

    /**
     * Payload is [id, type]; returns the device's check value on success and null otherwise, which
     * matchesCheckValue treats as a mismatch.
     */
    public byte[] checkkey(int keyId, int keyType) {
        LogUtil.d(TAG, "checkkey(), keyId; " + keyId + "; keyType: " + keyType);

        byte[] keyData = new byte[]{(byte) keyId, (byte) keyType};

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x0C, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        mResultData = data;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "checkkey() mResultCode: " + mResultCode);
        LogUtil.d(TAG, "checkkey() mResultData: " + StringUtil.hexString(mResultData));
        if (mResultCode == 0) {
            return mResultData;
        } else {
            return null;
        }
    }

    public boolean hasKey(int keyId, int keyType) {
        LogUtil.d(TAG, "hasKey(), keyId; " + keyId + "; keyType: " + keyType);

        // This command takes the type first and the id second, the reverse of checkkey's order.
        byte[] keyData = new byte[]{(byte) keyType, (byte) keyId};

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xA1, (byte) 0x13, (byte) keyData.length, keyData,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        mResultData = data;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "hasKey() mResultCode: " + mResultCode);
        // Only the result code decides; any reply data is stored but not examined.
        if (mResultCode == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the device reply bytes on success and null on any non-zero code.
     */
    public byte[] getRandom() {
        LogUtil.d(TAG, "getRandom()");

        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0xE1, (byte) 0x03, (byte) 0x02, new byte[]{0x08},
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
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
            return mResultData;
        } else {
            return null;
        }
    }

    /**
     * Uses the same command bytes as encryptByTdk; payload is [entryway, index, key type,
     * data...], and a null data gives just the 3-byte header.
     */
    public byte[] encryptTrack(int entryway, int usedWorkKeyIndex, int workKeyType, byte[] data) {
        LogUtil.d(TAG, "encryptTrack()");

        byte[] dataBuffer = new byte[3 + (data == null ? 0 : data.length)];
        dataBuffer[0] = (byte) entryway;
        dataBuffer[1] = (byte) usedWorkKeyIndex;
        dataBuffer[2] = (byte) workKeyType;
        if (data != null) {
            System.arraycopy(data, 0, dataBuffer, 3, data.length);
        }
        LogUtil.d(TAG, "dataBuff length: " + dataBuffer.length);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        InstructionLayer.getInstance().sendIns((byte) 0x03, (byte) 0x62, (byte) 0x14, (byte) dataBuffer.length, dataBuffer,
                new InstructionSendDataCallback() {
                    @Override
                    public void onReceiveData(byte resultCode, byte[] data) {
                        LogUtil.d(TAG, "onReceiveData(), resultCode: " + resultCode + "; receive data: " + StringUtil.hexString(data));
                        mResultCode = resultCode;
                        mResultData = data;
                        countDownLatch.countDown();
                    }
                });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The reply is returned as-is; callers such as encryptTrackForYi rely on its length.
        if (mResultCode == 0) {
            return mResultData;
        } else {
            return null;
        }
    }

    /**
     * 批量下装PIN、MAC、TRACK密钥
     *
     * @param usedMainKeyIndex  MASTER KEY ID
     * @param usedWorkKeyIndexPin PIN KEY 索引
     * @param pinKey            PIN密钥
     * @param pinKcv            PIN密钥校验值
     * @param usedWorkKeyIndexMac MAC KEY 索引
     * @param macKey            MAC密钥
     * @param macKcv            MAC密钥校验值
     * @param usedWorkKeyIndexTrack TRACK KEY 索引
     * @param trackKey          TRACK密钥
     * @param trackKcv          TRACK密钥校验值
     * @return 结果码，0为成功
     */
    public byte loadEncryptWorkKeys(
            int usedMainKeyIndex, int usedWorkKeyIndexPin, byte[] pinKey, byte[] pinKcv,
            int usedWorkKeyIndexMac, byte[] macKey, byte[] macKcv,
            int usedWorkKeyIndexTrack, byte[] trackKey, byte[] trackKcv
    ) {
        LogUtil.d(TAG, "loadEncryptWorkKeys");

        // Any negative index or null key or check value returns 97 before any device traffic.
        if (usedMainKeyIndex < 0 || usedWorkKeyIndexPin < 0 || usedWorkKeyIndexMac < 0 || usedWorkKeyIndexTrack < 0 ||
                pinKey == null || pinKcv == null || macKey == null || macKcv == null || trackKey == null || trackKcv == null) {
            return 97;
        }
        // The version query reports through the listener; every path inside it sets mResultCode
        // and counts this latch down, which releases the wait below.
        DeviceManagerBinder deviceManagerBinder = DeviceManagerBinder.getInstance();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        deviceManagerBinder.getClientVersionInfo(new GetClientVersionInfoListener() {
            @Override
            public void onSuccess(String clientVersionInfo) {
                LogUtil.d(TAG,"------\u83b7\u53d6\u5ba2\u6237\u56fa\u4ef6\u7248\u672c\u4fe1\u606f SUCCESS------");
                //清除空格
                clientVersionInfo = clientVersionInfo.trim();
                LogUtil.d(TAG,clientVersionInfo);

                //版本号末尾三位不低于1.0.7时支持一次下装多条密钥
                char[] chars = clientVersionInfo.toCharArray();
                // Reads the version from its last five characters as single digits at positions
                // length-5, length-3 and length-1: "...1.0.7" picks the batch load, "...1.0.6"
                // single loads, "...2.0.0" batch. The trimmed string needs at least five
                // characters.
                if(chars[chars.length - 5] >'1') {
                    //一次下装多条密钥
                    LogUtil.d(TAG,"------\u4e00\u6b21\u4e0b\u88c5\u591a\u6761\u5bc6\u94a5------");
                    loadKeys();
                } else if(chars[chars.length - 5] == '1'){
                    if (chars[chars.length - 3] > '0') {
                        //一次下装多条密钥
                        LogUtil.d(TAG,"------\u4e00\u6b21\u4e0b\u88c5\u591a\u6761\u5bc6\u94a5------");
                        loadKeys();
                    } else if (chars[chars.length - 3] == '0') {
                        if (chars[chars.length - 1] >= '7') {
                            //一次下装多条密钥
                            LogUtil.d(TAG,"------\u4e00\u6b21\u4e0b\u88c5\u591a\u6761\u5bc6\u94a5------");
                            loadKeys();
                        } else {
                            //逐条下装密钥
                            LogUtil.d(TAG,"------\u9010\u6761\u4e0b\u88c5\u5bc6\u94a5------");
                            loadKey();
                        }
                    } else {
                        //逐条下装密钥
                        LogUtil.d(TAG,"------\u9010\u6761\u4e0b\u88c5\u5bc6\u94a5------");
                        loadKey();
                    }
                } else {
                    //逐条下装密钥
                    LogUtil.d(TAG,"------\u9010\u6761\u4e0b\u88c5\u5bc6\u94a5------");
                    loadKey();
                }
            }

            // Loads PIN (4), MAC (5) and TRACK (6) in that order through loadWorkKey, each
            // blocking on its own latch, and stops at the first failure. Each loadWorkKey call
            // writes its own code into mResultCode, so the final value is set explicitly here.
            private void loadKey() {
                //逐条下装3次
                LoadKeyResult PINLoadKeyResult = loadWorkKey(4, usedMainKeyIndex, usedWorkKeyIndexPin, pinKey,
                        pinKcv);
                if (!PINLoadKeyResult.isSuccess()) {
                    // 3 is the local failure code for any of the three loads, whatever code the
                    // device gave.
                    mResultCode = 3;
                    countDownLatch.countDown();
                    return;
                }
                LoadKeyResult MACLoadKeyResult = loadWorkKey(5, usedMainKeyIndex, usedWorkKeyIndexMac, macKey,
                        macKcv);
                if (!MACLoadKeyResult.isSuccess()) {
                    mResultCode = 3;
                    countDownLatch.countDown();
                    return;
                }
                LoadKeyResult TRACKLoadKeyResult = loadWorkKey(6, usedMainKeyIndex, usedWorkKeyIndexTrack, trackKey,
                        trackKcv);
                if (!TRACKLoadKeyResult.isSuccess()) {
                    mResultCode = 3;
                    countDownLatch.countDown();
                    return;
                }
                mResultCode = 0;
                countDownLatch.countDown();
            }

            // Builds the three entries in the same PIN, MAC, TRACK order and sends them as one
            // command; the device's code becomes the result.
            private void loadKeys() {
                List<LoadEnKeyData> loadKeyDataList = new ArrayList<>();
                loadKeyDataList.add(buildLoadEnKeyData(usedMainKeyIndex, 4, usedWorkKeyIndexPin, pinKey, pinKcv));
                loadKeyDataList.add(buildLoadEnKeyData(usedMainKeyIndex, 5, usedWorkKeyIndexMac, macKey, macKcv));
                loadKeyDataList.add(buildLoadEnKeyData(usedMainKeyIndex, 6, usedWorkKeyIndexTrack, trackKey, trackKcv));
                mResultCode = loadEncryptWorkKeys(loadKeyDataList);
                countDownLatch.countDown();
            }

            @Override
            public void onFail(byte sw12, String desc) {
                LogUtil.d(TAG,"------\u83b7\u53d6\u5ba2\u6237\u56fa\u4ef6\u7248\u672c\u4fe1\u606f FAIL------");
                LogUtil.d(TAG,"------\u9010\u6761\u4e0b\u88c5\u5bc6\u94a5------");
                loadKey();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Holds 0, 3 or the batch command's code, depending on the path the listener took.
        return mResultCode;
    }

    /**
     * Lengths come from the arrays, so key and kcv must be non-null; the batch loader has already
     * checked this.
     */
    private LoadEnKeyData buildLoadEnKeyData(int masterKeyIndex, int wKeyType, int wKeyIndex, byte[] wKey, byte[] kcv) {
        return LoadEnKeyData.builder().setMainKeyIndex(masterKeyIndex)
                .setWorkKeyIndex(wKeyIndex)
                .setWorkKeyType(wKeyType)
                .setEnKeyData(wKey)
                .setKeyLength(wKey.length)
                .setKcvData(kcv)
                .setKcvLength(kcv.length)
                .build();
    }

    /**
     * Encrypts only 8 bytes of the packed track data and returns the whole track as hex, with
     * those bytes replaced by ciphertext.
     */
    public String encryptTrackForYi(int tdkIndex, String hexStrData) {
        String hexStr = null;
        LogUtil.d(TAG, "encryptTrackForYi() ");
        if (hexStrData == null) {
            LogUtil.d(TAG, "encryptTrackForYi() data == null");
            return null;
        }
        boolean isJishu = false;
        // An odd-length hex string gets a trailing '0' so that it packs into whole bytes; the
        // extra digit is removed again before returning.
        if (hexStrData.length() % 2 != 0) {
            isJishu = true;
        }
        if (isJishu) {
            hexStrData += "0";
        }
        byte[] dataBuff = StringUtil.str2bcd(hexStrData, true);
        LogUtil.d(TAG, "dataBuff length:  " + dataBuff.length);
        byte[] tmp = new byte[8];
        // The 8 bytes end one byte before the last: offset length-9. For a 20-byte buffer, bytes
        // 11 to 18 are encrypted and byte 19 is kept, so the buffer needs at least 9 bytes.
        System.arraycopy(dataBuff, dataBuff.length - 10 + 1, tmp, 0, 8);
        LogUtil.d(TAG, "tmp length:  " + tmp.length);
        // Entryway 0x03 and key type 0x06, the TDK value, are fixed for this call.
        byte[] result = encryptTrack(0x03, tdkIndex, 0x06, tmp);
        if (result != null) {
            // Writes the first 8 reply bytes back at the same offset, so the reply must hold at
            // least 8 bytes.
            System.arraycopy(result, 0, dataBuff, dataBuff.length - 10 + 1, 8);
            LogUtil.d(TAG, "dataBuff result length:  " + dataBuff.length);
            // When padding was added, the last hex character is dropped, so the output has the
            // same length as the input string.
            hexStr = (isJishu) ? ConvertUtil.bytesToHexString(dataBuff).substring(0, ConvertUtil.bytesToHexString(dataBuff).length() - 1): ConvertUtil.bytesToHexString(dataBuff);
        }
        // Null when the input was null or the device returned a non-zero code.
        return hexStr;
    }
}
