// Stand-in for an M1 card reader (the topwise mPOS the app drives as DevType 6), which cannot be had here:
// a plain reader on the far end of the phone's RFCOMM link. It reads the frames the topwise binders send
// (protocol.MposBluetoothSocket / InstructionLayer: 02, frame, total length, type, cmd, length, data, XOR, '@')
// and answers each in the layout the binders parse (02, frame, total length, type, cmd, status, length, data,
// XOR, '@'), worked out from the request, its keys and the card the run hands it: device info (SN/KSN),
// firmware version, main and work keys (checked against their check values), card search, magnetic tracks
// plain and encrypted with the track key, track encryption, PIN entry (ISO 9564 format 0 under the PIN key),
// the EMV transaction of an inserted or tapped chip (B1 02: the card asks to go online) and its data (B1 07: track 2
// equivalent, expiry, ARQC under the card's key, counters, the transaction's amounts and date), end of EMV, cancel,
// and firmware updates taken block by block (E2 FA). The link itself (cutting frames, close) is FramedReader's.
// A test wires its link to the phone's socket (see ReaderRadio in the tests).
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class M1Reader extends FramedReader {

	/** A bank card as the reader meets it: magnetic stripe data, the chip's data and the holder's PIN. */
	public static class Card {
		public final String pan, expiry, serviceCode, holder, pin;
		/** how the holder presents it: "swipe" (magnetic stripe), "insert" (chip) or "tap" (contactless chip, 云闪付) */
		public String presented = "swipe";
		/** the chip's application transaction counter (9F36), counted up by each EMV transaction */
		public int atc;

		/** expiry as YYMM */
		public Card(String pan, String expiry, String holder, String pin) {
			this.pan = pan;
			this.expiry = expiry;
			this.serviceCode = "101";
			this.holder = holder;
			this.pin = pin;
		}

		/** the same card held to the reader's contactless field */
		public Card tapped() {
			presented = "tap";
			return this;
		}

		/** track 2 between its sentinels: PAN = YYMM service code, discretionary data */
		public String track2() {
			return pan + "=" + expiry + serviceCode + "0000000000";
		}

		/** track 1 between its sentinels */
		public String track1() {
			return "B" + pan + "^" + holder.toUpperCase() + "/^" + expiry + serviceCode + "0000000000";
		}
	}

	// result codes of the replies (status byte), as the binders test them
	static final byte OK = 0x00, FAIL = 0x01, KEY_CHECK_FAILED = 0x03, NO_KEY = 0x04;
	static final byte FOUND_MAG = (byte) 0xC2, FOUND_IC = (byte) 0xC0, FOUND_RF = (byte) 0xC1,
			SEARCH_TIMEOUT = (byte) 0xC4, SEARCH_CANCELLED = (byte) 0xC5;
	static final byte PIN_ENTERED = 0x30, PIN_CANCELLED = 0x31, PIN_TIMEOUT = 0x32;
	/** EMV transaction results: the card asks to go online (ARQC), or the transaction ends */
	static final byte EMV_ONLINE = (byte) 0xD2, EMV_TERMINATED = (byte) 0xD4;
	static final int PEK = 4, MAK = 5, TDK = 6;
	/** the stand-in issuer's key the cards' own keys are derived from (by PAN) */
	private static final byte[] ISSUER_KEY = hex("3B6A0E91C5D27F48A1093E5C7D2B6F14");

	public final String sn, ksn;
	/** the firmware version the reader reports (A1 19) */
	public String firmware = "ELINK_V1.0.8";
	/** firmware 1.0.5 and 1.0.6 take an update only while the holder has opened the update screen by hand */
	public volatile boolean updateScreen;
	/** the firmware image being received (E2 FA): announced size, next block number, bytes so far */
	private int updateSize, updateNext;
	private ByteArrayOutputStream updateImage;

	private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	/** work key type (4 PIN, 5 MAC, 6 track) -> clear key */
	private final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();
	/** the card search waiting for a card: its request and the time it gives up */
	private volatile byte[] search;
	private long searchDeadline;
	private volatile byte[] pinRequest;
	private long pinDeadline;
	/** the EMV transaction under way (B1 02): its request data, the card in it and the unpredictable number; null: none */
	private volatile byte[] emv;
	private Card emvCard;
	private byte[] emvUnpredictable;

	/** mainKeyHex: the terminal master key injected at the factory (index 0), 16 bytes as hex */
	public M1Reader(String name, String address, String sn, String ksn, String mainKeyHex) {
		super(name, address);
		this.sn = sn;
		this.ksn = ksn;
		mainKeys.put(0, hex(mainKeyHex));
	}

	/** The card the holder will present when the reader next asks for one; null: none at hand. */
	@Override
	public void present(Card card) {
		super.present(card);
		post("card");
	}

	/** True while the reader shows "swipe or insert a card". */
	public boolean isSearching() {
		return link != null && search != null;
	}

	/** True while the reader asks for the PIN. */
	public boolean isAskingPin() {
		return link != null && pinRequest != null;
	}

	/** The work key of this type loaded into the reader (4 PIN, 5 MAC, 6 track), clear, or null. */
	public synchronized byte[] workKey(int type) {
		byte[] k = workKeys.get(type);
		return k == null ? null : k.clone();
	}

	/** A new RFCOMM session starts with no prompt showing. */
	@Override
	public synchronized PipedOutputStream open(PipedOutputStream toPhone) {
		search = null;
		pinRequest = null;
		emv = null;
		return super.open(toPhone);
	}

	/** 02, frame, total length (2), ..., XOR of the bytes from the total length on, '@' */
	@Override
	protected int frameLength(byte[] buf, int from, int count) {
		if (buf[from] != 0x02) {
			return -1;
		}
		if (count < 8) {
			return 0;
		}
		int total = ((buf[from + 2] & 0xFF) << 8) | (buf[from + 3] & 0xFF);
		int frameLen = 4 + total + 2;
		if (count < frameLen) {
			return 0;
		}
		return xor(buf, from + 2, from + frameLen - 2) == buf[from + frameLen - 2] && buf[from + frameLen - 1] == '@' ? frameLen : -1;
	}

	/** the waiting card search and PIN entry end when the holder acts or their time is up */
	@Override
	protected void tick() throws IOException {
		long now = System.currentTimeMillis();
		if (search != null) {
			Card c = card;
			if (c != null && accepts(search[8], c)) {
				byte[] req = search;
				search = null;
				answer(req, c.presented.equals("insert") ? FOUND_IC : c.presented.equals("tap") ? FOUND_RF : FOUND_MAG, null);
			} else if (now > searchDeadline) {
				byte[] req = search;
				search = null;
				answer(req, SEARCH_TIMEOUT, null);
			}
		}
		if (pinRequest != null) {
			Card c = card;
			if (c != null && c.pin != null) {
				byte[] req = pinRequest;
				pinRequest = null;
				answer(req, PIN_ENTERED, pinBlock(req, c.pin));
			} else if (now > pinDeadline) {
				byte[] req = pinRequest;
				pinRequest = null;
				answer(req, PIN_TIMEOUT, null);
			}
		}
	}

	@Override
	protected void cancelKey() throws IOException {
		cancelPrompts();
	}

	private void cancelPrompts() throws IOException {
		if (search != null) {
			byte[] req = search;
			search = null;
			answer(req, SEARCH_CANCELLED, null);
		}
		if (pinRequest != null) {
			byte[] req = pinRequest;
			pinRequest = null;
			answer(req, PIN_CANCELLED, null);
		}
	}

	/** card type bits of the search: 1 magnetic, 2 chip, 4 contactless */
	private boolean accepts(byte cardTypes, Card c) {
		int bit = c.presented.equals("insert") ? 2 : c.presented.equals("tap") ? 4 : 1;
		return (cardTypes & bit) != 0;
	}

	@Override
	protected void request(byte[] frame) throws IOException {
		byte type = frame[4], cmd = frame[5];
		int len = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
		byte[] data = Arrays.copyOfRange(frame, 8, 8 + len);
		int code = ((type & 0xFF) << 8) | (cmd & 0xFF);
		switch (code) {
		case 0xE101: { // device info: SN and KSN, 64 bytes each, zero padded
			byte[] out = new byte[128];
			byte[] s = sn.getBytes(StandardCharsets.US_ASCII), k = ksn.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(s, 0, out, 0, Math.min(64, s.length));
			System.arraycopy(k, 0, out, 64, Math.min(64, k.length));
			answer(frame, OK, out);
			break;
		}
		case 0xA119: { // firmware version, 32 bytes
			byte[] out = new byte[32];
			byte[] v = firmware.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(v, 0, out, 0, Math.min(32, v.length));
			answer(frame, OK, out);
			break;
		}
		case 0xA10E: { // main key in clear: [type][index][length][key]
			int index = data[1] & 0xFF, klen = data[2] & 0xFF;
			synchronized (M1Reader.this) {
				mainKeys.put(index, Arrays.copyOfRange(data, 3, 3 + klen));
			}
			answer(frame, OK, null);
			break;
		}
		case 0x620A: { // one work key under a main key: [main index][work index][type][length][key]
			byte status = loadWorkKey(data[0] & 0xFF, data[2] & 0xFF, Arrays.copyOfRange(data, 4, 4 + (data[3] & 0xFF)), null);
			answer(frame, status, null);
			break;
		}
		case 0x620C: { // check value of a work key: [index][type]
			byte[] key;
			synchronized (M1Reader.this) {
				key = workKeys.get(data[1] & 0xFF);
			}
			if (key == null) {
				answer(frame, NO_KEY, null);
			} else {
				answer(frame, OK, Arrays.copyOf(des3(key, new byte[8], true), 4));
			}
			break;
		}
		case 0x6221: { // several work keys: ([main][index][type][len][key][kcv len][kcv])...
			byte status = OK;
			int p = 0;
			while (p + 4 <= data.length && status == OK) {
				int main = data[p] & 0xFF, wtype = data[p + 2] & 0xFF, klen = data[p + 3] & 0xFF;
				byte[] key = Arrays.copyOfRange(data, p + 4, p + 4 + klen);
				int clen = data[p + 4 + klen] & 0xFF;
				byte[] kcv = Arrays.copyOfRange(data, p + 5 + klen, p + 5 + klen + clen);
				status = loadWorkKey(main, wtype, key, kcv);
				p += 5 + klen + clen;
			}
			answer(frame, status, null);
			break;
		}
		case 0xB101: { // card search: [card types][timeout s, 4][trade type][amount, 4]...
			int timeout = ((data[1] & 0xFF) << 24) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
			searchDeadline = System.currentTimeMillis() + timeout * 1000L;
			search = frame;
			break;
		}
		case 0xB102: // EMV transaction with the chip found by the search
			answer(frame, emvTransaction(data), null);
			break;
		case 0xB107: { // the EMV data of the transaction: a tag list in, [count] and the card's TLVs out
			byte[] out = emvData(data);
			answer(frame, out == null ? FAIL : OK, out);
			break;
		}
		case 0x6805: { // magnetic tracks in clear, each [length][track with sentinels]
			Card c = card;
			if (c == null || (data.length > 0 && data[0] != 6)) {
				answer(frame, FAIL, null);
			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				block1(out, "%" + c.track1() + "?");
				block1(out, ";" + c.track2() + "?");
				block1(out, "");
				answer(frame, OK, out.toByteArray());
			}
			break;
		}
		case 0x6807: { // tracks 2 and 3 encrypted with the track key, each [digits][bytes][data]
			Card c = card;
			byte[] tdk;
			synchronized (M1Reader.this) {
				tdk = workKeys.get(TDK);
			}
			if (c == null || data[0] != 5) {
				answer(frame, FAIL, null);
			} else if (tdk == null) {
				answer(frame, NO_KEY, null);
			} else {
				String digits = c.track2().replace('=', 'D');
				byte[] enc = encryptTrack(tdk, digits);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(digits.length());
				out.write(enc.length);
				out.write(enc, 0, enc.length);
				out.write(0);
				out.write(0);
				answer(frame, OK, out.toByteArray());
			}
			break;
		}
		case 0x6214: { // encrypt 8 bytes with a work key: [entry][index][type][data]
			byte[] key;
			synchronized (M1Reader.this) {
				key = workKeys.get(data[2] & 0xFF);
			}
			if (key == null) {
				answer(frame, NO_KEY, null);
			} else {
				answer(frame, OK, des3(key, Arrays.copyOfRange(data, 3, data.length), true));
			}
			break;
		}
		case 0x621C: { // PIN entry: [type][key index][block type][timeout, 4][min][max][pan length][pan]
			int timeout = ((data[3] & 0xFF) << 24) | ((data[4] & 0xFF) << 16) | ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
			pinDeadline = System.currentTimeMillis() + timeout * 1000L;
			pinRequest = frame;
			break;
		}
		case 0xE2FA: // firmware update: [block number, 2][02][kind][payload]
			answer(frame, updateBlock(data), null);
			break;
		case 0xB104: // end of the EMV session
			emv = null;
			answer(frame, OK, null);
			break;
		case 0x6C1B: // cancel: whatever the reader was waiting for ends as cancelled
			answer(frame, OK, null);
			cancelPrompts();
			break;
		default:
			answer(frame, FAIL, null);
		}
	}

	private void block1(ByteArrayOutputStream out, String track) {
		byte[] b = track.getBytes(StandardCharsets.US_ASCII);
		out.write(b.length);
		out.write(b, 0, b.length);
	}

	/** the PIN block (ISO 9564 format 0) under the PIN key, after a length byte */
	private byte[] pinBlock(byte[] req, String pin) {
		byte[] data = Arrays.copyOfRange(req, 8, req.length - 2);
		String pan = new String(data, 10, data[9] & 0xFF, StandardCharsets.US_ASCII);
		byte[] pek;
		synchronized (M1Reader.this) {
			pek = workKeys.get(PEK);
		}
		byte[] block = pinBlock(pin, pan);
		byte[] enc = pek == null ? block : des3(pek, block, true);
		byte[] out = new byte[9];
		out[0] = (byte) pin.length();
		System.arraycopy(enc, 0, out, 1, 8);
		return out;
	}

	/**
	 * EMV transaction (B1 02): [amount 4][other amount 4][serial 4][type][date and time, BCD 7][card type:
	 * 2 contact, 4 contactless][flow][e-cash][SM][force online][terminal id 8][merchant id 15][name length][name].
	 * The chip the holder inserted or tapped counts up its transaction counter and asks to go online.
	 */
	private byte emvTransaction(byte[] data) {
		Card c = card;
		String way = data.length < 48 ? "" : data[20] == 4 ? "tap" : data[20] == 2 ? "insert" : "";
		if (c == null || !c.presented.equals(way)) {
			emv = null;
			return EMV_TERMINATED;
		}
		synchronized (c) {
			c.atc++;
		}
		emvCard = c;
		emvUnpredictable = new byte[4];
		new java.security.SecureRandom().nextBytes(emvUnpredictable);
		emv = data;
		return EMV_ONLINE;
	}

	/** the requested tags (EMV tag coding) the card and transaction hold, as TLVs after a count byte; null: no transaction */
	private byte[] emvData(byte[] tags) {
		byte[] trans = emv;
		if (trans == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		int count = 0;
		for (int p = 0; p < tags.length;) {
			int n = 1;
			if ((tags[p] & 0x1F) == 0x1F) {
				while (p + n < tags.length && (tags[p + n] & 0x80) != 0) {
					n++;
				}
				n++;
			}
			String tag = hex(Arrays.copyOfRange(tags, p, Math.min(tags.length, p + n)));
			p += n;
			byte[] v = emvValue(tag, trans, emvCard);
			if (v != null) {
				byte[] t = hex(tag);
				out.write(t, 0, t.length);
				out.write(v.length);
				out.write(v, 0, v.length);
				count++;
			}
		}
		byte[] b = out.toByteArray();
		b[0] = (byte) count;
		return b;
	}

	/** one data element of the card (qPBOC, UnionPay debit application) or of the transaction, or null */
	private byte[] emvValue(String tag, byte[] trans, Card c) {
		long amount = ((trans[0] & 0xFFL) << 24) | ((trans[1] & 0xFF) << 16) | ((trans[2] & 0xFF) << 8) | (trans[3] & 0xFF);
		long other = ((trans[4] & 0xFFL) << 24) | ((trans[5] & 0xFF) << 16) | ((trans[6] & 0xFF) << 8) | (trans[7] & 0xFF);
		long serial = ((trans[8] & 0xFFL) << 24) | ((trans[9] & 0xFF) << 16) | ((trans[10] & 0xFF) << 8) | (trans[11] & 0xFF);
		switch (tag) {
		case "5F34": // PAN sequence number
			return new byte[] { 0x01 };
		case "57": { // track 2 equivalent data, F padded
			String t2 = c.track2().replace('=', 'D');
			return hex(t2.length() % 2 == 0 ? t2 : t2 + "F");
		}
		case "5F24": { // expiry YYMMDD, the month's last day
			int yy = Integer.parseInt(c.expiry.substring(0, 2)), mm = Integer.parseInt(c.expiry.substring(2, 4));
			return hex(c.expiry + String.format("%02d", java.time.YearMonth.of(2000 + yy, mm).lengthOfMonth()));
		}
		case "5F25": // effective date, five years before expiry
			return hex(String.format("%02d", Integer.parseInt(c.expiry.substring(0, 2)) - 5) + c.expiry.substring(2, 4) + "01");
		case "9F26": // the application cryptogram (ARQC) under the card's key
			return cryptogram(c, amount, other, trans);
		case "9F27":
			return new byte[] { (byte) 0x80 };
		case "9F10": // issuer application data: CVR "ARQC returned"
			return hex("07010103A00000");
		case "9F37":
			return emvUnpredictable.clone();
		case "9F36":
			return new byte[] { (byte) (c.atc >> 8), (byte) c.atc };
		case "95": // terminal verification results
			return new byte[5];
		case "9A": // transaction date YYMMDD
			return Arrays.copyOfRange(trans, 14, 17);
		case "9C":
			return new byte[] { trans[12] };
		case "9F02":
			return hex(String.format("%012d", amount));
		case "9F03":
			return hex(String.format("%012d", other));
		case "5F2A": // CNY
		case "9F1A": // China
			return hex("0156");
		case "82": // application interchange profile
			return hex("7C00");
		case "9F33": // terminal capabilities
			return hex("E0E1C8");
		case "9F34": // CVM results: the tap needs none, the inserted chip asks for the PIN online
			return hex(c.presented.equals("tap") ? "3F0000" : "420300");
		case "9F35": // terminal type: attended, online
			return new byte[] { 0x22 };
		case "9F1E": { // the reader's serial number, 8 characters
			String s = sn.length() > 8 ? sn.substring(sn.length() - 8) : sn;
			return s.getBytes(StandardCharsets.US_ASCII);
		}
		case "84": // UnionPay debit application
			return hex("A000000333010101");
		case "9F09":
			return hex("0030");
		case "9F41": // transaction sequence counter
			return hex(String.format("%08d", serial % 100000000L));
		default: // e.g. 9F63: this card has none
			return null;
		}
	}

	/** ARQC: triple DES CBC MAC of the amounts, country, TVR, currency, date, type, unpredictable number, AIP and ATC under the card's key */
	private byte[] cryptogram(Card c, long amount, long other, byte[] trans) {
		String pan16 = String.format("%16s", c.pan.length() > 16 ? c.pan.substring(c.pan.length() - 16) : c.pan).replace(' ', '0');
		byte[] half = des3(ISSUER_KEY, hex(pan16), true);
		byte[] cardKey = new byte[16];
		System.arraycopy(half, 0, cardKey, 0, 8);
		for (int i = 0; i < 8; i++) {
			cardKey[8 + i] = (byte) ~half[i];
		}
		String input = String.format("%012d%012d", amount, other) + "0156" + "0000000000" + "0156" + hex(Arrays.copyOfRange(trans, 14, 17))
				+ hex(new byte[] { trans[12] }) + hex(emvUnpredictable) + "7C00" + String.format("%04X", c.atc & 0xFFFF) + "03A00000";
		input += "80"; // ISO 9797-1 padding method 2
		while (input.length() % 16 != 0) {
			input += "00";
		}
		return cbcMac(cardKey, hex(input));
	}

	/** status and data back to the phone, in reply to the request frame */
	void answer(byte[] req, byte status, byte[] data) throws IOException {
		int dlen = data == null ? 0 : data.length;
		int total = dlen + 5;
		byte[] out = new byte[4 + total + 2];
		out[0] = 0x02;
		out[1] = req[1];
		out[2] = (byte) (total >> 8);
		out[3] = (byte) total;
		out[4] = req[4];
		out[5] = req[5];
		out[6] = status;
		out[7] = (byte) (dlen >> 8);
		out[8] = (byte) dlen;
		if (dlen > 0) {
			System.arraycopy(data, 0, out, 9, dlen);
		}
		out[out.length - 2] = xor(out, 2, out.length - 2);
		out[out.length - 1] = '@';
		send(out);
	}

	/**
	 * One firmware update frame: kind 5A starts (block 0, payload the padded size), 00 carries block n
	 * (1, 2, ... in order, 1024 bytes), A5 ends (block 0); at the end the reader runs the new image and
	 * reports the version it holds at byte 1100 (31 bytes, ending in "x.y.z").
	 */
	private synchronized byte updateBlock(byte[] data) {
		int num = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		int kind = data[3] & 0xFF;
		if (kind == 0x5A) {
			boolean manualOnly = firmware.endsWith("1.0.5") || firmware.endsWith("1.0.6");
			if (num != 0 || data.length < 6 || (manualOnly && !updateScreen)) {
				updateImage = null;
				return FAIL;
			}
			updateSize = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
			updateNext = 1;
			updateImage = new ByteArrayOutputStream();
			return OK;
		}
		if (updateImage == null) {
			return FAIL;
		}
		if (kind == 0x00) {
			if (num != updateNext || data.length - 4 != 1024 || updateImage.size() + 1024 > updateSize) {
				updateImage = null;
				return FAIL;
			}
			updateImage.write(data, 4, data.length - 4);
			updateNext++;
			return OK;
		}
		if (kind == 0xA5) {
			byte[] image = updateImage.toByteArray();
			updateImage = null;
			if (num != 0 || image.length != updateSize || image.length < 1131) {
				return FAIL;
			}
			String version = new String(image, 1100, 31, StandardCharsets.US_ASCII);
			if (!version.matches(".*\\d\\.\\d\\.\\d")) {
				return FAIL;
			}
			firmware = version;
			updateScreen = false;
			return OK;
		}
		updateImage = null;
		return FAIL;
	}

	/** decrypts a work key under a main key; with a check value, keeps it only if they match */
	private synchronized byte loadWorkKey(int mainIndex, int type, byte[] encrypted, byte[] kcv) {
		byte[] main = mainKeys.get(mainIndex);
		if (main == null) {
			return NO_KEY;
		}
		byte[] clear = des3(main, encrypted, false);
		if (kcv != null && kcv.length > 0) {
			byte[] check = des3(clear, new byte[8], true);
			if (!Arrays.equals(Arrays.copyOf(check, kcv.length), kcv)) {
				return KEY_CHECK_FAILED;
			}
		}
		workKeys.put(type, clear);
		return OK;
	}

	/** track digits as BCD, the 8 bytes before the last one encrypted with the track key, cut to the digits */
	public static byte[] encryptTrack(byte[] tdk, String digits) {
		String even = digits.length() % 2 == 0 ? digits : digits + "0";
		byte[] bcd = hex(even);
		if (bcd.length >= 9) {
			int from = bcd.length - 9;
			byte[] enc = des3(tdk, Arrays.copyOfRange(bcd, from, from + 8), true);
			System.arraycopy(enc, 0, bcd, from, 8);
		}
		return bcd;
	}

	/** triple DES (ECB, no padding) with a single-, double- or triple-length key */
	public static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
		try {
			byte[] k = new byte[24];
			if (key.length == 8) {
				System.arraycopy(key, 0, k, 0, 8);
				System.arraycopy(key, 0, k, 8, 8);
				System.arraycopy(key, 0, k, 16, 8);
			} else if (key.length == 16) {
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
			} else {
				System.arraycopy(key, 0, k, 0, 24);
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}
}
