/*
 * Records a PIN entry attempt: a result code to compare against the three byte constants below,
 * the length of the entered PIN, and the encrypted PIN block.
 */
package com.android.topwise.mposusdk.pinpad;

/**
 * 密码输入结果类
 *
 */
public class InputPinResult {

    public static byte USER_ENTER= 0x30;                           //用户输入确认键

    public static byte USER_CANCEL= 0x31;                          //用户输入取消键

    public static byte INPUT_TIMEOUT= 0x32;

    /**
     * 密码输入结果码，有如下几个值：
     * USER_ENTER（用户输入确认键）
     * USER_CANCEL（用户输入取消键）
     * INPUT_TIMEOUT（输入超时）
     */
    private byte inputPinResultCode;

    /**
     * 输入的密码长度
     */
    private int pwdLength;

    /**
     * 加密pinblock,固定8字节长度
     */
    private byte[] pinBlock;

    /**
     * Stores the arguments as given; the constructor does not check the code against the constants
     * or the length of the PIN block.
     */
    public InputPinResult(byte inputPinResultCode, int pwdLength, byte[] pinBlock) {
        this.inputPinResultCode = inputPinResultCode;
        this.pwdLength = pwdLength;
        this.pinBlock = pinBlock;
    }

    public byte getInputPinResultCode() {
        return inputPinResultCode;
    }

    public int getPwdLength() {
        return pwdLength;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }
}
