package com.symevan.emv;

/**
 * The data of one EMV transaction for the kernel.
 */
public class EMV_TransData {

	/** Amount, authorised (tag 9F02), in the smallest currency unit */
	public long amount;

	/** Amount, other (tag 9F03), in the smallest currency unit */
	public long otherAmount;

	/** Transaction type (tag 9C), 1 byte hex */
	public String transType;

	/** Transaction date (tag 9A), yyMMdd */
	public String transDate;

	/** Transaction time (tag 9F21), HHmmss */
	public String transTime;
}
