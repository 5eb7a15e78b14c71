package com.symevan.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES used on reader data.
 */
public final class MessageDigestUtils {

	private MessageDigestUtils() {
	}

	/**
	 * Decrypts hex data with 3DES/ECB, no padding.
	 *
	 * @param data hex cipher text, a multiple of 8 bytes
	 * @param key  hex key of 16 bytes (K1 K2, used as K1 K2 K1) or 24 bytes
	 * @return hex plain text in lower case
	 */
	public static String decodeTripleDES(String data, String key) {
		try {
			byte[] k = StringUtils.convertHexToBytes(key);
			byte[] k24 = new byte[24];
			if (k.length == 16) {
				System.arraycopy(k, 0, k24, 0, 16);
				System.arraycopy(k, 0, k24, 16, 8);
			} else if (k.length == 24) {
				k24 = k;
			} else {
				throw new IllegalArgumentException("3DES key must be 16 or 24 bytes");
			}
			SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k24));
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return StringUtils.convertBytesToHex(cipher.doFinal(StringUtils.convertHexToBytes(data)));
		} catch (Exception e) {
			throw new IllegalArgumentException("3DES decode failed: " + e.getMessage(), e);
		}
	}
}
