package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.CalMac. Reply body: the MAC (LL), then the random the reader mixed into
 * it (LL; absent or empty for the plain algorithms). For UCB, X99 and EBC the MAC is the 8 binary
 * bytes; for the ENCRYPTION_MAC_* algorithms the reader sends the MAC and the random as hex text,
 * ready to go into a message.
 */
public class CalMacResult {
	public CommEnum.COMMRET commResult;
	/** The MAC, as the reader sent it. */
	public byte[] macvalue = new byte[0];
	/** The random the MAC was computed with, as the reader sent it. */
	public byte[] macrandom = new byte[0];

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			macvalue = mrecv.readLLByte();
			if (!mrecv.isIndexEnd()) {
				macrandom = mrecv.readLLByte();
			}
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
