package com.lk.qf.pay;

import com.symevan.emv.EMVHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The symevan EMV kernel (libJNIEMV) cannot be had: EMVHandler's static block loads it, and every SPP and BLE
 * link handler extends EMVHandler. This shadow takes the place of that static block in the tests so the
 * handlers load; EMVHandler's own Java code runs as it is. The kernel's native methods are not stood in for:
 * Robolectric leaves them answering nothing, so a chip card's EMV steps run with no kernel behind them.
 */
@Implements(EMVHandler.class)
public class ShadowEMVHandler {

	@Implementation
	protected static void __staticInitializer__() {
		// no native library to load
	}
}
