package com.lk.qf.pay.beans;

/**
 * The card data of the trade under way, shared from the reader screens through the confirm
 * screen to the signature upload. One instance for the app; clearPosData() empties it when a
 * trade ends.
 */
public class PosData {

	private static PosData posData;

	private String payAmt;// 交易金额(分)
	private String payNo;// 支付流水号
	private String prdordNo;// 订单号
	private String payType;// 支付方式
	private String rate;// 费率
	private String termNo;// 终端号
	private String termType;// 终端类型
	private String track;// 磁道数据(二磁|三磁)
	private String pinRandom;// PIN随机数
	private String random;// 磁道随机数
	private String mediaType;// 介质类型(磁条/IC)
	private String period;// 卡有效期
	private String icdata;// IC卡55域
	private String crdnum;// 卡序列号
	private String cardNo;// 卡号
	private String pinblock;// 密码密文
	private String serviceEntryMode;// 服务点输入方式
	private String pinKey;// PIN密钥
	private String cardNoIn;// 转入卡号
	private String nameIn;// 转入户名
	private String nameOut;// 转出户名
	private String activeAmt;// 激活金额

	private PosData() {
	}

	public static synchronized PosData getPosData() {
		if (posData == null) {
			posData = new PosData();
		}
		return posData;
	}

	/**
	 * Forgets every field of the finished trade.
	 */
	public void clearPosData() {
		payAmt = null;
		payNo = null;
		prdordNo = null;
		payType = null;
		rate = null;
		termNo = null;
		termType = null;
		track = null;
		pinRandom = null;
		random = null;
		mediaType = null;
		period = null;
		icdata = null;
		crdnum = null;
		cardNo = null;
		pinblock = null;
		serviceEntryMode = null;
		pinKey = null;
		cardNoIn = null;
		nameIn = null;
		nameOut = null;
		activeAmt = null;
	}

	public String getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getPrdordNo() {
		return prdordNo;
	}

	public void setPrdordNo(String prdordNo) {
		this.prdordNo = prdordNo;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getTermNo() {
		return termNo;
	}

	public void setTermNo(String termNo) {
		this.termNo = termNo;
	}

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getPinRandom() {
		return pinRandom;
	}

	public void setPinRandom(String pinRandom) {
		this.pinRandom = pinRandom;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getIcdata() {
		return icdata;
	}

	public void setIcdata(String icdata) {
		this.icdata = icdata;
	}

	public String getCrdnum() {
		return crdnum;
	}

	public void setCrdnum(String crdnum) {
		this.crdnum = crdnum;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getPinblock() {
		return pinblock;
	}

	public void setPinblock(String pinblock) {
		this.pinblock = pinblock;
	}

	public String getServiceEntryMode() {
		return serviceEntryMode;
	}

	public void setServiceEntryMode(String serviceEntryMode) {
		this.serviceEntryMode = serviceEntryMode;
	}

	public String getPinKey() {
		return pinKey;
	}

	public void setPinKey(String pinKey) {
		this.pinKey = pinKey;
	}

	public String getCardNoIn() {
		return cardNoIn;
	}

	public void setCardNoIn(String cardNoIn) {
		this.cardNoIn = cardNoIn;
	}

	public String getNameIn() {
		return nameIn;
	}

	public void setNameIn(String nameIn) {
		this.nameIn = nameIn;
	}

	public String getNameOut() {
		return nameOut;
	}

	public void setNameOut(String nameOut) {
		this.nameOut = nameOut;
	}

	public String getActiveAmt() {
		return activeAmt;
	}

	public void setActiveAmt(String activeAmt) {
		this.activeAmt = activeAmt;
	}
}
