/*
 * Holds the shared enums and result codes for talking to a card-reading payment device. Most enums
 * wrap an int code that toByte() narrows to the single byte placed in a command. The others carry
 * no code and are used by name or ordinal. COMMRET, SWIPECARDTYPE, UPDATERESCODE and UPDATESTATUS
 * also turn constants into display text, and COMMRET reads the static Controler.locale to choose
 * English or Chinese. The RESULT_ int constants at the end are plain result values, separate from
 * the enums.
 */
package com.mf.mpos.pub;

import java.util.Locale;

/**
 * 通信相关的枚举
 * 
 */
public class CommEnum {

    public enum CONNECTMODE {
        /**
         * These constants carry no byte code, so callers can only tell them apart by identity,
         * name() or ordinal(); inserting one in the middle shifts the ordinals of those after it.
         */
        BLUETOOTH, AUDIO, BLE
    }

    public enum POSSTATUS {
        WORKKEYLOAD(0x00), MAINKEYLOAD(0x01), KEKLOAD(0x02), DEFAULT(
                0xFF);

        private int m_status;

        POSSTATUS(int status) {
            m_status = status;
        }

        /**
         * The cast keeps only the low 8 bits, so DEFAULT's 0xFF comes back as the signed byte -1.
         * Compare results against (byte) 0xFF, not the int 0xFF, or the test never matches.
         */
        public byte toByte() {
            return (byte) (m_status);
        }
    }

    public enum STARTEMVRESULT {
        /**
         * Unlike the enums around it, these results have no wire code, so any mapping from device
         * bytes to them must be done elsewhere by ordinal or explicit checks.
         */
        SUCC, ACCEPT, REJECT, ONLINE, FAIL, FALLBACK
    }

    public enum EMVDEALONLINERSP {
        SUCC(0x01), GAC2_AAC(0x02), GOTOONLINE(0x03), REJECT(0x04), GOTOSTRIPE(
                0xFE), FAIL(0xFF);

        private int m_result;

        EMVDEALONLINERSP(int result) {
            m_result = result;
        }

        public byte toByte() {
            // As with POSSTATUS, the high codes turn negative on narrowing: GOTOSTRIPE 0xFE
            // becomes -2 and FAIL 0xFF becomes -1.
            return (byte) (m_result);
        }
    }

    public enum COMMRET {
        NOERROR, CMDNOTSUPPORT, PARAMSERR, DATALENERR, PARSEDATAERR, LRCDATAERR, OTHERERR, TIMEOUT, STATUS, CONNFAIL, CONNDISCONNECT, CANCEL;

        /**
         * Locale.equals compares language, country and variant, so only a locale exactly equal to
         * Locale.ENGLISH gets plain names. Locale.US, for example, has a country set and gets the
         * Chinese text. In the Chinese branch only five constants have their own text, and the
         * rest fall back to name(), so PARAMSERR still shows as "PARAMSERR".
         */
        public String toDisplayName() {
            if (Controler.locale.equals(Locale.ENGLISH))
                return name();
            else if (this == CANCEL)
                return "已取消";
            else if (this == CMDNOTSUPPORT)
                return "命令不支持";
            else if (this == CONNDISCONNECT)
                return "设备未连接";
            else if (this == CONNFAIL)
                return "连接失败";
            else if (this == TIMEOUT)
                return "接收超时";
            else
                return name();
        }
    }

    public enum SWIPECARDTYPE {
        USERCACEL, MAGCARD, ICCARD, RFID, FORCEIC, TIMEOVER, CHECKERR;

        /**
         * Always returns Chinese text, whatever Controler.locale holds. Every current constant has
         * its own branch, so the final name() fallback only applies to constants added later.
         */
        public String toDisplayName() {
            if (this == USERCACEL)
                return "用户取消";
            else if (this == MAGCARD)
                return "磁条卡";
            else if (this == ICCARD)
                return "IC卡";
            else if (this == RFID)
                return "RIID卡";
            else if (this == FORCEIC)
                return "强制使用IC卡";
            else if (this == TIMEOVER)
                return "超时";
            else if (this == CHECKERR)
                return "校验错误";
            else
                return name();
        }
    }

    public enum TRANSTYPE {
        FUNC_BALANCE,// 余额查询

        FUNC_SALE, // 消费
        FUNC_PREAUTH, // 预授权
        FUNC_AUTHSALE, // 预授权完成请求
        FUNC_AUTHSALEOFF,// 预授权完成离线
        FUNC_AUTHSETTLE, // 预授权完成通知
        FUNC_ADDTO_PREAUTH,// 预授权增量
        FUNC_REFUND, // 退货
        FUNC_VOID_SALE, // 消费撤销
        FUNC_VOID_AUTHSALE,// 预授权完成撤销
        FUNC_VOID_AUTHSETTLE, // 预授权取消
        FUNC_VOID_PREAUTH,// 预授权撤销
        FUNC_VOID_REFUND, // 退货撤销

        FUNC_OFFLINE, // 离线结算
        FUNC_ADJUST, // 结算调整

        FUNC_EP_LOAD, // 电子钱包现金圈存
        FUNC_EP_PURCHASE, // 电子钱包消费/取现/指定账户圈存/非指定账户圈存(QPBOC)
        FUNC_CASH_EP_LOAD, // 电子钱包现金充值

        FUNC_NOT_BIND_EP_LOAD, // 电子钱包非接现金圈存

        FUNC_INSTALMENT, // 分期付款
        FUNC_VOID_INSTALMENT,// 分期付款撤销

        FUNC_BONUS_IIS_SALE, // 积分抵现消费
        FUNC_VOID_BONUS_IIS_SALE, // 积分抵现消费撤销

        FUNC_BONUS_ALLIANCE, // 联盟积分消费
        FUNC_VOID_BONUS_ALLIANCE, // 联盟积分消费撤销

        FUNC_ALLIANCE_BALANCE, // 联盟积分余额查询
        FUNC_ALLIANCE_REFUND, // 联盟积分退货

        FUNC_INTEGRALSIGNIN,// 电子现金签到

        FUNC_QPBOC, // 电子现金消费

        FUNC_EC_PURCHASE, // 电子现金消费
        FUNC_EC_LOAD, // 电子现金圈存（指定账户圈存/非指定账户圈存）
        FUNC_EC_LOAD_CASH, // 电子现金充值（现金子账户圈存）
        FUNC_EC_NOT_BIND_OUT, // 电子现金非接行转出
        FUNC_EC_NOT_BIND_IN, // 电子现金非接行转入
        FUNC_EC_VOID_LOAD_CASH, // 电子现金充值撤销
        FUNC_EC_REFUND, // 电子现金退货
        FUNC_EC_BALANCE, // 电子现金余额查询

        FUNC_APPOINTMENT_SALE, // 预约消费
        FUNC_VOID_APPOINTMENT_SALE,// 预约消费撤销

        FUNC_MAG_LOAD_CASH, // 卡错帐现金充值
        FUNC_MAG_LOAD_ACCOUNT, // 卡错帐转帐充值

        FUNC_PHONE_SALE, // mPOS消费
        FUNC_VOID_PHONE_SALE, // mPOS消费撤销
        FUNC_REFUND_PHONE_SALE, // mPOS手机退货
        FUNC_PHONE_PREAUTH, // mPOS预授权
        FUNC_VOID_PHONE_PREAUTH, // mPOS手机预授权撤销
        FUNC_PHONE_AUTHSALE, // mPOS预授权完成
        FUNC_PHONE_AUTHSALEOFF, // mPOS预授权完成离线
        FUNC_VOID_PHONE_AUTHSALE, // mPOS预授权完成撤销
        FUNC_PHONE_BALANCE, // mPOS手机余额查询

        FUNC_ORDER_SALE, // 快捷方式交易
        FUNC_VOID_ORDER_SALE, // 快捷方式撤销交易
        FUNC_ORDER_PREAUTH, // 快捷方式预授权
        FUNC_VOID_ORDER_PREAUTH, // 快捷方式撤销预授权
        FUNC_ORDER_AUTHSALE, // 快捷方式预授权完成请求
        FUNC_VOID_ORDER_AUTHSALE, // 快捷方式预授权完成撤销
        FUNC_ORDER_AUTHSALEOFF, // 快捷方式预授权完成离线
        FUNC_ORDER_REFUND, // 快捷方式退货
        FUNC_EMV_SCRIPE, // EMV发卡行脚本结果通知

        FUNC_EMV_REFUND,// EMV_Refund退货

        FUNC_PBOC_LOG, // PBOC交易日志(圈提)

        FUNC_LOAD_LOG, // PBOC交易日志(圈存)
        FUNC_REVERSAL, // 冲正
        FUNC_TC, // TC
        FUNC_SETTLE, // 日结

        /**
         * Keep this entry last. Its ordinal equals the number of transaction types declared before
         * it, so code can use it as a count or array size, and adding a type after it would break
         * that.
         */
        COUNTTRANSTYPECOUNT

    }

    public enum POSKEYTYPE {
        /**
         * The two codes are not consecutive (0x00 and 0x06), so ordinal() cannot stand in for
         * toByte().
         */
        OK(0x00), CANCEL(0x06);

        private int m_key;

        POSKEYTYPE(int key) {
            m_key = key;
        }

        public byte toByte() {
            return (byte) (m_key);
        }
    }

    public enum POWERACTION {
        POWEROFF(0x01), SUSPEND(0x02);

        private int m_action;

        POWERACTION(int action) {
            m_action = action;
        }

        public byte toByte() {
            return (byte) (m_action);
        }
    }

    public enum FORCEONLINE {
        NO(0x00), YES(0x01);

        private int m_force;

        FORCEONLINE(int type) {
            m_force = type;
        }

        public byte toByte() {
            return (byte) (m_force);
        }
    }

    public enum EMVEXECTYPE {
        /**
         * FULL carries the larger code 0x06 even though it is declared first, so the declaration
         * order says nothing about the byte sent.
         */
        FULL(0x06), PART(0x01);

        private int m_type;

        EMVEXECTYPE(int type) {
            m_type = type;
        }

        public byte toByte() {
            return (byte) (m_type);
        }
    }

    public enum ECASHPERMIT {
        FORBIT(0x00), PERMIT(0x01);

        private int m_permit;

        ECASHPERMIT(int ecpermit) {
            m_permit = ecpermit;
        }

        public byte toByte() {
            return (byte) (m_permit);
        }
    }

    public enum ICAIDACTION {
        CLEAR(0x01), ADD(0x02), DELETE(0x03), READLIST(0x04), READAPPOINT(
                0x05);

        private int m_action;

        ICAIDACTION(int action) {
            m_action = action;
        }

        public byte toByte() {
            return (byte) (m_action);
        }
    }

    public enum ICPUBLICKEYACTION {
        CLEAR(0x01), ADD(0x02), DELETE(0x03), READLIST(0x04), READAPPOINT(
                0x05);

        private int m_action;

        ICPUBLICKEYACTION(int action) {
            m_action = action;
        }

        public byte toByte() {
            return (byte) (m_action);
        }
    }

    public enum WORKKEYTYPE {
        /**
         * Codes start at 0x01, so each byte is one more than the ordinal, for example DOUBLEMAG is
         * ordinal 2 and byte 0x03.
         */
        SIGNALE(0x01), DOUBLE(0x02), DOUBLEMAG(0x03);

        private int m_workKeyType;

        WORKKEYTYPE(int workKeyType) {
            m_workKeyType = workKeyType;
        }

        public byte toByte() {
            return (byte) (m_workKeyType);
        }
    }

    public enum MAINKEYTYPE {
        SIGNALE(0x01), DOUBLE(0x02);

        private int m_mainKeyLen;

        MAINKEYTYPE(int mainkeyType) {
            m_mainKeyLen = mainkeyType;
        }

        public byte toByte() {
            return (byte) (m_mainKeyLen);
        }
    }

    public enum MAINKEYENCRYPT {
        /**
         * Codes run 0x00 to 0x04 in declaration order, so here the byte happens to equal the
         * ordinal. Keep new constants in code order if anything relies on that.
         */
        KEK(0x00), MAINKEY(0x01), PLAINTEXT(0x02), KEK_SN(0x03), KEK_FIXED(
                0x04);// 04KEK
        // 明文，解密是通过设置的固定密钥值来解密的

        private int m_encrypt;

        MAINKEYENCRYPT(int encrypt) {
            m_encrypt = encrypt;
        }

        public byte toByte() {
            return (byte) (m_encrypt);
        }
    }

    public enum KEKTYPE {
        SIGNALE(0x01), DOUBLE(0x02);

        private int m_kekType;

        KEKTYPE(int kektype) {
            m_kekType = kektype;
        }

        public byte toByte() {
            return (byte) (m_kekType);
        }
    }

    public enum MACALG {
        /**
         * The codes jump from 0x02 to 0x0A, so callers must send toByte() rather than ordinal():
         * ENCRYPTION_MAC_UPAY has ordinal 3 but code 0x0A.
         */
        UCB(0x00), X99(0x01), EBC(0x02), ENCRYPTION_MAC_UPAY(0x0A), ENCRYPTION_MAC_X99(
                0x0B), ENCRYPTION_MAC_X919(0x0C), ENCRYPTION_MAC_XOR(
                0x0D);// 0A: UPAY
        // MAC
        // 0B: x9.9
        // MAC
        // 0C: ANSI
        // x9.19
        // MAC
        // 0D: 异或

        private int m_macAlg;

        MACALG(int macAlg) {
            m_macAlg = macAlg;
        }

        public byte toByte() {
            return (byte) (m_macAlg);
        }
    }

    public enum PANMASK {
        NOMASK(0x00), MASK(0x01);

        private int m_mask;

        PANMASK(int mask) {
            m_mask = mask;
        }

        public byte toByte() {
            return (byte) (m_mask);
        }
    }

    public enum READCARDTRACK {
        /**
         * Each _N code is its base code plus 0x10. For example, TRACK2 is 0x02 and TRACK2_N is
         * 0x12, and COMBINED 0x06 equals TRACK2 0x02 OR TRACK3 0x04.
         */
        TRACK2(0x02), TRACK3(0x04), COMBINED(0x06), TRACK2_N(0x12), TRACK3_N(
                0x14), COMBINED_N(0x16);// 没有磁道标志，不加磁道密文标志

        private int m_track;

        READCARDTRACK(int track) {
            m_track = track;
        }

        public byte toByte() {
            return (byte) (m_track);
        }
    }

    public enum OPENCARDTYPE {
        /**
         * The mixed codes equal the bitwise OR of their parts: COMBINED 0x03 is MAGCARD 0x01 | IC
         * 0x02, and MAG_IC_RFID 0x07 is 0x01 | 0x02 | 0x04.
         */
        MAGCARD(0x01), IC(0x02), COMBINED(0x03), RFID(0x04), MAG_RFID(0x05), IC_RFID(
                0x06), MAG_IC_RFID(0x07);

        private int m_type;

        OPENCARDTYPE(int type) {
            m_type = type;
        }

        public byte toByte() {
            return (byte) (m_type);
        }
    }

    public enum UPDATEERRORCODE {
        CANCEL, FILENOTFOUND, OTHERERROR;
    }

    public enum UPDATERESCODE {
        SUCC, ERRPOR_PARAM, ERROR_CMD, ERROR_STATUS;

        /**
         * Matches exact two-character strings. "00", "01" and "02" map to the first three
         * constants, and anything else, including "03", "0" or "", becomes ERROR_STATUS. A null
         * code throws NullPointerException because equals is called on it.
         */
        public static UPDATERESCODE fromString(String code) {
            if (code.equals("00"))
                return SUCC;
            else if (code.equals("01"))
                return ERRPOR_PARAM;
            else if (code.equals("02"))
                return ERROR_CMD;
            else
                return ERROR_STATUS;
        }

        public String toDisplayName() {
            String str = "";
            // The switch names every constant, so the empty string set above is returned only if a
            // constant is added without a case.
            switch (this) {
            case ERRPOR_PARAM:
                str = "参数错误";
                break;

            case ERROR_CMD:
                str = "命令失败";
                break;

            case ERROR_STATUS:
                str = "非法命令序列";
                break;

            case SUCC:
                str = "成功";
                break;

            default:
                break;
            }

            return str;
        }
    }

    public enum UPDATESTATUS {
        BEGIN, UPDATEING, END;

        /**
         * Device codes are 1-based: 1 maps to BEGIN, 2 to UPDATEING and 3 to END. A code of 0, a
         * negative byte, or anything above 3 makes the index fall outside values() and throws
         * ArrayIndexOutOfBoundsException.
         */
        public static UPDATESTATUS frombyte(byte code) {
            return values()[code - 1];
        }

        public byte toByte() {
            // Reverses frombyte, so frombyte(x.toByte()) returns x for every constant. Both depend
            // on the declaration order staying BEGIN, UPDATEING, END.
            return (byte) (ordinal() + 1);
        }

        public String toDisplayName() {
            String str = "";
            switch (this) {
            case BEGIN:
                str = "准备升级";
                break;

            case UPDATEING:
                str = "升级中";
                break;

            case END:
                str = "已完成";
                break;

            default:
                break;
            }
            return str;
        }
    }

    public enum KEYINDEX {
        /**
         * Each index equals its own ordinal (INDEX0 is 0 and INDEX9 is 9), so the ten constants
         * cover byte values 0 to 9 and nothing higher.
         */
        INDEX0(0), INDEX1(1), INDEX2(2), INDEX3(3), INDEX4(4), INDEX5(5), INDEX6(
                6), INDEX7(7), INDEX8(8), INDEX9(9);

        private int m_key;

        KEYINDEX(int key) {
            m_key = key;
        }

        public byte toByte() {
            return (byte) (m_key);
        }
    }

    /**
     * Values rise by one from RESULT_OK, except that RESULT_FRAME and RESULT_PARSE_DATA share
     * 12340. A switch therefore cannot list both as case labels, and a result of 12340 cannot tell
     * the two apart.
     */
    public static final int RESULT_OK = 12336;
    public static final int RESULT_CMD_NOT_SUPPORT = 12337;
    public static final int RESULT_PARAMS = 12338;
    public static final int RESULT_DATALEN = 12339;
    public static final int RESULT_FRAME = 12340;
    public static final int RESULT_PARSE_DATA = 12340;
    public static final int RESULT_CHECKLRC = 12341;
    public static final int RESULT_OTHER_ERRORS = 12342;
    public static final int RESULT_TIMEOUT = 12343;
    public static final int RESULT_STATUS = 12344;
}
