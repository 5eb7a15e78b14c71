package com.android.topwise.mposusdk.protocol;

/**
 * POS Command message protocol configuration 
 */

public class ProtocolConfig {
	
	protected static final byte STX = (byte) 0x02;
	
	protected static final byte STX_INDEX = 0;
	
	protected static final byte INS_VERSION = (byte) 0x023;

	protected static final byte FLAG_INDEX = 1;
	
	/**
	 * The offsets below index into receiveDataLengthBytes, the two length bytes copied out of the
	 * header.
	 */
	protected static final int INS_TPYE = 0;
	
	protected static final int INS_VERSION_OFFSET = 1;
	
	protected static final int LEN_H_INDEX = 2;
	
	protected static final int LEN_L_INDEX = 3;
	
	/**
	 * INS_NUMBER_OFFSET (0) is the high length byte and INS_VERSION_OFFSET (1) is the low one.
	 */
	protected static final int INS_NUMBER_OFFSET = 0;
	
	protected static final int INS_CODE_OFFSET = 2;
	
	protected static final int INS_DATA_OFFSET = 3;
	
	protected static final int INS_CMD = 1;
	
	protected static final int INS_DATA = 3;
	
	protected static final int INS_LEN = 2;
	
	protected static final int RESULT_CODE_OFFSET = 3;

	protected static final int DATA_START_INDEX = 4;

	// the frame header read before the payload is PROTOCOL_MIN_LEN - 1 bytes
	protected static final int PROTOCOL_MIN_LEN = 7;
	
	// size of the receive buffer
	protected static final int PROTOCOL_MAX_LEN = 65543;

	// end-of-frame marker
	protected static final byte ETX = (byte) 0x03;

}
