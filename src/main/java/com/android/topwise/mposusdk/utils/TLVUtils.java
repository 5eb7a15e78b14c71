/*
 * Finds one field by its two-byte tag in TLV data laid out as TLVData writes it. It converts the
 * bytes to hex text and walks that text field by field. getTagByteValue and getTagStringVaule both
 * go through getTLVData, which returns an empty array when the tag is absent.
 */
package com.android.topwise.mposusdk.utils;

import java.io.UnsupportedEncodingException;

/**
 * 
 * TLV工具类
 */
public class TLVUtils {

    private TLVUtils() {}

    /**
     * Walks the hex text field by field, comparing only at tag positions, so the last matching
     * field wins. The 4 hex characters after the tag are a 2-byte length.
     */
    private static String getTLVString(String strTLV, String tag) {
        int t_index = 0;
        String value = "";
        while (t_index + tag.length() + 4 <= strTLV.length()) {
            String l_str = strTLV.substring(t_index + tag.length(), t_index + tag.length() + 4);
            int length = ConvertUtil.byte2int(ConvertUtil.hexStringToByteArray(l_str), 0, 2);// 长度
            // The walk stops at the first field whose declared length runs past the text; the long
            // arithmetic keeps that sum from overflowing. Example: for CF0700013C and tag CF07,
            // l_str is 0001, so length is 1 and the value is 3C.
            if (length < 0 || (long) t_index + tag.length() + 4 + (long) length * 2 > strTLV.length()) {
                break;
            }
            if (strTLV.startsWith(tag, t_index)) {
                value = strTLV.substring(t_index + tag.length() + 4,
                        t_index + tag.length() + 4 + length * 2);
            }
            t_index += tag.length() + 4 + length * 2;
        }
        return value;
    }

    public static byte[] getTLVData(byte[] data, int tag) {
        // A null data array throws NullPointerException here.
        String tlv = ConvertUtil.byte2hex(data, 0, data.length);

        if (tlv.length() < 0) {
            return new byte[0];
        }
        
        // The tag is rendered with the same byte2hex call as the data, so both sides use the same
        // hex letter case when they are compared.
        byte[] tagByte = new byte[]{ (byte) ((0xff00 & tag) >> 8), (byte) (tag & 0xff)};
        
        tlv = getTLVString(tlv, ConvertUtil.byte2hex(tagByte, 0, 2));
        
        if (tlv.length() <= 0) {
            return new byte[0];
        }

        byte[] value = ConvertUtil.hexStringToByteArray(tlv);
        if (value == null) {
            value = new byte[0];
        }

        return value;
    }

    /**
     *
     * @param tlv TLV格式数据
     * @param tag TAG
     */
    public static byte[] getTagByteValue(byte[] tlv, int tag) {
        return getTLVData(tlv, tag);
    }

    /**
     *
     * @param tlv TLV格式数据
     * @param tag TAG
     */
    public static String getTagStringVaule(byte[] tlv, int tag) {
        String valueStr = "";
        // Null or empty input returns an empty string. An absent tag yields an empty array, which
        // also decodes to an empty string.
        if (tlv != null && tlv != null && tlv.length > 0) {
            byte[] value = getTLVData(tlv, tag);
            try {
                valueStr = new String(value, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return valueStr;
    }

}
