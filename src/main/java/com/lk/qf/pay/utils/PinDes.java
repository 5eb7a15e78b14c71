package com.lk.qf.pay.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 软件计算 PIN 块 (ANSI X9.8 / ISO 9564 格式 0), 用于屏幕上输入密码的读卡器.
 */
public class PinDes {

	/**
	 * @param mainKey 主密钥 (16 字节, 十六进制), 工作密钥在其下加密
	 * @param pinKey  服务器下发的 PIN 工作密钥密文 (十六进制)
	 * @param cardNo  卡号
	 * @param pwd     明文密码
	 * @return PIN 块密文, 大写十六进制
	 */
	public static String pinResultMak(String mainKey, String pinKey, String cardNo, String pwd) throws Exception {
		byte[] workKey = tripleDes(Cipher.DECRYPT_MODE, hexToBytes(mainKey), hexToBytes(pinKey));
		byte[] pinBlock = xor(pinField(pwd), panField(cardNo));
		return bytesToHex(tripleDes(Cipher.ENCRYPT_MODE, workKey, pinBlock));
	}

	/** 密码域: 长度 + 密码, 右补 F 至 16 位 */
	private static byte[] pinField(String pwd) {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Locale.US, "%02d", pwd.length())).append(pwd);
		while (sb.length() < 16) {
			sb.append('F');
		}
		return hexToBytes(sb.toString());
	}

	/** 卡号域: 0000 + 去掉校验位后的最右 12 位卡号 */
	private static byte[] panField(String cardNo) {
		String pan = cardNo.substring(0, cardNo.length() - 1);
		if (pan.length() > 12) {
			pan = pan.substring(pan.length() - 12);
		}
		StringBuilder sb = new StringBuilder(pan);
		while (sb.length() < 16) {
			sb.insert(0, '0');
		}
		return hexToBytes(sb.toString());
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = (byte) (a[i] ^ b[i]);
		}
		return r;
	}

	/** 双倍长 (16 字节) 或单倍长 (8 字节) 密钥的 3DES ECB 运算 */
	private static byte[] tripleDes(int mode, byte[] key, byte[] data) throws Exception {
		byte[] k = new byte[24];
		if (key.length == 8) {
			System.arraycopy(key, 0, k, 0, 8);
			System.arraycopy(key, 0, k, 8, 8);
			System.arraycopy(key, 0, k, 16, 8);
		} else {
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "DESede"));
		return cipher.doFinal(data);
	}

	private static byte[] hexToBytes(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	private static String bytesToHex(byte[] b) {
		return DESUtil.toHexString(b).toUpperCase(Locale.US);
	}
}
