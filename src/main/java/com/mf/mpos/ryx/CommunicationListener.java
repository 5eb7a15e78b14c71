package com.mf.mpos.ryx;

/**
 * Link events of a CommandController.
 */
public interface CommunicationListener {
	/** The reader is connected and its KSN and device information were read. */
	void OnConnectSuccess();

	/** The connection could not be made, or the link dropped. */
	void OnConnectErr();
}
