/*
 * Carries an input request as three mutable fields, an int input type, an int timeout and a pan
 * string, each exposed through a plain getter and setter.
 */
package com.mf.mpos.zfzf.entity;

public class InputInfoEntity {

	private int inputType;
	private int timeout;
	private String pan;

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

}
