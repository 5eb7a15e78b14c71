package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.util.Misc;

/**
 * Outcome of Controler.ReadMagcard. Reply body: the PAN (LL text, masked when asked), track 2
 * (LL), track 3 (LL); the tracks come as the reader holds them (encrypted with the track key
 * unless the reader keeps them plain) and are given here as hex text.
 */
public class ReadMagcardResult {
	public CommEnum.COMMRET commResult;
	/** Card number. */
	public String sPan = "";
	/** Track 2, hex text. */
	public String sTrack2 = "";
	/** Track 3, hex text; empty when the card has none. */
	public String sTrack3 = "";

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			sPan = mrecv.readLLString(false).trim();
			sTrack2 = Misc.hex2asc(mrecv.readLLByte());
			if (!mrecv.isIndexEnd()) {
				sTrack3 = Misc.hex2asc(mrecv.readLLByte());
			}
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
