package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.UpdatePos, kept up to date frame by frame. Each reply body is the
 * two-digit UPDATERESCODE ("00" success).
 */
public class UpdatePosResult {
	public CommEnum.COMMRET commResult = CommEnum.COMMRET.OTHERERR;
	/** The reader's answer to the last frame. */
	public CommEnum.UPDATERESCODE updateResult = CommEnum.UPDATERESCODE.ERROR_STATUS;
	/** The last step the reader accepted; null before BEGIN was accepted. */
	public CommEnum.UPDATESTATUS status = null;

	/** Whether the reader took the whole image (it accepted the END frame). */
	public boolean isComplete() {
		return status == CommEnum.UPDATESTATUS.END;
	}

	/**
	 * Takes the reply to the frame for step; true when the reader accepted it.
	 */
	public boolean loadFromMessageRecv(MessageRecv mrecv, CommEnum.UPDATESTATUS step) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return false;
		}
		try {
			updateResult = CommEnum.UPDATERESCODE.fromString(mrecv.readString(2));
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
			return false;
		}
		if (updateResult != CommEnum.UPDATERESCODE.SUCC) {
			return false;
		}
		status = step;
		return true;
	}
}
