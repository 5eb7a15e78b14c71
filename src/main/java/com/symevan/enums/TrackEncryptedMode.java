package com.symevan.enums;

/**
 * Track data encryption layouts selectable with Settings.setTrackEncryptedMode.
 */
public enum TrackEncryptedMode {
	TRACK_UNION_PAY, TRACK_ALL, TRACK_BBPOS
}
