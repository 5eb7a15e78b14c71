/*
 * Serializable message record with title, content, picture link, send time, click and time-display
 * flags, detail text, phone, id and type. Two constructors split by kind: the one taking an int
 * isclick leaves pictrue null, and the one taking a String pictrue leaves isclick at 0. The
 * no-argument constructor plus setters builds the same record field by field.
 */
package com.lk.qf.pay.beans;

import java.io.Serializable;

public class NotityInfo implements Serializable{
	//标题
	private String title;
	
	//广播 里面是内容
	private String content;
	
	//通知  里面是图片链接
	private String pictrue;

	/**消息发送时间*/
	private String time;
	
	//消息是否能点击 1为true 0为false
	private int isclick;
	
	//广播要点击才能打开的view 显示消息发送时间,通知的view不显示消息发送时间
	private int isdisplaytime;
	
	/***消息详情内容 */
	private String 	messageContent;
	
	private String phone;
	
	/***消息id */
	private int 	messageId;;
	
	/***消息类型 1： 报名成功 2 ：业绩到账 3: 提前结算到账 4: 账户余额变动*/
	private String 	messageType;
	
	/**
	 * Takes isclick instead of a picture link; pictrue stays null, so callers must not expect an
	 * image from objects built this way.
	 */
	public NotityInfo(String title, String content, String time, int isclick,
			int isdisplaytime , String messageContent,String phone,int messageid,
			String messageType) {
		super();
		this.title = title;
		this.content = content;
		this.time = time;
		this.isclick = isclick;
		this.isdisplaytime = isdisplaytime;
		this.messageContent = messageContent;
		this.phone= phone;
		this.messageId = messageid;
		this.messageType= messageType;
	}

	/**
	 * Takes the picture link instead of isclick, which keeps its default 0, so such messages read
	 * as not clickable under the 1/0 rule on that field.
	 */
	public NotityInfo(String title, String content, String time, String pictrue,
			int isdisplaytime , String messageContent,String phone,int messageId,String messageType) {
		super();
		this.title = title;
		this.content = content;
		this.time = time;
		this.pictrue = pictrue;
		this.isdisplaytime = isdisplaytime;
		this.messageContent = messageContent;
		this.phone = phone;
		this.messageId = messageId;
		this.messageType = messageType;
	}
	
	public NotityInfo() {
		super();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPictrue() {
		return pictrue;
	}

	public void setPictrue(String pictrue) {
		this.pictrue = pictrue;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsclick() {
		return isclick;
	}

	public void setIsclick(int isclick) {
		this.isclick = isclick;
	}

	public int getIsdisplaytime() {
		return isdisplaytime;
	}

	public void setIsdisplaytime(int isdisplaytime) {
		this.isdisplaytime = isdisplaytime;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * The type is a string code compared as text; the codes 1 to 4 listed on the field are not
	 * checked anywhere in this class.
	 */
	public String getMessageType() {
		return messageType;
		
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
}
