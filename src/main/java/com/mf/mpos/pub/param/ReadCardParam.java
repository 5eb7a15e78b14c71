/*
 * Holds the inputs for the card-search-and-EMV command and writes them, in one fixed field order,
 * into a MessageSend through setMessageSend. Most fields start with defaults: timeouts of 60, card
 * mode 0x07, a sale transaction, forced online, PIN entry on and fallback allowed. Three getters
 * derive a value when their field is unset: the transaction name comes from transType and
 * Controler.locale, the authorized amount from amount, and the tag list from Controler.GetTags.
 * Set the fields before calling setMessageSend, since it reads them only at that moment.
 */
package com.mf.mpos.pub.param;

import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.UpayPub;
import com.mf.mpos.util.Misc;

import java.util.List;
import java.util.Locale;

/**
 * 寻卡并处理EMV流程命令输入参数
 *
 */
public class ReadCardParam {
	public interface onStepListener{
		public void onStep(byte step);
	}
	private onStepListener onSteplistener;
	public long getPinPassAmt() {
		return pinPassAmt;
	}

	public void setPinPassAmt(long pinPassAmt) {
		this.pinPassAmt = pinPassAmt;
	}

	public onStepListener getOnSteplistener() {
		return onSteplistener;
	}

	public void setOnSteplistener(onStepListener onSteplistener) {
		this.onSteplistener = onSteplistener;
	}

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public boolean isForceonline() {
		return forceonline;
	}

	public void setForceonline(boolean forceonline) {
		this.forceonline = forceonline;
	}

	/**
	 * Written to the message as one byte, so only byte-range values can be sent.
	 */
	byte cardTimeout = 60; //寻卡超时时间
	String transName = null; //交易名称
	byte cardmode = 0x07; //寻卡方式
	private CommEnum.TRANSTYPE transType = CommEnum.TRANSTYPE.FUNC_SALE;
	long amount = 0;
	/**
	 * -1 means "not set", and getAuthAmount then falls back to amount.
	 */
	long authAmount = -1; //授权金额
	long otherAmount = 0;
	/**
	 * Null means the list is looked up through Controler.GetTags(transType) each time getTags is
	 * called.
	 */
	List<byte[]> tags = null;
	CommEnum.EMVEXECTYPE emvexectype = CommEnum.EMVEXECTYPE.FULL;
	CommEnum.ECASHPERMIT ecashpermit = CommEnum.ECASHPERMIT.FORBIT;
	/**
	 * Unlike the other flags, this one is sent as the ASCII digit '1' or '0' (0x31/0x30).
	 */
	boolean forceonline = true;
	private boolean pinInput = true;
	private byte pinMaxLen = 12;
	private byte pinTimeout = 60;
	private String lsh="";	
	long pinPassAmt = 0;
	private String orderid="";
	private boolean allowfallback = true;
	
	public byte getCardTimeout() {
		return cardTimeout;
	}
	public void setCardTimeout(byte cardTimeout) {
		this.cardTimeout = cardTimeout;
	}
	public String getTransName() {
		// With no explicit name, a localized default is picked. English covers only sale and
		// balance, so, for example, FUNC_REFUND under English returns "FUNC_REFUND".
		if(transName == null){
			if(Controler.locale == Locale.ENGLISH){
				switch(transType){
					case FUNC_SALE:
						return "Sale";					
					case FUNC_BALANCE:
						return "Balance";
				}				
			}else{
				switch(transType){					
					case FUNC_SALE:
						return "消费";					
					case FUNC_BALANCE:
						return "余额查询";
					case FUNC_VOID_SALE:
						return "消费撤销";
					case FUNC_REFUND:
						return "退货";
				}
			}
			return transType.name();
		}
		return transName;
	}
	public void setTransName(String transName) {
		this.transName = transName;
	}
	public byte getCardmode() {
		return cardmode;
	}
	public void setCardmode(byte cardmode) {
		this.cardmode = cardmode;
	}
	public long getAmount() {
		return amount;
	}
	public void setAmount(long amount) {
		this.amount = amount;
	}
	public long getAuthAmount() {
		// For example, with authAmount left at -1 and amount 1500, this returns 1500.
		return authAmount == -1 ? amount : authAmount;
	}
	public void setAuthAmount(long authAmount) {
		this.authAmount = authAmount;
	}
	public long getOtherAmount() {
		return otherAmount;
	}
	public void setOtherAmount(long otherAmount) {
		this.otherAmount = otherAmount;
	}
	public List<byte[]> getTags() {
		// setMessageSend calls this twice, once to size the buffer and once to copy. Both calls
		// must yield the same arrays, or the copy would not match the computed length.
		return tags == null ? Controler.GetTags(transType) : tags;
	}
	public void setTags(List<byte[]> tags) {
		this.tags = tags;
	}

	public CommEnum.TRANSTYPE getTransType() {
		return transType;
	}
	public void setTransType(CommEnum.TRANSTYPE transType) {
		this.transType = transType;
	}
	public CommEnum.EMVEXECTYPE getEmvexectype() {
		return emvexectype;
	}
	public void setEmvexectype(CommEnum.EMVEXECTYPE emvexectype) {
		this.emvexectype = emvexectype;
	}
	public CommEnum.ECASHPERMIT getEcashpermit() {
		return ecashpermit;
	}
	public void setEcashpermit(CommEnum.ECASHPERMIT ecashpermit) {
		this.ecashpermit = ecashpermit;
	}
	public boolean isPinInput() {
		return pinInput;
	}
	public void setPinInput(boolean pinInput) {
		this.pinInput = pinInput;
	}
	public byte getPinMaxLen() {
		return pinMaxLen;
	}
	public void setPinMaxLen(byte pinMaxLen) {
		this.pinMaxLen = pinMaxLen;
	}
	public byte getPinTimeout() {
		return pinTimeout;
	}
	public void setPinTimeout(byte pinTimeout) {
		this.pinTimeout = pinTimeout;
	}
	public boolean isAllowfallback() {
		return allowfallback;
	}
	public void setAllowfallback(boolean allowfallback) {
		this.allowfallback = allowfallback;
	}
	/**
	 * The device reads these fields by position, so the order of the Add calls is the wire format
	 * and must not be changed.
	 */
	public void setMessageSend(MessageSend send){
		//寻卡模式
		send.Add(cardmode);
		//寻卡超时
		send.Add(cardTimeout);
		//卡片位置摆放提示
		send.Add((byte)0x01);
		//交易名称
		send.AddLL(getTransName());
		//交易金额
		send.AddLL(amount == 0 ? "" : String.valueOf(amount));
		//收单行标识
		send.Add(Controler.s_nManufacturerID);
		
		//授权金额:6字节BCD码。
		byte[] amountAuthorized = Misc.asc2hex(Misc.fillstr(String.valueOf(getAuthAmount()), "0", 12, 0),0, 12, 0);
		// The amount's decimal digits are filled with '0' to 12 characters, and asc2hex packs them
		// two per byte into the 6 bytes sent here.
		send.Add(amountAuthorized,6);

		//其它金额：6字节BCD码
		byte[] otheramountAuth = Misc.asc2hex(Misc.fillstr(String.valueOf(otherAmount), "0", 12, 0),0, 12, 0);
		send.Add(otheramountAuth,6);
		
		//交易类型
		byte cTransType = UpayPub.get_emv_trans_type(transType);

		// Maps the SDK transaction type to the one-byte EMV transaction type the device expects.
		send.Add(cTransType);
		//标签列表
		int tagBuffLen = 0;
		// Two passes: the first sums the tag lengths, and the second concatenates the tags into
		// one buffer of exactly that size.
		for(byte[] b : getTags()){
			tagBuffLen += b.length;
		}
		byte[] tagBuff = new byte[tagBuffLen];
		int index = 0;
		for(byte[] b : getTags()){
			System.arraycopy(b, 0, tagBuff, index, b.length);
			index += b.length;
		}
		send.AddLL(tagBuff);

		send.Add(emvexectype.toByte());
		send.Add(ecashpermit.toByte());
		send.Add(forceonline ? (byte)0x31 : (byte)0x30);
		
		// PIN entry and fallback flags use binary 0x01/0x00 rather than ASCII digits.
		send.Add(pinInput ? (byte)0x01 : (byte)0x00);
		send.Add(pinMaxLen);
		send.Add(pinTimeout);
		send.Add(allowfallback ? (byte)0x01 : (byte)0x00);
		
		// "%-6s" left-justifies and pads with spaces to at least 6 characters; for example, "12"
		// becomes "12    ". Longer values are not cut.
		send.Add(String.format("%-6s",lsh));
		send.AddLL(orderid);	
	}
	
	
}
