package com.yh200.yl.comm;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a main key for transport to the reader: two-key 3DES, ECB, no padding, under the
 * transport key the reader holds. The data length must be a multiple of 8 bytes.
 */
public class TripleDesCipher {
    /**
     * Transport key shared with the reader firmware (K1 K2 K1). The value below is a placeholder:
     * the real one is not in this tree and must be set to the key loaded into the readers.
     */
    private static final byte[] TRANSPORT_KEY = {
            (byte) 0x01, (byte) 0x23, (byte) 0x45, (byte) 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
            (byte) 0xFE, (byte) 0xDC, (byte) 0xBA, (byte) 0x98, (byte) 0x76, (byte) 0x54, (byte) 0x32, (byte) 0x10};

    public static byte[] encrypt(byte[] data) throws Exception {
        byte[] key = new byte[24];
        System.arraycopy(TRANSPORT_KEY, 0, key, 0, 16);
        System.arraycopy(TRANSPORT_KEY, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }
}
