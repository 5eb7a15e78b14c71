/*
 * Builds a request as a run of tag-length-value records in a fixed 4096-byte buffer, starting with
 * tag 0 holding the function number; index counts the bytes written so far.
 */
package com.mf.mpos.ktc;

import com.mf.mpos.util.Misc;

public class FunctionReq {
    byte[] req = null;
    int index = 0;

    public FunctionReq(int fuction) {
        req = new byte[1024 * 4];
        index = 0;
        tlv_add(0, fuction);
    }

    public byte[] getReq() {
        return req;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Tag and length go high byte first, e.g. a 300-byte value gets length bytes 0x01 0x2C.
     */
    int tlv_add(int TAG, byte[] data) {
        req[index++] = (byte) (TAG / 256);
        req[index++] = (byte) (TAG % 256);
        int len = (short) data.length;
        req[index++] = (byte) (len / 256);
        req[index++] = (byte) (len % 256);
        System.arraycopy(data, 0, req, index, len);
        index = index + len;

        return index;
    }

    /**
     * The int is packed low byte first, so 258 becomes 02 01 00 00 under a length of 4.
     */
    int tlv_add(int TAG, int in) {
        byte[] data = new byte[4];
        data[0] = (byte) (in & 0xFF);
        data[1] = (byte) ((in >> 8) & 0xFF);
        data[2] = (byte) ((in >> 16) & 0xFF);
        data[3] = (byte) ((in >> 24) & 0xFF);

        return tlv_add(TAG, data);
    }

    int tlv_add(int TAG, String data) {
        return tlv_add(TAG, data.getBytes());
    }

    int tlv_add_hex(int TAG, String data) {
        byte[] _data = Misc.asc2hex(data, data.length(), 0);
        return tlv_add(TAG, _data);
    }
}
