// Stand-in for the cnepay device-interface library (not available): one work key for IMposDevice.updateWorkingKey (type 1 PIN, 2 MAC, 3 track).
package com.cnepay.cnepayinterfacelib;

public class WorkKeyData {
	public int type;
	public byte[] data;
}
