/*
 * Column-name constants for a WZJF detail table linking an order number to car number, frame,
 * province and city.
 */
package com.lk.qf.pay.db.columns;

public class WZJFDetailColumns {
    public static final String CAR_NUM = "carNum";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    public static final String ORDER_NO = "orderNo";
    public static final String FRAME = "frame";
}
