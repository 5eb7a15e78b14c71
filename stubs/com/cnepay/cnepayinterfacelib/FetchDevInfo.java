// Stand-in for the cnepay device-interface library (not available): the device information IMposDevice.getDeviceInfo reports.
package com.cnepay.cnepayinterfacelib;

public class FetchDevInfo {
	public String ksn;
	public String hardwareVer;
	public String mac;
	public String name;
	public String deviceType;
	public String deviceModel;
}
