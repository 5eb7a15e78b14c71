package com.mf.mpos.pub;

import android.content.Context;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.swiper.Error;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.pub.swiper.SwiperInfo;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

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
	 * 0x800C and 0x9010 are used directly by the integrations in other packages.)
	 */
	static final int CMD_RESETPOS = 0x1D01;
	static final int CMD_READPOSINFO = 0x1D02;
	static final int CMD_GETDATETIME = 0x1D03;
	static final int CMD_LOADWORKKEY = 0x1A02;
	static final int CMD_INPUTPIN = 0x1B01;
	static final int CMD_CALPIN = 0x1B02;
	static final int CMD_READCARD = 0x8010;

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
