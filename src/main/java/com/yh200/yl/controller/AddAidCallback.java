/*
 * Handles each device reply during a batch AID load. A zero status either finishes the batch or
 * sends the next AID, using the counters in YHPosManager.aidState. Any other status reports error
 * 1004.
 */
package com.yh200.yl.controller;

import com.lk.qf.pay.callback.LoadAidListener;
import com.yh200.yl.YHEnum.YHCOnstantEnum;
import com.yh200.yl.util.HexCodec;
import com.yh200.yl.comm.PacketCodec;
import com.yh200.yl.response.PacketListener;

final class AddAidCallback implements PacketListener {

	private LoadAidListener aidListener;
	private String[] aidList;

	AddAidCallback(LoadAidListener aidListener, String[] aidList) {
		this.aidListener = aidListener;
		this.aidList = aidList;
	}

	@Override
	public final void onPacket(byte[] data) {
		// Keeps the bytes after the first 5 and before the last 2. A reply shorter than 7 bytes
		// gives a negative array size and throws.
		byte[] value = new byte[data.length - 7];
		System.arraycopy(data, 5, value, 0, value.length);
		// 截取返回数据
		String bIndex = HexCodec.decodeBcd(value, (byte) 1, 2);
		int valueCode = Integer.parseInt(bIndex);
		if (YHPosManager.aidState.getReady()) {
			if (0 == valueCode) {
				// Example with 3 AIDs: the replies to indexes 0 and 1 send indexes 1 and 2, and
				// the third reply sees 3 == 2 + 1 and calls onSuccess.
				if (YHPosManager.aidState.getSequence() == YHPosManager.aidState.getFlags() + 1) {
					aidListener.onSuccess();
				} else {
					YHPosManager.aidState.setFlags(YHPosManager.aidState.getFlags() + 1);

					byte[] aid = HexCodec.hexToBytes(aidList[YHPosManager.aidState
							.getFlags()]);
					byte[] b = PacketCodec.buildHeaderFrame(aid, aid.length,
							(byte) 1);
					byte[] combineDec = PacketCodec.concatBytes(b, null);
					byte[] finalBuffer = PacketCodec.buildCommandFrame(
							combineDec, YHCOnstantEnum.ADD_AID);
					HexCodec.sendFrame(YHPosManager.connection, finalBuffer);
				}

			} else {
				aidListener.onError(1004, "添加Aid错误");
			}
		}
	}
}
