package com.android.topwise.mposusdk.utils;

import com.android.topwise.mposusdk.log.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte helpers for building frames, and the DES step of the frame check value.
 */
public class Tools {

    private static final String TAG = "Tools";

    private Tools() {
    }

    /**
     * The first two bytes as a big-endian short: {0x00, 0x0A} gives 10.
     */
    public static short ByteToShort(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    /**
     * Writes value into dest[0] (high byte) and dest[1] (low byte).
     */
    public static void ShortToByte(byte[] dest, short value) {
        dest[0] = (byte) (value >> 8);
        dest[1] = (byte) value;
    }

    /**
     * data XOR key byte by byte, as long as data; missing key bytes count as zero.
     */
    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            byte k = (key != null && i < key.length) ? key[i] : 0;
            result[i] = (byte) (data[i] ^ k);
        }
        return result;
    }

    /**
     * Single DES, ECB, no padding, over data (a multiple of 8 bytes). The key is the first 8
     * bytes of the string's bytes. Returns null on failure.
     */
    public static byte[] desEncode(String key, byte[] data) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] raw = key.getBytes("ISO-8859-1");
            System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, 8));
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e(TAG, "desEncode() " + e);
            return null;
        }
    }
}
