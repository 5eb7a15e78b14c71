package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.util.Misc;

/**
 * Outcome of Controler.GetEmvICData. Reply body as for GetEmvData: the objects 5A, 5F34 and 57
 * as BER-TLV (LL); their values are taken out here. An object the card did not give stays empty.
 */
public class GetEmvICDataResult {
	public CommEnum.COMMRET commResult;
	/** Card number (tag 5A), BCD with 'F' padding. */
	public byte[] PAN_5A = new byte[0];
	/** PAN sequence number (tag 5F34). */
	public byte[] PANSN_5F34 = new byte[0];
	/** Track 2 equivalent data (tag 57). */
	public byte[] TRACK2EQUDATA_57 = new byte[0];

	public void loadFromMessageRecv(MessageRecv mrecv) {
		commResult = mrecv.getCommRet();
		if (commResult != CommEnum.COMMRET.NOERROR) {
			return;
		}
		byte[] tlv;
		try {
			tlv = mrecv.readLLByte();
		} catch (RuntimeException ex) {
			commResult = CommEnum.COMMRET.PARSEDATAERR;
			return;
		}
		int offset = 0;
		while (offset < tlv.length) {
			EmvTlvData t = new EmvTlvData();
			int n = Misc.tlvParseTag(t, tlv, offset);
			if (n < 0) {
				break;
			}
			offset += n;
			n = Misc.tlvParseData(t, tlv, offset);
			if (n < 0) {
				commResult = CommEnum.COMMRET.PARSEDATAERR;
				break;
			}
			offset += n + t.dataLen;
			if (t.isTag(EmvTagDef.EMV_TAG_5A_IC_PAN)) {
				PAN_5A = t.data;
			} else if (t.isTag(EmvTagDef.EMV_TAG_5F34_IC_PANSN)) {
				PANSN_5F34 = t.data;
			} else if (t.isTag(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA)) {
				TRACK2EQUDATA_57 = t.data;
			}
		}
	}
}
