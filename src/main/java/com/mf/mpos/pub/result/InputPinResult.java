package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.InputPin. Reply body: the key that ended entry (0x00 OK, 0x06 cancel),
 * the number of digits entered (one byte; 0 when OK was pressed with no PIN), then the encrypted
 * PIN block (LL, 8 bytes; empty when cancelled or no PIN was entered).
 */
public class InputPinResult {
	public CommEnum.COMMRET commResult;
	/** The key that ended PIN entry. */
	public CommEnum.POSKEYTYPE keyType = CommEnum.POSKEYTYPE.CANCEL;
	/** Number of PIN digits entered. */
	public int pwdLen;
	/** PIN block encrypted with the PIN key. */
	public byte[] pinBlock = new byte[0];

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			byte key = mrecv.readByte();
			keyType = key == CommEnum.POSKEYTYPE.OK.toByte() ? CommEnum.POSKEYTYPE.OK : CommEnum.POSKEYTYPE.CANCEL;
			pwdLen = mrecv.readByte() & 0xFF;
			pinBlock = mrecv.readLLByte();
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
