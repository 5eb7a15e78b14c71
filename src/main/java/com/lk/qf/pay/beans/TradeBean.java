/*
 * Carries one trade record: order, batch and serial numbers, merchant and agent ids, card and bank
 * details, amounts and status codes. Every value is kept in a public field and can also be reached
 * through plain getters and setters, which neither check nor convert anything. Four pairs of
 * static arrays map status codes to display texts by shared index: trade status, refund status,
 * withdrawal status and a later withdrawal status set. The class is Serializable, so a whole
 * instance can be written out by Java serialization.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

/**
 * Every field is public, so code may bypass the accessors. None of the setters validates or trims
 * its argument.
 */
public class TradeBean implements Serializable {
	public String tid;// 批号
	public String payNo;// 流水号
	/**
	 * This is an int, whereas tranAmt is a String. The class keeps both and never derives one from
	 * the other, so callers must set whichever one they later read.
	 */
	public int amount;// 金额
	public String merchantName;// 商户名称
	public String merchantId;// 商户号
	public String originalTime;// 交易时间，批次号＋流水号可以唯一确定一笔交易
	public String accountName;// 账户名称
	public String outBank;// 转出银行
	public String inBank;// 转入银行
	public String inCardNo;// 转入卡号
	public String id;
	public String ordertype;
	public String prdordtype;
	public String key;
	public String casstatus;
	public String time;
	public String signurl;
	public String prdOrdNO;
	public String tranDay;
	public String tranAmt;
	public String subBus;
	public String agentId;
	public String phone;

	public String tarnTime;
	public String cardType;
	public String bankCardNo;
	public String tarnMonth;
	public String tranState;
	public String payWay;
	public String terNo;
	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	/**
	 * Leaves every String field null and amount at 0. Values arrive only through the setters or
	 * direct field writes.
	 */
	public TradeBean(){
		
	}
	
	public  String getPhone() {
		return phone;
	}

	public  void setPhone(String phone) {
		this.phone = phone;
	}

	public  String getId() {
		return id;
	}

	public  String getMerchantId() {
		return merchantId;
	}

	public  void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public  String getPayNo() {
		return payNo;
	}

	public  void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public  int getAmount() {
		return amount;
	}

	public  void setAmount(int amount) {
		this.amount = amount;
	}

	public  String getTid() {
		return tid;
	}

	public  void setTid(String tid) {
		this.tid = tid;
	}

	public  String getOriginalTime() {
		return originalTime;
	}

	public  void setOriginalTime(String originalTime) {
		this.originalTime = originalTime;
	}

	public  String getAccountName() {
		return accountName;
	}

	public  void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public  String getOutBank() {
		return outBank;
	}

	public  void setOutBank(String outBank) {
		this.outBank = outBank;
	}

	public  String getInBank() {
		return inBank;
	}

	public  void setInBank(String inBank) {
		this.inBank = inBank;
	}

	public  String getInCardNo() {
		return inCardNo;
	}

	public  void setInCardNo(String inCardNo) {
		this.inCardNo = inCardNo;
	}
	
	public  String getOrdertype() {
		return ordertype;
	}

	public  void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public  String getPrdordtype() {
		return prdordtype;
	}

	public  void setPrdordtype(String prdordtype) {
		this.prdordtype = prdordtype;
	}

	public  String getKey() {
		return key;
	}

	public  void setKey(String key) {
		this.key = key;
	}
	public  String getSignurl() {
		return signurl;
	}

	public  void setSignurl(String signurl) {
		this.signurl = signurl;
	}
	public  String getCasstatus() {
		return casstatus;
	}

	public  void setCasstatus(String casstatus) {
		this.casstatus = casstatus;
	}

	public  String getTime() {
		return time;
	}

	public  void setTime(String time) {
		this.time = time;
	}

	public  String getPrdOrdNO() {
		return prdOrdNO;
	}

	public  void setPrdOrdNO(String prdOrdNO) {
		this.prdOrdNO = prdOrdNO;
	}

	public String getTranDay() {
		return tranDay;
	}

	public void setTranDay(String tranDay) {
		this.tranDay = tranDay;
	}

	public String getTranAmt() {
		return tranAmt;
	}

	public void setTranAmt(String tranAmt) {
		this.tranAmt = tranAmt;
	}
	public String getSubBus() {
		return subBus;
	}

	public void setSubBus(String subBus) {
		this.subBus = subBus;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getPayWay() {
		return payWay;
	}

	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public String getTarnTime() {
		return tarnTime;
	}

	public void setTarnTime(String tarnTime) {
		this.tarnTime = tarnTime;
	}
	
	public String getTranState() {
		return tranState;
	}

	public void setTranState(String tranState) {
		this.tranState = tranState;
	}

	public String getTarnMonth() {
		return tarnMonth;
	}

	public void setTarnMonth(String tarnMonth) {
		this.tarnMonth = tarnMonth;
	}

	public String getTerNo() {
		return terNo;
	}

	public void setTerNo(String terNo) {
		this.terNo = terNo;
	}

	/**
	 * Takes no argument and changes no state; it returns id, exactly as getId does.
	 */
	public String setAgentId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**************************收款交易分润状态***********************************/
	public static final String[] SK_ORDSTATUS_CODE = new String[] { "00", "01",
			"02", "03", "04","05", "06",  "07", "08","09"};
	/**
	 * Read in parallel with SK_ORDSTATUS_CODE: the text at index i describes the code at index i.
	 * For example, code "01" sits at index 1 and pairs with 成功. Both arrays hold ten entries, so a
	 * lookup finds the code's index there and reads the same index here.
	 */
	public static final String[] SK_ORDSTATUS_DES = new String[] { "未交易", "成功",
			"失败", "可疑", "处理中","已取消",  "未支付", "已退货", "退货中","部分退货"};
	
	/**************************退货交易状态***********************************/
	public static final String[] TX_ORDSTATUS_CODE = new String[] { "00", "01",
			"02", "03", "04","05", "06",  "07", "08"};
	/**
	 * Paired by index with TX_ORDSTATUS_CODE, nine entries each. Index 2 (code "02") maps to the
	 * text "--", so that code shows no wording.
	 */
	public static final String[] TX_ORDSTATUS_DES = new String[] { "未处理", "待结算",
			"--", "可疑", "处理中","关闭",  "清算中", "清算完成", "清算失败"};
	
	/**************************收款交易分润提现状态***********************************/
	public static final String[] SK_CASSTATUS_CODE = new String[] { "00", "01",
			"02", "03", "10", "11"};
	/**
	 * Matched to SK_CASSTATUS_CODE by index, six entries each. The codes jump from "03" to "10",
	 * so a code's number is not its index: "10" sits at index 4 and gives T1提现中. A lookup must
	 * therefore search the code array rather than parse the code.
	 */
	public static final String[] SK_CASSTATUS_DES = new String[] { "未T0提现", "T0提现中",
			"T0提现完成", "T0提现拒绝", "T1提现中", "T1提现完成"};	
	
	/**************************收款交易分润提现状态变更后***********************************/
	public static final String[] SK_CASSTATUS_CODE_NEW = new String[] { "0", "1",
			"8", "9"};
	/**
	 * Index-paired with SK_CASSTATUS_CODE_NEW, four entries each. These codes are single digits
	 * and also skip values; for example, "8" is at index 2 and maps to T0提现中. Which of the two
	 * withdrawal sets applies to a casstatus value is not decided in this class.
	 */
	public static final String[] SK_CASSTATUS_DES_NEW = new String[] { "未T0提现", "T0提现已申请",
			"T0提现中", "清算完成"};
}
