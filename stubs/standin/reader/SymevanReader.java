// Stand-in for a symevan SPP card reader (names starting BB or DB, DevType 3), which cannot be had here: a
// plain reader on the far end of the phone's RFCOMM link. It reads the requests SppHandler writes (02, payload
// starting with its own length byte, XOR of the payload) and answers each as SerialReader cuts them (0x25,
// length counting itself and the payload, payload), worked out from the request and the card the run hands it:
// SN (01 03), battery (02 07 0A), card present (03 07 02 00; chip detect 02 0c 00/01), chip reset (03 07 00 slot), chip power-off (03
// 07 01 slot), device ID (01 a1, laid out as the SN), KSN (03 07 07 00: the SN and the count of PIN blocks made),
// the master key (12 80 00, in clear), the sign-in (80 01: PIN and MAC keys under it, each with its check value;
// 02 on a wrong one), the track key (12 80 04, under the master key), a PIN block (80 02: the PAN's 12 digits and
// the PIN in ASCII; ISO 9564 format 0 under the PIN key), a MAC (80 03: CBC 3DES under the MAC key; 323f without one) and the encrypted track mode
// (02 ee mode: then swipes come as "?MAGE": track 2's digits under the track key, the PAN in ASCII); anything
// else gets ff3f. Unasked it reports what the holder does: a swipe (the tracks in ASCII
// between their sentinels, marked "?MAGP"), a swipe it could not read ("MAGERR"), a chip card inserted (363f)
// or removed (373f). A chip card in the slot answers the APDUs the phone passes through (LL 07 03 control N
// APDU; answer: data length, data, status word) as a UnionPay debit card does (PSE directory, SELECT, GET
// PROCESSING OPTIONS, READ RECORD, GET DATA, GET CHALLENGE, VERIFY, GENERATE AC with a cryptogram under the card's own key),
// and the reader encrypts data for the phone (LL 60 03 data: a random, then the data with the eight bytes
// before its last byte under the track key it holds). The keypad readers (ZCPA/ZCPB, DevType 2) also take the
// amount (0d 07 05 00, date, time, amount) and open their PIN pad (03 03 00 01): each key the holder presses
// is reported (23 2a 23), cancel as 23fe23, and the confirm key sends the ISO 9564 format 0 PIN block, under
// the PIN key the reader holds, marked "?PINK". The phone can also open the pad in clear (04 03 03 02 00), then
// count (02 03 02: 01, count), read (02 03 01: 23 ff, length, ASCII), clear (02 03 00) the typed PIN and close
// the pad (02 03 04). The link is FramedReader's; a test wires it to the phone's
// socket (ReaderRadio).
package standin.reader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public class SymevanReader extends FramedReader {

	/** the reader's serial number: 14 digits */
	public final String sn;
	/** battery level the reader reports, in percent */
	public int battery = 80;
	/** the PIN key the keypad encrypts its PIN blocks under (injected into the reader); null: in clear */
	public volatile byte[] pinKey;
	/** the track key the reader encrypts card data under (injected into the reader); null: in clear */
	public volatile byte[] trackKey;
	/** the amount the phone last set on the reader, in fen; -1 none */
	public volatile long amount = -1;

	/** the terminal master key, the MAC key (from the sign-in) and the PIN blocks made so far */
	public volatile byte[] tmk, macKey;
	/** set by the phone: swipes are reported as "?MAGE" (track 2 under the track key) */
	public volatile boolean encryptedTracks;
	private int pinBlocks;

	private volatile M1Reader.Card inSlot;
	/** the holder pulls the chip card out while the phone reads it (at its GET PROCESSING OPTIONS) */
	public volatile boolean pullOutWhileRead;
	private boolean pulled;
	/** the card the holder last swiped or inserted, whose PIN the holder types */
	private volatile M1Reader.Card lastCard;
	private volatile boolean padOpen;
	/** the digits typed on the reader's own pad while the phone has it open in clear (04 03 03 02); null closed */
	private volatile StringBuilder typed;

	public SymevanReader(String name, String address, String sn) {
		super(name, address);
		this.sn = sn;
	}

	/** The holder swipes the card's magnetic stripe through the reader. */
	public void swipe(M1Reader.Card card) {
		lastCard = card;
		post("swipe", card);
	}

	/** The holder swipes, but the reader cannot read the stripe. */
	public void swipeBadly() {
		post("swipeError", null);
	}

	/** The holder inserts the card in the chip slot. */
	public void insert(M1Reader.Card card) {
		inSlot = card;
		lastCard = card;
		post("insert", card);
	}

	/** The holder pulls the card out of the chip slot. */
	public void remove() {
		inSlot = null;
		post("remove", null);
	}

	public boolean hasCardInSlot() {
		return inSlot != null;
	}

	/** true while the PIN pad is open (keypad readers) */
	public boolean isAskingPin() {
		return padOpen;
	}

	/** The holder types the card's PIN on the keypad, a key at a time, and confirms. */
	public void enterPin() {
		post("pin", lastCard.pin);
	}

	/** 02, length byte L, L bytes, XOR of the length byte and those bytes */
	@Override
	protected int frameLength(byte[] buf, int from, int count) {
		if (buf[from] != 0x02) {
			return -1;
		}
		if (count < 3) {
			return 0;
		}
		int frameLen = 2 + (buf[from + 1] & 0xFF) + 1;
		if (count < frameLen) {
			return 0;
		}
		return xor(buf, from + 1, from + frameLen - 1) == buf[from + frameLen - 1] ? frameLen : -1;
	}

	@Override
	protected void request(byte[] frame) throws IOException {
		byte[] payload = new byte[frame.length - 2];
		System.arraycopy(frame, 1, payload, 0, payload.length);
		send(answer(M1Reader.hex(payload).toLowerCase()));
		if (pulled) {
			pulled = false;
			send("373f");
		}
	}

	@Override
	protected void tick() {
	}

	/** the cancel key: at the PIN pad it ends the entry */
	@Override
	protected void cancelKey() throws IOException {
		if (padOpen) {
			padOpen = false;
			send("23fe23");
		}
	}

	@Override
	protected void holder(Object[] event) throws IOException {
		String kind = (String) event[0];
		if (kind.equals("swipe")) {
			M1Reader.Card c = (M1Reader.Card) event[1];
			String tracks = "%" + c.track1() + "?;" + c.track2() + "?";
			if (encryptedTracks) {
				send(mage(c) + "3f4d414745");
				return;
			}
			send(M1Reader.hex(tracks.getBytes(StandardCharsets.US_ASCII)) + "3f4d414750");
		} else if (kind.equals("swipeError")) {
			send("4d4147455252");
		} else if (kind.equals("insert")) {
			chipState = "";
			pinTries = 3;
			send("363f");
		} else if (kind.equals("remove")) {
			send("373f");
		} else if (kind.equals("pin") && typed != null) {
			typed.append((String) event[1]);
		} else if (kind.equals("pin") && padOpen) {
			String pin = (String) event[1];
			for (int i = 0; i < pin.length(); i++) {
				try {
					Thread.sleep(50); // the holder presses one key after another
				} catch (InterruptedException e) {
					return;
				}
				send("232a23");
			}
			padOpen = false;
			pinBlocks++;
			byte[] block = pinBlock(pin, lastCard.pan);
			byte[] key = pinKey;
			send(M1Reader.hex(key == null ? block : M1Reader.des3(key, block, true)) + "3f50494e4b");
		}
	}

	/** request: the payload as hex, length byte first */
	private String answer(String request) {
		if (request.equals("0103")) { // SN: BCD, padded to 13 bytes, then the count of unused bytes of 15
			StringBuilder s = new StringBuilder(sn.length() % 2 == 0 ? sn : sn + "0");
			int used = s.length() / 2;
			while (s.length() < 26) {
				s.append("00");
			}
			return s.append(String.format("%02x", 15 - used)).append("00").toString();
		}
		if (request.equals("02070a")) {
			return String.format("%02x", battery);
		}
		if (request.equals("03070200")) { // is a card in the chip slot
			return inSlot != null ? "00" : "01";
		}
		if (request.equals("020c00") || request.equals("020c01")) { // chip detect: 6f 6b 3f, or 33 3f without a card
			return inSlot != null ? "6f6b3f000000" : "333f000000";
		}
		if (request.equals("03070000")) { // chip reset: the card's answer to reset, or no card
			return inSlot != null ? "3b6d00000081318665" : "ff3f";
		}
		if (request.equals("03070100")) {
			return "00";
		}
		if (request.startsWith("0d070500") && request.length() == 28) { // amount: date, time, amount in fen
			amount = Long.parseLong(request.substring(20), 16);
			return "00";
		}
		if (request.length() > 10 && request.substring(2, 6).equals("0703")) { // APDU to the chip card
			M1Reader.Card c = inSlot;
			if (c == null) {
				return "ff3f";
			}
			int n = Integer.parseInt(request.substring(8, 10), 16);
			byte[] r = chip(c, M1Reader.hex(request.substring(10, 10 + 2 * n)));
			if (r == null) {
				return "ff3f"; // the card is gone
			}
			return String.format("%02x", r.length - 2) + M1Reader.hex(r);
		}
		if (request.startsWith("6003", 2)) { // encrypt for the phone
			byte[] data = M1Reader.hex(request.substring(6));
			byte[] key = trackKey;
			if (key != null && data.length >= 9) {
				byte[] enc = M1Reader.des3(key, Arrays.copyOfRange(data, data.length - 9, data.length - 1), true);
				System.arraycopy(enc, 0, data, data.length - 9, 8);
			}
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			return M1Reader.hex(random) + M1Reader.hex(data);
		}
		if (request.startsWith("02ee") && request.length() == 6) { // encrypted track mode: swipes reported as "?MAGE"
			encryptedTracks = true;
			return "6f6b";
		}
		if (request.equals("01a1")) { // device ID: laid out as the SN, from the SN's digits
			return answer("0103");
		}
		if (request.equals("03070700")) { // KSN: the SN, then the count of PIN blocks the reader made
			return (sn.length() % 2 == 0 ? sn : sn + "f") + String.format("%06x", pinBlocks);
		}
		if (request.startsWith("128000")) { // terminal master key, in clear
			tmk = M1Reader.hex(request.substring(6));
			return "00";
		}
		if (request.startsWith("8001", 2) && request.length() == 86) { // sign-in: PIN and MAC keys under the TMK, check values
			byte[] k = tmk;
			if (k == null) {
				return "01";
			}
			byte[] pin = M1Reader.des3(k, M1Reader.hex(request.substring(6, 38)), false);
			byte[] mac = M1Reader.des3(k, M1Reader.hex(request.substring(46, 78)), false);
			if (!checkValue(pin).equals(request.substring(38, 46)) || !checkValue(mac).equals(request.substring(78, 86))) {
				return "02";
			}
			pinKey = pin;
			macKey = mac;
			return "00";
		}
		if (request.startsWith("128004")) { // track key under the TMK
			byte[] k = tmk;
			if (k == null) {
				return "01";
			}
			trackKey = M1Reader.des3(k, M1Reader.hex(request.substring(6)), false);
			return "00";
		}
		if (request.startsWith("8002", 2)) { // PIN block: PAN digit count, the PAN's 12 digits and the PIN in ASCII, 00
			int n = Integer.parseInt(request.substring(6, 8), 16);
			String digits = new String(M1Reader.hex(request.substring(8, request.length() - 2)), StandardCharsets.US_ASCII);
			byte[] key = pinKey;
			pinBlocks++;
			byte[] block = pinBlock(digits.substring(n), digits.substring(0, n) + "0");
			return M1Reader.hex(key == null ? block : M1Reader.des3(key, block, true)).toLowerCase();
		}
		if (request.startsWith("8003", 2)) { // MAC: CBC 3DES under the MAC key over the data (length hi, lo)
			byte[] k = macKey;
			if (k == null) {
				return "323f";
			}
			int n = Integer.parseInt(request.substring(6, 10), 16);
			byte[] data = M1Reader.hex(request.substring(10, 10 + 2 * n));
			return M1Reader.hex(cbcMac(k, data)).toLowerCase();
		}
		if (request.startsWith("04030302")) { // the reader's own pad, PIN kept in clear for the phone to read
			typed = new StringBuilder();
			return "00";
		}
		StringBuilder pad = typed;
		if (pad != null && request.startsWith("0203")) { // the pad: clear, read (23 ff, length, ASCII), count, close
			String op = request.substring(4);
			if (op.equals("02")) {
				return "01" + String.format("%02x", pad.length());
			}
			if (op.equals("01")) {
				return "23ff" + String.format("%02x", pad.length()) + ascii(pad.toString());
			}
			if (op.equals("00") || op.equals("04")) {
				pad.setLength(0);
				typed = op.equals("04") ? null : pad;
				return "00";
			}
		}
		if (request.equals("03030001")) { // open the PIN pad
			padOpen = true;
			return "00";
		}
		return "ff3f";
	}

	// ---- the chip card's application (UnionPay debit)

	private static final String AID = "A000000333010101";
	private static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F3704";
	private static final String CDOL2 = "8A029F02069F03069F1A0295055F2A029A039C019F3704";
	/** the chip's state between commands: "" nothing selected, "pse", "app", "gpo" processing started */
	private String chipState = "";
	private int pinTries = 3;
	/** the chip's application transaction counter */
	private int atc;

	/** a command APDU to the card in the slot: its answer with the status word */
	private byte[] chip(M1Reader.Card c, byte[] cmd) {
		int ins = cmd[1] & 0xFF, p1 = cmd[2] & 0xFF, p2 = cmd[3] & 0xFF;
		byte[] body = cmd.length > 5 ? Arrays.copyOfRange(cmd, 5, 5 + (cmd[4] & 0xFF)) : new byte[0];
		if (ins == 0xA4 && p1 == 0x04) { // SELECT by name
			String name = M1Reader.hex(body);
			if (name.equals(M1Reader.hex("1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII)))) {
				chipState = "pse";
				return ok(tlv("6F", tlv("84", name) + tlv("A5", tlv("88", "01"))));
			}
			if (AID.startsWith(name) && name.length() >= 10) {
				chipState = "app";
				String pdol = "9F02065F2A029F3704";
				return ok(tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", ascii("PBOC DEBIT")) + tlv("87", "01") + tlv("9F38", pdol))));
			}
			return sw("6A82");
		}
		if (ins == 0xB2) { // READ RECORD
			int sfi = p2 >> 3;
			if (chipState.equals("pse") && sfi == 1 && p1 == 1) {
				return ok(tlv("70", tlv("61", tlv("4F", AID) + tlv("50", ascii("PBOC DEBIT")) + tlv("87", "01"))));
			}
			if (chipState.equals("gpo") && sfi == 1 && p1 == 1) {
				String t2 = c.track2().replace('=', 'D');
				return ok(tlv("70", tlv("57", t2.length() % 2 == 0 ? t2 : t2 + "F") + tlv("5F20", ascii(c.holder.toUpperCase() + "/"))));
			}
			if (chipState.equals("gpo") && sfi == 2 && p1 == 1) {
				String pan = c.pan.length() % 2 == 0 ? c.pan : c.pan + "F";
				return ok(tlv("70", tlv("5A", pan) + tlv("5F24", c.expiry + lastDay(c.expiry)) + tlv("5F25", "200101")
						+ tlv("5F34", "01") + tlv("5F28", "0156") + tlv("9F07", "FF00") + tlv("9F08", "0030")
						+ tlv("5F30", "0" + c.serviceCode) + tlv("8C", CDOL1) + tlv("8D", CDOL2)
						+ tlv("8E", "00000000000000004203" + "1E031F03") + tlv("9F0D", "D86004A800")
						+ tlv("9F0E", "0010000000") + tlv("9F0F", "D86804F800")));
			}
			return sw("6A83");
		}
		if (ins == 0xA8 && pullOutWhileRead) {
			pullOutWhileRead = false;
			inSlot = null;
			pulled = true;
			return null;
		}
		if (ins == 0xA8 && chipState.equals("app")) { // GET PROCESSING OPTIONS: AIP, AFL (SFI 1 and 2, a record each)
			chipState = "gpo";
			return ok(tlv("80", "7C00" + "08010100" + "10010100"));
		}
		if (ins == 0x84) { // GET CHALLENGE
			byte[] random = new byte[cmd[4] & 0xFF];
			new SecureRandom().nextBytes(random);
			return ok(M1Reader.hex(random));
		}
		if (ins == 0xCA && p1 == 0x9F && p2 == 0x17) {
			return ok(tlv("9F17", String.format("%02X", pinTries)));
		}
		if (ins == 0x20 && p2 == 0x80 && chipState.equals("gpo")) { // VERIFY, plain PIN block
			String block = M1Reader.hex(body);
			int len = Integer.parseInt(block.substring(1, 2), 16);
			if (pinTries == 0) {
				return sw("6983");
			}
			if (block.substring(2, 2 + len).equals(c.pin)) {
				pinTries = 3;
				return sw("9000");
			}
			pinTries--;
			return sw("63C" + pinTries);
		}
		if (ins == 0xAE && chipState.equals("gpo")) { // GENERATE AC: gives what is asked, ARQC at most
			int kind = p1 & 0xC0;
			int cid = kind == 0xC0 ? 0x80 : kind;
			String counter = String.format("%04X", ++atc);
			return ok(tlv("80", String.format("%02X", cid) + counter + M1Reader.hex(cryptogram(c, body, counter)) + "07010103A00000"));
		}
		return sw("6D00");
	}

	/** "?MAGE" report: track 2 digit count and digits (under the track key when it has one), no track 3, the PAN in ASCII */
	private String mage(M1Reader.Card c) {
		String t2 = c.track2().replace('=', 'D');
		byte[] key = trackKey;
		if (key != null) {
			StringBuilder p = new StringBuilder(t2);
			while (p.length() % 16 != 0) {
				p.append('F');
			}
			t2 = M1Reader.hex(M1Reader.des3(key, M1Reader.hex(p.toString()), true));
		}
		String digits = t2.length() % 2 == 0 ? t2 : t2 + "F";
		return String.format("%02x", t2.length()) + digits + "00" + String.format("%02x", c.pan.length()) + ascii(c.pan);
	}

	/** a key's check value: the first four bytes of zeros under it, lower-case hex */
	public static String checkValue(byte[] key) {
		return M1Reader.hex(Arrays.copyOf(M1Reader.des3(key, new byte[8], true), 4)).toLowerCase();
	}

	/** 3DES CBC MAC over the terminal's data and the ATC, under the card's own key */
	private static byte[] cryptogram(M1Reader.Card c, byte[] data, String atc) {
		byte[] key;
		try {
			key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(c.pan.getBytes(StandardCharsets.US_ASCII)), 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		byte[] all = M1Reader.hex(M1Reader.hex(data) + atc + "80");
		return cbcMac(key, all);
	}

	private static String lastDay(String yymm) {
		int month = Integer.parseInt(yymm.substring(2));
		int year = 2000 + Integer.parseInt(yymm.substring(0, 2));
		return String.valueOf(java.time.YearMonth.of(year, month).lengthOfMonth());
	}

	private static String ascii(String s) {
		return M1Reader.hex(s.getBytes(StandardCharsets.US_ASCII));
	}

	private static String tlv(String tag, String valueHex) {
		int len = valueHex.length() / 2;
		return tag + (len > 0x7F ? "81" : "") + String.format("%02X", len) + valueHex;
	}

	private static byte[] ok(String dataHex) {
		return M1Reader.hex(dataHex + "9000");
	}

	private static byte[] sw(String sw) {
		return M1Reader.hex(sw);
	}

	/** 0x25, length (itself + payload), payload */
	private void send(String payloadHex) throws IOException {
		byte[] payload = M1Reader.hex(payloadHex);
		byte[] out = new byte[payload.length + 2];
		out[0] = 0x25;
		out[1] = (byte) (payload.length + 1);
		System.arraycopy(payload, 0, out, 2, payload.length);
		send(out);
	}
}
