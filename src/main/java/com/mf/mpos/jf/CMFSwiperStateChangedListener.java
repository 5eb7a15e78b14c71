package com.mf.mpos.jf;

/**
 * Events of CMFSwiperController, called on the thread that made the controller call (plug events
 * on a system or worker thread).
 */
public interface CMFSwiperStateChangedListener {
	/** The reader's link came up. */
	void onDevicePlugged();

	/** The reader's link dropped. */
	void onDeviceUnplugged();

	/** getCSwiperKsn read the 36-character KSN. */
	void onGetKsnCompleted(String ksn);

	/** The reader waits for the card. */
	void onWaitingForCardSwipe();

	/** A chip card was inserted. */
	void onDetectIcc();

	/** The chip card's data is being read. */
	void onDecodingStart();

	/**
	 * A card was read.
	 *
	 * @param format         data format, "0"
	 * @param ksn            the reader's KSN
	 * @param encTracks      encrypted track data, hex
	 * @param track1Length   track 1 length (0: not read)
	 * @param track2Length   24 when track 2 was read, else 0
	 * @param track3Length   track 3 length in bytes
	 * @param randomNumber   random the tracks were encrypted with, hex
	 * @param maskedPAN      card number
	 * @param expiryDate     expiry date, YYMM
	 * @param cardHolderName card holder name ("" when not read)
	 * @param cardType       "0" swiped, "1" inserted, "2" fallback, "3" tapped
	 * @param mac            MAC and its random, or the reader's identifier
	 * @param icData         chip-card data objects (TLV, hex); null for a swiped card
	 * @param isIcCard       whether the card was read by chip
	 * @param pinBlock       PIN block with its random and serial, or null when no PIN was taken
	 * @param panSeqNo       PAN sequence number; null for a swiped card
	 */
	void onDecodeCompleted(String format, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			String cardType, String mac, String icData, boolean isIcCard, String pinBlock, String panSeqNo);

	/**
	 * The card's answer to the host's reply (sendOnlineProcessResult).
	 *
	 * @param result 0 approved by the card, 1 declined
	 */
	void onICResponse(int result, String resultScript, String data);

	/** The card read was cancelled. */
	void onTradeCancel();

	/** No card came in time. */
	void onTimeout();

	/**
	 * Something failed: 1 communication, 2 card read, 3 EMV rejected, 4 card, 5 declined by the
	 * card after the online reply; with a text to show.
	 */
	void onError(int code, String message);
}
