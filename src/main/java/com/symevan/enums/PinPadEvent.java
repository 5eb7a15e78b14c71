package com.symevan.enums;

/**
 * Events from the reader's PIN pad: a digit pressed, PIN complete, cancelled, left, or too many digits.
 */
public enum PinPadEvent {
	KEY, ENTER, CANCEL, EXIT, MAX
}
