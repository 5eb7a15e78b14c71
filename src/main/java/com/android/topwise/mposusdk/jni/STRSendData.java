/*
 * Models one framed packet: header bytes, a two-byte big-endian data length and up to 2048 data
 * bytes. creatCmdSTR parses a received byte array into the fields. getCmdByte serializes the
 * fields into a frame ending with an XOR check byte and '@'. toString renders the fields as hex
 * for logging. recvDataExist matches two packets by command and type only, and the private helpers
 * append a four-byte DES-chained code to data.
 */
package com.android.topwise.mposusdk.jni;

import com.android.topwise.mposusdk.log.LogUtil;
import com.android.topwise.mposusdk.utils.StringUtil;
import com.android.topwise.mposusdk.utils.Tools;

/**
* @function Send data format定义
*/
public class STRSendData { 
	  private static final String TAG = STRSendData.class.getSimpleName();
	
	  public byte   cSTX;               // STX，start of text，(0x02)Fixed
	  public byte   cFrame;            // Frame，frame associate byte(0x01~0xFF)Fixed。
	  public byte[]   cTotleLen = new byte[2];   // Packet total length byte(0x0000~0xFFFF)Fixed
	  public byte   cType;              // Packet type byte. Distinguish PC -> mPOS packet or mPOS -> PC packet
	  public byte   cCMD;               // Command code byte
	  public byte   cSTACode;           // STA code byte
	  public byte[] 	cLen = new byte[2];               // len byte
	  public byte[] 	cBuf = new byte[2048]; 
	  
	  @Override
	  public String toString() {
		  // The two length bytes are turned into hex text and parsed in base 16, so {0x01,0x00}
		  // gives 256.
		  int mlen = Integer.parseInt(StringUtil.hexString(cLen), 16);
		  byte[] mCBuf = null;
		  if(mlen > 0)
		  {
			  mCBuf = new byte[mlen];
			  System.arraycopy(cBuf, 0, mCBuf, 0, mlen);
		  }
		 String mdata =  "cSTX: " + StringUtil.hexString(new byte[]{cSTX}) +"; "
		  +"cFrame: " + StringUtil.hexString(new byte[]{cFrame}) +"; "
		  +"cTotleLen: " +String.format("%04d", Integer.parseInt(StringUtil.hexString(cTotleLen), 16)) +"; "
		  +"cType: " + StringUtil.hexString(new byte[]{cType}) +"; "
		  +"cCMD: " + StringUtil.hexString(new byte[]{cCMD}) +"; "
		  +"cSTACode: "+ StringUtil.hexString(new byte[]{cSTACode}) +"; "
		  +"cLen: " + String.format("%04d", mlen) +"; "
		  +"cBuf: " +  StringUtil.hexString(mCBuf);
		  return mdata;
	  }
	  
	  public boolean recvDataExist(STRSendData strSendData) {
		  if (strSendData != null && strSendData.cCMD == this.cCMD && strSendData.cType == this.cType) return true;
		  else return false;	  
	  }
	  
	  public byte[] getCmdByte()
	  {
		  // Masking stops sign extension: cLen {0x01,0x80} gives 0x0180 = 384, while an unmasked
		  // 0x80 would be negative.
		  int cModLen = ((cLen[0] << 8) & 0xFF00) | (0xFF & cLen[1]);

		  // Ten bytes of framing (STX, frame, two of total length, type, command, two of data
		  // length, check byte, '@') plus the data; cLen {0x00,0x03} gives 13 bytes.
		  byte[] tmpPacketBuf = new byte[10 + cModLen];
		  // 帧头STX
		  int tmpPacketLen = 0;
		  tmpPacketBuf[tmpPacketLen++] = cSTX;

		  // 帧序号
		  tmpPacketBuf[tmpPacketLen++] = cFrame;

		  // 总长度

		  System.arraycopy(cTotleLen,0,tmpPacketBuf,tmpPacketLen,2);
		  tmpPacketLen += 2;

		  // 数据包类型
		  tmpPacketBuf[tmpPacketLen++] = cType;

		  // 命令码
		  tmpPacketBuf[tmpPacketLen++] = cCMD;
		 
		  // 模块内数据长度
		  System.arraycopy(cLen,0,tmpPacketBuf,tmpPacketLen,2);
		  tmpPacketLen += 2;

		  // 模块内数据内容
		  System.arraycopy(cBuf,0,tmpPacketBuf,tmpPacketLen,cModLen);
		  tmpPacketLen += cModLen;

		  int tmpCheckXorCode = 0x00;
		  // The check byte XORs everything after STX and frame, from the total length through the
		  // data, and only its low 8 bits are kept.
		  for(int i=2;i<tmpPacketLen;i++){
			  tmpCheckXorCode ^= (int)tmpPacketBuf[i];
		  }
		  // 校验码
		  tmpPacketBuf[tmpPacketLen++] = (byte)tmpCheckXorCode;//校验码
		  tmpPacketBuf[tmpPacketLen++] = '@';//0x40
		  return  tmpPacketBuf;
	  }
	  
	  public static STRSendData creatCmdSTR(byte[] data) {
		  // A packet needs nine header bytes: STX, frame, two of total length, type, command,
		  // status, and two of data length.
		  if (data == null || data.length < 9) {
			  throw new IllegalArgumentException("packet too short");
		  }
		  STRSendData str = new STRSendData();
		  str.cSTX = data[0];
		  str.cFrame = data[1];
		  System.arraycopy(data, 2, str.cTotleLen, 0, 2);
		  str.cType = data[4];
		  str.cCMD = data[5];
		  str.cSTACode = data[6];
		  System.arraycopy(data, 7, str.cLen, 0, 2);
		  int mlen = ((str.cLen[0] << 8) & 0xFF00) | (0xFF & str.cLen[1]);
		  // The declared length must fit both the 2048-byte buffer and the bytes left after the
		  // header; any bytes beyond it are not read.
		  if (mlen > str.cBuf.length || mlen > data.length - 9) {
			  throw new IllegalArgumentException("invalid data length: " + mlen);
		  }
		  System.arraycopy(data, 9, str.cBuf, 0, mlen);
		  return str;
	  }
	/**
	 * @Description 数据报数据校验码的计算与拼接
	 *
	 * @param inData
	 * @return
	 */
	private byte[] packetVerificationCodePacket(byte[] inData){
		int sourceLength = inData.length;
		byte[] result = new byte[sourceLength + 4];

		// The code covers every byte but the last, and the last input byte moves to the end. Ten
		// input bytes give 14: data at 0..8, code at 9..12, last byte at 13.
		byte[] desData = new byte[sourceLength - 1];
		result[sourceLength + 3] = inData[sourceLength - 1];
		System.arraycopy(inData,0,result,0,sourceLength - 1);
		System.arraycopy(inData,0,desData,0,sourceLength - 1);
		byte[] encodeData = calcDesCode(desData);
		System.arraycopy(encodeData,0,result,sourceLength - 1,4);
		return result;
	}

	/**
	 * @Description des校验码计算
	 *
	 * @param inData
	 * @return
	 */
	private byte[] calcDesCode(byte[] inData) {
		byte[] result = new byte[4];
		if(null == inData) {
			LogUtil.e(TAG, "calcDesCode() data is null");
		} else {
			int sourceLength = inData.length;
			int dataLength = sourceLength;
			int remainder = sourceLength % 8;

			// Data is zero-padded to a multiple of 8, so 13 bytes become 16 and two rounds run.
			if (remainder != 0) {
				dataLength += (8 - remainder);
			}

			byte[] newData = new byte[dataLength];
			System.arraycopy(inData, 0, newData, 0, sourceLength);//源数据赋予到新数据
			int runTime = dataLength / 8;
			byte[] xorData = new byte[8];
			byte[] sourceData = new byte[8];
			byte[] key = new byte[8];
			System.arraycopy(newData, 0, sourceData, 0, 8);
			for (int i = 0;i < runTime; i++) {
				// The first round XORs with zeros; each later round XORs the previous cipher
				// output with the next 8-byte block before encrypting, which chains the blocks.
				sourceData = Tools.xorEncrypt(sourceData,xorData);
				sourceData = Tools.desEncode(new String(key), sourceData);
				if (i + 1 < runTime) {
					System.arraycopy(newData, (i + 1)*8, xorData, 0, 8);
				}
			}
			// Only the first 4 bytes of the final block are kept; if desEncode returns null, the
			// result stays all zero bytes.
			if (null !=sourceData) {
				System.arraycopy(sourceData, 0, result, 0, 4);
			}
		}
		return result;
	}

}
