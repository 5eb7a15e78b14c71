/*
 * Implements IApi by running numbered device functions. Each ktc method puts its function number
 * (0 to 22, in method order) in a FunctionReq and adds its arguments as tags 1 to 4. It then hands
 * the request to function, which wraps the filled bytes in a 0x9010 message, exchanges it through
 * MessageComm.blue_comm_prc and parses the reply into a FunctionRes. The method copies named reply
 * tags as hex text and returns the map. Only ktcTest5 uses a timeout other than 10 * 1000.
 */
package com.mf.mpos.ktc;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;

import java.util.HashMap;
import java.util.Map;

public class MoreFun implements IApi {
    private static final String TAG = "KtcApi";

    Context ctx;

    public static IApi api = null;

    public MoreFun(Context applicationContext) {
        ctx = applicationContext;
    }

    /**
     * Lazily creates the shared instance; since api is public and static, whatever it holds is
     * what later calls return.
     */
    public static IApi getInstance(Context context) {
        if (api == null) {
            api = new MoreFun(context.getApplicationContext());
        }
        return api;
    }


    public FunctionRes function(FunctionReq req) {
        return function(req, 10 * 1000);
    }

    public FunctionRes function(FunctionReq req, int timeout) {
        // Frame 1 is the direct caller, so calls through the one-argument overload log "function"
        // and only ktcTest5 logs its own name.
        StackTraceElement ste = new Exception()
                .getStackTrace()[1];
        String function = ste.getMethodName();
        Log.d(TAG, function);

        Map<String, Object> ret = new HashMap<String, Object>();

        MessageSend ms = new MessageSend(0x9010);
        // The buffer is passed with getIndex as its length, the count of bytes actually filled.
        ms.Add(req.getReq(), req.getIndex());
        MessageRecv retMap = MessageComm.blue_comm_prc(ms, timeout);
        return new FunctionRes(retMap);
    }

    @Override
    public Map<String, Object> ktcCrossCertification(String data) {
        int cmd = 0;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, data);
        FunctionRes res = function(req);
        // Ensures respData holds "return" even if the reply lacks tag 0, in which case the value
        // is "0".
        res.returnint();
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcEncryptTransmitRandomNo(String cmd, String randomNo) {
        int func = 1;
        FunctionReq req = new FunctionReq(func);
        // The two hex strings are joined before conversion, cmd first, and go out as a single tag
        // 1 value.
        req.tlv_add_hex(1, cmd + randomNo);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcKeyVerification(String randomNo, String key, String mac) {
        int cmd = 2;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, randomNo);
        req.tlv_add_hex(2, key);
        // Tag 3 carries the key's byte count as a 4-byte int: 32 hex characters give 16.
        req.tlv_add(3, key.length() / 2);
        req.tlv_add_hex(4, mac);
        FunctionRes res = function(req);
        // Reply tags 1 to 4 are all stored as hex text, including tag 3, which holds a length.
        res.sethex(1, "ucpDestHash");
        res.sethex(2, "ucpDestKsn");
        res.sethex(3, "ucpDestIpekLen");
        res.sethex(4, "ucpDestIpekData");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcLoadInitKey(String ksn, String ipek) {
        int cmd = 3;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, ksn);
        req.tlv_add_hex(2, ipek);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcEncryptCardInfo(String transDate, String trackData) {
        int cmd = 4;
        FunctionReq req = new FunctionReq(cmd);
        // Both values go out as raw string bytes from getBytes, not as converted hex.
        req.tlv_add(1, transDate);
        req.tlv_add(2, trackData);
        FunctionRes res = function(req);
        res.sethex(1, "ucpDestCardInfo");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcCheckRenewKey(String currentDate) {
        int cmd = 5;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add(1, currentDate);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcCheckKeyIntegrity() {
        int cmd = 6;
        FunctionReq req = new FunctionReq(cmd);
        // With no arguments the request is only tag 0, and the reply yields just the code and any
        // "return" value.
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcSave1kRawAppHash(String hashData) {
        int cmd = 7;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, hashData);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcRead1kRawAppHash() {
        int cmd = 8;
        FunctionReq req = new FunctionReq(cmd);
        FunctionRes res = function(req);
        res.sethex(1, "ucpDestAhsData");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcMakeFileHash(String data) {
        int cmd = 9;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, data);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcGetPublicKeyVersion() {
        int cmd = 10;
        FunctionReq req = new FunctionReq(cmd);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcSave1kRawPublicKey(String publicKey) {
        int cmd = 11;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, publicKey);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcRead1kRawPublicKey() {
        int cmd = 12;
        FunctionReq req = new FunctionReq(cmd);
        FunctionRes res = function(req);
        // Reply tag 1 becomes ucpDestPk and tag 2 ucpDestPv.
        res.sethex(1, "ucpDestPk");
        res.sethex(2, "ucpDestPv");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcSave1kRawFutureKey(String futureKey) {
        int cmd = 13;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, futureKey);
        // Tag 2 holds the key's byte count, half its hex length, e.g. 32 characters give 16.
        req.tlv_add(2, futureKey.length() / 2);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcRead1kRawFutureKey(int length) {
        int cmd = 14;
        FunctionReq req = new FunctionReq(cmd);
        // The requested length is sent as a 4-byte low-byte-first int in tag 1.
        req.tlv_add(1, length);
        FunctionRes res = function(req);
        res.sethex(1, "ucpDestFk");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcSave1kRawKek(String kek) {
        int cmd = 15;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, kek);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcRead1kRawKek() {
        int cmd = 16;
        FunctionReq req = new FunctionReq(cmd);
        FunctionRes res = function(req);
        res.sethex(1, "ucpDestKek");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcSHA256Encrpyt(String data) {
        int cmd = 17;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add_hex(1, data);
        // The byte count goes in tag 3; no tag 2 is sent.
        req.tlv_add(3, data.length() / 2);
        FunctionRes res = function(req);
        res.sethex(1, "sha256");
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcTest5() {
        int cmd = 18;
        FunctionReq req = new FunctionReq(cmd);
        // Calls the two-argument overload directly with 15 * 1000, the only longer timeout here.
        FunctionRes res = function(req, 15 * 1000);

        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcTest6(String p1) {
        int cmd = 19;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add(1, p1);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcTest7(String p1, String p2) {
        int cmd = 20;
        FunctionReq req = new FunctionReq(cmd);
        // p1 and p2 are sent as raw string bytes in tags 1 and 2; functions 21 and 22 use the same
        // layout.
        req.tlv_add(1, p1);
        req.tlv_add(2, p2);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcTest8(String p1, String p2) {
        int cmd = 21;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add(1, p1);
        req.tlv_add(2, p2);
        FunctionRes res = function(req);
        return res.getRet();
    }

    @Override
    public Map<String, Object> ktcTest9(String p1, String p2) {
        int cmd = 22;
        FunctionReq req = new FunctionReq(cmd);
        req.tlv_add(1, p1);
        req.tlv_add(2, p2);
        FunctionRes res = function(req);
        return res.getRet();
    }

}
