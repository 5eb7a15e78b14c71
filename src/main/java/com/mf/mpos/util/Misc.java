package com.mf.mpos.util;

import android.util.Log;

import com.mf.mpos.pub.EmvTlvData;

import java.nio.charset.Charset;

/**
 * Byte and text helpers shared by the message layer and the card-reader drivers.
 *
 * "asc" is hex text ("0A1B"), "hex" is the packed bytes ({0x0A, 0x1B}). Where a method takes a
 * type, 0 packs the text from the left (an odd last digit is followed by a 0 nibble) and 1 packs
 * it from the right (an odd first digit is preceded by a 0 nibble).
 */
public class Misc {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	static int nibble(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		// BCD card numbers and tracks use '=' and 'D' as separators; anything else packs as 0.
		if (c == '=')
			return 0x0D;
		return 0;
	}

	/**
	 * Packs len hex characters of s, starting at character offset, into (len + 1) / 2 bytes.
	 */
	public static byte[] asc2hex(String s, int offset, int len, int type) {
		if (s == null) {
			return new byte[0];
		}
		len = Math.max(0, Math.min(len, s.length() - offset));
		String t = s.substring(offset, offset + len);
		if (len % 2 == 1) {
			t = type == 1 ? "0" + t : t + "0";
		}
		byte[] ret = new byte[t.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) ((nibble(t.charAt(2 * i)) << 4) | nibble(t.charAt(2 * i + 1)));
		}
		return ret;
	}

	/**
	 * Packs the first len hex characters of s.
	 */
	public static byte[] asc2hex(String s, int len, int type) {
		return asc2hex(s, 0, len, type);
	}

	/**
	 * Writes len hex characters (as ASCII bytes) of src, starting at byte srcOffset, into dst at
	 * dstOffset. With type 1 and an odd len the first (high) nibble is skipped.
	 */
	public static void hex2asc(byte[] src, int srcOffset, int len, int type, byte[] dst, int dstOffset) {
		int skip = (type == 1 && len % 2 == 1) ? 1 : 0;
		for (int i = 0; i < len; i++) {
			int n = i + skip;
			int b = src[srcOffset + n / 2] & 0xFF;
			int v = (n % 2 == 0) ? (b >> 4) : (b & 0x0F);
			dst[dstOffset + i] = (byte) HEX[v];
		}
	}

	/**
	 * Unpacks src into len hex characters.
	 */
	public static String hex2asc(byte[] src, int len, int type) {
		if (src == null) {
			return "";
		}
		len = Math.min(len, src.length * 2);
		byte[] dst = new byte[len];
		hex2asc(src, 0, len, type, dst, 0);
		return new String(dst, Charset.forName("US-ASCII"));
	}

	/**
	 * Unpacks every byte of src into two upper-case hex characters.
	 */
	public static String hex2asc(byte[] src) {
		if (src == null) {
			return "";
		}
		return hex2asc(src, src.length * 2, 0);
	}

	public static void memcpy(byte[] dst, int dstOffset, byte[] src, int srcOffset, int len) {
		System.arraycopy(src, srcOffset, dst, dstOffset, len);
	}

	public static void memcpy(byte[] dst, byte[] src, int len) {
		System.arraycopy(src, 0, dst, 0, len);
	}

	/**
	 * Compares the first len bytes as unsigned values: 0 when equal, negative or positive as in
	 * C's memcmp.
	 */
	public static int memcmp(byte[] a, byte[] b, int len) {
		for (int i = 0; i < len; i++) {
			int d = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * Text of count bytes from index, decoded as GBK (the readers' character set for names);
	 * trailing NUL bytes are dropped.
	 */
	public static String BytesToStr(byte[] b, int index, int count) {
		if (b == null || count <= 0) {
			return "";
		}
		int end = index + count;
		while (end > index && b[end - 1] == 0) {
			end--;
		}
		try {
			return new String(b, index, end - index, "GBK");
		} catch (Exception ex) {
			return new String(b, index, end - index);
		}
	}

	/**
	 * The value of a two-byte BCD length (LL) at index followed by that many bytes.
	 */
	public static byte[] LLxx2Byte(byte[] src, int index) {
		int len = bcd2int(src[index]) * 100 + bcd2int(src[index + 1]);
		len = Math.max(0, Math.min(len, src.length - index - 2));
		byte[] ret = new byte[len];
		System.arraycopy(src, index + 2, ret, 0, len);
		return ret;
	}

	static int bcd2int(byte b) {
		return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
	}

	/**
	 * Pads s with fill up to len characters: mode 0 on the left (right-justified, as for amounts),
	 * otherwise on the right. A longer s is returned unchanged.
	 */
	public static String fillstr(String s, String fill, int len, int mode) {
		if (s == null) {
			s = "";
		}
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < len) {
			if (mode == 0) {
				sb.insert(0, fill);
			} else {
				sb.append(fill);
			}
		}
		if (sb.length() > len && s.length() <= len) {
			// A multi-character fill can overshoot; cut the overshoot from the padding side.
			return mode == 0 ? sb.substring(sb.length() - len) : sb.substring(0, len);
		}
		return sb.toString();
	}

	/**
	 * Drops the 'F' padding of a BCD-packed number, e.g. "6222021234567890123F" loses its last
	 * character.
	 */
	public static String removef(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("F", "").replace("f", "");
	}

	public static void Sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void traceHex(String tag, String msg, byte[] data, int len) {
		if (data == null) {
			Log.d(tag, msg + " null");
			return;
		}
		len = Math.min(len, data.length);
		StringBuilder sb = new StringBuilder(msg);
		sb.append(" [").append(len).append("] ");
		for (int i = 0; i < len; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
			if (i % 32 == 31) {
				Log.d(tag, sb.toString());
				sb.setLength(0);
			} else {
				sb.append(' ');
			}
		}
		if (sb.length() > 0) {
			Log.d(tag, sb.toString());
		}
	}

	public static void traceHex(String tag, String msg, byte[] data) {
		traceHex(tag, msg, data, data == null ? 0 : data.length);
	}

	/**
	 * Reads a BER-TLV tag at offset into t.tag. Returns the number of tag bytes, or -1 when the
	 * buffer ends inside the tag.
	 */
	public static int tlvParseTag(EmvTlvData t, byte[] buf, int offset) {
		if (offset >= buf.length) {
			return -1;
		}
		int i = offset;
		// 0x00 and 0xFF are padding between objects.
		while (i < buf.length && (buf[i] == 0x00 || buf[i] == (byte) 0xFF)) {
			i++;
		}
		if (i >= buf.length) {
			return -1;
		}
		int start = i;
		if ((buf[i] & 0x1F) == 0x1F) {
			i++;
			while (i < buf.length && (buf[i] & 0x80) != 0) {
				i++;
			}
			if (i >= buf.length) {
				return -1;
			}
		}
		i++;
		t.tag = new byte[i - start];
		System.arraycopy(buf, start, t.tag, 0, t.tag.length);
		return i - offset;
	}

	/**
	 * Reads a BER-TLV length at offset, sets t.dataLen and copies the value into t.data. Returns
	 * the number of length bytes only (the caller still has to skip the value), or -1 when the
	 * length is malformed or the value runs past the buffer.
	 */
	public static int tlvParseData(EmvTlvData t, byte[] buf, int offset) {
		if (offset >= buf.length) {
			return -1;
		}
		int first = buf[offset] & 0xFF;
		int used;
		int len;
		if (first < 0x80) {
			len = first;
			used = 1;
		} else {
			int n = first & 0x7F;
			if (n == 0 || n > 3 || offset + n >= buf.length) {
				return -1;
			}
			len = 0;
			for (int k = 1; k <= n; k++) {
				len = (len << 8) | (buf[offset + k] & 0xFF);
			}
			used = 1 + n;
		}
		if (offset + used + len > buf.length) {
			return -1;
		}
		t.dataLen = len;
		t.data = new byte[len];
		System.arraycopy(buf, offset + used, t.data, 0, len);
		return used;
	}
}
