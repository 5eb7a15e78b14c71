package com.mf.mpos.pub.swiper;

/**
 * Result of ISwiper.StartCSwiper. Card fields are set only when result is NOERROR.
 */
public class SwiperInfo {
	public Error result = Error.COMMERR;
	/** A magnetic stripe was swiped. */
	public boolean isMag;
	/** A chip card was inserted or tapped; tlvData holds its EMV data. */
	public boolean isIcCard;
	/** A chip card was swiped: the reader wants it inserted instead. */
	public boolean isForceic;
	/** Card number. */
	public String sPan = "";
	/** Card sequence number (tag 5F34) as hex text, e.g. "01". */
	public String pansn = "";
	/** Expiry date, YYMM. */
	public String sExpData = "";
	/** Track 2 (encrypted with the track key unless the reader sends it plain). */
	public String sTrack2 = "";
	/** Track 3. */
	public String sTrack3 = "";
	/** Random data the tracks were encrypted with. */
	public byte[] randomdata = new byte[0];
	/** EMV data (field 55) of a chip card, as BER-TLV. */
	public byte[] tlvData = new byte[0];
}
