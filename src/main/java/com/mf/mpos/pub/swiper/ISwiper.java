package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.CommEnum;

/**
 * A card read on the connected reader, got from Controler.getISwiper.
 */
public interface ISwiper {
	/**
	 * Waits for a card (swipe, insert or tap) and reads it, running the chip-card steps on the
	 * reader. Blocks until a card is read, the read fails, or timeout seconds pass; do not call it
	 * on the UI thread. The PIN is not asked for on the reader.
	 *
	 * @param amount      amount in cents (0 for a balance enquiry)
	 * @param transType   transaction type
	 * @param timeout     seconds to wait for a card (at most 127)
	 * @param forceOnline whether the chip card is asked to go online
	 */
	SwiperInfo StartCSwiper(long amount, CommEnum.TRANSTYPE transType, int timeout, boolean forceOnline);
}
