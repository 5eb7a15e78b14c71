/*
 * Holds the parameters of a card-read request as plain mutable fields: a trade type and a timeout
 * as ints, the amount as a string, and a fallback flag, each with its own getter and setter.
 */
package com.mf.mpos.zfzf.entity;

public class CardReadEntity {

	private int tradeType;
	private int timeout;
	private String amount;
	private boolean supportFallback;

	public boolean isSupportFallback() {
		return supportFallback;
	}

	public void setSupportFallback(boolean supportFallback) {
		this.supportFallback = supportFallback;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getTradeType() {
		return tradeType;
	}

	public void setTradeType(int tradeType) {
		this.tradeType = tradeType;
	}

}
