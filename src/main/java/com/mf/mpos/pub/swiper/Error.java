package com.mf.mpos.pub.swiper;

/**
 * How a card read ended.
 */
public enum Error {
	/** A card was read (or the reader asked for the chip: SwiperInfo.isForceic). */
	NOERROR,
	/** Cancelled on the reader or by Controler.CancelComm. */
	CANCEL,
	/** No card within the time given. */
	TIMEOUT,
	/** The card could not be read. */
	READCARDERR,
	/** The reader is not connected or the link dropped. */
	DISCONNECT,
	/** The exchange with the reader failed in another way. */
	COMMERR;

	public String toDisplayName() {
		switch (this) {
		case NOERROR:
			return "成功";
		case CANCEL:
			return "已取消";
		case TIMEOUT:
			return "刷卡超时";
		case READCARDERR:
			return "读卡失败";
		case DISCONNECT:
			return "设备未连接";
		default:
			return "通讯失败";
		}
	}
}
