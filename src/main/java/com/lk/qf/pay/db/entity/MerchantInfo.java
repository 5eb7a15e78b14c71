/*
 * Serializable merchant record of public fields, mostly strings; isDefault and canUse are ints, so
 * their meaning rests entirely on the values callers store in them.
 */
package com.lk.qf.pay.db.entity;

import java.io.Serializable;

public class MerchantInfo implements Serializable {
	public String remoteStatus;
	public String phone;
	public String comment;
	public String mno;
	public String mname;
	public String qgdmc;
	public String mcc;
	public String mtype;
	public String sxf_max;
	public String sxf_per;
	public String pospstatus;
	public String ywslfs;
	/** 是否审核通过 */
	public String shstatus;
	public String ywyno;
	public String jszq;
	public int isDefault;
	public String haveData;
	public int canUse;
	public String city;
}
