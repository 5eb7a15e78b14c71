package com.android.topwise.mposusdk.utils;

/**
 * Hex text for logs and keys, and BCD packing of digit strings.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Upper-case hex without separators; null gives "".
     */
    public static String hexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return hexString(data, 0, data.length);
    }

    public static String hexString(byte[] data, int offset, int len) {
        return ConvertUtil.byte2hex(data, offset, len);
    }

    /**
     * Packs two characters per byte, each as its low four bits, so '0'..'9' and 'A'..'F'
     * (either case) keep their hex value and '=' becomes D: "4111=25" -> 41 11 D2 5x.
     * An odd-length string is padded with '0', at the front when padLeft is true, else at the end
     * ("123" -> 01 23 or 12 30). Null gives an empty array.
     */
    public static byte[] str2bcd(String asc, boolean padLeft) {
        if (asc == null) {
            return new byte[0];
        }
        String text = asc;
        if (text.length() % 2 != 0) {
            text = padLeft ? "0" + text : text + "0";
        }
        byte[] bcd = new byte[text.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            bcd[i] = (byte) ((nibble(text.charAt(2 * i)) << 4) | nibble(text.charAt(2 * i + 1)));
        }
        return bcd;
    }

    private static int nibble(char c) {
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return (c - '0') & 0x0F;
    }
}
