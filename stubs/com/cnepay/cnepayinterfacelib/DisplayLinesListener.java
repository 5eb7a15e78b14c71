// Stand-in for the cnepay device-interface library (not available): the result of IMposDevice.displayLines.
package com.cnepay.cnepayinterfacelib;

public interface DisplayLinesListener {
	void success();
}
