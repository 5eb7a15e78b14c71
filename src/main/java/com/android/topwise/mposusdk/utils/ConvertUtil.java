package com.android.topwise.mposusdk.utils;

/**
 * Conversions between bytes, numbers and hex text. Numbers are big-endian, as on the wire; hex
 * text is upper case without separators.
 */
public class ConvertUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ConvertUtil() {
    }

    /**
     * The byte as an unsigned value, 0..255.
     */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * len bytes from offset as an unsigned big-endian number, e.g. {0x01, 0x05} gives 261.
     */
    public static int byte2int(byte[] b, int offset, int len) {
        int value = 0;
        for (int i = offset; i < offset + len; i++) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /**
     * The whole array as a big-endian number; null or empty gives 0.
     */
    public static int bytes2int(byte[] b) {
        if (b == null) {
            return 0;
        }
        return byte2int(b, 0, b.length);
    }

    /**
     * Four bytes, big-endian: 120 gives {0x00, 0x00, 0x00, 0x78}.
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * The low 32 bits in four bytes, big-endian, to fill the 4-byte amount and serial fields of
     * the device's requests.
     */
    public static byte[] longToBytes(long value) {
        return intToBytes((int) value);
    }

    /**
     * Null stays null.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        return byte2hex(src, 0, src.length);
    }

    /**
     * len bytes from offset as hex text.
     */
    public static String byte2hex(byte[] b, int offset, int len) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            sb.append(HEX_DIGITS[(b[i] >> 4) & 0x0F]);
            sb.append(HEX_DIGITS[b[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Hex text (either case) to bytes; an odd length is read as if a leading '0' were present.
     * Null, empty or non-hex text gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        String hex = hexString.trim();
        if (hex.length() == 0) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * Same as hexStringToBytes.
     */
    public static byte[] hexStringToByte(String hex) {
        return hexStringToBytes(hex);
    }

    /**
     * Same as hexStringToBytes.
     */
    public static byte[] hexStringToByteArray(String hex) {
        return hexStringToBytes(hex);
    }
}
