package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;

/**
 * Outcome of Controler.ReadPosInfo / ReadPosInfo2. Reply body: serial number (LL text), battery
 * level (one byte, 0 to 4; 0 and 1 mean low), firmware version (LL text), parameter-data version
 * (LL text).
 */
public class ReadPosInfoResult {
	public CommEnum.COMMRET commResult;
	/** Serial number. */
	public String sn = "";
	/** Battery level, 0 (empty) to 4 (full). */
	public byte btype;
	/** Firmware version. */
	public String posVer = "";
	/** Version of the parameter data (AIDs, keys) loaded in the reader. */
	public String dataVer = "";

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		try {
			sn = mrecv.readLLString(false).trim();
			btype = mrecv.readByte();
			posVer = mrecv.readLLString(false).trim();
			if (!mrecv.isIndexEnd()) {
				dataVer = mrecv.readLLString(false).trim();
			}
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
		}
	}
}
