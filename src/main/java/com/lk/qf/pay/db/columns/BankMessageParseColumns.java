/*
 * Column-name constants for parsed bank message records. Several values differ in case from their
 * constant names; for example, TRADE_AMOUNT maps to "TranAmount". Eight of the values are the same
 * as those in RegularColumns.
 */
package com.lk.qf.pay.db.columns;

public class BankMessageParseColumns {
    public static final String BANK_NAME = "BankName";
    public static final String TAIL = "Tail";
    public static final String BANK_CODE = "BankCode";
    public static final String TRADE_TYPE = "tradeType";
    public static final String BALANCE = "Balance";
    public static final String TRADE_AMOUNT = "TranAmount";
    public static final String TRADE_TIME = "tradeTime";
    public static final String TRADE_CONTENT = "TranContent";
    public static final String MESSAGE_CODE = "MessageCode";
    public static final String CARD_TYPE = "CardType";
    public static final String PHONE = "phone";
}
