/*
 * Defines one-byte result codes. The two derived values work out to 0xFF - 0x3D = 0xC2 and 0xFF -
 * 0x3B = 0xC4, which sit next to the print codes 0xC0, 0xC1 and 0xC3. Because the type is byte,
 * any code of 0x80 or above is negative; for example, RESULT_TIME_OUT is -95. Compare against
 * these constants rather than against int literals.
 */
package com.android.topwise.mposusdk.protocol;

public class ResultCodeDef {

    public static final byte RESULT_SUCCESS = (byte) 0x00;

    public static final byte RESULT_CHECK_ERROR = (byte) 0x03;

    public static final byte RESULT_EXISTS = (byte) 0x10;

    public static final byte PARAM_ERROR = (byte) 0x61;

    public static final byte RESULT_DATA_ERROR = (byte) 0x41;

    public static final byte RESULT_NO_CONNECTION = (byte) 0x40;

    public static final byte RESULT_TIME_OUT = (byte) 0xA1;

    public static final byte RESULT_NO_DATA = (byte) 0xA0;

    public static final byte RESULT_NO_OPEN_PRINT = (byte) 0xC0;

    public static final byte RESULT_NO_PAPER = (byte) 0xC1;

    public static final byte RESULT_PRINT_BUSY = (byte) 0xC3;

    public static final byte RESULT_HIGH_TEMP = (byte) (0xFF - 0x3D);

    public static final byte RESULT_VOLTAGE_LOW = (byte) (0xFF - 0x3B);

}
