// Stand-in for the cnepay device-interface library (not available): told when the device link drops (IMposDevice.deviceStatusObserver).
package com.cnepay.cnepayinterfacelib;

public interface DeviceLoseListener {
	void deviceLose();
}
