package com.symevan.enums;

/**
 * Result of BleHandler.init(): ready, no BLE on this phone, or the GATT helper failed to start.
 */
public enum BleInitStatus {
	SUCCESS, UNSUPPORTED, INITFAIL
}
