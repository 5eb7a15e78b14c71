package com.mf.mpos.pub;

import java.util.Arrays;

/**
 * One BER-TLV data object, filled in by Misc.tlvParseTag (tag) and Misc.tlvParseData (dataLen
 * and data).
 */
public class EmvTlvData {
	/** Tag bytes, e.g. { 0x9F, 0x26 }. */
	public byte[] tag;
	/** Length of the value in bytes. */
	public int dataLen;
	/** The value. */
	public byte[] data;

	/** Whether this object carries the given tag (one of the EmvTagDef constants). */
	public boolean isTag(byte[] t) {
		return tag != null && Arrays.equals(tag, t);
	}
}
