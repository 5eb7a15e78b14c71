// Stand-in for the cnepay device-interface library (not available): the card wait asked of IMposDevice.startWaitingCard.
package com.cnepay.cnepayinterfacelib;

public class SwipeCardBean {
	/** Kinds of card accepted: 1 swipe or chip, 2 contactless, 3 all. */
	public int supportPayType;
	/** Amount in cents, as text. */
	public String amount;
	/** Seconds to wait for the card. */
	public long timeout;
}
