/*
 * Column-name constants for a trade history table, with one constant for each stored field of a
 * trade record. Several values differ from their constant names in spelling or case, so SQL should
 * always go through the constants.
 */
package com.lk.qf.pay.db.columns;

public class TradeHistoryColumns {
    public static final String SIGNURL = "signurl";
    public static final String PHONE = "phone";
    public static final String KEY = "key";
    public static final String TID = "tid";
    public static final String TIME = "time";
    public static final String MERCHANTID = "merchantId";
    public static final String AGENTID = "agentId";
    public static final String TERNO = "terNo";
    /**
     * The value ends in an uppercase "NO", as "prdOrdNO", and must be matched exactly.
     */
    public static final String PRDORDNO = "prdOrdNO";
    public static final String ORIGINALTIME = "originalTime";
    public static final String PAYNO = "payNo";
    public static final String BANKCARDNO = "bankCardNo";
    public static final String MERCHANTNAME = "merchantName";
    public static final String TRANAMT = "tranAmt";
    public static final String TRANSTATE = "tranState";
    public static final String PAYWAY = "payWay";
    public static final String CARDTYPE = "cardType";
    public static final String CASSTATUS = "casstatus";
    /**
     * The value "tarnTime" must be used exactly as written; it is a column separate from TIME and
     * ORIGINALTIME.
     */
    public static final String TARNTIME = "tarnTime";
    public static final String PRDORDTYPE = "prdordtype";
    public static final String OUTBANK = "outBank";
    public static final String INCARDNO = "inCardNo";
    public static final String INBANK = "inBank";
    public static final String SUBBUS = "subBus";
    public static final String TRANDAY = "tranDay";
    /**
     * The constant is TRANMONTH, but its value is "tarnMonth", unlike TRANDAY, whose value is
     * "tranDay".
     */
    public static final String TRANMONTH = "tarnMonth";
    public static final String ACCOUNTNAME = "accountName";
    public static final String AMOUNT = "amount";
    public static final String ORDERTYPE = "ordertype";
}
