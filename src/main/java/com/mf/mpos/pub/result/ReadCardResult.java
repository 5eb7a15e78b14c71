/*
 * Parses the device's reply to the card-read command into public fields. loadFromMessageRecv first
 * has loadFromRecv fill the inherited store, then reads each field from it by its one-byte Tag id.
 * isSucc combines the communication result with the card type, getCartTypeName gives a localized
 * label, and the _byLen getters trim track data to the reported lengths. For contactless reads
 * with manufacturer ID 12 or 23, the IC data TLV is walked, and a nonzero tag 95 value is zeroed
 * before icData is re-encoded.
 */
package com.mf.mpos.pub.result;

import android.util.Log;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.util.Misc;

import java.util.Locale;

/**
 * 寻卡及EMV结果返回数据
 *
 */
public class ReadCardResult extends CommTLVResult{
    private static final String TAG = "ReadCardResult";

    /**
	 * 用卡类型 0x00 //取消寻卡 0x01 //刷卡 0x02 //插卡 0x03 //挥卡 0x04 //强制IC卡
	 * 0x05 //超时 0x06 //寻卡错误
	 */
	public int cardType;
	/**
	 * 主账号
	 */
	public String pan;
	/**
	 * 有效期
	 */
	public String expData;
	/**
	 * 服务代码
	 */
	public String serviceCode;
	/**
	 * 二磁道数据长度
	 */
	public int track2Len;
	/**
	 * 三磁道数据长度
	 */
	public int track3Len;
	/**
	 * 二磁道数据
	 */
	public String track2;
	/**
	 * 三磁道数据
	 */
	public String track3;
	/**
	 * 数据随机数
	 */
	public String randomdata;
	/**
	 * 明文数据长度
	 */
	public int plaintlen;
	/**
	 * IC卡数据，使用TLV方式组织
	 * 
	 * @see Tag#icData
	 */
	public String icData;
	/**
	 * 是否Fallback
	 */
	public boolean fallback;
	/**
	 * pin长度
	 */
	public int pinLen;
	/**
	 * 密文PINBLOCK
	 */
	public String pinblock;
	/**
	 * 卡片序列号
	 */
	public String pansn;
	/**
	 * KSN
	 */
	public String ksn;
	/**
	 * MAC
	 */
	public String mac;
	/**
	 * MAC RANDOM
	 */
	public String macrandom;
	/**
	 * 是否为明文
	 */
	public boolean trackisplain;
	/**
	 * 发卡码
	 */
	public String cardname;
	/**
	 * 加密主账号
	 */
	public String encPAN;

	/**
	 * Only codes 1, 2 and 3 (swipe, insert, wave) count as a card read. Cancel, force IC, timeout
	 * and error all return false even when communication succeeded.
	 */
	public boolean isSucc() {
		return commResult == CommEnum.COMMRET.NOERROR
				&& (cardType == 1 || cardType == 2 || cardType == 3);
	}

	/**
	 * 根据不同语言类型，返回卡片类型文本.
	 * @return 卡片类型文本
	 */
	public String getCartTypeName(){
		String ret;
		
		if (Controler.locale.equals(Locale.ENGLISH)) {
			switch (cardType) {
				case 0:
			        ret = "Canceled";			 		        
			        break;
			    case 1:
					ret = "Swipe card";
					break;
				case 2:
					ret = "Insert card";
					break;
				case 3:
					ret = "Swing card";
					break;
				case 4:
			        ret = "Force IC";	       
			        break;
			    case 5:
					ret = "Timeout";
					break;
				case 6:
					ret = "Error";					
					break;
				default:
					// Unknown codes are shown raw; for example, 9 gives "Card Type:9".
					ret = String.format("Card Type:%d", cardType);
					break;						
			}
		}else{
			switch (cardType) {
				case 0:
			        ret = "取消";			 		        
			        break;
			    case 1:
					ret = "刷卡";
					break;
				case 2:
					ret = "插卡";
					break;
				case 3:
					ret = "挥卡";
					break;
				case 4:
			        ret = "强制IC卡";	       
			        break;
			    case 5:
					ret = "超时";
					break;
				case 6:
					ret = "读卡错误";					
					break;
				default:
					ret = String.format("用卡类型:%d", cardType);
					break;						
			}
		}
		
		
		
		return ret;
	}

	/**
	 * 取psamid
	 */
	public String getPsamID(){
		// Returns the last 16 characters of the KSN. For a 20-character KSN, that is characters 4
		// through 19. A KSN of 16 characters or fewer, or a null one, gives "".
		if(ksn != null && ksn.length() > 16){
			return ksn.substring(ksn.length() - 16);
		}
		return ""; 
	}

	/**
	 * 根据实际2磁道长度，取2磁道信息
	 * @return
	 */
	public String getTrack2_byLen(){
		// When track2 is null or not longer than track2Len, it is returned unchanged.
		if(track2 != null && track2.length() > track2Len){
			return track2.substring(0,track2Len);
		}
		return track2;
	}

	/**
	 * 根据实际3磁道长度，取3磁道信息
	 * @return
	 */
	public String getTrack3_byLen(){
		if(track3 != null && track3.length() > track3Len){
			return track3.substring(0,track3Len);
		}
		return track3;
	}
	
	public void loadFromMessageRecv(MessageRecv mrecv){
    	// commResult is set first so that isSucc and toString reflect the transport outcome even
    	// if the payload is empty.
    	commResult = mrecv.getCommRet();
    	
    	// Must run before any Get* call, since those read the store this fills.
    	loadFromRecv(mrecv);

		cardType = GetInt(Tag.cardType);

		pan = GetString(Tag.pan);

		expData = GetString(Tag.expData);

		serviceCode = GetString(Tag.serviceCode);

		track2Len = GetInt(Tag.track2Len);
		
		track3Len = GetInt(Tag.track3Len);
		
		//取二三磁道数据
		track2 = GetStringHex2Asc(Tag.track2);
		track3 = GetStringHex2Asc(Tag.track3);

		randomdata = GetString(Tag.randomdata);

		plaintlen = GetInt(Tag.plaintlen);

		icData = GetStringHex2Asc(Tag.icData);

		// 挥卡时重新解析icData，将非零的95标签(TVR)数据清零
		if (cardType == 3
				&& (Controler.s_nManufacturerID == 12 || Controler.s_nManufacturerID==23)) {
			// The raw TLV bytes are read again so they can be edited in place. The icData string
			// above is replaced only if a change is made.
			byte[] tlvBuff = GetBytes(Tag.icData.toByte());
			int tlvBuffLen = tlvBuff.length;
			int offset = 0;
			int ret = 0;
			while (offset < tlvBuffLen) {
				EmvTlvData tag = new EmvTlvData();
				// Each parse call returns the number of bytes it consumed. A negative result stops
				// the walk and leaves icData as already loaded.
				ret = Misc.tlvParseTag(tag, tlvBuff, offset);
				if (ret < 0) {
					break;
				}
				offset += ret;
				ret = Misc.tlvParseData(tag, tlvBuff, offset);
				if (ret < 0) {
					break;
				}
				offset += ret;
				// Only the first tag 95 is examined; the loop ends there whether or not it was
				// changed.
				if (tag.isTag(EmvTagDef.EMV_TAG_95_TM_TVR)) {
					byte[] zd = new byte[tag.dataLen];
					// Compares against an all-zero array of the same length, so a value that is
					// already zero is left alone and icData is not rebuilt.
					if(Misc.memcmp(tag.data, zd, zd.length)!=0){
						// offset now points at the value bytes, so the zeros overwrite just the
						// tag 95 value. The whole buffer is then hex-encoded again, at two
						// characters per byte.
						Misc.memcpy(tlvBuff, offset, zd, 0, zd.length);
						Log.v("ReadCardResult", "change 95:");
						Log.v("ReadCardResult", "icData bytes: " + tlvBuffLen);
						icData=Misc.hex2asc(tlvBuff, tlvBuff.length*2, 0);
						Log.v("ReadCardResult", "icData rebuilt, chars: " + tlvBuff.length*2);
					};
					break;
				}else{
					// For other tags, offset sits at the start of the value, so the value length
					// is skipped to reach the next tag.
					offset+=tag.dataLen;
				}
			}
		}
		
		pansn = GetStringHex2Asc(Tag.pansn);

		fallback = GetBoolean(Tag.fallback);

		pinLen = GetInt(Tag.pinLen);
		
		pinblock = GetStringHex2Asc(Tag.pinblock);
		
		ksn = GetString(Tag.ksn);
		
		mac = GetString(Tag.mac);
		
		macrandom = GetString(Tag.macrandom);
		
		trackisplain = GetBoolean(Tag.trackisplain);

		cardname = GetString(Tag.cardname);

		encPAN = GetStringHex2Asc(Tag.encPAN);
		
		//根据实际长度截取二三磁道
		if(trackisplain){			
			if(track2 != null && track2.length() > track2Len){
				track2 = track2.substring(0,track2Len);
			}
			if(track3 != null && track3.length() > track3Len){
				track3 = track3.substring(0,track3Len);
			}
		}
	}
	
	@Override
	public String toString(){
		return toString(this);
	}
	/**
	 * Covers only part of the fields; KSN, MAC, encrypted PAN and card name are not included.
	 */
	public static String toString(ReadCardResult ret){
		StringBuilder sb = new StringBuilder();
		sb.append("通讯结果:"+ret.commResult.toDisplayName()+"\n");
		sb.append("用卡类型:"+ret.cardType+"\n");
		sb.append("用卡类型说明:"+ret.getCartTypeName()+"\n");
		sb.append("是否FallBack:"+(ret.fallback ? "是":"否")+"\n");
		sb.append("主账号:"+ret.pan+"\n");
		sb.append("卡有效期:"+ret.expData+"\n");
		sb.append("服务代码:"+ret.serviceCode+"\n");
		sb.append("二磁道长度:"+ret.track2Len+"\n");
		sb.append("磁道二信息:"+ret.track2+"\n");
		sb.append("三磁道长度:"+ret.track3Len+"\n");
		sb.append("磁道三信息:"+ret.track3+"\n");
		sb.append("数据随机数:"+ret.randomdata+"\n");
		sb.append("卡片序列号:"+ret.pansn+"\n");
		sb.append("IC卡数据:"+ret.icData+"\n");
		sb.append("PIN长度:"+ret.pinLen+"\n");
		sb.append("PIN密文:"+ret.pinblock+"\n");
		return sb.toString();
	}
	
	/**
	 * One-byte ids that key each field in the reply's TLV store; Max is 0xFF.
	 */
	public enum Tag{
		/**
    	 * 用卡类型 
    	 */
    	cardType((byte)0x01),
    	/**
    	 * 主账号
    	 */
    	pan((byte)0x02),
    	/**
    	 * 有效期
    	 */
    	expData((byte)0x03),
    	/**
    	 * 服务代码
    	 */
    	serviceCode((byte)0x04),
    	/**
    	 * 二磁道数据长度
    	 */
    	track2Len((byte)0x05),
    	/**
    	 * 三磁道数据长度
    	 */
    	track3Len((byte)0x06),
    	/**
    	 * 二磁道数据
    	 */
    	track2((byte)0x07),
    	/**
    	 * 三磁道数据
    	 */
    	track3((byte)0x08),
    	/**
    	 * 数据随机数
    	 */
    	randomdata((byte)0x09),
    	/**
    	 * 明文数据长度
    	 */
    	plaintlen((byte)0x0A),
		/**
		 * IC卡数据
		 */
    	icData((byte)0x0B),
		/**
		 * 是否FallBack
		 */
    	fallback((byte)0x0C),
		/**
		 * pin长度
		 */
    	pinLen((byte)0x0D),
		/**
		 * 密文PINBLOCK
		 */
    	pinblock((byte)0x0E),
		/**
		 * 卡片序列号
		 */
		pansn((byte)0x0F),
		/**
		 * KSN
		 */
		ksn((byte)0x10),
		/**
		 * MAC
		 */
		mac((byte)0x11),
		/**
		 * MAC RANDOM
		 */
		macrandom((byte)0x12),
		/**
		 * 加密主账号
		 */
		encPAN((byte)0x13),
    	/**
    	 * 是否明文
    	 */
    	trackisplain((byte)0x14),
		/**
		 * 发卡码
		 */
    	cardname((byte)0x15),
    	/**
    	 * 最大值
    	 */
    	Max((byte)0xFF);
    	
    	byte tag;
    	/**
    	 * The parameter is an int, and the (byte) casts on the constants widen to int on the way
    	 * in, so the value is narrowed back to a byte here.
    	 */
    	Tag(int tag){
    		this.tag = (byte)tag;
    	}
    	
    	public byte toByte(){
    		return tag;
    	}
	}
}
