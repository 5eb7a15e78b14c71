package com.mf.mpos.pub;

import android.content.Context;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.pub.result.UpdatePosResult;
import com.mf.mpos.pub.swiper.Error;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.pub.swiper.SwiperInfo;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Command interface to the reader. Every command is one request frame (MessageSend) and one reply
 * (MessageRecv), sent through MessageComm and blocking the calling thread until the reply, a
 * timeout, a cancel (CancelComm) or a dropped link; so none of them may run on the UI thread.
 * Commands from different threads run one after the other.
 */
public class Controler {

	/**
	 * Told when the reader's link comes up (device_Plugin) and when it drops without
	 * disconnectPos having been called (device_Plugout). Called on a system or worker thread.
	 */
	public interface IControlerListener {
		void device_Plugin(String address);

		void device_Plugout(String address);
	}

	public static IControlerListener listener = null;
	/** Hex dumps of every frame sent and received in the log. */
	public static boolean openlog = false;
	/** Language of the texts the SDK makes up (transaction names, result names). */
	public static Locale locale = Locale.CHINESE;
	/** Acquirer / integrator ID given to Init; sent with every card read. */
	public static byte s_nManufacturerID = 0;
	/** Progress steps the reader reports during the command in progress (set by ReadCard). */
	public static ReadCardParam.onStepListener onstep = null;

	/*
	 * Command codes. The reader's command table is not in this tree; these are the codes this
	 * SDK sends, kept together so they can be matched to a reader in one place. (0x8005..0x8007,
	 * 0x800C and 0x9010 are used directly by the integrations in other packages, and 0x1D05 by
	 * yeepay.DeviceParamterHelper.)
	 */
	static final int CMD_RESETPOS = 0x1D01;
	static final int CMD_READPOSINFO = 0x1D02;
	static final int CMD_GETDATETIME = 0x1D03;
	static final int CMD_LOADWORKKEY = 0x1A02;
	static final int CMD_INPUTPIN = 0x1B01;
	static final int CMD_CALPIN = 0x1B02;
	static final int CMD_READCARD = 0x8010;
	static final int CMD_LOADMAINKEY = 0x1A01;
	static final int CMD_LOADKEK = 0x1A03;
	static final int CMD_CALMAC = 0x1B03;
	static final int CMD_GET59DATA = 0x1B04;
	static final int CMD_OPENCARDREADER = 0x1C01;
	static final int CMD_READMAGCARD = 0x1C02;
	static final int CMD_STARTEMV = 0x1C03;
	static final int CMD_EMVDEALONLINERSP = 0x1C04;
	static final int CMD_ENDEMV = 0x1C05;
	static final int CMD_GETEMVDATA = 0x1C06;
	static final int CMD_ICAIDMANAGE = 0x1C07;
	static final int CMD_ICPUBLICKEYMANAGE = 0x1C08;
	static final int CMD_GETDEVICEPARAMS = 0x1D04;
	static final int CMD_UPDATEPOS = 0x1E01;
	/** The KSN request the jf integration also sends directly. */
	static final int CMD_GETKSN = 0x8007;

	/** Version of this SDK, as SDKVer reports it. */
	static final String SDK_VERSION = "1.0.0";
	/** Firmware bytes sent in one UpdatePos frame; a frame, with its header, must fit 2048 bytes. */
	static final int UPDATE_BLOCK = 1024;

	/**
	 * The reader's parameters as the last GetDeviceParams read them: value by parameter tag.
	 * yeepay.DeviceParamterHelper reads and updates them.
	 */
	public static final Map<Byte, byte[]> deviceParams = new HashMap<Byte, byte[]>();

	static final Object lock = new Object();

	/**
	 * Chooses the link (every caller uses BLUETOOTH) and sets the manufacturer ID. Must run
	 * before any other call.
	 */
	public static void Init(Context context, CommEnum.CONNECTMODE mode, int manufacturerID) {
		s_nManufacturerID = (byte) manufacturerID;
		MessageComm.init(context, mode);
	}

	/** As Init with three arguments, keeping the manufacturer ID already set. */
	public static void Init(Context context, CommEnum.CONNECTMODE mode) {
		MessageComm.init(context, mode);
	}

	/** Closes the link and releases it. */
	public static void Destory() {
		MessageComm.destory();
	}

	public static void openlog(boolean open) {
		openlog = open;
	}

	public static ConnectPosResult connectPos(String address) {
		return new ConnectPosResult(MessageComm.connect(address));
	}

	public static boolean posConnected() {
		return MessageComm.isConnected();
	}

	public static void disconnectPos() {
		MessageComm.disconnect();
	}

	/**
	 * Stops the command in progress at once; it returns CANCEL, after which the reader is reset.
	 * Safe to call from any thread, also when nothing runs.
	 */
	public static void CancelComm() {
		MessageComm.setcancel(true);
	}

	/** Brings the reader back to its idle screen, ending whatever it was doing. */
	public static void ResetPos() {
		synchronized (lock) {
			MessageComm.blue_comm_prc(new MessageSend(CMD_RESETPOS), 3000);
		}
	}

	/** Serial number, battery level and versions. */
	public static ReadPosInfoResult ReadPosInfo() {
		synchronized (lock) {
			ReadPosInfoResult ret = new ReadPosInfoResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(new MessageSend(CMD_READPOSINFO)));
			return ret;
		}
	}

	/** As ReadPosInfo, sending the request up to three times while the reader does not answer. */
	public static ReadPosInfoResult ReadPosInfo2() {
		synchronized (lock) {
			ReadPosInfoResult ret = new ReadPosInfoResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(new MessageSend(CMD_READPOSINFO), 3000, 3));
			return ret;
		}
	}

	/** The reader's clock. */
	public static GetDateTimeResult GetDatetime() {
		synchronized (lock) {
			GetDateTimeResult ret = new GetDateTimeResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(new MessageSend(CMD_GETDATETIME)));
			return ret;
		}
	}

	/**
	 * Loads work keys under the main key in slot index. The key data is the keys one after the
	 * other, each 16 bytes encrypted under the main key followed by its 4-byte check value: PIN key
	 * and MAC key for DOUBLE, PIN, MAC and track keys for DOUBLEMAG.
	 */
	public static LoadWorkKeyResult LoadWorkKey(CommEnum.KEYINDEX index, CommEnum.WORKKEYTYPE type, byte[] key, int len) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_LOADWORKKEY);
			send.Add(index.toByte());
			send.Add(type.toByte());
			send.AddLL(Arrays.copyOf(key, len));
			LoadWorkKeyResult ret = new LoadWorkKeyResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * PIN entry on the reader's keypad; the reader returns the PIN block for cardNo encrypted with
	 * its PIN key.
	 *
	 * @param maxLen  most digits accepted
	 * @param timeout seconds the reader waits for the keys
	 */
	public static InputPinResult InputPin(byte maxLen, byte timeout, String cardNo) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_INPUTPIN);
			send.Add(maxLen);
			send.Add(timeout);
			send.AddLL(cardNo);
			InputPinResult ret = new InputPinResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send, ((timeout & 0xFF) + 10) * 1000));
			return ret;
		}
	}

	/**
	 * Turns a PIN typed on the phone into a PIN block for cardNo, encrypted with the reader's PIN
	 * key.
	 *
	 * @param pin the digits as ASCII bytes
	 */
	public static CalPinResult CalPin(byte[] pin, String cardNo) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_CALPIN);
			send.AddLL(pin);
			send.AddLL(cardNo);
			CalPinResult ret = new CalPinResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * Waits for a card and reads it; for a chip card the reader also runs the EMV steps and
	 * returns the data objects listed by param.getTags(). Blocks for up to the card timeout plus
	 * the PIN timeout (when PIN entry is asked for) plus 30 seconds.
	 */
	public static ReadCardResult ReadCard(ReadCardParam param) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_READCARD);
			param.setMessageSend(send);
			int seconds = (param.getCardTimeout() & 0xFF) + (param.isPinInput() ? (param.getPinTimeout() & 0xFF) : 0) + 30;
			onstep = param.getOnSteplistener();
			MessageRecv recv;
			try {
				recv = MessageComm.blue_comm_prc(send, seconds * 1000);
			} finally {
				onstep = null;
			}
			ReadCardResult ret = new ReadCardResult();
			ret.loadFromMessageRecv(recv);
			return ret;
		}
	}

	/** Version of this SDK. */
	public static String SDKVer() {
		return SDK_VERSION;
	}

	/**
	 * Terminal number (the first 20 characters of the KSN) and PSAM number (the last 16).
	 */
	public static GetCSwiperKsnResult GetCSwiperKsn() {
		synchronized (lock) {
			GetCSwiperKsnResult ret = new GetCSwiperKsnResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(new MessageSend(CMD_GETKSN)));
			return ret;
		}
	}

	/**
	 * Reads the reader's parameters (terminal number, flow number, ...) into deviceParams, which
	 * is emptied first. The reply body is a run of tagged fields: a one-byte parameter tag and the
	 * value (LL).
	 */
	public static CommEnum.COMMRET GetDeviceParams() {
		synchronized (lock) {
			MessageRecv recv = MessageComm.blue_comm_prc(new MessageSend(CMD_GETDEVICEPARAMS));
			CommEnum.COMMRET commResult = recv.getCommRet();
			synchronized (deviceParams) {
				deviceParams.clear();
				if (commResult == CommEnum.COMMRET.NOERROR) {
					try {
						while (!recv.isIndexEnd()) {
							byte tag = recv.readByte();
							deviceParams.put(tag, recv.readLLByte());
						}
					} catch (RuntimeException ex) {
						commResult = CommEnum.COMMRET.PARSEDATAERR;
					}
				}
			}
			return commResult;
		}
	}

	/**
	 * Loads a key-encryption key, under which LoadMainKey (MAINKEYENCRYPT.KEK) sends main keys.
	 * Request: KEK type, the two 8-byte halves (the second only for DOUBLE), the 4-byte check
	 * value.
	 */
	public static LoadKekResult LoadKek(CommEnum.KEKTYPE type, byte[] kek1, byte[] kek2, byte[] kvc) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_LOADKEK);
			send.Add(type.toByte());
			send.Add(kek1, 8);
			if (type == CommEnum.KEKTYPE.DOUBLE) {
				send.Add(kek2, 8);
			}
			send.Add(kvc, 4);
			LoadKekResult ret = new LoadKekResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * Loads a main key into slot index. Request: how the key is encrypted, slot, key type, the
	 * two 8-byte halves (the second only for DOUBLE), the 4-byte check value of the plain key.
	 */
	public static LoadMainKeyResult LoadMainKey(CommEnum.MAINKEYENCRYPT encrypt, CommEnum.KEYINDEX index,
			CommEnum.MAINKEYTYPE type, byte[] key1, byte[] key2, byte[] kvc) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_LOADMAINKEY);
			send.Add(encrypt.toByte());
			send.Add(index.toByte());
			send.Add(type.toByte());
			send.Add(key1, 8);
			if (type == CommEnum.MAINKEYTYPE.DOUBLE) {
				send.Add(key2, 8);
			}
			send.Add(kvc, 4);
			LoadMainKeyResult ret = new LoadMainKeyResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * MAC of the first len bytes of data with the reader's MAC key. Request: algorithm, data (LL).
	 */
	public static CalMacResult CalMac(CommEnum.MACALG alg, byte[] data, int len) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_CALMAC);
			send.Add(alg.toByte());
			send.AddLL(Arrays.copyOf(data, len));
			CalMacResult ret = new CalMacResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * The data for field 59 of a request for card pan: the reader's serial number encrypted
	 * with the card number, as hex text. Null when the reader did not give it.
	 */
	public static String Get59dataPI(String pan) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_GET59DATA);
			send.AddLL(pan);
			MessageRecv recv = MessageComm.blue_comm_prc(send);
			if (recv.getCommRet() != CommEnum.COMMRET.NOERROR) {
				return null;
			}
			try {
				return Misc.hex2asc(recv.readLLByte());
			} catch (RuntimeException ex) {
				return null;
			}
		}
	}

	/**
	 * Waits for a card of the kinds in cardType and reports which one came (step-by-step flow:
	 * ReadMagcard, or StartEmv ... EndEmv for a chip card, follow). Request: card kinds, timeout
	 * in seconds, transaction name (LL), amount in cents as text (LL, empty for none), an extra
	 * prompt line (LL).
	 *
	 * @param timeout seconds the reader waits for the card (1 to 255)
	 */
	public static OpenCardReaderResult OpenCardReader(String transName, long amount, int timeout,
			CommEnum.OPENCARDTYPE cardType, String prompt) {
		synchronized (lock) {
			int seconds = Math.max(1, Math.min(timeout, 255));
			MessageSend send = new MessageSend(CMD_OPENCARDREADER);
			send.Add(cardType.toByte());
			send.Add((byte) seconds);
			send.AddLL(transName);
			send.AddLL(amount == 0 ? "" : String.valueOf(amount));
			send.AddLL(prompt);
			OpenCardReaderResult ret = new OpenCardReaderResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send, (seconds + 10) * 1000));
			return ret;
		}
	}

	/**
	 * Reads the swiped card's PAN and tracks after OpenCardReader reported MAGCARD. Request:
	 * tracks wanted, whether the PAN comes back masked.
	 */
	public static ReadMagcardResult ReadMagcard(CommEnum.READCARDTRACK track, CommEnum.PANMASK mask) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_READMAGCARD);
			send.Add(track.toByte());
			send.Add(mask.toByte());
			ReadMagcardResult ret = new ReadMagcardResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * Runs the EMV steps on the inserted chip card up to the first GENERATE AC. Request: amount
	 * and other amount (6-byte BCD each), EMV transaction type (tag 9C), electronic cash permit,
	 * full or partial flow, forced online.
	 */
	public static StartEmvResult StartEmv(long amount, long otherAmount, CommEnum.TRANSTYPE transType,
			CommEnum.ECASHPERMIT ecashPermit, CommEnum.EMVEXECTYPE execType, CommEnum.FORCEONLINE forceOnline) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_STARTEMV);
			send.Add(Misc.asc2hex(Misc.fillstr(String.valueOf(amount), "0", 12, 0), 0, 12, 0), 6);
			send.Add(Misc.asc2hex(Misc.fillstr(String.valueOf(otherAmount), "0", 12, 0), 0, 12, 0), 6);
			send.Add(UpayPub.get_emv_trans_type(transType));
			send.Add(ecashPermit.toByte());
			send.Add(execType.toByte());
			send.Add(forceOnline.toByte());
			StartEmvResult ret = new StartEmvResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send, 60 * 1000));
			return ret;
		}
	}

	/**
	 * Gives the host's answer to the chip card (second GENERATE AC, issuer scripts). Request:
	 * 0x01 when the host approved, else 0x00; the first len bytes of data, the TLV objects of the
	 * answer (8A, 91, 71, 72) (LL).
	 */
	public static EmvDealOnlineRspResult EmvDealOnlineRsp(boolean approved, byte[] data, int len) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_EMVDEALONLINERSP);
			send.Add(approved ? (byte) 0x01 : (byte) 0x00);
			send.AddLL(Arrays.copyOf(data, len));
			EmvDealOnlineRspResult ret = new EmvDealOnlineRspResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send, 30 * 1000));
			return ret;
		}
	}

	/** Ends the chip-card session StartEmv began and powers the card off. */
	public static void EndEmv() {
		synchronized (lock) {
			MessageComm.blue_comm_prc(new MessageSend(CMD_ENDEMV), 3000);
		}
	}

	/**
	 * The EMV data objects of the current chip-card session for field 55 (those GetTags names for
	 * transType). withCardData adds the card's own objects (PAN 5A, track 2 57, expiry 5F24, PAN
	 * sequence 5F34), which field 55 leaves out. Request: the tags one after the other (LL).
	 */
	public static GetEmvDataResult GetEmvData(CommEnum.TRANSTYPE transType, boolean withCardData) {
		List<byte[]> tags = GetTags(transType);
		if (withCardData) {
			tags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
			tags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
			tags.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
			tags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
		}
		GetEmvDataResult ret = new GetEmvDataResult();
		ret.loadFromMessageRecv(readEmvData(tags));
		return ret;
	}

	/** The card's PAN, PAN sequence number and track 2 equivalent data from the chip. */
	public static GetEmvICDataResult GetEmvICData() {
		List<byte[]> tags = new ArrayList<byte[]>();
		tags.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
		tags.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
		tags.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
		GetEmvICDataResult ret = new GetEmvICDataResult();
		ret.loadFromMessageRecv(readEmvData(tags));
		return ret;
	}

	static MessageRecv readEmvData(List<byte[]> tags) {
		synchronized (lock) {
			int size = 0;
			for (byte[] t : tags) {
				size += t.length;
			}
			byte[] buf = new byte[size];
			int i = 0;
			for (byte[] t : tags) {
				System.arraycopy(t, 0, buf, i, t.length);
				i += t.length;
			}
			MessageSend send = new MessageSend(CMD_GETEMVDATA);
			send.AddLL(buf);
			return MessageComm.blue_comm_prc(send);
		}
	}

	/**
	 * Changes the reader's EMV application (AID) list. Request: action, the AID parameters as
	 * TLV (LL; empty for CLEAR and READLIST).
	 */
	public static ICAidResult ICAidManage(CommEnum.ICAIDACTION action, byte[] data) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_ICAIDMANAGE);
			send.Add(action.toByte());
			send.AddLL(data);
			ICAidResult ret = new ICAidResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * Changes the reader's CA public key (RID) list. Request: action, the key as TLV (LL; empty
	 * for CLEAR and READLIST).
	 */
	public static ICPublicKeyResult ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION action, byte[] data) {
		synchronized (lock) {
			MessageSend send = new MessageSend(CMD_ICPUBLICKEYMANAGE);
			send.Add(action.toByte());
			send.AddLL(data);
			ICPublicKeyResult ret = new ICPublicKeyResult();
			ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send));
			return ret;
		}
	}

	/**
	 * Sends a new firmware image: a BEGIN frame with the image size (4 bytes, high byte first),
	 * the image in UPDATEING frames of UPDATE_BLOCK bytes (offset, 4 bytes, then the block, LL),
	 * then an END frame, after which the reader checks the image and starts it. Each frame
	 * begins with its UPDATESTATUS byte; each reply body is a two-digit UPDATERESCODE. Progress
	 * goes to proc after every block. Stops at the first frame that fails, and on CancelComm.
	 */
	public static UpdatePosResult UpdatePos(IUpdatePosProc proc) {
		synchronized (lock) {
			UpdatePosResult ret = new UpdatePosResult();
			try {
				int total = proc.totalsize();

				MessageSend begin = new MessageSend(CMD_UPDATEPOS);
				begin.Add(CommEnum.UPDATESTATUS.BEGIN.toByte());
				begin.Add(int2bytes(total));
				if (!ret.loadFromMessageRecv(MessageComm.blue_comm_prc(begin, 10 * 1000), CommEnum.UPDATESTATUS.BEGIN)) {
					return ret;
				}

				byte[] block = new byte[UPDATE_BLOCK];
				int sent = 0;
				while (sent < total) {
					int n = proc.read(block, 0, Math.min(UPDATE_BLOCK, total - sent));
					if (n <= 0) {
						break;
					}
					MessageSend send = new MessageSend(CMD_UPDATEPOS);
					send.Add(CommEnum.UPDATESTATUS.UPDATEING.toByte());
					send.Add(int2bytes(sent));
					send.AddLL(Arrays.copyOf(block, n));
					if (!ret.loadFromMessageRecv(MessageComm.blue_comm_prc(send), CommEnum.UPDATESTATUS.UPDATEING)) {
						return ret;
					}
					sent += n;
					proc.UpdateProcess(total, sent);
				}
				if (sent < total) {
					// The image ended before the size it gave.
					ret.commResult = CommEnum.COMMRET.DATALENERR;
					return ret;
				}

				MessageSend end = new MessageSend(CMD_UPDATEPOS);
				end.Add(CommEnum.UPDATESTATUS.END.toByte());
				ret.loadFromMessageRecv(MessageComm.blue_comm_prc(end, 30 * 1000), CommEnum.UPDATESTATUS.END);
			} catch (IOException e) {
				ret.commResult = CommEnum.COMMRET.OTHERERR;
			}
			return ret;
		}
	}

	static byte[] int2bytes(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/**
	 * The EMV data objects a card read returns when the caller names none: what field 55 of an
	 * online request needs, plus the electronic-cash issuer code for electronic-cash types.
	 */
	public static List<byte[]> GetTags(CommEnum.TRANSTYPE transType) {
		List<byte[]> tags = new ArrayList<byte[]>();
		tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
		tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
		tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
		tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
		tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
		tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);
		tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
		tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
		tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
		tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
		tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);
		tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
		tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
		tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
		tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
		tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
		tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
		tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
		tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
		tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
		tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
		switch (transType) {
		case FUNC_QPBOC:
		case FUNC_EC_PURCHASE:
		case FUNC_EC_LOAD:
		case FUNC_EC_LOAD_CASH:
		case FUNC_EC_NOT_BIND_OUT:
		case FUNC_EC_NOT_BIND_IN:
		case FUNC_EC_VOID_LOAD_CASH:
		case FUNC_EC_REFUND:
		case FUNC_EC_BALANCE:
			tags.add(EmvTagDef.EMV_TAG_9F74_IC_EC_IAC);
			break;
		default:
			break;
		}
		return tags;
	}

	/**
	 * A card reader for one read at a time, reporting its prompts to msg (which may be null).
	 */
	public static ISwiper getISwiper(final ISwiperMsg msg) {
		return new ISwiper() {
			@Override
			public SwiperInfo StartCSwiper(long amount, CommEnum.TRANSTYPE transType, int timeout, boolean forceOnline) {
				SwiperInfo info = new SwiperInfo();
				if (!posConnected()) {
					info.result = Error.DISCONNECT;
					return info;
				}
				ReadCardParam param = new ReadCardParam();
				param.setAmount(amount);
				param.setTransType(transType);
				param.setCardTimeout((byte) Math.max(1, Math.min(timeout, 127)));
				param.setPinInput(false);
				param.setForceonline(forceOnline);
				param.setOnSteplistener(new ReadCardParam.onStepListener() {
					@Override
					public void onStep(byte step) {
						show(locale.equals(Locale.ENGLISH) ? "Reading card..." : "读卡中,请稍候...");
					}
				});
				if (locale.equals(Locale.ENGLISH)) {
					show("Please swipe, insert or tap the card");
				} else {
					show(amount > 0 ? String.format(Locale.CHINESE, "金额:%d.%02d元,请刷卡/插卡/挥卡", amount / 100, amount % 100)
							: "请刷卡/插卡/挥卡");
				}

				ReadCardResult r = ReadCard(param);
				info.result = toError(r);
				if (r.commResult == CommEnum.COMMRET.NOERROR) {
					show(r.getCartTypeName());
				} else {
					show(r.commResult.toDisplayName());
				}
				if (info.result != Error.NOERROR) {
					return info;
				}
				info.isMag = r.cardType == 1;
				info.isIcCard = r.cardType == 2 || r.cardType == 3;
				info.isForceic = r.cardType == 4;
				info.sPan = r.pan;
				info.pansn = r.pansn;
				info.sExpData = r.expData;
				info.sTrack2 = r.track2;
				info.sTrack3 = r.track3;
				info.randomdata = r.GetBytes(ReadCardResult.Tag.randomdata.toByte());
				if (info.isIcCard && r.icData != null) {
					info.tlvData = Misc.asc2hex(r.icData, r.icData.length(), 0);
				}
				return info;
			}

			void show(String text) {
				if (msg != null) {
					msg.onShowMsg(text);
				}
			}
		};
	}

	static Error toError(ReadCardResult r) {
		switch (r.commResult) {
		case NOERROR:
			switch (r.cardType) {
			case 1:
			case 2:
			case 3:
			case 4:
				return Error.NOERROR;
			case 0:
				return Error.CANCEL;
			case 5:
				return Error.TIMEOUT;
			default:
				return Error.READCARDERR;
			}
		case CANCEL:
			return Error.CANCEL;
		case TIMEOUT:
			return Error.TIMEOUT;
		case CONNFAIL:
		case CONNDISCONNECT:
			return Error.DISCONNECT;
		default:
			return Error.COMMERR;
		}
	}
}
