package com.lk.qf.pay.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密 (CBC/PKCS5Padding, 向量与密钥相同, 取密钥前 8 字节), 密文以十六进制字符串传递.
 */
public class DESUtil {

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/** 加密, 返回小写十六进制密文 */
	public static String encrypt(String message, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
		return toHexString(cipher.doFinal(message.getBytes("UTF-8")));
	}

	/** 解密十六进制密文 */
	public static String decrypt(String message, String key) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(hexToBytes(message.trim())), "UTF-8");
	}

	/** 字节数组转小写十六进制字符串 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			String h = Integer.toHexString(x & 0xFF);
			if (h.length() < 2) {
				sb.append('0');
			}
			sb.append(h);
		}
		return sb.toString();
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		DESKeySpec spec = new DESKeySpec(keyBytes);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec), new IvParameterSpec(keyBytes));
		return cipher;
	}

	private static byte[] hexToBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}
}
