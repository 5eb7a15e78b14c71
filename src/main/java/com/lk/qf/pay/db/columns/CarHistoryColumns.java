/*
 * Column-name constants for a car history table tied to a phone, with vehicle and location fields.
 */
package com.lk.qf.pay.db.columns;

public class CarHistoryColumns {
    public static final String PHONE = "phone";
    public static final String CAR_NUM = "carNum";
    public static final String FRAME = "frame";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
}
