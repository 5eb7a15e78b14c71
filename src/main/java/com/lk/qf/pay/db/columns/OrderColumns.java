/*
 * Column-name constants for an order table, holding order and payment numbers, merchant, phone,
 * amount, pay state and order type, all as camel-case strings.
 */
package com.lk.qf.pay.db.columns;

public class OrderColumns {
    public static final String ORDER_NO = "orderNo";
    public static final String PAY_TIME = "payTime";
    public static final String MERCHANT_NO = "merchantNo";
    public static final String PHONE = "phone";
    public static final String AMOUNT = "amount";
    public static final String PAY_STATE = "payState";
    public static final String PAY_NO = "payNo";
    public static final String ORDER_TYPE = "orderType";
}
