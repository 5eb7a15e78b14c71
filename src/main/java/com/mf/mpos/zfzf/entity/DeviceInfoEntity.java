package com.mf.mpos.zfzf.entity;

/**
 * What getDeviceInfo reports about the connected reader.
 */
public class DeviceInfoEntity {

	private int deviceType;
	private String ksn;
	private int currentElePer;
	private String firmwareVer;

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/** The reader's serial number. */
	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	/** Battery level, 0 (empty) to 4 (full). */
	public int getCurrentElePer() {
		return currentElePer;
	}

	public void setCurrentElePer(int currentElePer) {
		this.currentElePer = currentElePer;
	}

	public String getFirmwareVer() {
		return firmwareVer;
	}

	public void setFirmwareVer(String firmwareVer) {
		this.firmwareVer = firmwareVer;
	}

}
