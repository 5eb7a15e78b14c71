/*
 * Column-name constants whose first eight values match BankMessageParseColumns, plus columns for
 * customer phone, cost, income and a bank picture URL. Some constant names differ from their
 * values; for example, EXPENSE maps to "Cost".
 */
package com.lk.qf.pay.db.columns;

public class RegularColumns {
    public static final String BANK_NAME = "BankName";
    public static final String TAIL = "Tail";
    public static final String BANK_CODE = "BankCode";
    public static final String BALANCE = "Balance";
    public static final String TRADE_AMOUNT = "TranAmount";
    public static final String TRADE_TIME = "tradeTime";
    public static final String TRADE_CONTENT = "TranContent";
    public static final String CARD_TYPE = "CardType";
    public static final String CUSTOMER_PHONE = "CustomerPhone";
    public static final String EXPENSE = "Cost";
    public static final String INCOME = "Income";
    public static final String BANK_PIC_URL = "BankPicUrl";
}
