/*
 * Builds commands for the device's card slots, PIN pad, keys and EMV flow, and sends them through
 * a SwipeHandler in one of two ways. The boolean write* methods send one-way with writeCipherCode,
 * and their true result only means the command was handed over. The others block on
 * getDataWithCipherCode and either parse the reply string or return it raw. Commands are
 * space-separated two-digit hex bytes, usually led by a length byte that counts the bytes after
 * it; large counts become 'ff' followed by the excess. Most methods first call isReady, and many
 * report failures by passing an ErrMsg to handler.onExceptionData while still returning the raw
 * reply or null.
 */
package com.symevan;

import android.util.Log;

import com.symevan.enums.KeyPadModel;
import com.symevan.enums.PayCompany;
import com.symevan.enums.TrackEncryptedMode;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The only per-instance state is the handler and the APDU reply marker. The int constants are
 * public static and not final, so reassigning one changes what every instance sends and accepts.
 */
public class Settings {

	/**
	 * 写密钥类型:明文
	 */
	public static int TYPE_PLAINTEXT = 0x01;

	/**
	 * 写密钥类型:3DES
	 */
	public static int TYPE_3DES = 0x02;

	/**
	 * 写密钥类型:dukpt
	 */
	public static int TYPE_DUKPT = 0x03;

	/**
	 * 写密钥类型:dukpt-HSM
	 */
	public static int TYPE_DUKPT_HSM = 0x04;

	/**
	 * 设置磁道模式:Track 1
	 */
	public static int TRACK_1 = 0x01;

	/**
	 * 设置磁道模式:Track 2
	 */
	public static int TRACK_2 = 0x02;

	/**
	 * 设置磁道模式:Track 1&2 磁道1+磁道2
	 */
	public static int TRACK_BOTH = 0x03;

	/**
	 * IC卡SLOT
	 */
	public static int SLOT_IC = 0x00;

	/**
	 * RF卡SLOT
	 */
	public static int SLOT_RF = 0x05;

	/**
	 * RF-M1卡SLOT
	 */
	public static int SLOT_M1 = 0x06;

	/**
	 * 密码键盘:明文
	 */
	public static int PIN_TYPE_PLAIN_TEXT = 0x02;

	/**
	 * 密码键盘:3DES
	 */
	public static int PIN_TYPE_3DES = 0x01;

	/**
	 * 密码键盘:DUKPT
	 */
	public static int PIN_TYPE_DUKPT = 0x00;

	/**
	 * APDU:写明文,读明文
	 */
	public static int APDU_WP_RP = 0x01;

	/**
	 * APDU:写明文,读3DES
	 */
	public static int APDU_WP_R3DES = 0x02;

	/**
	 * APDU:写明文,读DUKPT
	 */
	public static int APDU_WP_RDUKPT = 0x03;

	/**
	 * APDU:W3DES,R3DES
	 */
	public static int APDU_W3DES_R3DES = 0x04;

	/**
	 * APDU:WDUKPT,RDUKPT
	 */
	public static int APDU_WDUKPT_RDUKPT = 0x05;

	/**
	 * APDU:W3DES,RPLAINTEXT
	 */
	public static int APDU_W3DES_RP = 0x06;

	/**
	 * APDU:WDUKPT,RPLAINTEXT
	 */
	public static int APDU_WDUKPT_RP = 0x07;

    /**
     * EMV加密模式
     */
    public static int EMV_DATA_ENCRYPT = 0x01;

    /**
     * EMV解密模式
     */
    public static int EMV_DATA_DECRYPT = 0x02;

	/**
	 * Hex text that, when it ends a getDataWithAPDU(String) reply, marks the reply for XOR-chain
	 * decoding; the same text is then used to cut the marker off the decoded result.
	 */
	private String suffixMarker = "3f49434550";

	/**
	 * Set only by the constructor. Methods that skip isReady, such as setSpeed, debugTest, pinOpen
	 * and the EMV starters, use it without any null or power check.
	 */
	private SwipeHandler handler;

	/**
	 * @param handler 与设备通信的SwipeHandler
	 * @see SwipeHandler
	 */
	public Settings(SwipeHandler handler) {
		this.handler = handler;
	}

	/**
	 * 读设备版本号
	 *
	 * @return boolean
	 */
	public boolean writeVersion() {
		// Every write* method follows this pattern: when the handler is missing or powered off it
		// returns false without sending and without reporting an error.
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command0104);
		return true;
	}

	/**
	 * 读取设备SN号
	 *
	 * @return boolean
	 */
	public boolean writeGetSN() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command0103);
		return true;
	}

	/**
	 * 设置设备密钥类型(如果未连接,则不能设置)
	 *
	 * @param value TYPE_PLAINTEXT/TYPE_3DES/TYPE_DUKPT/TYPE_DUKPT_HSM
	 * @return boolean
	 */
	public boolean writeMode(int value) {
		if (!isReady()) {
			return false;
		}
		// Each key-type constant maps to its own fixed command; any other value sends nothing and
		// returns false. The comparisons read the static fields at call time.
		if (value == TYPE_PLAINTEXT) {
			handler.writeCipherCode(CommandCodes.command0105);
		} else if (value == TYPE_3DES) {
			handler.writeCipherCode(CommandCodes.command0106);
		} else if (value == TYPE_DUKPT) {// 设置DUKPT模式下使用的指令
			handler.writeCipherCode(CommandCodes.command0101);
		} else if (value == TYPE_DUKPT_HSM) {// 设置DUKPT-HSM模式下使用的指令
			handler.writeCipherCode(CommandCodes.command0107);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 设置磁道模式
	 *
	 * @param value TRACK_1,TRACK_2,TRACK_BOTH
	 * @return boolean
	 */
	public boolean writeReadMode(int value) {
		if (!isReady()) {
			return false;
		}
		// Only the three track constants are accepted; any other value returns false with nothing
		// sent.
		if (value == TRACK_1) {
			handler.writeCipherCode(CommandCodes.command020801);
		} else if (value == TRACK_2) {
			handler.writeCipherCode(CommandCodes.command020802);
		} else if (value == TRACK_BOTH) {
			handler.writeCipherCode(CommandCodes.command020803);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 3Des 密钥
	 *
	 * @param value 密钥数据
	 * @return boolean
	 */
	public boolean writeDESKey(String value) {
		if (!isReady()) {
			return false;
		}
		// The key is trimmed but its hex content and length are not checked, so any text is sent
		// after the prefix; a null value throws NullPointerException at trim.
		handler.writeCipherCode(CommandCodes.command1102 + " " + value.trim());
		return true;
	}

	/**
	 * Dukpt(主)密钥
	 *
	 * @param value1 主密钥
	 * @param value2 附加数据
	 * @return boolean
	 */
	public boolean writeDUKPTKey(String value1, String value2) {
		if (!isReady()) {
			return false;
		}
		// The command is the fixed prefix, the trimmed key and the trimmed extra data, joined by
		// single spaces; both strings must be non-null.
		handler.writeCipherCode(CommandCodes.command1b02 + " " + value1.trim() + " " + value2.trim());
		return true;
	}

	/**
	 * Dukpt(第二)密钥
	 *
	 * @param value1 第二密钥
	 * @param value2 附加数据
	 * @return boolean
	 */
	public boolean writeSecondDUKPTKey(String value1, String value2) {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command1b20 + " " + value1.trim() + " " + value2.trim());
		return true;
	}

	/**
	 * 锁定设备
	 *
	 * @return boolean
	 */
	public boolean writeLock() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command0102);
		return true;
	}

	/**
	 * 用密码临时解锁设备
	 *
	 * @param value 密码
	 * @return boolean
	 */
	public boolean writeUnlock(String value) {
		if (!isReady()) {
			return false;
		}
		// Unlike the key writers, the password is appended without trimming, so surrounding spaces
		// reach the device.
		handler.writeCipherCode(CommandCodes.command0b09 + " " + value);
		return true;
	}

	/**
	 * 用密码永久解锁设备
	 *
	 * @param value 密码
	 * @return boolean
	 */
	public boolean writeForeverUnlock(String value) {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command0b0a + " " + value);
		return true;
	}

	/**
	 * 向设备写入SN
	 *
	 * @param value SN号(16进制串)
	 * @return boolean
	 */
	public boolean writeSN(String value) {
		if (!isReady()) {
			return false;
		}
		// value is appended as given, with no trimming or format check.
		handler.writeCipherCode(CommandCodes.command1106 + " " + value);
		return true;
	}

	/**
	 * 将普通序列号转成设备需要的序列号字符串:补f至26位,追加异或校验码和"0000",每两位以空格分隔
	 *
	 * @param sn 传入的SN序列号
	 * @return 组装后的序列号字符串
	 */
	public String formatSN(String sn) {
		// Pads sn with 'f' to 26 hex digits, adds a one-byte XOR checksum of those 13 bytes and
		// then "0000", and spaces the result. For example, "1234" gets 22 'f' digits; 0x12^0x34 is
		// 0x26, XOR with eleven 0xff bytes gives 0xd9, so the result is "12 34 ff … ff d9 00 00 "
		// with a trailing space.
		int length = sn.length();
		StringBuffer buffer = new StringBuffer(32);
		buffer.append(sn);
		// An sn longer than 26 characters is not padded; only its first 26 characters feed the
		// checksum, but the whole string is kept in the output.
		int temp = (26 - length);
		while (temp > 0) {
			buffer.append("f");
			temp--;
		}

		// 获取校验码
		int checkCode = 0;
		// The first byte seeds checkCode rather than being XORed into 0, which gives the same
		// value. Non-hex characters make parseInt throw NumberFormatException out of the method.
		for (int i = 0; i < 26; i += 2) {
			if (i == 0) {
				String hex = buffer.substring(i, i + 2);
				checkCode = Integer.parseInt(hex, 16);
				continue;
			}
			String hex = buffer.substring(i, i + 2);
			checkCode = checkCode ^ Integer.parseInt(hex, 16);
		}
		// toHexString drops leading zeros, so a checksum below 16 gets a '0' first, e.g. 0x0a
		// becomes "0a".
		if (checkCode < 16) {
			buffer.append(0);
		}
		buffer.append(Integer.toHexString(checkCode));
		buffer.append("0000");
		// Inserts a space after every two characters, so the returned string ends with a space.
		return buffer.toString().replaceAll("..", "$0 ");
	}

	/**
	 * 读取保密的"跟踪数据"
	 *
	 * @return boolean
	 */
	public boolean writeGetData() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command020705);
		return true;
	}

	/**
	 * 读取电池
	 *
	 * @return boolean
	 */
	public boolean writeGetBattery() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command02070a);
		return true;
	}

	/**
	 * 读取KSN数据
	 *
	 * @return boolean
	 */
	public boolean writeGetKSN() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command03070700);
		return true;
	}

	/**
	 * 复位对应卡(ic,rf)
	 *
	 * @param slot SLOT_IC/SLOT_RF/SLOT_M1
	 * @return boolean
	 */
	public boolean writeReset(int slot) {
		if (!isReady()) {
			return false;
		}
		// The slot becomes one hex byte after the prefix, e.g. SLOT_RF (5) becomes "05". The value
		// is not checked against the three slot constants.
		handler.writeCipherCode(CommandCodes.command030700 + " " + getHexString(slot));
		return true;
	}

	/**
	 * 关闭某个控制卡(ic,rf)
	 *
	 * @param slot SLOT_IC/SLOT_RF/SLOT_M1
	 * @return boolean
	 */
	public boolean writeOff(int slot) {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command030701 + " " + getHexString(slot));
		return true;
	}

	/**
	 * 激活IC卡
	 *
	 * @return boolean
	 */
	public boolean writeICReset() {
		if (!isReady()) {
			return false;
		}
		// writeReset repeats the readiness check; this outer check only returns early.
		return writeReset(SLOT_IC);
	}

	/**
	 * 随机数
	 *
	 * @return boolean
	 */
	public boolean writeICRandom() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command09070300050084000008);
		return true;
	}

	/**
	 * 启动IC卡EMV流程
	 *
	 * @return boolean
	 */
	public boolean writeICEMV() {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(CommandCodes.command03070b00);
		return true;
	}

	/**
	 * 关闭IC卡
	 *
	 * @return boolean
	 */
	public boolean writeICOff() {
		if (!isReady()) {
			return false;
		}
		return writeOff(SLOT_IC);
	}

	/**
	 * 发送APDU指令
	 *
	 * @param apdu 指定APDU
	 * @return boolean
	 */
	public boolean writeAPDU(String apdu) {
		// Defaults control to 0. The two-argument overload then defaults the type to plaintext
		// write and read, so every overload ends in buildApdu.
		return writeAPDU(0, apdu);
	}

	/**
	 * @param control APDU控制码
	 * @param apdu    APDU指令
	 * @return boolean
	 */
	public boolean writeAPDU(int control, String apdu) {
		return writeAPDU(APDU_WP_RP, control, apdu);
	}

	/**
	 * 发送APDU指令
	 *
	 * @param apduType APDU_WP_RP/APDU_WP_R3DES/APDU_WP_RDUKPT/APDU_W3DES_R3DES/
	 *                 APDU_WDUKPT_RDUKPT/APDU_W3DES_RP/APDU_WDUKPT_RP
	 * @param control  APDU控制码
	 * @param apdu     APDU指令
	 * @return boolean
	 */
	public boolean writeAPDU(int apduType, int control, String apdu) {
		if (!isReady()) {
			return false;
		}
		handler.writeCipherCode(buildApdu(apduType, control, apdu));
		return true;
	}

	/**
	 * 同步读取设备SN号
	 *
	 * @return SN号,失败时为null
	 */
	public String getSN() {
		// When the device is not ready this reports ERR_1001 and returns null, unlike the plain
		// getters, which return null silently.
		if (!isReady()) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, ErrMsg.MSG_DIS));
			return null;
		}
		String sn = null;
		try {
			sn = handler.getDataWithCipherCode(CommandCodes.command0103);

			// A null reply, or a reply containing "ff" anywhere, is returned unchanged and
			// untrimmed; only the null case is reported.
			if (sn == null || sn.contains("ff")) {
				if (sn == null) {
					handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, ErrMsg.MSG_NULL));
				}
				return sn;
			} else {
				// The reply is unspaced hex, so it is cut into two-digit blocks. For an
				// even-length reply, blocks[length/2 - 2] is the second-to-last byte, which serves
				// as a length tag.
				String[] blocks = sn.replaceAll("..", "$0 ").trim().split(" ");
				String lengthTag = blocks[sn.length() / 2 - 2];
				// For a tag beginning with '1', only its remaining digits count the unused bytes
				// out of 15, and one more hex digit is cut. For example, tag "12" gives offset 2
				// and 13 valid bytes, keeping 25 digits. Tag "03" gives 12 valid bytes and keeps
				// 24 digits.
				if (lengthTag.startsWith("1")) {
					int offsetLength = Integer.parseInt(lengthTag.substring(1), 16);
					int validLength = 15 - offsetLength;
					sn = sn.substring(0, validLength * 2 - 1);
				} else {
					int offsetLength = Integer.parseInt(lengthTag, 16);
					int validLength = 15 - offsetLength;
					sn = sn.substring(0, validLength * 2);
				}
				return sn;
			}
		} catch (Exception e) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, sn + ";" + e.getMessage()));
			return null;
		}
	}

	/**
	 * 同步读取电池
	 *
	 * @return 电池信息
	 */
	public String getBattery() {
		if (!isReady()) {
			return null;
		}
		// Unlike writeGetBattery, this waits for the reply and returns it raw; it returns null
		// when not ready, with no report.
		return handler.getDataWithCipherCode(CommandCodes.command02070a);
	}

	/**
	 * 同步读取KSN数据
	 * 
	 * @return KSN
	 */
	public String getKSN() {
		if (!isReady()) {
			return null;
		}
		return handler.getDataWithCipherCode(CommandCodes.command03070700);
	}

	/**
	 * 同步复位对应卡(ic,rf)
	 * 
	 * @param slot
	 *            SLOT_IC/SLOT_RF/SLOT_M1
	 * @return 复位信息
	 */
	public String reset(int slot) {
		if (!isReady()) {
			return null;
		}
		// Builds the same command as writeReset but waits for the device's reply.
		return getDataWithCipherCode(CommandCodes.command030700 + " " + getHexString(slot));
	}

	/**
	 * 同步关闭对应卡(ic,rf)
	 * 
	 * @param slot
	 *            SLOT_IC/SLOT_RF/SLOT_M1
	 * @return 电源关闭信息
	 */
	public String off(int slot) {
		if (!isReady()) {
			return null;
		}
		return getDataWithCipherCode(CommandCodes.command030701 + " " + getHexString(slot));
	}

	/**
	 * 设置自动关机时间
	 * 
	 * @param second
	 * @return
	 */
	public String autoPowerOff(int second) {
		// Splits the seconds into two bytes using base 255 rather than 256. For example, 600 gives
		// lo 600 % 255 = 90 ("5a") and hi 2, so the command is "03 92 5a 02". From 65280 seconds
		// upward, hi needs more than two hex digits. No readiness check is made before sending.
		String time = "";

		time = "03 92 ";

		int lo = second % (255);
		int hi = second / 255;

		time += (getHexString(lo) + " " + getHexString(hi));
		// Logs the built command at error level under the tag "Time" on every call.
		Log.e("Time", time);
		return handler.getDataWithCipherCode(time);
	}

	/**
	 * 同步复位IC卡
	 * 
	 * @return 复位信息
	 */
	public String icReset() {
		if (!isReady()) {
			return null;
		}
		return reset(SLOT_IC);
	}

	/**
	 * 同步随机数
	 * 
	 * @return 随机数
	 */
	public String icRandom() {
		if (!isReady()) {
			return null;
		}
		return getDataWithCipherCode(CommandCodes.command09070300050084000008);
	}

	/**
	 * 启动IC卡EMV流程
	 * 
	 * @return 响应信息
	 */
	public String icEMV() {
		if (!isReady()) {
			return null;
		}
		return getDataWithCipherCode(CommandCodes.command03070b00);
	}

	/**
	 * 同步关闭IC卡
	 * 
	 * @return
	 */
	public String icOff() {
		if (!isReady()) {
			return null;
		}
		return off(SLOT_IC);
	}

	/**
	 * 同步发送APDU指令;以suffixMarker结尾的返回数据会先做异或还原
	 * 
	 * @param apdu
	 *            APDU指令
	 * @return 返回信息
	 */
	public String getDataWithAPDU(String apdu) {
		// Sends with control 0 and the plaintext type, then decodes the reply only when it ends
		// with suffixMarker.
		String data = getDataWithAPDU(0, apdu);
		try {
			if (data != null && data.endsWith(suffixMarker)) {
				// 异或还原用的密钥
				int[] abc = { 0, 0, 0, 0, 0, 0, 0, 0 };
				// elements[0] is the payload length byte. The block holds that byte, dataLength
				// payload bytes and two more, so the reply must contain at least dataLength + 3
				// bytes or parsing throws into the catch.
				String[] elements = data.replaceAll("..", "$0 ").split(" ");
				int dataLength = Integer.parseInt(elements[0], 16);
				int[] dataBlock = new int[1 + dataLength + 2];
				for (int i = 0; i < dataBlock.length; i++) {
					dataBlock[i] = Integer.parseInt(elements[i], 16);
				}
				// Chained XOR: byte i+1 is XORed with the key entry and with the original byte
				// before it. temp keeps that original, because dataBlock[i] has already been
				// overwritten. For original bytes 03 10 22, the new byte 1 is 03^10^k0 and the new
				// byte 2 is 10^22^k1.
				int temp = dataBlock[0];
				for (int i = 0; i < dataLength + 2; i++) {
					int pre = temp;
					temp = dataBlock[i + 1];
					dataBlock[i + 1] = pre ^ abc[i % 8] ^ dataBlock[i + 1];
				}
				// Only the length byte and the decoded bytes are rewritten. Any bytes after them,
				// including the marker, keep their original text.
				for (int i = 0; i <= (dataLength + 2); i++) {
					elements[i] = Integer.toHexString(dataBlock[i]);
				}
				// Restores the two-digit width that toHexString drops, e.g. 5 becomes "05".
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].length() != 2) {
						elements[i] = "0" + elements[i];
					}
				}
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < elements.length; i++) {
					buffer.append(elements[i]);
				}
				data = buffer.toString();
				// The bytes are joined without spaces. Everything from the first occurrence of
				// suffixMarker onward is dropped, so a decoded payload that happens to contain the
				// marker text is cut at that point.
				return data.trim().split(suffixMarker)[0];
			} else {
				if (data == null) {
					handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, ErrMsg.MSG_NULL));
				}
			}
		} catch (Exception e) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, data + ";" + e.getMessage()));
		}
		return data;
	}

	/**
	 * @param control
	 *            APDU控制码
	 * @param apdu
	 *            APDU指令
	 * @return
	 */
	public String getDataWithAPDU(int control, String apdu) {
		// Defaults the type to plaintext write and read, like the matching writeAPDU overload.
		return getDataWithAPDU(APDU_WP_RP, control, apdu);
	}

	/**
	 * 同步发送APDU指令
	 * 
	 * @param apduType
	 *            APDU_WP_RP/APDU_WP_R3DES/APDU_WP_RDUKPT/APDU_W3DES_R3DES/
	 *            APDU_WDUKPT_RDUKPT/APDU_W3DES_RP/APDU_WDUKPT_RP
	 * @param control
	 *            APDU控制码
	 * @param apdu
	 *            APDU指令
	 * @return
	 */
	public String getDataWithAPDU(int apduType, int control, String apdu) {
		if (!isReady()) {
			return null;
		}
		// Returns null silently when not ready. An invalid apduType makes buildApdu throw
		// IllegalArgumentException, which propagates to the caller.
		return handler.getDataWithCipherCode(buildApdu(apduType, control, apdu));
	}

	/**
	 * 拼装成完整的APDU指令
	 * 
	 * @param apduType
	 *            APDU_WP_RP/APDU_WP_R3DES/APDU_WP_RDUKPT/APDU_W3DES_R3DES/
	 *            APDU_WDUKPT_RDUKPT/APDU_W3DES_RP/APDU_WDUKPT_RP
	 * @param control
	 *            APDU控制码
	 * @param apdu
	 *            APDU指令
	 * @return 完整指令
	 */
	private String buildApdu(int apduType, int control, String apdu) {
		// apdu is expected as space-separated two-digit hex bytes, and heads is its first byte.
		// The three plaintext-write types send apdu whole. The others drop that first byte and its
		// space here and later put it in the fourth header slot.
		String heads = apdu.substring(0, 3).trim();
		if (apduType != APDU_WP_RP && apduType != APDU_WP_R3DES && apduType != APDU_WP_RDUKPT) {
			// 非明文写入时,去除3位头,头部稍后单独拼接
			apdu = apdu.substring(3);
		}
		StringBuffer buffer = new StringBuffer();
		// Byte count of spaced text is (characters + 1) / 3, e.g. "00 a4 04" has 8 characters and
		// so 3 bytes. Adding 4 covers the two type bytes, the control byte and the fourth slot.
		// Counts of 255 or more are written as "ff" plus the excess, e.g. 260 becomes "ff 05".
		int length = (apdu.trim().length() + 1) / 3 + 4;
		if (length >= 255) {
			buffer.append(getHexString(255)).append(" ").append(getHexString(length - 255));
		} else {
			buffer.append(getHexString(length));
		}

		// The two bytes after the length encode the write and read modes. The type is only checked
		// here, after the length is computed, and an unknown type throws.
		if (apduType == APDU_WP_RP) {
			buffer.append(" 07 03 ");
		} else if (apduType == APDU_WP_R3DES) {
			buffer.append(" 07 08 ");
		} else if (apduType == APDU_WP_RDUKPT) {
			buffer.append(" 07 09 ");
		} else if (apduType == APDU_W3DES_R3DES) {
			buffer.append(" 07 04 ");
		} else if (apduType == APDU_WDUKPT_RDUKPT) {
			buffer.append(" 07 06 ");
		} else if (apduType == APDU_W3DES_RP) {
			buffer.append(" 07 10 ");
		} else if (apduType == APDU_WDUKPT_RP) {
			buffer.append(" 07 11 ");
		} else {
			throw new IllegalArgumentException("Type invalid!");
		}
		// control should fit one byte; getHexString gives more than two digits for values above
		// 255.
		buffer.append(getHexString(control));
		buffer.append(" ");
		if (apduType == APDU_WP_RP || apduType == APDU_WP_R3DES || apduType == APDU_WP_RDUKPT) {
			// Plaintext-write types put the apdu byte count, capped at 255, in the fourth slot.
			// For example, "00 84 00 00 08" with control 0 gives "09 07 03 00 05 00 84 00 00 08".
			int topLength = ((apdu.trim().length() + 1) / 3);
			topLength = topLength >= 255 ? 255 : topLength;
			buffer.append(getHexString(topLength));
		} else {
			buffer.append(heads);
		}
		buffer.append(" ");
		buffer.append(apdu.trim());
		return buffer.toString();
	}

	/**
	 * 同步发送密文指令
	 *
	 * @param code 命令
	 * @return 信息
	 */
	public String getDataWithCipherCode(String code) {
		// Passes straight to the handler with no readiness check; several methods below rely on
		// this alone.
		return handler.getDataWithCipherCode(code);
	}

	/**
	 * 开启键盘
	 *
	 * @param value PIN_TYPE_PLAIN_TEXT 明文,PIN_TYPE_3DES 3DES,PIN_TYPE_DUKPT DUKPT
	 * @return 信息
	 */
	public String pinOpen(int value) {
		// Rejects any other value before sending anything. The command ends with the type byte
		// followed by a zero byte.
		if (value != PIN_TYPE_PLAIN_TEXT && value != PIN_TYPE_3DES && value != PIN_TYPE_DUKPT) {
			throw new IllegalArgumentException(
					"Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
		}
		return getDataWithCipherCode(
				CommandCodes.command040303 + " " + getHexString(value) + " " + getHexString(0));
	}

	/**
	 * 蓝牙键盘开启输入控制
	 * 
	 * @param keyPadModel 密码键盘型号,KeyPadModel.ZCS02时不发送密码
	 * @param password 密码键盘的输入密码
	 * @return
	 */
	public String blePinOpen(KeyPadModel keyPadModel, String password) {
		String response;
		StringBuffer buffer = new StringBuffer();
		// ZCS02 gets a fixed command and the password is ignored. Every other model reads
		// password.length(), so password must then be non-null.
		if (keyPadModel == KeyPadModel.ZCS02) {
			response = getDataWithCipherCode("03 03 00 01");
		} else {
			// The leading length byte is 4 plus one per password character, so it matches the hex
			// only when convertStringToHex yields one byte per character.
			buffer.append(getHexString(4 + password.length())).append(" ");
			buffer.append("03 00").append(" ");
			buffer.append("02").append(" ");
			buffer.append(getHexString(password.length()));
			buffer.append(StringUtils.convertStringToHex(password).replaceAll("..", "$0 ").trim());
			response = getDataWithCipherCode(buffer.toString());
		}
		return response;
	}

	/**
	 * 蓝牙键盘关闭输入
	 * 
	 * @return
	 */
	public String blePinClose() {
		return getDataWithCipherCode("02 03 01");
	}

	/**
	 * 关闭键盘
	 *
	 * @return 信息
	 */
	public String pinClose() {
		return getDataWithCipherCode(CommandCodes.command020304);
	}

	/**
	 * 清除密码数据
	 *
	 * @return 信息
	 */
	public String clearPinData() {
		return getDataWithCipherCode(CommandCodes.command020300);
	}

	/**
	 * 读取PIN密码内容
	 *
	 * @return 密码
	 */
	public String getPinData() {
		String response = getDataWithCipherCode(CommandCodes.command020301);
		String resultData = null;
		// The reply must begin with "23 ff". The third token is the PIN length, and the next that
		// many tokens are character codes, e.g. "23 ff 02 31 32" gives "12". A zero, negative or
		// unparsable length returns null. A length larger than the tokens present throws from the
		// loop, which is outside the try.
		if (response != null && response.startsWith("23 ff")) {
			String[] elements = response.split(" ");
			int length = 0;
			try {
				length = Integer.parseInt(elements[2], 16);
				if (length <= 0) {
					return resultData;
				}
			} catch (Exception e) {
				return resultData;
			}
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < length; i++) {
				buffer.append((char) Integer.parseInt(elements[i + 3], 16));
			}
			resultData = buffer.toString();
		}
		return resultData;
	}

	/**
	 * 获取PIN密码长度
	 * 
	 * @return 密码长度
	 */
	public int getPinCount() {
		String response = getDataWithCipherCode(CommandCodes.command020302);
		int resultData = 0;
		// The count is the second token read as hex. A reply not starting with "01 ", or an
		// unparsable token, leaves 0, so 0 also stands for failure.
		if (response != null && response.startsWith("01 ")) {
			String[] elements = response.split(" ");
			try {
				resultData = Integer.parseInt(elements[1], 16);
			} catch (Exception e) {
			}
		}
		return resultData;
	}

	/**
	 * 自动补为两位16进制
	 *
	 * @param value int值
	 * @return String
	 */
	public static String getHexString(int value) {
		// Pads to two digits only. Values of 256 and up give three or more digits, and negatives
		// give eight, so callers must keep values within 0..255 for a one-byte field.
		String hex = Integer.toHexString(value);
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return hex;
	}

	private boolean isReady() {
		// The readiness rule shared by most commands; a null handler counts as not ready.
		return handler != null && handler.isPowerOn();
	}

	/**
	 * 发送PAN信息
	 * 
	 * @param pan
	 *            以空格分隔的PAN
	 * @return boolean
	 */
	public boolean writePAN(String pan) {
		if (!isReady()) {
			return false;
		}
		// The length byte is the number of space-separated tokens in pan plus one. The length
		// byte, prefix and pan are joined directly, so any separating spaces must come from the
		// prefix and pan themselves.
		int length = pan.trim().split(" ").length + 1;
		handler.writeCipherCode(getHexString(length) + CommandCodes.command0e + pan);
		return true;
	}

	/**
	 * 同步获取设备加密KSN
	 * 
	 * @return 设备加密ksn
	 */
	public String getEncryptKSN() {
		if (!isReady()) {
			return null;
		}
		return handler.getDataWithCipherCode(CommandCodes.command027000);
	}

	/**
	 * 获取加密后的密码
	 *
	 * @param payCompany
	 *            渠道商
	 * @param pan
	 *            银行卡号
	 * @param pin
	 *            明文密码
	 * @return String
	 */
	public String getEncryptedPIN(PayCompany payCompany, String pan, String pin) {
		String response = null;
		if (!isReady()) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, ErrMsg.MSG_DIS));
			return response;
		}

		String panStr = "";// 卡号
		int type = 3;// 长度
		int panStrInt = 0;// 卡号长度,卡号小于13位时不带卡号

		// For a PAN of 13 or more digits, the 12 digits before the last one are used, e.g.
		// "1234567890123456" gives substring(3, 15) = "456789012345". A shorter or null PAN sends
		// no PAN digits and uses a length base of 3.
		if (pan != null && pan.length() >= 13) {
			panStr = pan.substring(pan.length() - 13, pan.length() - 1);
			type = 15;
			panStrInt = 12;
		}

		// 密码信息组合
		int total = type + 1 + pin.length();

		if (payCompany == PayCompany.SLC || payCompany == PayCompany.DEFAULT) {// 默认
			response = handler.getDataWithCipherCode(
					getHexString(total) + " " + CommandCodes.command8002 + getHexString(panStrInt) + " " + StringUtils
							.convertStringToHex(panStr + pin).replaceAll("..", "$0 ") + "00");
		} else if (payCompany == PayCompany.BXS) {
			response = handler.getDataWithCipherCode(
					getHexString(total) + " " + CommandCodes.command8102 + getHexString(panStrInt) + " " + StringUtils
							.convertStringToHex(panStr + pin).replaceAll("..", "$0 ") + "00");
		} else if (payCompany == PayCompany.ZFT) {
			response = handler.getDataWithCipherCode(
					getHexString(total) + " " + CommandCodes.command8302 + getHexString(panStrInt) + " " + StringUtils
							.convertStringToHex(panStr + pin).replaceAll("..", "$0 ") + "00");
		} else if (payCompany == PayCompany.XMPAY) {
			response = handler.getDataWithCipherCode(
					getHexString(total) + " " + CommandCodes.command8202 + getHexString(panStrInt) + " " + StringUtils
							.convertStringToHex(panStr + pin).replaceAll("..", "$0 ") + "00");
		} else {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, ErrMsg.MSG_NULL));
			return null;
		}

		// A null reply, or one equal to MSG_323F or MSG_333F, is reported as ERR_1009 but still
		// returned to the caller.
		if (response == null || response.equals(ErrMsg.MSG_323F) || response.equals(ErrMsg.MSG_333F)) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, response));
		}
		return response;
	}

	/**
	 * 执行签到
	 *
	 * @param value 签到数据,取前80位
	 * @return boolean
	 */
	public boolean writeSignIn(String value) {
		boolean result = false;
		// Null or odd-length data gives false without a report. Data beyond 80 hex digits (40
		// bytes) is cut. The length byte is bytes + 2, e.g. 32 digits give 16 + 2 = 18, sent as
		// "12". Success means the reply starts with "00".
		if (isReady() && value != null && value.length() % 2 == 0) {
			value = value.substring(0, Math.min(80, value.length()));
			String dataLength = getHexString((value.length() / 2) + 2);
			String command = dataLength + " " + CommandCodes.command8001 + value.replaceAll("..", "$0 ").trim();
			String response = handler.getDataWithCipherCode(command);
			result = (response != null && response.startsWith("00"));
		}
		return result;
	}

	/**
	 * 执行签到
	 *
	 * @param payCompany 渠道商
	 * @param value      签到数据
	 * @return boolean
	 */
	public boolean writeSignIn(PayCompany payCompany, String value) {
		boolean result = false;
		if (isReady() && value != null && value.length() % 2 == 0) {
			String command = null;
			// This overload does not cut data at 80 digits, so 254 or more data bytes make the
			// length byte wider than two digits.
			String dataLength = getHexString((value.length() / 2) + 2);
			if (payCompany == PayCompany.SLC || payCompany == PayCompany.DEFAULT) {// 默认渠道
				command = dataLength + " " + CommandCodes.command8001 + value.replaceAll("..", "$0 ").trim();
			} else if (payCompany == PayCompany.BXS) {
				command = dataLength + " " + CommandCodes.command8101 + value.replaceAll("..", "$0 ").trim();
			} else if (payCompany == PayCompany.ZFT) {
				command = dataLength + " " + CommandCodes.command8301 + value.replaceAll("..", "$0 ").trim();
			} else if (payCompany == PayCompany.SHFX) {
				command = dataLength + " " + CommandCodes.command8007 + value.replaceAll("..", "$0 ").trim();
			}
			String response = null;
			// A company not listed leaves command null, so nothing is sent and the null reply is
			// reported as ERR_1010.
			if (command != null) {
				response = handler.getDataWithCipherCode(command);
			}
			if (response != null && response.startsWith("00")) {
				result = true;
			} else {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1010, response));
			}
		} else {
			// A device that is not ready is reported here with the same format message as bad
			// data.
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1010, value + ";" + ErrMsg.MSG_FORMAT));
		}
		return result;
	}

	/**
	 * IC卡检测
	 * 
	 * @param heavyDuty
	 *            选择检测指令
	 * @return 响应以"6f 6b 3f 00 00 00"开头时为true
	 */
	public boolean writeICDetect(boolean heavyDuty) {
		if (!isReady()) {
			return false;
		}
		boolean result;
		// heavyDuty chooses between two detection commands. A reply starting with "6f 6b 3f 00 00
		// 00" cannot also start with any of the three excluded prefixes, so the result depends on
		// that prefix alone.
		String command = heavyDuty ? CommandCodes.command020c01 : CommandCodes.command020c00;
		String data = handler.getDataWithCipherCode(command);
		result = data != null && !(data.startsWith("32 3f 00 00 00") || data.startsWith("33 3f 00 00 00")
				|| data.startsWith("ff 3f 00 00 00")) && data.startsWith("6f 6b 3f 00 00 00");
		return result;
	}

	/**
	 * 获取MAC
	 * 
	 * @param payCompany
	 *            渠道
	 * @param mac
	 *            待计算的MAC
	 * @return String
	 */
	public String getMacBlock(PayCompany payCompany, String mac) {
		// Passes the sixteen-digit string that the three-argument overload checks for, so its XOR
		// step is skipped and the data is sent as padded.
		return getMacBlock(payCompany, "0000000000000000", mac);
	}

	/**
	 * 获取MAC
	 * 
	 * @param payCompany
	 *            渠道
	 * @param macKey
	 *            已签到密钥
	 * @param mac
	 *            待计算的MAC
	 * @return String
	 */
	public String getMacBlock(PayCompany payCompany, String macKey, String mac) {
		String response = null;

		// macKey must be a multiple of 16 hex digits. mac is padded with "00" up to a multiple of
		// 16, e.g. 20 digits gives offset 12, six "00", 32 digits. An odd-length mac stays odd
		// after padding.
		if (isReady() && macKey.length() % 16 == 0) {
			StringBuffer buffer = new StringBuffer(mac);
			if (buffer.length() % 16 != 0) { // 填充
				int offset = 16 - buffer.length() % 16;
				for (int i = 0; i < offset / 2; i++) {
					buffer.append("00");
				}
			}
			StringBuffer buffer2 = new StringBuffer();

			// Only the first 8 key bytes are XORed into the first 8 data bytes, even when the key
			// is longer; the rest of the data is appended unchanged.
			if (!macKey.equals("0000000000000000")) { // 非全0
				byte[] macKeys = StringUtils.convertHexToBytes(macKey);
				byte[] byteMac = StringUtils.convertHexToBytes(buffer.substring(0, 16));
				byte[] byteMacBlock = new byte[8];
				for (int i = 0; i < 8; i++) {
					byteMacBlock[i] = (byte) (macKeys[i] ^ byteMac[i]);
				}
				buffer2.append(StringUtils.convertBytesToHex(byteMacBlock));
				if (buffer.toString().length() > 16) {
					buffer2.append(buffer.substring(16));
				}
			} else {
				buffer2.append(buffer.toString());
			}

			// 数据长度
			String dataLength = getHexString(buffer.toString().length() / 2 + 4);
			if (buffer.toString().length() / 2 + 4 > 255) {
				dataLength = "ff " + getHexString(buffer.toString().length() / 2 + 4 - 255);
			}
			// Most companies send the data byte count as a high and a low byte in base 256.
			// SLC_MAC instead sends the number of 8-byte blocks and the remainder, so 16 bytes
			// give "00 10" in one case and "02 00" in the other.
			int byteHigh = (buffer.toString().length() / 2) / 256; // 高位长度
			int bytelow = (buffer.toString().length() / 2) % 256; // 低位长度

			if (payCompany == PayCompany.SLC || payCompany == PayCompany.DEFAULT) {// 默认渠道
				response = handler.getDataWithCipherCode(dataLength + " " + CommandCodes.command8003
						+ getHexString(byteHigh) + " " + getHexString(bytelow) + " "
						+ buffer2.toString().replaceAll("..", "$0 ").trim());
			} else if (payCompany == PayCompany.BXS) {
				response = handler.getDataWithCipherCode(dataLength + " " + CommandCodes.command8103
						+ getHexString(byteHigh) + " " + getHexString(bytelow) + " "
						+ buffer2.toString().replaceAll("..", "$0 ").trim());
			} else if (payCompany == PayCompany.NJ) {
				response = handler.getDataWithCipherCode(dataLength + " " + CommandCodes.command8005
						+ getHexString(byteHigh) + " " + getHexString(bytelow) + " "
						+ buffer2.toString().replaceAll("..", "$0 ").trim());
			} else if (payCompany == PayCompany.SS) {
				response = handler.getDataWithCipherCode(dataLength + " " + CommandCodes.command8006
						+ getHexString(byteHigh) + " " + getHexString(bytelow) + " "
						+ buffer2.toString().replaceAll("..", "$0 ").trim());
			} else if (payCompany == PayCompany.SLC_MAC) {
				int by = (buffer.toString().length() / 2) / 8;
				int by8 = (buffer.toString().length() / 2) % 8;
				response = handler.getDataWithCipherCode(dataLength + " " + CommandCodes.command8003 + getHexString(by)
						+ " " + getHexString(by8) + " " + buffer2.toString().replaceAll("..", "$0 ").trim());
			} else {
				// An unlisted company returns null here without sending anything or reporting.
				return null;
			}
			// Failed replies are reported with the company name appended but are still returned.
			if (response == null || response.equals(ErrMsg.MSG_323F) || response.equals(ErrMsg.MSG_333F)) {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1011, response + ";" + payCompany.toString()));
			}
		} else {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1011, ErrMsg.MSG_FORMAT));
		}

		return response;
	}

	/**
	 * 写入TMK(16进制)
	 *
	 * @param payCompany 渠道商
	 * @param value      密钥数据
	 * @return boolean
	 */
	public boolean writeTMK(PayCompany payCompany, String value) {
		boolean result = false;
		// The length byte is fixed per company rather than derived from value. A company not
		// listed sends nothing, and its null reply is reported as ERR_1002.
		if (isReady() && value != null && value.length() % 2 == 0) {
			String response = null;
			try {
				if (payCompany == PayCompany.SLC || payCompany == PayCompany.DEFAULT) {// 默认渠道

					response = handler.getDataWithCipherCode("12 " + CommandCodes.command8000 + value.replaceAll("..", "$0 ").trim());

				} else if (payCompany == PayCompany.BXS) {
					response = handler.getDataWithCipherCode("1a " + CommandCodes.command8100 + value.replaceAll("..", "$0 ").trim());
				} else if (payCompany == PayCompany.SHBF) {
					response = handler.getDataWithCipherCode("12 " + CommandCodes.command8200 + value.replaceAll("..", "$0 ").trim());
				} else if (payCompany == PayCompany.ZFT) {
					response = handler.getDataWithCipherCode("15 " + CommandCodes.command8300 + value.replaceAll("..", "$0 ").trim());
				}

				if (response == null || !response.startsWith("00")) {
					handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, response));
				} else {
					result = true;
				}
			} catch (Exception e) {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, response + ";" + e.getMessage()));
			}
		} else {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, ErrMsg.MSG_DIS + "或" + ErrMsg.MSG_FORMAT));
		}
		return result;
	}

	/**
	 * 写入TDK(16进制)
	 *
	 * @param payCompany 渠道商
	 * @param value      密钥数据
	 * @return boolean
	 */
	public boolean writeTDK(PayCompany payCompany, String value) {
		boolean result = false;
		// The length byte is fixed per company, as in writeTMK. Unlisted companies, including ZFT,
		// send nothing and report ERR_1003.
		if (isReady() && value != null && value.length() % 2 == 0) {
			String response = null;
			try {
				if (payCompany == PayCompany.SLC || payCompany == PayCompany.DEFAULT) {// 默认渠道
					response = handler
							.getDataWithCipherCode("12 " + CommandCodes.command8004 + value.replaceAll("..", "$0 ").trim());
				} else if (payCompany == PayCompany.BXS) {
					response = handler
							.getDataWithCipherCode("12 " + CommandCodes.command8104 + value.replaceAll("..", "$0 ").trim());
				} else if (payCompany == PayCompany.SHBF) {
					response = handler
							.getDataWithCipherCode("12 " + CommandCodes.command8204 + value.replaceAll("..", "$0 ").trim());
				}

				if (response == null || !response.startsWith("00")) {
					handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, response));
				} else {
					result = true;
				}
			} catch (Exception e) {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, response + ";" + e.getMessage()));
			}
		} else {
			// Reports only the disconnected message, even when the cause was a null or odd-length
			// value.
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, ErrMsg.MSG_DIS));
		}
		return result;
	}

	/**
	 * 检测设备此时的卡类型
	 * 
	 * @return
	 */
	public String writeDetectCard() {
		if (!isReady()) {
			return null;
		}
		return handler.getDataWithCipherCode(CommandCodes.command03070200);
	}

	/**
	 * 设置蓝牙名称
	 *
	 * @param bleName 蓝牙名称不大于16位
	 * @return boolean
	 */
	public boolean writeBLEName(String bleName) {
		boolean result = false;
		// The name must be 1 to 16 characters, and a null name throws. Its hex is padded with "00"
		// to 32 digits, assuming one byte per character, to fill the fixed 16-byte field after the
		// command byte under length byte 0x11.
		if (isReady() && bleName.length() <= 16 && bleName.length() > 0) {

			int zeroCount = 16 - bleName.length();
			String asciiString = StringUtils.convertStringToHex(bleName);
			if (zeroCount > 0) {
				for (int i = 0; i < zeroCount; i++) {
					asciiString += "00";
				}
			}

			String response = handler.getDataWithCipherCode("11 91 " + asciiString.replaceAll("..", "$0 ").trim());
			result = response != null && response.startsWith("00");
		}
		return result;
	}

	/**
	 * 下发16进制数据得到密文内容
	 * 
	 * @param payCompany
	 *            渠道商
	 * @param value
	 *            待加密数据
	 * @return
	 */
	public String getEncryptedData(PayCompany payCompany, String value) {
		String response = null;
		// Null or empty input is reported as ERR_1004 and returns null before any company check.
		if (value == null || value.equals("")) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, value + ";" + ErrMsg.MSG_FORMAT));
			return response;
		}

		// Odd-length data gets one trailing '0' digit, e.g. "abc" becomes "abc0", giving length 4
		// and the command "04 60 00 ab c0".
		if (value.length() % 2 != 0) {
			value += "0";
		}

		int length = value.length() / 2 + 2;

		if (payCompany == PayCompany.SLC) {// 默认渠道
			response = handler.getDataWithCipherCode(
					getHexString(length) + " 60 00 " + value.replaceAll("..", "$0 ").trim());
		} else if (payCompany == PayCompany.NJ) {
			response = handler.getDataWithCipherCode(
					getHexString(length) + " 60 01 " + value.replaceAll("..", "$0 ").trim());
		} else if (payCompany == PayCompany.SHBF) {
			response = handler.getDataWithCipherCode(
					getHexString(length) + " 60 02 " + value.replaceAll("..", "$0 ").trim());
		} else if (payCompany == PayCompany.XMPAY) {
			response = handler.getDataWithCipherCode(
					getHexString(length) + " 60 03 " + value.replaceAll("..", "$0 ").trim());
		} else if (payCompany == PayCompany.PAD_SLC) { // pad
			response = handler.getDataWithCipherCode("02 61 00");
		} else if (payCompany == PayCompany.PAD_NJ) { // pad
			response = handler.getDataWithCipherCode("02 61 01");
		} else if (payCompany == PayCompany.PAD_SHBF) { // pad
			response = handler.getDataWithCipherCode("02 61 02");
		} else if (payCompany == PayCompany.PAD_XMPAY) { // pad
			response = handler.getDataWithCipherCode("02 61 03");
		} else {
			// DEFAULT is not in this list, so it lands here as a format error.
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, ErrMsg.MSG_FORMAT + ";" + payCompany.toString()));
			return response;
		}

		if (response == null || response.equals(ErrMsg.MSG_323F) || response.equals(ErrMsg.MSG_333F)) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, response + ";" + payCompany.toString()));
		}
		return response;
	}

	/**
	 * Has no readiness check. The length byte is bytes + 1; counts over 255 become "ff" plus the
	 * excess, e.g. 300 bytes give 301, sent as "ff 2e".
	 */
	public String debugTest(String value) {
		String response = null;
		int length = value.length() / 2 + 1;
		if (length <= 255) {
			response = handler.getDataWithCipherCode(
					getHexString(length) + " " + CommandCodes.command90 + " " + value.replaceAll("..", "$0 ").trim());
		} else if (length > 255) {
			response = handler.getDataWithCipherCode("ff " + getHexString(length - 255) + " " + CommandCodes.command90
					+ " " + value.replaceAll("..", "$0 ").trim());
		}
		return response;
	}

	/**
	 * 设置速率
	 *
	 * @param value 0~10
	 * @return boolean
	 */
	public boolean setSpeed(int value) {
		boolean result = false;
		// Values outside 0..10 return false without sending. This method does not check readiness.
		if (value >= 0 && value <= 10) {
			handler.writeCipherCode("02 01 " + getHexString(value));
			result = true;
		}
		return result;
	}

	/**
	 * 开始EMV 流程
	 *
	 * @param kernelId 第一段数据(16进制)
	 * @param flagCode 第二段数据(16进制)
	 * @param amount   交易金额
	 * @return String 响应码
	 */
	public String startEmv(String kernelId, String flagCode, int amount) {
		// The fixed length 0D (13) covers the three header bytes, 6 bytes from kernelId and
		// flagCode together, and 4 amount bytes. It matches the command only when the two strings
		// total 12 hex digits.
		StringBuffer Command = new StringBuffer();
		Command.append("0D ");
		Command.append("07 00 00 ");
		Command.append(kernelId.replaceAll("..", "$0 "));
		Command.append(flagCode.replaceAll("..", "$0 "));
		// The amount is sent as 8 hex digits, e.g. 1000 gives "000003e8", sent as "00 00 03 e8". A
		// negative amount already has 8 digits, so it gets no padding.
		String amountHex = Integer.toHexString(amount);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < 8 - amountHex.length(); i++) {
			buffer.append("0");
		}
		Command.append(buffer.append(amountHex).toString().replaceAll("..", "$0 "));
		String response = getDataWithCipherCode(Command.toString().trim());
		// Any reply not starting with "00" is reported as ERR_1006 but still returned.
		if (response == null || !response.startsWith("00")) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, response + ";" + kernelId + ";" + flagCode + ";" + amount));
		}
		return response;
	}

	/**
	 * 发送交易金额('07 05')
	 *
	 * @param kernelId 第一段数据(16进制)
	 * @param type     第二段数据(16进制)
	 * @param amount   交易金额
	 * @return String 响应码
	 */
	public String sendAmount(String kernelId, String type, int amount) {
		// Same layout as startEmv with explicit fields, but with the "07 05 00" header; a failed
		// reply is reported as ERR_1006.
		StringBuffer buffer = new StringBuffer();
		buffer.append("0D ");
		buffer.append("07 05 00 ");
		buffer.append(kernelId.replaceAll("..", "$0 "));
		buffer.append(type.replaceAll("..", "$0 "));
		String amountHex = Integer.toHexString(amount);
		StringBuffer buffer1 = new StringBuffer();
		for (int i = 0; i < 8 - amountHex.length(); i++) {
			buffer1.append("0");
		}
		buffer.append(buffer1.append(amountHex).toString().replaceAll("..", "$0 "));
		String response = getDataWithCipherCode(buffer.toString().trim());
		if (response == null || !response.startsWith("00")) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, response + ";" + kernelId + ";" + type + ";" + amount));
		}
		return response;
	}

	/**
	 * 修改交易金额和交易时间('07 05')
	 *
	 * @param amount 交易金额
	 * @return String 响应码
	 */
	public String setAmount(int amount) {
		// Date and time come from the device clock. yyMMdd and HHmmss give six digits each, so
		// each is sent as three bytes and fills the 6-byte field under length 0D.
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd HHmmss", Locale.getDefault());
		String[] array = df.format(new Date()).split(" ");
		String date = array[0];
		String time = array[1];
		StringBuffer buffer = new StringBuffer();
		buffer.append("0D ");
		buffer.append("07 05 00 ");
		buffer.append(date.replaceAll("..", "$0 "));
		buffer.append(time.replaceAll("..", "$0 "));
		String amountHex = Integer.toHexString(amount);
		StringBuffer buffer1 = new StringBuffer();
		for (int i = 0; i < 8 - amountHex.length(); i++) {
			buffer1.append("0");
		}
		buffer.append(buffer1.append(amountHex).toString().replaceAll("..", "$0 "));
		String response = getDataWithCipherCode(buffer.toString().trim());
		if (response == null || !response.startsWith("00")) {
			// Failures from this method use ERR_1015, not the ERR_1006 used by the two other "07
			// 05" and "07 00" senders.
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1015, response + ";" + amount));
		}
		return response;
	}

	/**
	 * 开始EMV 流程,使用当前日期和时间
	 *
	 * @param amount 交易金额
	 * @return String 响应码
	 */
	public String startEmv(int amount) {
		// Same as setAmount but with the "07 00 00" header, and failures are reported as ERR_1006.
		SimpleDateFormat df = new SimpleDateFormat("yyMMdd HHmmss", Locale.getDefault());
		String[] array = df.format(new Date()).split(" ");
		String date = array[0];
		String time = array[1];
		StringBuffer buffer = new StringBuffer();
		buffer.append("0D ");
		buffer.append("07 00 00 ");
		buffer.append(date.replaceAll("..", "$0 "));
		buffer.append(time.replaceAll("..", "$0 "));
		String amountHex = Integer.toHexString(amount);
		StringBuffer buffer1 = new StringBuffer();
		for (int i = 0; i < 8 - amountHex.length(); i++) {
			buffer1.append("0");
		}
		buffer.append(buffer1.append(amountHex).toString().replaceAll("..", "$0 "));
		String response = getDataWithCipherCode(buffer.toString().trim());
		if (response == null || !response.startsWith("00")) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, response + ";" + amount));
		}
		return response;
	}

	/**
	 * 检测卡是否插入
	 * 
	 * @return boolean
	 */
	public boolean isCardHere() {
		// Has no readiness check. It returns true only for a reply beginning with "00"; a null
		// reply gives false.
		String response = getDataWithCipherCode("03 07 02 00");
		return response != null && response.startsWith("00");
	}

	/**
	 * 获取Tag数据
	 * 
	 * @param tag
	 *            1或2字节的tag
	 * @return String 响应tag
	 */
	public String getEmvTLVDataWithTag(String tag) {
		String response = null;
		try {
			// tag must be 2 or 4 hex digits. The length byte is tag bytes + 2 and the command has
			// no spaces, e.g. "9f26" gives "0407049f26".
			if (tag != null && (tag.length() == 2 || tag.length() == 4)) {
				// Spaces are removed from the reply and its first byte is dropped before decoding.
				// A null reply throws at replaceAll and is reported through the catch as ERR_1007.
				response = getDataWithCipherCode(
						new StringBuffer().append(getHexString((tag.length() / 2) + 2)).append("0704").append(tag)
								.toString()).replaceAll(" ", "").substring(2);
				if (response != null) {
					// The decrypted text starts with a byte count, and twice that many hex digits
					// follow, e.g. "02aabbcc" gives "aabb". A count larger than the text throws
					// into the catch.
					response = MessageDigestUtils.decodeTripleDES(response, "REPLACE_WITH_3DES_KEY");
					int length = Integer.parseInt(response.substring(0, 2), 16) * 2;
					response = response.substring(2, 2 + length);
				} else {
					handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, response));
				}
				return response;
			} else {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, tag + ";" + ErrMsg.MSG_FORMAT));
				return null;
			}
		} catch (Exception e) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, response + ";" + e.getMessage()));
			return null;
		}
	}

	/**
	 * 设置加密磁道模式
	 * 
	 * @param trackEncryptedMode
	 * @return
	 */
	public boolean setTrackEncryptedMode(TrackEncryptedMode trackEncryptedMode) {
		StringBuffer stringBuffer = new StringBuffer();
		// Builds "02 ee" plus a mode byte. A null or unlisted mode sends only "02 ee". No
		// readiness check is made.
		stringBuffer.append("02ee");
		if (trackEncryptedMode == TrackEncryptedMode.TRACK_UNION_PAY) {
			stringBuffer.append("04");
		} else if (trackEncryptedMode == TrackEncryptedMode.TRACK_ALL) {
			stringBuffer.append("05");
		} else if (trackEncryptedMode == TrackEncryptedMode.TRACK_BBPOS) {
			stringBuffer.append("06");
		}
		String response = getDataWithCipherCode(
				stringBuffer.toString().replaceAll("..", "$0 ").trim());
		// Success accepts "6f 6b" with or without the space. Any other reply, including null, is
		// reported as ERR_1008.
		if (response != null && (response.startsWith("6f 6b") || response.startsWith("6f6b"))) {
			return true;
		} else {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1008, response));
			return false;
		}
	}

	/**
	 * 获取ID
	 * 
	 * @return String 响应码
	 */
	public String getDeviceID() {
		// Reports ERR_1014 with the disconnected message when not ready.
		if (!isReady()) {
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, ErrMsg.MSG_DIS));
			return null;
		}
		String deivceID = null;
		try {
			deivceID = handler.getDataWithCipherCode(CommandCodes.command01a1);

			if (deivceID == null) {
				handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, ErrMsg.MSG_NULL));
				return null;
			} else {
				// Uses the same trailer rule as getSN but without its "ff" shortcut or the
				// '1'-prefixed tag case. The second-to-last byte counts unused bytes out of 15,
				// e.g. tag "05" keeps 10 bytes, which is 20 digits.
				String[] blocks = deivceID.replaceAll("..", "$0 ").trim().split(" ");
				String lengthTag = blocks[deivceID.length() / 2 - 2];
				int offsetLength = Integer.parseInt(lengthTag, 16);
				int validLength = 15 - offsetLength;
				deivceID = deivceID.substring(0, validLength * 2);
				return deivceID;
			}
		} catch (Exception e) {
			// Parse errors, or a tag over 15, which makes substring throw, are reported with the
			// raw reply and return null.
			handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, deivceID + ";" + e.getMessage()));
			return null;
		}
	}

}
