package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.GetEmvData. Reply body: the asked-for data objects the card session
 * holds, as BER-TLV one after the other (LL); objects the session lacks are left out.
 */
public class GetEmvDataResult {
	public CommEnum.COMMRET commResult;
	/** The data objects as BER-TLV, e.g. for field 55. */
	public byte[] tlvData = new byte[0];

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			tlvData = mrecv.readLLByte();
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
