/*
 * Wraps a received frame and reads its fields in order through a cursor that starts after the
 * 10-byte header. A non-negative len is the frame length, and a negative len is a transport error
 * code from MessageComm.
 */
package com.mf.mpos.message;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.util.Misc;

public class MessageRecv {
	public byte[] src;
	public int len;
	int index = 10;

	public MessageRecv(byte[] recv, int len) {
		this.src = recv;
		this.len = len;

		if (this.len > 0) {
		}

	}

	public MessageRecv(String s) {
		src = Misc.asc2hex(s, s.length(), 0);
		len = s.length() / 2;
	}

	public byte[] getBody() {
		// The body leaves out the 10-byte header and the last 2 bytes, so a 129-byte frame yields
		// 117 bytes.
		byte[] t = new byte[len - 12];
		Misc.memcpy(t, 0, src, 10, t.length);
		return t;
	}

	/**
	 * 获取当前交易后的CommRet返回値
	 * 
	 * @return
	 */
	public CommEnum.COMMRET getCommRet() {
		if (len < 0) {
			return MessageComm.convertBluetoothCommErr(len);
		}
		try {
			// Bytes 8 and 9 hold the result as two ASCII decimal digits used as the COMMRET
			// ordinal. Non-digits or an out-of-range ordinal give OTHERERR.
			String tv = new String(src, 8, 2);
			int i = Integer.parseInt(tv);
			return CommEnum.COMMRET.values()[i];

		} catch (Exception ex) {

			return CommEnum.COMMRET.OTHERERR;
		}

	}

	String bytetoString(byte[] b, int index, int count) {
		return Misc.BytesToStr(b, index, count);
	}

	public byte[] readBytes(int size) {
		byte[] t = new byte[size];
		Misc.memcpy(t, 0, src, index, size);
		index += size;

		return t;
	}

	public boolean isIndexEnd() {
		// The last 2 bytes are not counted as fields.
		return index >= len - 2;
	}

	public String readString(int size) {
		String t = bytetoString(src, index, size);
		index += size;
		return t;
	}

	public byte readByte() {
		byte t = src[index];
		index += 1;

		return t;
	}

	public byte[] readLLByte() {
		byte[] ret = Misc.LLxx2Byte(src, index);
		// Skips the 2-byte length prefix and then the data.
		index += 2;
		index += ret.length;
		return ret;
	}

	public short readshort() {
		short dataLen = -1;

		// Reads two BCD bytes as a decimal number, so 0x01 0x23 gives 123, and a non-decimal digit
		// leaves -1. The cursor advances 2 either way.
		String str = String.format("%02x%02x", src[index], src[index + 1]);
		try {
			dataLen = (short) Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		index += 2;

		return dataLen;
	}

	public String readLLString(boolean bcdCompress) {

		String s;
		byte[] bconstumInfo = readLLByte();
		if (bcdCompress) {
			// With bcdCompress each byte expands into two characters.
			int actualLen = bconstumInfo.length * 2;
			byte[] dataBuff = new byte[actualLen];
			Misc.hex2asc(bconstumInfo, 0, actualLen, 0, dataBuff, 0);

			s = bytetoString(dataBuff, 0, dataBuff.length);
		} else {
			s = bytetoString(bconstumInfo, 0, bconstumInfo.length);
		}
		return s;
	}

	public String readhex2asc(int size) {
		return Misc.hex2asc(readBytes(size), size * 2, 0);
	}

}
