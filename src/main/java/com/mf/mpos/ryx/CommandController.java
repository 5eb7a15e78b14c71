package com.mf.mpos.ryx;

import android.content.Context;

import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;

/**
 * Base of the reader controllers: the listener told about the link, and what the reader reported
 * about itself when it was opened.
 */
public abstract class CommandController {
	protected final CommunicationListener listener;
	/** Terminal and PSAM numbers, read when the device was opened; null before. */
	protected GetCSwiperKsnResult ksnret = null;
	/** Serial number, battery and versions, read when the device was opened; null before. */
	protected ReadPosInfoResult posinforet = null;

	public CommandController(Context ctx, CommunicationListener listener) {
		this.listener = listener;
	}
}
