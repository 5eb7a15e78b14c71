/*
 * Turns a device reply into a result map. When communication succeeded, the body is kept as
 * records, each a 2-byte tag and a 2-byte length (high byte first) followed by the value, and
 * respCode is 000000. Otherwise respCode is 999999 and respDesc is the COMMRET name. Callers copy
 * chosen tags into respdata with setint or sethex, and getRet attaches them under respData.
 */
package com.mf.mpos.ktc;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.util.Misc;

import java.util.HashMap;
import java.util.Map;

public class FunctionRes {
    public static final String RESPCODE = "respCode";
    public static final String RESPDESC = "respDesc";
    public static final String RESPDATA = "respData";

    public static final String KC000000 = "000000";
    public static final String KC999999 = "999999";
    public static final String KC100001 = "100001";


    Map<String, String> respdata = new HashMap<String, String>();
    Map<String, Object> ret = new HashMap<String, Object>();

    /**
     * respdata is put by reference, so fields added after a call still show up in the returned
     * map; nothing is attached while it is empty.
     */
    public Map<String, Object> getRet() {
        if (respdata.size() > 0) {
            ret.put(RESPDATA, respdata);
        }
        return ret;
    }

    MessageRecv retMap;

    byte[] tlvdata;

    public FunctionRes(MessageRecv val) {
        retMap = val;

        if (retMap.getCommRet() == CommEnum.COMMRET.NOERROR) {
            tlvdata = retMap.getBody();
            if (get(0) != null) {
                returnint();
            }

            // Success here reflects only the transport; the tag 0 value, if any, is stored
            // separately as "return".
            ret.put(RESPCODE, KC000000);
            ret.put(RESPDESC, "execute successful");
        } else {
            ret.put(RESPCODE, KC999999);
            ret.put(RESPDESC, retMap.getCommRet().name());
        }
    }

    public int getint(int TAG) {
        byte[] res = get(TAG);
        int retval = 0;
        if (res != null) {
            // Reads at most the first four bytes, low byte first: 02 01 gives 258; an absent tag
            // gives 0.
            for (int i = Math.min(res.length, 4) - 1; i >= 0; i--) {
                retval = (retval << 8) | (res[i] & 0xFF);
            }
        }
        return retval;
    }

    static int Bytes2Int(byte[] data, int nOffset, int nLen) {
        int nSum = 0;
        if (data != null) {
            for (int i = 0; i < nLen; i++) {
                nSum = nSum * 256;
                nSum += data[nOffset + i] & 0xFF;
            }
        }
        return nSum;
    }

    public byte[] get(int TAG) {
        int p = 0;
        int TagId = 0;
        int data_len = 0;

        if (tlvdata == null) {
            return null;
        }

        // Stops once fewer than four header bytes remain; the first record with a matching tag
        // wins.
        for (p = 0; p + 4 <= tlvdata.length; p += data_len) {
            TagId = Bytes2Int(tlvdata, p, 2);
            p += 2;
            data_len = Bytes2Int(tlvdata, p, 2);
            p += 2;

            // A length running past the body ends the search with null instead of reading out of
            // range.
            if (data_len > tlvdata.length - p) {
                break;
            }

            if (TagId == TAG) {
                byte[] data = new byte[data_len];
                Misc.memcpy(data, 0, tlvdata, p, data_len);
                return data;
            }
        }

        return null;
    }


    public void returnint() {
        setint(0, "return");
    }

    public void setint(int TAG, String k) {
        int tst = getint(TAG);
        respdata.put(k, Integer.toString(tst));
    }

    public void sethex(int TAG, String k) {
        byte[] tst = get(TAG);
        String s = Misc.hex2asc(tst);
        respdata.put(k, s);
    }
}
