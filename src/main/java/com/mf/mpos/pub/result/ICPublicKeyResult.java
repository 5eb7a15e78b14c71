package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.ICPublicKeyManage. The reader answers a change of its CA public key
 * list with a result code alone: NOERROR when it made the change.
 */
public class ICPublicKeyResult {
	public CommEnum.COMMRET commResult;

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
	}
}
