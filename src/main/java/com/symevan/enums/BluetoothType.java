package com.symevan.enums;

/**
 * Transport a reader was found on or connected through: classic RFCOMM (SPP) or Bluetooth Low Energy.
 */
public enum BluetoothType {
	SPP, BLE
}
