/*
 * Partner profile holder: agent flag, current and next level with the next level's name and
 * amount, direct, subordinate and total earnings, direct and subordinate counts, a purchase flag
 * and an expiry date. Every value, amounts and counts included, is a string, so callers must parse
 * before doing arithmetic or comparisons. Fields start null and are set one at a time through
 * setters with no validation.
 */
package com.lk.qf.pay.beans;

public class HuoBanInfo {
	
	private String IsAgent;

	private String levelNo;
	private String nextLevel;
	private String nextLevelName;
	
	private String moneyDirect;
	private String moneyChild;
	private String moneySum;
	private String levelName;
	private String isBuy;
	private String expireDate;
	
	private String nextLevelMoney;
	private String countDirect;
	private String countChild;
	public String getIsAgent() {
		return IsAgent;
	}
	/**
	 * The field is spelled IsAgent with a capital letter, so the assignment needs no this
	 * qualifier; the parameter isAgent is a different identifier.
	 */
	public void setIsAgent(String isAgent) {
		IsAgent = isAgent;
	}
	public String getLevelNo() {
		return levelNo;
	}
	public void setLevelNo(String levelNo) {
		this.levelNo = levelNo;
	}
	public String getNextLevel() {
		return nextLevel;
	}
	public void setNextLevel(String nextLevel) {
		this.nextLevel = nextLevel;
	}
	public String getNextLevelName() {
		return nextLevelName;
	}
	public void setNextLevelName(String nextLevelName) {
		this.nextLevelName = nextLevelName;
	}
	public String getMoneyDirect() {
		return moneyDirect;
	}
	public void setMoneyDirect(String moneyDirect) {
		this.moneyDirect = moneyDirect;
	}
	public String getMoneyChild() {
		return moneyChild;
	}
	public void setMoneyChild(String moneyChild) {
		this.moneyChild = moneyChild;
	}
	public String getMoneySum() {
		return moneySum;
	}
	public void setMoneySum(String moneySum) {
		this.moneySum = moneySum;
	}
	public String getLevelName() {
		return levelName;
	}
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	/**
	 * Returned as stored; any gap to the next level is not computed here.
	 */
	public String getNextLevelMoney() {
		return nextLevelMoney;
	}
	public void setNextLevelMoney(String nextLevelMoney) {
		this.nextLevelMoney = nextLevelMoney;
	}
	public String getCountDirect() {
		return countDirect;
	}
	public void setCountDirect(String countDirect) {
		this.countDirect = countDirect;
	}
	public String getCountChild() {
		return countChild;
	}
	public void setCountChild(String countChild) {
		this.countChild = countChild;
	}
}
