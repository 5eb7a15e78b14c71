// Stand-in for a YH card reader (the yh200 mPOS the app drives as DevType 7 through
// com.yh200.yl.controller.YHPosManager, names starting YH), which cannot be had here: a plain reader
// at the far end of the phone's RFCOMM link. It reads the request frames of comm.PacketCodec (STX,
// length, command, direction 0x04, tag-length-value fields, XOR, ETX) and answers each in the same
// layout with direction 0x05, as response.CommandHandler parses them, worked out from the request,
// its keys and the card the run hands it: device info (model, versions, SNs), the work key pack under
// the main key (PIN, track and MAC keys, each with its check value), card read (track 2 under the
// track key as M1Reader sends it, then the tracks encrypted with the RSA public key the phone sends in
// tag 7), PIN block (the card's PIN, ISO 9564 format 0 with the
// card number of tag 6, under the PIN key), cancel. A request with a wrong checksum is not
// answered.
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class YHReader extends FramedReader {

	static final int MPOS_INFO = 1, LOAD_WORK_KEY = 3, CARD_INFO = 8, CARD_DATA = 9, PINBLOCK = 11, CANCEL_TRADE = 13;
	static final Charset GBK = Charset.forName("GBK");
	public static final int PEK = 0, TDK = 1, MAK = 2;

	public final String sn;
	public String model = "YH200", firmware = "YH-V3.0.2";
	/** the next answer goes out with a wrong checksum (a garbled link) */
	public volatile boolean garbleNextAnswer;
	private final byte[] mainKey;
	private final Map<Integer, byte[]> workKeys = new HashMap<Integer, byte[]>();
	private volatile byte[] search;
	private long searchDeadline;

	public YHReader(String name, String address, String sn, String mainKeyHex) {
		super(name, address);
		this.sn = sn;
		this.mainKey = M1Reader.hex(mainKeyHex);
	}

	/** The work key of slot i (0 PIN, 1 track, 2 MAC), clear, or null. */
	public synchronized byte[] workKey(int i) {
		byte[] k = workKeys.get(i);
		return k == null ? null : k.clone();
	}

	public boolean isSearching() {
		return search != null;
	}

	@Override
	protected int frameLength(byte[] buf, int from, int count) {
		if (buf[from] != 0x02) {
			return -1;
		}
		if (count < 3) {
			return 0;
		}
		int length = ((buf[from + 1] & 0xFF) << 8) | (buf[from + 2] & 0xFF);
		if (length < 2) {
			return -1;
		}
		return count < length + 5 ? 0 : length + 5;
	}

	@Override
	protected void request(byte[] f) throws IOException {
		int n = f.length;
		if (xor(f, 1, n - 2) != f[n - 2] || f[n - 1] != 0x03 || f[4] != 0x04) {
			return; // a garbled frame: dropped
		}
		byte[] body = Arrays.copyOfRange(f, 5, n - 2);
		switch (f[3]) {
		case MPOS_INFO: {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			field(out, 1, model.getBytes(GBK));
			field(out, 2, firmware.getBytes(GBK));
			field(out, 3, sn.getBytes(GBK));
			field(out, 4, sn.getBytes(GBK));
			answer(MPOS_INFO, out.toByteArray());
			break;
		}
		case LOAD_WORK_KEY: { // 1 key type (3: the pack of three), 2 and 3 indexes, 4 keys
			byte[] type = find(body, 1), keys = find(body, 4);
			boolean good = type != null && keys != null && keys.length == 60;
			Map<Integer, byte[]> loaded = new HashMap<Integer, byte[]>();
			for (int i = 0; good && i < 3; i++) {
				byte[] clear = M1Reader.des3(mainKey, Arrays.copyOfRange(keys, i * 20, i * 20 + 16), false);
				byte[] kcv = Arrays.copyOf(M1Reader.des3(clear, new byte[8], true), 4);
				good = Arrays.equals(kcv, Arrays.copyOfRange(keys, i * 20 + 16, i * 20 + 20));
				loaded.put(i, clear);
			}
			if (good) {
				synchronized (this) {
					workKeys.putAll(loaded);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			field(out, 1, new byte[] { type == null ? 3 : type[0] });
			field(out, 2, new byte[] { (byte) (good ? 0x00 : 0x01) });
			answer(LOAD_WORK_KEY, out.toByteArray());
			break;
		}
		case CARD_INFO: { // 6 timeout (decimal text), 7 the phone's RSA public key
			byte[] timeout = find(body, 6), key = find(body, 7);
			if (timeout == null || key == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				field(out, 1, new byte[] { 0x00 }); // the reader did not take the command
				answer(CARD_INFO, out.toByteArray());
				break;
			}
			searchDeadline = System.currentTimeMillis() + Integer.parseInt(new String(timeout, GBK)) * 1000L;
			search = f;
			break;
		}
		case PINBLOCK: { // 6 the card number
			byte[] pan = find(body, 6);
			M1Reader.Card c = card;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (c == null || c.pin == null || pan == null) {
				field(out, 1, new byte[] { 0x01 });
				field(out, 2, "密码输入超时".getBytes(GBK));
			} else {
				byte[] pek = workKey(PEK), block = pinBlock(c.pin, new String(pan, GBK));
				field(out, 1, new byte[] { 0x00 });
				field(out, 3, pek == null ? block : M1Reader.des3(pek, block, true));
			}
			answer(PINBLOCK, out.toByteArray());
			break;
		}
		case CANCEL_TRADE: {
			byte[] s = search;
			search = null;
			if (s != null) {
				cardError("交易已取消");
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			field(out, 1, new byte[] { 0x01 });
			answer(CANCEL_TRADE, out.toByteArray());
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void tick() throws IOException {
		byte[] s = search;
		if (s == null) {
			return;
		}
		M1Reader.Card c = card;
		if (c != null) {
			search = null;
			answer(CARD_DATA, cardData(c, find(Arrays.copyOfRange(s, 5, s.length - 2), 7)));
		} else if (System.currentTimeMillis() > searchDeadline) {
			search = null;
			cardError("刷卡超时");
		}
	}

	@Override
	protected void cancelKey() throws IOException {
		if (search != null) {
			search = null;
			cardError("交易已取消");
		}
	}

	private void cardError(String message) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		field(out, 1, new byte[] { 0x01 });
		field(out, 2, message.getBytes(GBK));
		answer(CARD_DATA, out.toByteArray());
	}

	/** the swiped card: result, card type, encrypted flag, tracks under the phone's key, PAN, expiry */
	private byte[] cardData(M1Reader.Card c, byte[] publicKey) throws IOException {
		ByteArrayOutputStream tracks = new ByteArrayOutputStream();
		field(tracks, 1, digits(""));
		String track2 = c.track2().replace('=', 'D');
		byte[] tdk = workKey(TDK);
		field(tracks, 2, tdk == null ? digits(track2) : counted(track2.length(), M1Reader.encryptTrack(tdk, track2)));
		field(tracks, 3, digits(""));
		byte[] encrypted;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, key);
			byte[] plain = tracks.toByteArray();
			ByteArrayOutputStream enc = new ByteArrayOutputStream();
			for (int off = 0; off < plain.length; off += 117) {
				enc.write(rsa.doFinal(plain, off, Math.min(117, plain.length - off)));
			}
			encrypted = enc.toByteArray();
		} catch (Exception e) {
			throw new IOException("the phone's key: " + e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		field(out, 1, new byte[] { 0x00 });
		field(out, 3, new byte[] { 0x01 }); // swiped
		field(out, 4, new byte[] { 0x01 }); // tracks encrypted
		field(out, 5, encrypted);
		field(out, 6, c.pan.getBytes(GBK));
		field(out, 7, c.expiry.getBytes(GBK));
		field(out, 8, new byte[0]);
		return out.toByteArray();
	}

	/** a digit string as its count and the digits packed two a byte */
	private static byte[] digits(String d) {
		return counted(d.length(), M1Reader.hex(d.length() % 2 == 0 ? d : d + "F"));
	}

	/** packed digits with their count in front */
	private static byte[] counted(int count, byte[] packed) {
		byte[] out = new byte[packed.length + 1];
		out[0] = (byte) count;
		System.arraycopy(packed, 0, out, 1, packed.length);
		return out;
	}

	private void answer(int command, byte[] body) throws IOException {
		int length = body.length + 2;
		byte[] out = new byte[body.length + 7];
		out[0] = 0x02;
		out[1] = (byte) (length >> 8);
		out[2] = (byte) length;
		out[3] = (byte) command;
		out[4] = 0x05;
		System.arraycopy(body, 0, out, 5, body.length);
		byte xor = xor(out, 1, out.length - 2);
		if (garbleNextAnswer) {
			garbleNextAnswer = false;
			xor ^= 0x5A;
		}
		out[out.length - 2] = xor;
		out[out.length - 1] = 0x03;
		send(out);
	}

	static void field(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag);
		out.write(value.length >> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
	}

	static byte[] find(byte[] body, int tag) {
		int p = 0;
		while (p + 3 <= body.length) {
			int len = ((body[p + 1] & 0xFF) << 8) | (body[p + 2] & 0xFF);
			if (p + 3 + len > body.length) {
				return null;
			}
			if (body[p] == tag) {
				return Arrays.copyOfRange(body, p + 3, p + 3 + len);
			}
			p += 3 + len;
		}
		return null;
	}
}
