/*
 * Column names linking an sjczPhone value to a user phone.
 */
package com.lk.qf.pay.db.columns;

public class SJCZPhoneColumns {
    public static final String SJCZ_PHONE = "sjczPhone";
    public static final String USER_PHONE = "userPhone";
}
