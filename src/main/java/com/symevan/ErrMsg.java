package com.symevan;

/**
 * An error reported by a reader handler: a code naming the operation that failed and a message,
 * usually the reader's reply or the exception text joined with ";".
 */
public class ErrMsg {

	/** Reading the SN failed. */
	public static final int ERR_1001 = 1001;
	/** Writing the terminal master key failed. */
	public static final int ERR_1002 = 1002;
	/** Writing the data key failed. */
	public static final int ERR_1003 = 1003;
	/** Encrypting data failed. */
	public static final int ERR_1004 = 1004;
	/** An APDU exchange failed. */
	public static final int ERR_1005 = 1005;
	/** Starting the EMV or amount step on the reader failed. */
	public static final int ERR_1006 = 1006;
	/** Reading EMV TLV data failed. */
	public static final int ERR_1007 = 1007;
	/** Setting the track encryption mode failed. */
	public static final int ERR_1008 = 1008;
	/** Getting the encrypted PIN failed. */
	public static final int ERR_1009 = 1009;
	/** Writing the sign-in (working) keys failed. */
	public static final int ERR_1010 = 1010;
	/** Computing the MAC failed. */
	public static final int ERR_1011 = 1011;
	/** Card data could not be parsed. */
	public static final int ERR_1012 = 1012;
	/** Field 55 could not be built. */
	public static final int ERR_1013 = 1013;
	/** Reading the device ID failed. */
	public static final int ERR_1014 = 1014;
	/** Setting the amount failed. */
	public static final int ERR_1015 = 1015;

	/** The reader is not connected or not powered. */
	public static final String MSG_DIS = "设备未连接";
	/** The reader gave no answer. */
	public static final String MSG_NULL = "设备无响应";
	/** A parameter or reply had the wrong format. */
	public static final String MSG_FORMAT = "数据格式错误";
	/** Reader reply for a rejected command. */
	public static final String MSG_323F = "323f";
	/** Reader reply for a failed command. */
	public static final String MSG_333F = "333f";

	private int code;
	private String msg;

	public ErrMsg(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
