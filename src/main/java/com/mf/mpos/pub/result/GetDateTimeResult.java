package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.GetDatetime. Reply body: 7 bytes BCD, yyyyMMddHHmmss.
 */
public class GetDateTimeResult {
	public CommEnum.COMMRET commResult;
	/** The reader's clock as yyyyMMddHHmmss. */
	public String datetime = "";

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			datetime = mrecv.readhex2asc(7);
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
