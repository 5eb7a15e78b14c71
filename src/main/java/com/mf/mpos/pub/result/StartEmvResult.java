package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.StartEmv. Reply body: one byte, the STARTEMVRESULT in declaration order
 * (0x00 SUCC, 0x01 ACCEPT, 0x02 REJECT, 0x03 ONLINE, 0x04 FAIL, 0x05 FALLBACK); any other value
 * reads as FAIL.
 */
public class StartEmvResult {
	public CommEnum.COMMRET commResult;
	/** What the card decided at the first GENERATE AC. */
	public CommEnum.STARTEMVRESULT execResult = CommEnum.STARTEMVRESULT.FAIL;

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			int code = mrecv.readByte() & 0xFF;
			CommEnum.STARTEMVRESULT[] all = CommEnum.STARTEMVRESULT.values();
			execResult = code < all.length ? all[code] : CommEnum.STARTEMVRESULT.FAIL;
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
