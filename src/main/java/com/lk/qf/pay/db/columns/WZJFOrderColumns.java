/*
 * Column names of the WZJFOrder table. WZJFOrderManager builds its CREATE statement, queries and
 * ContentValues from these, with orderNo and jfNo together identifying a row.
 */
package com.lk.qf.pay.db.columns;

public class WZJFOrderColumns {
    public static final String ORDER_NO = "orderNo";
    public static final String JF_NO = "jfNo";
    public static final String TOTAL = "total";
    public static final String FINE = "fine";
    public static final String LATE_FEE = "lateFee";
    public static final String STATE = "state";
    public static final String COUNTER_FEE = "counterFee";
}
