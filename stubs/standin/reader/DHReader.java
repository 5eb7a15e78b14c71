// Stand-in for a DHPB card reader (names starting DHPB, DevType 4), which cannot be had here: a plain reader
// on the far end of the phone's RFCOMM link that speaks the frame format described at the top of
// com.gardazo.xpos.QPOSService (02, CMD, LEN big-endian, DATA, XOR of CMD, LEN and DATA). It answers the
// phone's requests from its own state and the card the run hands it: its id and info, the work keys (each
// decrypted under the reader's main key and kept only if its check value matches), and a trade: it asks for
// the time and the amount, waits for a card, asks the holder for the PIN on its keypad, and reports a swipe
// (TRADE_RESULT MCR with the track 2 encrypted under the track key and the ISO 9564-0 PIN block under the PIN
// key) or a chip card (TRADE_RESULT ICC, then the EMV steps: server check, ONLINE_PROCESS with the card's
// fields, the host's answer, TRANSACTION_RESULT). The holder's doings (swipe, insert, PIN typed or cancelled,
// card pulled out) are the test's calls. The link is FramedReader's; a test wires it to the phone's socket (ReaderRadio).
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class DHReader extends FramedReader {

	// requests and events (QPOSService's table)
	static final int GET_POS_ID = 0x10, GET_POS_INFO = 0x11, RESET = 0x12, DO_TRADE = 0x20, SEND_TIME = 0x21,
			SET_AMOUNT = 0x22, DO_EMV_APP = 0x23, SERVER_CONNECTED = 0x24, ONLINE_RESULT = 0x25, UPDATE_WORK_KEY = 0x30;
	static final int WAITING_USER = 0x80, DISPLAY = 0x81, REQUEST_TIME = 0x82, REQUEST_AMOUNT = 0x83,
			TRADE_RESULT = 0x84, REQUEST_SERVER_CONNECTED = 0x85, ONLINE_PROCESS = 0x86, TRANSACTION_RESULT = 0x87,
			ERROR = 0x8F;
	static final int OK = 0x00, CMD_NOT_AVAILABLE = 0x01, DEVICE_BUSY = 0x02, INPUT_INVALID_FORMAT = 0x04,
			CMD_TIMEOUT = 0x0A;
	static final int DISPLAY_REMOVE_CARD = 0x02, DISPLAY_INPUT_PIN = 0x05;
	static final int TR_NONE = 0x00, TR_ICC = 0x01, TR_MCR = 0x04;
	static final int APPROVED = 0x00, TERMINATED = 0x01, DECLINED = 0x02, CANCEL = 0x03;

	/** trade states */
	public enum TradeState { IDLE, TIME, AMOUNT, WAIT_CARD, PIN, EMV_START, SERVER, ONLINE }

	public final String sn;
	private final byte[] mainKey;
	/** battery the reader reports, in percent */
	public int battery = 80;
	/** how many trades the phone has started (DO_TRADE) */
	public volatile int trades;

	private byte[] pinKey, trackKey, macKey;

	/** the trade in progress on the current link */
	private volatile TradeState state = TradeState.IDLE;
	private long cardDeadline;
	private int transactionType;
	private String amount = "0";
	private M1Reader.Card tradeCard;
	private boolean chip;
	/** what the holder did before the reader asked for it (a card presented early) */
	private Object[] early;

	public DHReader(String name, String address, String sn, String mainKeyHex) {
		super(name, address);
		this.sn = sn;
		this.mainKey = M1Reader.hex(mainKeyHex);
	}

	/** the trade state, for tests waiting on the reader */
	public TradeState state() {
		return link == null ? TradeState.IDLE : state;
	}

	/** The holder swipes the card's magnetic stripe. */
	public void swipe(M1Reader.Card card) {
		post("swipe", card);
	}

	/** The holder inserts the card in the chip slot. */
	public void insert(M1Reader.Card card) {
		post("insert", card);
	}

	/** The holder pulls the chip card out. */
	public void remove() {
		post("remove", null);
	}

	/** The holder types the card's PIN on the keypad and confirms. */
	public void enterPin() {
		post("pin", null);
	}

	/** The holder presses cancel on the keypad while asked for the PIN. */
	public void cancelPin() {
		post("cancelPin", null);
	}

	/** a new link starts with no trade */
	@Override
	public synchronized PipedOutputStream open(PipedOutputStream toPhone) {
		state = TradeState.IDLE;
		tradeCard = null;
		chip = false;
		early = null;
		amount = "0";
		return super.open(toPhone);
	}

	/** 02, CMD, LEN (2 bytes), DATA, XOR of CMD, LEN and DATA; a frame with a bad XOR is skipped */
	@Override
	protected int frameLength(byte[] buf, int from, int count) {
		if (buf[from] != 0x02) {
			return -1;
		}
		if (count < 5) {
			return 0;
		}
		int len = ((buf[from + 2] & 0xFF) << 8) | (buf[from + 3] & 0xFF);
		int frameLen = 4 + len + 1;
		if (count < frameLen) {
			return 0;
		}
		return xor(buf, from + 1, from + frameLen - 1) == buf[from + frameLen - 1] ? frameLen : -1;
	}

	@Override
	protected void request(byte[] frame) throws IOException {
		request(frame[1] & 0xFF, Arrays.copyOfRange(frame, 4, frame.length - 1));
	}

	/** the card wait's time-out */
	@Override
	protected void tick() throws IOException {
		if (state == TradeState.WAIT_CARD && System.currentTimeMillis() > cardDeadline) {
			state = TradeState.IDLE;
			send(TRADE_RESULT, new byte[] { TR_NONE });
		}
	}

	/** the keypad's cancel key: cancels the PIN entry */
	@Override
	protected void cancelKey() throws IOException {
		holder(new Object[] { "cancelPin", null });
	}

	private void request(int cmd, byte[] data) throws IOException {
		switch (cmd) {
		case GET_POS_ID: {
			Fields f = new Fields().text(0x07, sn).text(0x06, "PSAM" + sn.substring(sn.length() - 4));
			reply(cmd, OK, f.bytes());
			return;
		}
		case GET_POS_INFO: {
			Fields f = new Fields().text(0x14, "DH-1.0").text(0x15, "1").text(0x18, String.valueOf(battery * 42 / 100))
					.text(0x19, battery + "%").text(0x11, "1").text(0x12, "1");
			reply(cmd, OK, f.bytes());
			return;
		}
		case RESET:
			state = TradeState.IDLE;
			return;
		case UPDATE_WORK_KEY:
			reply(cmd, OK, new byte[] { (byte) loadWorkKeys(data) });
			return;
		case DO_TRADE:
			if (state != TradeState.IDLE) {
				reply(cmd, DEVICE_BUSY, null);
				return;
			}
			if (data.length != 2) {
				reply(cmd, INPUT_INVALID_FORMAT, null);
				return;
			}
			trades++;
			cardDeadline = System.currentTimeMillis() + (data[0] & 0xFF) * 1000L;
			tradeCard = null;
			reply(cmd, OK, null);
			state = TradeState.TIME;
			send(REQUEST_TIME, null);
			return;
		case SEND_TIME:
			if (state != TradeState.TIME) {
				reply(cmd, CMD_NOT_AVAILABLE, null);
			} else if (!new String(data, StandardCharsets.US_ASCII).matches("\\d{14}")) {
				reply(cmd, INPUT_INVALID_FORMAT, null);
			} else {
				reply(cmd, OK, null);
				state = TradeState.AMOUNT;
				send(REQUEST_AMOUNT, null);
			}
			return;
		case SET_AMOUNT:
			if (state != TradeState.AMOUNT) {
				reply(cmd, CMD_NOT_AVAILABLE, null);
			} else if (data.length != 15) {
				reply(cmd, INPUT_INVALID_FORMAT, null);
			} else {
				transactionType = data[0] & 0xFF;
				amount = String.valueOf(Long.parseLong(M1Reader.hex(Arrays.copyOfRange(data, 3, 9))));
				reply(cmd, OK, null);
				state = TradeState.WAIT_CARD;
				send(WAITING_USER, null);
				if (early != null) {
					Object[] e = early;
					early = null;
					holder(e);
				}
			}
			return;
		case DO_EMV_APP:
			if (state != TradeState.EMV_START) {
				reply(cmd, CMD_NOT_AVAILABLE, null);
				return;
			}
			reply(cmd, OK, null);
			askPin();
			return;
		case SERVER_CONNECTED:
			if (state != TradeState.SERVER) {
				reply(cmd, CMD_NOT_AVAILABLE, null);
				return;
			}
			reply(cmd, OK, null);
			if (data.length == 1 && data[0] == 1) {
				state = TradeState.ONLINE;
				send(ONLINE_PROCESS, chipFields().bytes());
			} else {
				endTrade(TERMINATED);
			}
			return;
		case ONLINE_RESULT: {
			if (state != TradeState.ONLINE) {
				reply(cmd, CMD_NOT_AVAILABLE, null);
				return;
			}
			reply(cmd, OK, null);
			// the host's authorisation response code, tag 8A: "00" approves
			String tlv = M1Reader.hex(data);
			int at = tlv.indexOf("8A02");
			boolean approved = at >= 0 && tlv.startsWith("3030", at + 4);
			endTrade(approved ? APPROVED : DECLINED);
			return;
		}
		default:
			reply(cmd, CMD_NOT_AVAILABLE, null);
		}
	}

	/** what the holder does, in the trade's state */
	@Override
	protected void holder(Object[] event) throws IOException {
		String kind = (String) event[0];
		if (kind.equals("swipe") || kind.equals("insert")) {
			if (state != TradeState.WAIT_CARD) {
				early = event; // presented before the reader asked: read once it waits
				return;
			}
			tradeCard = (M1Reader.Card) event[1];
			chip = kind.equals("insert");
			if (chip) {
				state = TradeState.EMV_START;
				send(TRADE_RESULT, new byte[] { TR_ICC });
			} else {
				askPin();
			}
		} else if (kind.equals("pin") || kind.equals("cancelPin")) {
			if (state != TradeState.PIN) {
				return;
			}
			boolean typed = kind.equals("pin");
			if (!chip) {
				state = TradeState.IDLE;
				Fields f = swipeFields();
				if (typed) {
					f.binary(0x8D, pinBlock());
				}
				send(TRADE_RESULT, concat(new byte[] { TR_MCR }, f.bytes()));
			} else if (typed) {
				state = TradeState.SERVER;
				send(REQUEST_SERVER_CONNECTED, null);
			} else {
				endTrade(CANCEL);
			}
		} else if (kind.equals("remove")) {
			early = null;
			if (chip && tradeCard != null && state != TradeState.IDLE && state != TradeState.WAIT_CARD) {
				endTrade(TERMINATED);
			}
			tradeCard = null;
		}
	}

	private void askPin() throws IOException {
		state = TradeState.PIN;
		send(DISPLAY, new byte[] { DISPLAY_INPUT_PIN });
	}

	private void endTrade(int result) throws IOException {
		state = TradeState.IDLE;
		send(TRANSACTION_RESULT, new byte[] { (byte) result });
		if (tradeCard != null && chip) {
			send(DISPLAY, new byte[] { DISPLAY_REMOVE_CARD });
		}
	}

	/** the fields of a swipe: format 30 carries the PAN whole (the app takes its digits as the card number) */
	private Fields swipeFields() {
		String track2 = tradeCard.track2().replace('=', 'D');
		return new Fields().text(0x01, "30").text(0x02, tradeCard.pan).text(0x03, tradeCard.expiry)
				.text(0x04, tradeCard.holder).text(0x05, tradeCard.serviceCode)
				.binary(0x87, encTrack(track2)).binary(0x88, new byte[0]).text(0x0C, tradeCard.pan.substring(tradeCard.pan.length() - 4))
				.binary(0x83, new byte[0]).binary(0x84, new byte[0]);
	}

	/** the chip card's fields for ONLINE_PROCESS: as a swipe, plus the sequence number, PIN block and field 55 */
	private Fields chipFields() {
		String track2 = tradeCard.track2().replace('=', 'D');
		return new Fields().text(0x01, "30").text(0x02, tradeCard.pan).text(0x03, tradeCard.expiry)
				.binary(0x87, encTrack(track2)).text(0x0D, "1").binary(0x8D, pinBlock()).binary(0x8E, field55());
	}

	private byte[] encTrack(String digits) {
		byte[] tdk;
		synchronized (DHReader.this) {
			tdk = trackKey;
		}
		return tdk == null ? M1Reader.hex(digits.length() % 2 == 0 ? digits : digits + "0") : M1Reader.encryptTrack(tdk, digits);
	}

	/** ISO 9564 format 0 under the PIN key */
	private byte[] pinBlock() {
		String pinField = String.format("%02d", tradeCard.pin.length()) + tradeCard.pin;
		while (pinField.length() < 16) {
			pinField += "F";
		}
		String digits = tradeCard.pan.substring(0, tradeCard.pan.length() - 1);
		digits = digits.length() > 12 ? digits.substring(digits.length() - 12) : String.format("%12s", digits).replace(' ', '0');
		byte[] block = M1Reader.hex(pinField), panField = M1Reader.hex("0000" + digits);
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		byte[] pek;
		synchronized (DHReader.this) {
			pek = pinKey;
		}
		return pek == null ? block : M1Reader.des3(pek, block, true);
	}

	/** EMV TLV: PAN, sequence number, amount, transaction type, currency, and a cryptogram over them */
	private byte[] field55() {
		String pan = tradeCard.pan.length() % 2 == 0 ? tradeCard.pan : tradeCard.pan + "F";
		String amt = String.format("%012d", Long.parseLong(amount));
		String body = "5A" + String.format("%02X", pan.length() / 2) + pan + "5F340101" + "9F0206" + amt
				+ "9C01" + String.format("%02X", transactionType) + "5F2A020156";
		byte[] key;
		synchronized (DHReader.this) {
			key = macKey != null ? macKey : mainKey;
		}
		byte[] mac = cbcMac(key, M1Reader.hex(body));
		return M1Reader.hex(body + "9F2608" + M1Reader.hex(mac));
	}

	/**
	 * key index, then pin key, its check value, track key, its check value, mac key, its check value, each
	 * as length + bytes. Returns an UpdateInformationResult code: 00 done, 02 a check value did not match,
	 * 03 the packet's lengths do not add up.
	 */
	private int loadWorkKeys(byte[] data) {
		byte[][] parts = new byte[6][];
		int p = 1;
		for (int i = 0; i < 6; i++) {
			if (p >= data.length) {
				return 0x03;
			}
			int n = data[p++] & 0xFF;
			if (p + n > data.length) {
				return 0x03;
			}
			parts[i] = Arrays.copyOfRange(data, p, p + n);
			p += n;
		}
		if (p != data.length) {
			return 0x03;
		}
		byte[][] keys = new byte[3][];
		for (int i = 0; i < 3; i++) {
			byte[] enc = parts[2 * i], kcv = parts[2 * i + 1];
			if (enc.length % 8 != 0 || enc.length == 0) {
				return 0x03;
			}
			keys[i] = M1Reader.des3(mainKey, enc, false);
			if (kcv.length > 0) {
				byte[] check = M1Reader.des3(keys[i], new byte[8], true);
				if (kcv.length > 8 || !Arrays.equals(Arrays.copyOf(check, kcv.length), kcv)) {
					return 0x02;
				}
			}
		}
		synchronized (DHReader.this) {
			pinKey = keys[0];
			trackKey = keys[1];
			macKey = keys[2];
		}
		return 0x00;
	}

	private void reply(int cmd, int status, byte[] data) throws IOException {
		send(cmd, concat(new byte[] { (byte) status }, data == null ? new byte[0] : data));
	}

	private void send(int cmd, byte[] data) throws IOException {
		byte[] payload = data == null ? new byte[0] : data;
		byte[] out = new byte[4 + payload.length + 1];
		out[0] = 0x02;
		out[1] = (byte) cmd;
		out[2] = (byte) (payload.length >> 8);
		out[3] = (byte) payload.length;
		System.arraycopy(payload, 0, out, 4, payload.length);
		out[out.length - 1] = xor(out, 1, out.length - 1);
		send(out);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** tag, BER length, value; tags below 0x80 text, the others binary */
	static final class Fields {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Fields text(int tag, String value) {
			return binary(tag, value.getBytes(StandardCharsets.US_ASCII));
		}

		Fields binary(int tag, byte[] value) {
			out.write(tag);
			if (value.length > 0xFF) {
				out.write(0x82);
				out.write(value.length >> 8);
				out.write(value.length);
			} else if (value.length > 0x7F) {
				out.write(0x81);
				out.write(value.length);
			} else {
				out.write(value.length);
			}
			out.write(value, 0, value.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
