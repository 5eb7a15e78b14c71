/*
 * Drives a batch CAPK load one entry per device reply, sharing the AID loader's counters in
 * YHPosManager.aidState. A zero status either ends the batch with onSuccess or sends the next key.
 * A non-zero status reports error 1005 and sends nothing more.
 */
package com.yh200.yl.controller;

import com.lk.qf.pay.callback.LoadCapkListener;
import com.yh200.yl.YHEnum.YHCOnstantEnum;
import com.yh200.yl.util.HexCodec;
import com.yh200.yl.comm.PacketCodec;
import com.yh200.yl.response.PacketListener;

final class AddCapkCallback implements PacketListener {

	private LoadCapkListener capkListener;
	private String[] capkList;

	AddCapkCallback(LoadCapkListener capkListener, String[] capkList) {
		this.capkListener = capkListener;
		this.capkList = capkList;
	}

	@Override
	public final void onPacket(byte[] data) {
		byte[] value = new byte[data.length - 7];
		System.arraycopy(data, 5, value, 0, value.length);
		String bIndex = HexCodec.decodeBcd(value, (byte) 1, 2);
		int valueCode = Integer.parseInt(bIndex);

		// Replies that arrive while the shared counters are not marked ready are ignored, and no
		// listener is called.
		if (YHPosManager.aidState.getReady()) {
			if (0 == valueCode) {
				if (YHPosManager.aidState.getSequence() == YHPosManager.aidState.getFlags() + 1) {
					capkListener.onSuccess();
				} else {
					// Flags holds the index last sent, so raising it before reading capkList picks
					// the next entry; for example, 0 becomes 1 after the first confirmation.
					YHPosManager.aidState.setFlags(YHPosManager.aidState.getFlags() + 1);

					byte[] capk = HexCodec.hexToBytes(capkList[YHPosManager.aidState
							.getFlags()]);
					byte[] capkIndex = PacketCodec.buildHeaderFrame(capk,
							capk.length, (byte) 1);
					byte[] tempForBuffer = PacketCodec.concatBytes(capkIndex, null);
					byte[] finalBuffer = PacketCodec.buildCommandFrame(
							tempForBuffer, YHCOnstantEnum.ADD_PUBLIC_KEY);
					HexCodec.sendFrame(YHPosManager.connection, finalBuffer);
				}

			} else {
				capkListener.onError(1005, "添加Rid错误");
			}
		}

	}

}
