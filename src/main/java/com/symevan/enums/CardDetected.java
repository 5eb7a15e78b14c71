package com.symevan.enums;

/**
 * Card events reported by the reader: chip card in or out, magnetic stripe read, a swiped card that has a chip (service code 2xx/6xx), or a failed swipe.
 */
public enum CardDetected {
	INSERTED, REMOVED, SWIPED, ICCHIP, MAGERR
}
