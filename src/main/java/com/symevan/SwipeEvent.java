package com.symevan;

import java.util.EventObject;

/**
 * One event from a reader handler: its kind and the text that goes with it (a status message or
 * the reader's reply).
 */
public class SwipeEvent extends EventObject {

	public static final int TYPE_CONNECTED = 1;
	public static final int TYPE_DISCONNECTED = 2;
	public static final int TYPE_STARTED = 3;
	public static final int TYPE_READDATA = 4;
	public static final int TYPE_PARSEDATA = 5;
	public static final int TYPE_IC_INSERTED = 6;
	public static final int TYPE_IC_REMOVED = 7;

	private final int type;
	private final String value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
