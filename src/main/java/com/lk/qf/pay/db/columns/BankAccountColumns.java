/*
 * Defines the column names of a bank account table as string constants; the values, not the
 * constant names, are what appear in SQL.
 */
package com.lk.qf.pay.db.columns;

public class BankAccountColumns {
    public static final String PHONE = "phone";
    public static final String BANK_NAME = "bankName";
    public static final String NAME = "name";
    public static final String MAIN_CARD = "mainCard";
    public static final String RELATE_CARD = "relateCard";
    public static final String CARD_TYPE = "cardType";
}
