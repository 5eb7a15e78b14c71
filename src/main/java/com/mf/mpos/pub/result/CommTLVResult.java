package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.util.Misc;

import java.util.HashMap;
import java.util.Map;

/**
 * A reply whose body is a run of tagged fields: a one-byte tag, a two-byte BCD length and the
 * value (the value is read with MessageRecv.readLLByte). A tag the reader did not send reads as
 * 0, false, "" or an empty array.
 */
public class CommTLVResult {
	public CommEnum.COMMRET commResult = CommEnum.COMMRET.OTHERERR;

	Map<Byte, byte[]> fields = new HashMap<Byte, byte[]>();

	/**
	 * Collects the tagged fields from the reply body; nothing is read unless the exchange itself
	 * succeeded.
	 */
	protected void loadFromRecv(MessageRecv mrecv) {
		fields.clear();
		if (mrecv.getCommRet() != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			while (!mrecv.isIndexEnd()) {
				byte tag = mrecv.readByte();
				fields.put(tag, mrecv.readLLByte());
			}
		} catch (RuntimeException ex) {
			// A truncated last field: keep what was read before it.
		}
	}

	/** The raw value of a tag. */
	public byte[] GetBytes(byte tag) {
		byte[] v = fields.get(tag);
		return v == null ? new byte[0] : v;
	}

	/** The value as an unsigned big-endian number (one to four bytes). */
	public int GetInt(ReadCardResult.Tag tag) {
		byte[] v = GetBytes(tag.toByte());
		int ret = 0;
		for (int i = 0; i < v.length && i < 4; i++) {
			ret = (ret << 8) | (v[i] & 0xFF);
		}
		return ret;
	}

	/** The value as text. */
	public String GetString(ReadCardResult.Tag tag) {
		byte[] v = GetBytes(tag.toByte());
		return Misc.BytesToStr(v, 0, v.length);
	}

	/** The value as hex text, two characters a byte. */
	public String GetStringHex2Asc(ReadCardResult.Tag tag) {
		return Misc.hex2asc(GetBytes(tag.toByte()));
	}

	/** True when the first value byte is not zero. */
	public boolean GetBoolean(ReadCardResult.Tag tag) {
		byte[] v = GetBytes(tag.toByte());
		return v.length > 0 && v[0] != 0;
	}
}
