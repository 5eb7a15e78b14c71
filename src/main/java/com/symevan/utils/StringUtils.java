package com.symevan.utils;

/**
 * Hex and ASCII conversions for reader frames. Hex output is lower case without spaces.
 */
public final class StringUtils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private StringUtils() {
	}

	public static String convertBytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/**
	 * @param hex hex digits; spaces are ignored, an odd trailing digit is dropped
	 */
	public static byte[] convertHexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replaceAll(" ", "");
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return out;
	}

	/**
	 * Each character's low byte as two hex digits, e.g. "AB" gives "4142".
	 */
	public static String convertStringToHex(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i) & 0xff;
			sb.append(HEX[c >> 4]).append(HEX[c & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Reads hex digit pairs as characters, e.g. "4142" gives "AB"; spaces are ignored.
	 */
	public static String covertHexToASCII(String hex) {
		if (hex == null) {
			return null;
		}
		String s = hex.replaceAll(" ", "");
		StringBuilder sb = new StringBuilder(s.length() / 2);
		for (int i = 0; i + 1 < s.length(); i += 2) {
			sb.append((char) Integer.parseInt(s.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
