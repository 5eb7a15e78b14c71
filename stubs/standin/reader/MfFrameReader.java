// Stand-in for an MF card reader (the reader behind com.mf.mpos.pub.Controler), which cannot be had here:
// a plain reader on the far end of the phone's RFCOMM link. It reads the frames MessageSend builds
// ('M' 'F', BCD length, command, type, sequence ID, body, ETX, LRC) and answers each in the layout
// MessageComm.ReceiveData and the pub.result classes take apart ('M' 'F', BCD length, command, type, ID + 1,
// two ASCII result digits, body, ETX, LRC), worked out from the request, the keys loaded into it and the card
// the run hands it: reset, device info, KSN, device parameters, KEK / main / work keys (checked against their
// check values), MAC, field 59 data, card read (one-step), card wait + magnetic read and the EMV steps,
// AID / CA key lists, PIN, QR display and firmware update; jf's magnetic / chip card data (0x8005 / 0x8006)
// and ktc's function channel (0x9010: key, hash and public-key stores, SHA-256). A request with a wrong
// checksum is not answered. The link itself (cutting frames, close) is FramedReader's. A test wires its
// link to the phone's socket (see ReaderRadio in the tests).
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MfFrameReader extends FramedReader {

	// command codes, as Controler and the integrations send them
	static final int RESETPOS = 0x1D01, READPOSINFO = 0x1D02, GETDATETIME = 0x1D03, GETDEVICEPARAMS = 0x1D04,
			SETDEVICEPARAM = 0x1D05, LOADMAINKEY = 0x1A01, LOADWORKKEY = 0x1A02, LOADKEK = 0x1A03, INPUTPIN = 0x1B01,
			CALPIN = 0x1B02, CALMAC = 0x1B03, GET59DATA = 0x1B04, OPENCARDREADER = 0x1C01, READMAGCARD = 0x1C02,
			STARTEMV = 0x1C03, EMVDEALONLINERSP = 0x1C04, ENDEMV = 0x1C05, GETEMVDATA = 0x1C06, ICAID = 0x1C07,
			ICPUBLICKEY = 0x1C08, UPDATEPOS = 0x1E01, GETKSN = 0x8007, SHOWQR = 0x800C, READCARD = 0x8010,
			JF_READMAG = 0x8005, JF_READIC = 0x8006, KTC_FUNCTION = 0x9010;
	// result codes (CommEnum.COMMRET by position)
	static final String OK = "00", NOT_SUPPORTED = "01", PARAMS_ERR = "02", STATUS_ERR = "08";
	static final Charset GBK = Charset.forName("GBK");

	public final String sn, terminalNo, psamNo;
	/** battery level 0..4 */
	public int battery = 3;
	public String firmware = "MF60_V2.1.3";
	/** the text the reader shows as a QR code, or null */
	public volatile String qrText;
	/** the firmware image the reader took in its last complete update */
	public volatile byte[] installedImage;

	private final Map<Integer, byte[]> mainKeys = new HashMap<Integer, byte[]>();
	private byte[] kek;
	private byte[] pinKey, macKey, trackKey;
	private final Map<Byte, byte[]> params = new HashMap<Byte, byte[]>();
	private int aids, caKeys;
	/** the ktc function channel's stores: KSN, IPEK, app hash, public key, future key, KEK; and the public key's version */
	private final Map<String, byte[]> ktcStore = new HashMap<String, byte[]>();
	private int ktcPublicKeyVersion;
	/** the request waiting for a card (ReadCard or OpenCardReader) and when it gives up; on the reader thread */
	private volatile Request waiting;
	private long deadline;
	/** the card the last OpenCardReader found, for ReadMagcard / StartEmv */
	private M1Reader.Card found;
	private ByteArrayOutputStream image;

	/** mainKeyHex: the terminal master key injected at the factory (slot 0), 16 bytes as hex */
	public MfFrameReader(String name, String address, String sn, String terminalNo, String psamNo, String mainKeyHex) {
		super(name, address);
		this.sn = sn;
		this.terminalNo = terminalNo;
		this.psamNo = psamNo;
		mainKeys.put(0, M1Reader.hex(mainKeyHex));
		params.put((byte) 0x01, terminalNo.substring(0, 8).getBytes(GBK));
		params.put((byte) 0x02, "000001".getBytes(GBK));
	}

	/** The card the holder will present when the reader next asks for one; null: none at hand. */
	@Override
	public void present(M1Reader.Card card) {
		super.present(card);
		post("card");
	}

	/** The reader's wait for a card runs out now, as it does when its time is up. */
	public void waitRunsOut() {
		post("time up");
	}

	/** True while the reader shows "swipe or insert a card". */
	public boolean isSearching() {
		return link != null && waiting != null;
	}

	public synchronized byte[] macKey() {
		return macKey == null ? null : macKey.clone();
	}

	/** The link drops from the reader's side (switched off, out of range). */
	public void drop() {
		reachable = false;
		Link l = link;
		if (l != null) {
			l.close();
			try {
				l.toPhone.close();
			} catch (IOException e) {
				// gone already
			}
		}
	}

	/** A new link (the phone connects): the reader starts from its idle screen. */
	@Override
	public synchronized PipedOutputStream open(PipedOutputStream toPhone) {
		waiting = null;
		found = null;
		image = null;
		return super.open(toPhone);
	}

	/** An MF frame: 'M' 'F', BCD length L, L bytes, ETX, LRC (XOR from the length through ETX). */
	@Override
	protected int frameLength(byte[] buf, int from, int count) {
		if (buf[from] != 'M' || count >= 2 && buf[from + 1] != 'F') {
			return -1;
		}
		if (count < 8) {
			return 0;
		}
		int frameLen = 4 + bcd(buf[from + 2]) * 100 + bcd(buf[from + 3]) + 2;
		if (count < frameLen) {
			return 0;
		}
		return xor(buf, from + 2, from + frameLen - 1) == buf[from + frameLen - 1] && buf[from + frameLen - 2] == 0x03 ? frameLen : -1;
	}

	@Override
	protected void request(byte[] f) throws IOException {
		int cmd = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
		handle(new Request(cmd, f[7], Arrays.copyOfRange(f, 8, f.length - 2)));
	}

	@Override
	protected void tick() throws IOException {
		if (waiting != null && System.currentTimeMillis() > deadline) {
			answerWait(5); // no card in time
		}
	}

	@Override
	protected void cancelKey() throws IOException {
		if (waiting != null) {
			answerWait(0);
		}
	}

	@Override
	protected void holder(Object[] event) throws IOException {
		if ("card".equals(event[0]) && waiting != null && card != null) {
			answerWait(-1);
		} else if ("time up".equals(event[0]) && waiting != null) {
			answerWait(5);
		}
	}

	/** A request frame taken apart, with a cursor over its body. */
	static final class Request {
		final int cmd;
		final byte id;
		final byte[] body;
		int i;

		Request(int cmd, byte id, byte[] body) {
			this.cmd = cmd;
			this.id = id;
			this.body = body;
		}

		int b() {
			return body[i++] & 0xFF;
		}

		byte[] n(int len) {
			byte[] r = Arrays.copyOfRange(body, i, i + len);
			i += len;
			return r;
		}

		byte[] ll() {
			int len = bcd(body[i]) * 100 + bcd(body[i + 1]);
			i += 2;
			return n(len);
		}

		String lls() {
			return new String(ll(), GBK);
		}
	}

	void reply(Request r, String result, byte[] body) throws IOException {
		int l = 4 + 2 + body.length;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('M');
		o.write('F');
		o.write(toBcd(l / 100));
		o.write(toBcd(l % 100));
		o.write(r.cmd >> 8);
		o.write(r.cmd);
		o.write(0x01); // a reply
		o.write(r.id == 0x7F ? 0x00 : r.id + 1);
		o.write(result.getBytes(GBK), 0, 2);
		o.write(body, 0, body.length);
		o.write(0x03);
		byte[] f = o.toByteArray();
		o.write(xor(f, 2, f.length));
		send(o.toByteArray());
	}

	void handle(Request r) throws IOException {
		try {
			handleChecked(r);
		} catch (RuntimeException e) {
			reply(r, PARAMS_ERR, new byte[0]);
		}
	}

	void handleChecked(Request r) throws IOException {
		Body b = new Body();
		switch (r.cmd) {
		case RESETPOS:
			waiting = null;
			found = null;
			reply(r, OK, new byte[0]);
			return;
		case READPOSINFO:
			b.ll(sn).add(battery).ll(firmware).ll("EMV_1.0");
			break;
		case GETDATETIME:
			b.add(M1Reader.hex(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())));
			break;
		case GETKSN:
			b.add(String.format("%-20s", terminalNo).getBytes(GBK)).add(String.format("%-16s", psamNo).getBytes(GBK));
			break;
		case GETDEVICEPARAMS:
			synchronized (MfFrameReader.this) {
				for (Map.Entry<Byte, byte[]> e : params.entrySet()) {
					b.add(e.getKey()).ll(e.getValue());
				}
			}
			break;
		case SETDEVICEPARAM: {
			byte tag = (byte) r.b();
			byte[] v = r.ll();
			synchronized (MfFrameReader.this) {
				params.put(tag, v);
			}
			break;
		}
		case LOADKEK: {
			int type = r.b();
			byte[] k = type == 0x02 ? concat(r.n(8), r.n(8)) : r.n(8);
			byte[] kvc = r.n(4);
			boolean good = Arrays.equals(kcv(k), kvc);
			if (good) {
				synchronized (MfFrameReader.this) {
					kek = k;
				}
			}
			b.add(good ? 0x00 : 0x01);
			break;
		}
		case LOADMAINKEY: {
			int encrypt = r.b();
			int index = r.b();
			int type = r.b();
			byte[] k = type == 0x02 ? concat(r.n(8), r.n(8)) : r.n(8);
			byte[] kvc = r.n(4);
			byte[] clear;
			synchronized (MfFrameReader.this) {
				byte[] under = encrypt == 0x00 ? kek : encrypt == 0x01 ? mainKeys.get(index) : null;
				clear = encrypt == 0x02 ? k : under == null ? null : des3(under, k, false);
				boolean good = clear != null && Arrays.equals(kcv(clear), kvc);
				if (good) {
					mainKeys.put(index, clear);
				}
				b.add(good ? 0x00 : 0x01);
			}
			break;
		}
		case LOADWORKKEY: {
			int index = r.b();
			int type = r.b();
			byte[] data = r.ll();
			int count = type == 0x03 ? 3 : type == 0x02 ? 2 : 1;
			synchronized (MfFrameReader.this) {
				byte[] main = mainKeys.get(index);
				byte[][] keys = new byte[count][];
				boolean good = main != null && data.length >= count * 20;
				for (int k = 0; good && k < count; k++) {
					keys[k] = des3(main, Arrays.copyOfRange(data, k * 20, k * 20 + 16), false);
					good = Arrays.equals(kcv(keys[k]), Arrays.copyOfRange(data, k * 20 + 16, k * 20 + 20));
				}
				if (good) {
					pinKey = keys[0];
					macKey = count > 1 ? keys[1] : macKey;
					trackKey = count > 2 ? keys[2] : trackKey;
				}
				b.add(good ? 0x00 : 0x01);
			}
			break;
		}
		case CALMAC: {
			r.b(); // algorithm: the reader has one, the block chain under the MAC key
			byte[] data = r.ll();
			byte[] key;
			synchronized (MfFrameReader.this) {
				key = macKey;
			}
			if (key == null) {
				reply(r, STATUS_ERR, new byte[0]);
				return;
			}
			b.ll(mac(key, data)).ll(random(4));
			break;
		}
		case GET59DATA: {
			String pan = r.lls();
			byte[] k = digitsKey(pan);
			b.ll(des3(concat(k, k), pad(sn.getBytes(GBK)), true));
			break;
		}
		case READCARD: {
			r.b(); // card kinds
			int timeout = r.b();
			waitForCard(r, timeout);
			return;
		}
		case OPENCARDREADER: {
			r.b();
			int timeout = r.b();
			waitForCard(r, timeout);
			return;
		}
		case READMAGCARD: {
			if (found == null) {
				reply(r, STATUS_ERR, new byte[0]);
				return;
			}
			b.ll(found.pan).ll(trackBytes(found.track2())).ll(new byte[0]);
			break;
		}
		case STARTEMV:
			if (found == null || !"insert".equals(found.presented)) {
				reply(r, STATUS_ERR, new byte[0]);
				return;
			}
			b.add(3); // ONLINE: the card asks for the host
			break;
		case EMVDEALONLINERSP: {
			int approved = r.b();
			b.add(approved == 0x01 ? 0x01 : 0x02); // SUCC, or the card declines (AAC)
			break;
		}
		case ENDEMV:
			found = null;
			break;
		case GETEMVDATA: {
			M1Reader.Card c = found != null ? found : card;
			b.ll(c == null ? new byte[0] : icData(c, 0));
			break;
		}
		case JF_READMAG:
		case JF_READIC: {
			// jf's card data after OpenCardReader: 9F02 amount (6 bytes BCD), LL caller data, [LL tag list]
			long amount = Long.parseLong(M1Reader.hex(r.n(6)));
			byte[] extra = r.ll();
			boolean ic = r.cmd == JF_READIC;
			M1Reader.Card c = found;
			if (c == null || ic != "insert".equals(c.presented)) {
				if (ic) {
					reply(r, STATUS_ERR, new byte[0]);
					return;
				}
				b.add(0x01); // no swiped card to read
				break;
			}
			if (!ic) {
				b.add(0x00);
			}
			jfCardData(b, c, extra);
			if (ic) {
				b.ll(new byte[] { 0x01 }).ll(icData(c, amount));
			}
			break;
		}
		case KTC_FUNCTION: {
			Map<Integer, byte[]> in = new HashMap<Integer, byte[]>();
			while (r.i + 4 <= r.body.length) {
				int tag = (r.b() << 8) | r.b();
				int len = (r.b() << 8) | r.b();
				in.put(tag, r.n(len));
			}
			Body out = ktcFunction(leInt(in.get(0)), in);
			if (out == null) {
				reply(r, NOT_SUPPORTED, new byte[0]);
				return;
			}
			b.add(out.bytes());
			break;
		}
		case ICAID:
		case ICPUBLICKEY: {
			int action = r.b();
			byte[] data = r.ll();
			synchronized (MfFrameReader.this) {
				int n = r.cmd == ICAID ? aids : caKeys;
				n = action == 0x01 ? 0 : action == 0x02 && data.length > 0 ? n + 1 : n;
				if (r.cmd == ICAID) {
					aids = n;
				} else {
					caKeys = n;
				}
			}
			break;
		}
		case INPUTPIN: {
			r.b();
			r.b();
			String pan = r.lls();
			M1Reader.Card c = card;
			if (c == null) {
				b.add(0x06).add(0).ll(new byte[0]);
			} else {
				b.add(0x00).add(c.pin.length()).ll(pinBlockUnderKey(c.pin, pan));
			}
			break;
		}
		case CALPIN: {
			String pin = r.lls();
			String pan = r.lls();
			b.ll(pinBlockUnderKey(pin, pan));
			break;
		}
		case SHOWQR: {
			r.b();
			String text = r.lls();
			qrText = text.isEmpty() ? null : text;
			b.add(text.isEmpty() ? 0x01 : 0x00);
			break;
		}
		case UPDATEPOS: {
			int status = r.b();
			if (status == CommEnumUpdate.BEGIN) {
				image = new ByteArrayOutputStream();
			} else if (image == null) {
				b.add("01".getBytes(GBK));
				break;
			} else if (status == CommEnumUpdate.END) {
				installedImage = image.toByteArray();
				image = null;
			} else {
				r.n(4);
				byte[] block = r.ll();
				image.write(block, 0, block.length);
			}
			b.add("00".getBytes(GBK));
			break;
		}
		default:
			reply(r, NOT_SUPPORTED, new byte[0]);
			return;
		}
		reply(r, OK, b.bytes());
	}

	void waitForCard(Request r, int timeoutSeconds) throws IOException {
		waiting = r;
		deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
		if (card != null) {
			answerWait(-1);
		}
	}

	/** how: -1 a card came, 0 cancelled on the reader, 5 timed out */
	void answerWait(int how) throws IOException {
		Request r = waiting;
		waiting = null;
		M1Reader.Card c = card;
		int type = how >= 0 ? how : "insert".equals(c.presented) ? 2 : "tap".equals(c.presented) ? 3 : 1;
		Body b = new Body();
		if (r.cmd == OPENCARDREADER) {
			found = how < 0 ? c : null;
			b.add(type); // SWIPECARDTYPE by position: 1 magnetic, 2 chip, 3 contactless
			reply(r, OK, b.bytes());
			return;
		}
		b.tag(0x01, new byte[] { (byte) type });
		if (how < 0) {
			// the read request: amounts and PIN choice after the header fields
			r.i = 3;
			r.ll();
			r.ll();
			r.b();
			long amount = Long.parseLong(M1Reader.hex(r.n(6)));
			r.n(6);
			r.b();
			r.ll();
			r.b();
			r.b();
			r.b();
			boolean pin = r.b() == 0x01;
			byte[] tk;
			synchronized (MfFrameReader.this) {
				tk = trackKey;
			}
			byte[] t2 = trackBytes(c.track2());
			b.tag(0x02, c.pan.getBytes(GBK)).tag(0x03, c.expiry.getBytes(GBK)).tag(0x04, c.serviceCode.getBytes(GBK));
			b.tag(0x05, new byte[] { (byte) c.track2().length() }).tag(0x06, new byte[] { 0 });
			b.tag(0x07, tk == null ? t2 : M1Reader.encryptTrack(tk, M1Reader.hex(t2)));
			b.tag(0x08, new byte[0]);
			b.tag(0x09, M1Reader.hex(random(4)).getBytes(GBK));
			b.tag(0x10, (terminalNo + psamNo).getBytes(GBK));
			b.tag(0x14, new byte[] { (byte) (tk == null ? 1 : 0) });
			b.tag(0x13, tk == null ? pad(c.pan.getBytes(GBK)) : des3(tk, pad(c.pan.getBytes(GBK)), true));
			if (type == 2 || type == 3) {
				b.tag(0x0B, icData(c, amount)).tag(0x0F, new byte[] { 0x01 });
			}
			if (pin) {
				b.tag(0x0D, new byte[] { (byte) c.pin.length() }).tag(0x0E, pinBlockUnderKey(c.pin, c.pan));
			}
		}
		reply(r, OK, b.bytes());
	}

	/**
	 * jf's card fields: KSN (terminal no. + PSAM no., 36 chars), LL track 2 (under the track key when one is
	 * loaded), track 1/2/3 lengths, 4 random bytes, LL PAN (BCD, F-padded), expiry YYMM (BCD), service code,
	 * and 8 bytes of MAC (under the MAC key) over track 2, the random bytes, the KSN and the caller's data.
	 */
	void jfCardData(Body b, M1Reader.Card c, byte[] extra) {
		byte[] tk, mk;
		synchronized (this) {
			tk = trackKey;
			mk = macKey;
		}
		String ksn = String.format("%-20s", terminalNo) + String.format("%-16s", psamNo);
		byte[] t2 = trackBytes(c.track2());
		byte[] track = tk == null ? t2 : des3(tk, pad(t2), true);
		byte[] rnd = random(4);
		b.add(ksn.getBytes(GBK)).ll(track).add(0).add(c.track2().length()).add(0).add(rnd);
		b.ll(M1Reader.hex(c.pan.length() % 2 == 0 ? c.pan : c.pan + "F"));
		b.add(M1Reader.hex(c.expiry)).add(c.serviceCode.getBytes(GBK));
		byte[] macData = concat(concat(concat(track, rnd), ksn.getBytes(GBK)), extra);
		b.add(mk == null ? new byte[8] : mac(mk, macData));
	}

	/**
	 * One call of ktc's function channel (FunctionReq's TLVs: 2-byte tag, 2-byte length, value; ints 4 bytes
	 * little-endian; tag 0 the function number). The answer is TLVs in the same form, tag 0 the return value
	 * (0 done, 1 refused or nothing stored); null for a function the reader does not have.
	 */
	synchronized Body ktcFunction(int function, Map<Integer, byte[]> in) {
		byte[] v1 = in.get(1);
		int ret = 0;
		byte[][] outs = new byte[0][];
		switch (function) {
		case 3: // load the initial key: KSN, IPEK (16 bytes)
			if (v1 == null || in.get(2) == null || in.get(2).length != 16) {
				ret = 1;
			} else {
				ktcStore.put("ksn", v1);
				ktcStore.put("ipek", in.get(2));
			}
			break;
		case 6: // key integrity: the IPEK and the KEK are both in place
			ret = ktcStore.containsKey("ipek") && ktcStore.containsKey("kek") ? 0 : 1;
			break;
		case 7: // save / read the app hash
		case 11: // save / read the public key
		case 15: // save / read the KEK
			if (v1 == null || v1.length == 0) {
				ret = 1;
			} else {
				ktcStore.put(function == 7 ? "hash" : function == 11 ? "pk" : "kek", v1);
				ktcPublicKeyVersion += function == 11 ? 1 : 0;
			}
			break;
		case 8:
		case 16: {
			byte[] v = ktcStore.get(function == 8 ? "hash" : "kek");
			ret = v == null ? 1 : 0;
			outs = new byte[][] { v == null ? new byte[0] : v };
			break;
		}
		case 12: {
			byte[] pk = ktcStore.get("pk");
			ret = pk == null ? 1 : 0;
			outs = new byte[][] { pk == null ? new byte[0] : pk, new byte[] { (byte) ktcPublicKeyVersion } };
			break;
		}
		case 10: // the public key's version as the return value
			ret = ktcPublicKeyVersion;
			break;
		case 9: // hash a file's data and keep it as the app hash
			ktcStore.put("hash", sha256(v1 == null ? new byte[0] : v1));
			break;
		case 13: { // save the future key; its stated length must match
			int len = leInt(in.get(2));
			if (v1 == null || v1.length != len) {
				ret = 1;
			} else {
				ktcStore.put("fk", v1);
			}
			break;
		}
		case 14: { // read the future key's first n bytes
			byte[] fk = ktcStore.get("fk");
			int len = leInt(v1);
			ret = fk == null || len > fk.length ? 1 : 0;
			outs = new byte[][] { ret == 0 ? Arrays.copyOf(fk, len) : new byte[0] };
			break;
		}
		case 17: { // SHA-256 of the data, its length under tag 3
			int len = leInt(in.get(3));
			if (v1 == null || v1.length != len) {
				ret = 1;
				outs = new byte[][] { new byte[0] };
			} else {
				outs = new byte[][] { sha256(v1) };
			}
			break;
		}
		default:
			return null;
		}
		Body b = new Body();
		ktcTlv(b, 0, new byte[] { (byte) ret, (byte) (ret >> 8), (byte) (ret >> 16), (byte) (ret >> 24) });
		for (int k = 0; k < outs.length; k++) {
			ktcTlv(b, k + 1, outs[k]);
		}
		return b;
	}

	static void ktcTlv(Body b, int tag, byte[] v) {
		b.add(tag >> 8).add(tag & 0xFF).add(v.length >> 8).add(v.length & 0xFF).add(v);
	}

	static int leInt(byte[] v) {
		int r = 0;
		for (int k = v == null ? -1 : Math.min(v.length, 4) - 1; k >= 0; k--) {
			r = (r << 8) | (v[k] & 0xFF);
		}
		return r;
	}

	static byte[] sha256(byte[] data) {
		try {
			return java.security.MessageDigest.getInstance("SHA-256").digest(data);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** values of CommEnum.UPDATESTATUS the update frames start with */
	static final class CommEnumUpdate {
		static final int BEGIN = 0x01, UPDATEING = 0x02, END = 0x03;
	}

	/** A reply body being built. */
	static final class Body {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		Body add(int v) {
			o.write(v);
			return this;
		}

		Body add(byte[] v) {
			o.write(v, 0, v.length);
			return this;
		}

		Body ll(byte[] v) {
			o.write(toBcd(v.length / 100));
			o.write(toBcd(v.length % 100));
			return add(v);
		}

		Body ll(String s) {
			return ll(s.getBytes(GBK));
		}

		Body tag(int tag, byte[] v) {
			o.write(tag);
			return ll(v);
		}

		byte[] bytes() {
			return o.toByteArray();
		}
	}

	/** the chip's data objects for field 55, with the card's own (5A, 57, 5F24, 5F34) */
	synchronized byte[] icData(M1Reader.Card c, long amount) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] amt = M1Reader.hex(String.format("%012d", amount));
		byte[] key = digitsKey(c.pan);
		byte[] ac = Arrays.copyOf(des3(concat(key, key), pad(concat(amt, random(4))), true), 8);
		tlv(o, "9F26", ac);
		tlv(o, "9F27", new byte[] { (byte) 0x80 });
		tlv(o, "9F02", amt);
		tlv(o, "5A", M1Reader.hex(c.pan.length() % 2 == 0 ? c.pan : c.pan + "F"));
		String t2 = c.track2().replace('=', 'D');
		tlv(o, "57", M1Reader.hex(t2.length() % 2 == 0 ? t2 : t2 + "F"));
		tlv(o, "5F24", M1Reader.hex(c.expiry + "31"));
		tlv(o, "5F34", new byte[] { 0x01 });
		return o.toByteArray();
	}

	static void tlv(ByteArrayOutputStream o, String tag, byte[] v) {
		byte[] t = M1Reader.hex(tag);
		o.write(t, 0, t.length);
		o.write(v.length);
		o.write(v, 0, v.length);
	}

	/** ISO 9564 format 0 under the PIN key (clear block when none is loaded) */
	synchronized byte[] pinBlockUnderKey(String pin, String pan) {
		byte[] p = M1Reader.hex(String.format("%02d", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14));
		String digits = pan.length() > 13 ? pan.substring(pan.length() - 13, pan.length() - 1) : "000000000000";
		byte[] a = M1Reader.hex("0000" + digits);
		for (int k = 0; k < 8; k++) {
			p[k] ^= a[k];
		}
		return pinKey == null ? p : des3(pinKey, p, true);
	}

	/** track text packed two digits a byte, '=' as D */
	static byte[] trackBytes(String track) {
		String t = track.replace('=', 'D');
		return M1Reader.hex(t.length() % 2 == 0 ? t : t + "0");
	}

	/** the last 16 digits of a number, packed: an 8-byte key */
	static byte[] digitsKey(String pan) {
		String d = ("0000000000000000" + pan).substring(pan.length());
		return M1Reader.hex(d);
	}

	/** CBC-MAC over the data zero-padded to whole blocks (at least one) */
	static byte[] mac(byte[] key, byte[] data) {
		return cbcMac(key, pad(data));
	}

	/** check value: the first 4 bytes of zeros encrypted under the key */
	static byte[] kcv(byte[] key) {
		return Arrays.copyOf(des3(key, new byte[8], true), 4);
	}

	static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
		return M1Reader.des3(key, data, encrypt);
	}

	static byte[] pad(byte[] b) {
		return Arrays.copyOf(b, (b.length + 7) / 8 * 8 == 0 ? 8 : (b.length + 7) / 8 * 8);
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] random(int n) {
		byte[] r = new byte[n];
		new java.security.SecureRandom().nextBytes(r);
		return r;
	}

	static int bcd(byte b) {
		return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
	}

	static int toBcd(int v) {
		return ((v / 10) << 4) | (v % 10);
	}
}
