/*
 * Column names for a card account table: phone, card number and account name.
 */
package com.lk.qf.pay.db.columns;

public class CardAccountColumns {
    public static final String PHONE = "phone";
    public static final String CARD_NUM = "cardNum";
    public static final String ACCOUNT_NAME = "accountName";
}
