package com.elvetia.idcard_demo.util;

import java.util.Calendar;

/**
 * Checks a mainland China resident ID number (GB 11643-1999): 18 characters, 17 digits and a check
 * character, a real birth date at positions 7 to 14, and the ISO 7064 MOD 11-2 check character.
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The check character for each weighted sum modulo 11.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True when the number passes all three checks; a lower-case x is accepted as the check
     * character.
     */
    public boolean verify(String idNumber) {
        if (idNumber == null || idNumber.length() != 18) {
            return false;
        }
        String id = idNumber.toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        char last = id.charAt(17);
        if (!(last >= '0' && last <= '9') && last != 'X') {
            return false;
        }
        if (!isBirthDate(id.substring(6, 14))) {
            return false;
        }
        return CHECK_CODES[sum % 11] == last;
    }

    /**
     * yyyyMMdd must be a real calendar day from 1900 up to today.
     */
    private boolean isBirthDate(String yyyyMMdd) {
        int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
        int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
        int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return !birth.after(Calendar.getInstance());
    }
}
