// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.pbocStop.
package com.cnepay.cnepayinterfacelib;

public interface PbocStopListener {
	void success();
}
