/*
 * Serializable pair of public strings, a phone and an sncode, with no behaviour.
 */
package com.lk.qf.pay.db.entity;

import java.io.Serializable;

public class DeviceActivateSncode implements Serializable{
	public String phone;
	public String sncode;
}
