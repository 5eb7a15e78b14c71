/*
 * Column names for a table pairing a phone with an sncode value.
 */
package com.lk.qf.pay.db.columns;

public class DeviceActivateSncodeColumns {
    public static final String PHONE = "phone";
    public static final String SN_CODE = "sncode";
}
