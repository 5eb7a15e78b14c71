package com.symevan.enums;

/**
 * PIN pad models known to Settings.blePinOpen; ZCS02 takes the PIN on the reader, so no password is sent.
 */
public enum KeyPadModel {
	ZCS02
}
