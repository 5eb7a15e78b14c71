/*
 * Column names for a table of bank messages, codes and phone numbers.
 */
package com.lk.qf.pay.db.columns;

public class BankMessageColumns {
    public static final String MESSAGE = "message";
    public static final String MESSAGE_CODE = "messageCode";
    public static final String PHONE = "phone";
}
