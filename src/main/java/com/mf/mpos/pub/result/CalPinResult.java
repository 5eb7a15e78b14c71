package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.CalPin. Reply body: the encrypted PIN block (LL, 8 bytes).
 */
public class CalPinResult {
	public CommEnum.COMMRET commResult;
	/** PIN block encrypted with the PIN key. */
	public byte[] pinBlock = new byte[0];

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			pinBlock = mrecv.readLLByte();
			if (pinBlock.length < 8) {
				commResult = CommEnum.COMMRET.DATALENERR;
			}
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
