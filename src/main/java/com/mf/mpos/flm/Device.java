package com.mf.mpos.flm;

/**
 * What SwiperController.getDeviceInfo reports about the connected reader.
 */
public class Device {
	/** Battery level in percent: 0, 25, 50, 75 or 100. */
	public String batteryPercentage;
	/** Terminal number (the first part of the KSN). */
	public String terminalId;
	/** PSAM number (the last part of the KSN). */
	public String psamNo;
	/** Firmware version. */
	public String softVersion;
}
