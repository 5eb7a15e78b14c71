/*
 * Constants naming the JSON reply's code and message keys and the code value that means success.
 */
package com.lk.qf.pay.beans;

public class Entity{
	//返回json格式的属性
	public static final String RSP_COD="RSPCOD";
	public static final String RSP_MSG="RSPMSG";
	
	public static final String RSP_SUCC="000000";
	
}
