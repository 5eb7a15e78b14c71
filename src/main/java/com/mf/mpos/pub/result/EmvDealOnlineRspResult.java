package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.EmvDealOnlineRsp. Reply body: one byte, an EMVDEALONLINERSP code (0x01
 * SUCC ... 0xFF FAIL); an unknown code reads as FAIL.
 */
public class EmvDealOnlineRspResult {
	public CommEnum.COMMRET commResult;
	/** What the card decided at the second GENERATE AC. */
	public CommEnum.EMVDEALONLINERSP authResult = CommEnum.EMVDEALONLINERSP.FAIL;

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			byte code = mrecv.readByte();
			authResult = CommEnum.EMVDEALONLINERSP.FAIL;
			for (CommEnum.EMVDEALONLINERSP r : CommEnum.EMVDEALONLINERSP.values()) {
				if (r.toByte() == code) {
					authResult = r;
					break;
				}
			}
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
