package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.LoadKek. The reply body is one byte: 0x00 when the reader took the
 * key-encryption key (its check value matched), anything else when it refused it.
 */
public class LoadKekResult {
	public CommEnum.COMMRET commResult;
	/** Whether the reader accepted the key-encryption key. */
	public boolean loadResult;

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult == CommEnum.COMMRET.NOERROR && !mrecv.isIndexEnd()) {
			loadResult = mrecv.readByte() == 0x00;
		}
	}
}
