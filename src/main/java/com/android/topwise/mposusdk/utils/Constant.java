/*
 * Timing constants: WAIT_TIMEOUT is SEND_TIMEOUT shifted left once (3 << 1 = 6), and
 * SEND_WAIT_INFO is 6 * 20 = 120.
 */
package com.android.topwise.mposusdk.utils;

public class Constant {

    public static final int COUNT_LATCH = 1;

    public static final int SEND_TIMEOUT = 3;

    public static final int WAIT_TIMEOUT = SEND_TIMEOUT << 1;

    public static final int SEND_WAIT_INFO = WAIT_TIMEOUT * 20;

}
