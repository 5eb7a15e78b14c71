package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * A bank card of the user: the settlement card kept in User.cardInfo, or a row of
 * GET_BANKCARD_LIST (issnam, cardNo, subBranch).
 */
public class BankCardItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardNo;// 卡号
	private String cardName;// 户名/发卡行名称
	private String bank;// 银行名称
	private String bankId;// 银行代码
	private String subBranch;// 开户支行

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setSubBranch(String subBranch) {
		this.subBranch = subBranch;
	}
}
