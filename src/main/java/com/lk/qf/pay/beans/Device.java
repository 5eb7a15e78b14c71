/*
 * Mutable holder of a device name plus three data strings, each reached through one getter and one
 * setter with no checks.
 */
package com.lk.qf.pay.beans;

/**
 * Fields start null, so each getter returns null until its setter has been called.
 */
public class Device {
	private String deviceName;
	private String cgdata;
	private String jhdata;
	private String fxdata;
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getCgdata() {
		return cgdata;
	}
	public void setCgdata(String cgdata) {
		this.cgdata = cgdata;
	}
	public String getJhdata() {
		return jhdata;
	}
	public void setJhdata(String jhdata) {
		this.jhdata = jhdata;
	}
	public String getFxdata() {
		return fxdata;
	}
	public void setFxdata(String fxdata) {
		this.fxdata = fxdata;
	}
	
}
