package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.OpenCardReader. Reply body: one byte, the SWIPECARDTYPE in declaration
 * order (0x00 cancelled, 0x01 swiped, 0x02 inserted, 0x03 tapped, 0x04 chip card swiped so insert
 * it, 0x05 timeout, 0x06 read error: the card-type codes of ReadCardResult); any other value reads
 * as CHECKERR.
 */
public class OpenCardReaderResult {
	public CommEnum.COMMRET commResult;
	/** How the card came, or why none did. */
	public CommEnum.SWIPECARDTYPE cardType = CommEnum.SWIPECARDTYPE.CHECKERR;

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			int code = mrecv.readByte() & 0xFF;
			CommEnum.SWIPECARDTYPE[] all = CommEnum.SWIPECARDTYPE.values();
			cardType = code < all.length ? all[code] : CommEnum.SWIPECARDTYPE.CHECKERR;
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
