package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.GetCSwiperKsn. Reply body: the 36-character KSN, the terminal number (20
 * characters, space padded) followed by the PSAM number (16 characters; see
 * ReadCardResult.getPsamID).
 */
public class GetCSwiperKsnResult {
	public CommEnum.COMMRET commResult;
	/** Terminal number. */
	public String sn = "";
	/** PSAM number. */
	public String padid = "";

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			sn = mrecv.readString(20).trim();
			padid = mrecv.readString(16).trim();
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
