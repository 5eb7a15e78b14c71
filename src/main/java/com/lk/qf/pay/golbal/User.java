package com.lk.qf.pay.golbal;

import com.lk.qf.pay.beans.BankCardItem;

import java.io.Serializable;

/**
 * 当前登录用户
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uAccount;// 手机号
	public String uName;
	public String uId;
	public String certificateNo;
	public String sign;
	public String password;
	public String totalAmt;
	public String amtT0;
	public String amtT1;
	public String amtT1y;
	/** 0 未登录, 1 弱登录, 2 登录 */
	public int loginState;
	public int uStatus;
	public int usertype;
	public int cardBundingStatus;
	public int cardNum;
	public int termNum;
	public int Tswitch;
	public BankCardItem cardInfo;
}
