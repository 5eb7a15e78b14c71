package com.symevan;

import android.util.Log;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVHandler;
import com.symevan.utils.StringUtils;

/**
 * Runs beside the EMV kernel for one transaction: takes each command APDU the kernel asks for,
 * sends it to the card through the reader's APDU pass-through (Settings.getDataWithAPDU) and hands
 * the card's answer back. The reader answers with a length byte, the response data and the two
 * status bytes. Ends when the transaction finishes or is cancelled, or when the kernel has no
 * more commands.
 */
public final class ApduExchangeTask implements Runnable {

	private static final String TAG = "ApduExchangeTask";

	private final EMVHandler handler;

	public ApduExchangeTask(EMVHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		while (handler.whileFlag && !handler.cancelFlag) {
			Apdu_Send send = handler.getApduCommand();
			if (send == null) {
				break;
			}
			String apdu = buildCommand(send);
			if (handler.isShowAPDU()) {
				Log.d(TAG, "APDU => " + apdu);
			}
			handler.sendFlag = true;
			String response;
			try {
				response = handler.settings.getDataWithAPDU(apdu);
			} finally {
				handler.sendFlag = false;
			}
			if (handler.isShowAPDU()) {
				Log.d(TAG, "APDU <= " + response);
			}
			handler.setApduResult(parseResponse(handler.checkResponse(response) ? response : null));
		}
	}

	/**
	 * CLA INS P1 P2 [Lc data] [Le] as space-separated hex bytes.
	 */
	private static String buildCommand(Apdu_Send send) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			appendByte(sb, send.command[i] & 0xff);
		}
		if (send.lc > 0 && send.dataIn != null) {
			appendByte(sb, send.lc);
			for (int i = 0; i < send.lc && i < send.dataIn.length; i++) {
				appendByte(sb, send.dataIn[i] & 0xff);
			}
		}
		if (send.le >= 0) {
			appendByte(sb, send.le & 0xff);
		}
		return sb.toString().trim();
	}

	private static void appendByte(StringBuilder sb, int b) {
		sb.append(Settings.getHexString(b)).append(' ');
	}

	/**
	 * Without a usable answer the card is reported as failing (status 6F 00, no data).
	 */
	private static Apdu_Resp parseResponse(String response) {
		Apdu_Resp resp = new Apdu_Resp();
		byte[] bytes = response == null ? null : StringUtils.convertHexToBytes(response.replaceAll(" ", ""));
		if (bytes == null || bytes.length < 3) {
			resp.lenOut = 0;
			resp.dataOut = new byte[0];
			resp.swa = (byte) 0x6f;
			resp.swb = 0x00;
			return resp;
		}
		int len = bytes[0] & 0xff;
		if (1 + len + 2 > bytes.length) {
			// The length byte does not fit: take everything before the status word as data.
			len = bytes.length - 3;
		}
		resp.lenOut = len;
		resp.dataOut = new byte[len];
		System.arraycopy(bytes, 1, resp.dataOut, 0, len);
		resp.swa = bytes[1 + len];
		resp.swb = bytes[2 + len];
		return resp;
	}
}
