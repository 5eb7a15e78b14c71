package com.lk.qf.pay.db.columns;

/**
 * Column names for transfer history rows.
 */
public class TransferHistoryColumns {
    public static final String PHONE = "phone";
    public static final String IN_CARD_NUM = "inCardNum";
    public static final String ORDER_NO = "orderNo";
}
