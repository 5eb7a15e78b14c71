/*
 * Serializable holder of a bank's name and two int values.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Bank implements Serializable {
	public int bankFlag;
	public int bankBackGround;
	public String bankName;
}
