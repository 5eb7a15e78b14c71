// Stand-in for the symevan EMV kernel (the native library libJNIEMV behind com.symevan.emv.EMVHandler's native
// methods), which cannot be had here: a plain contact EMV terminal kernel. It talks to the card only through
// the Card it is given (one command APDU in, the card's answer with its status word out) and does the steps
// EMVHandler calls it for: application selection (the PSE directory 1PAY.SYS.DDF01, else each terminal AID),
// final selection (FCI, PDOL), GET PROCESSING OPTIONS (AIP, AFL), READ RECORD of every AFL record,
// offline data authentication (none without CA keys: TVR says so), processing restrictions, cardholder
// verification (the CVM list, GET DATA of the PIN try counter, VERIFY for an offline plain PIN), terminal
// risk management (floor limit), terminal action analysis against the TACs and IACs with the first GENERATE
// AC, and the second GENERATE AC after the host's answer. Terminal and card data are kept as tag -> value and
// read back as lower-case hex. Status codes are EMVConstants'. The tests' ShadowEMVHandler calls it.
package standin.reader;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvKernel {

	/** the card in the slot: one command APDU in, its answer (data, SW1, SW2) out; null when it gave none */
	public interface Card {
		byte[] transmit(byte[] command);
	}

	// EMVConstants' codes
	public static final int STATUS_OK = 0, USER_CANCEL = -1, RSP_ERR = -3, RSP_6985 = -4, RESELECT_APP = -5,
			DENIAL = -6, NOT_ACCEPT = -7, CVM_OFF_PLAIN_PIN = 1, CVM_ONLINE_PIN = 2, CVM_OFF_ENCRYPT_PIN = 4;
	/** cryptogram types a GENERATE AC answers with */
	public static final int AC_AAC = 0, AC_TC = 1, AC_ARQC = 2;
	public static final int ONLINE_APPROVE = 0, ONLINE_FAILED = 1, ONLINE_DENIAL = 2;

	/** the status of the last step, as EMVHandler reads it */
	public int status = 255;

	private final Card card;
	private final Map<Integer, byte[]> data = new LinkedHashMap<Integer, byte[]>();
	private final List<TerminalApp> terminalApps = new ArrayList<TerminalApp>();
	private final List<Candidate> candidates = new ArrayList<Candidate>();
	private TerminalApp selected;
	private String scriptResult;

	private static final class TerminalApp {
		byte[] aid;
		boolean partial;
		String appVersion, tacDenial, tacOnline, tacDefault;
		long floorLimit;
	}

	private static final class Candidate {
		byte[] aid;
		String label = "";
		int priority = -1;
		TerminalApp app;
	}

	public EmvKernel(Card card) {
		this.card = card;
	}

	/** kernelInit: the terminal's parameters and the transaction's data */
	public void init(int terminalType, String capability, String exCapability, String countryCode, String currencyCode,
			int currencyExp, long amount, long otherAmount, String transType, String date, String time) {
		data.clear();
		terminalApps.clear();
		candidates.clear();
		selected = null;
		scriptResult = null;
		put(0x9F35, new byte[] { (byte) terminalType });
		put(0x9F33, hex(capability));
		put(0x9F40, hex(exCapability));
		put(0x9F1A, hex(countryCode));
		put(0x5F2A, hex(currencyCode));
		put(0x5F36, new byte[] { (byte) currencyExp });
		put(0x9F02, hex(String.format("%012d", amount)));
		put(0x9F03, hex(String.format("%012d", otherAmount)));
		put(0x9C, hex(transType));
		put(0x9A, hex(date));
		put(0x9F21, hex(time));
		byte[] un = new byte[4];
		new SecureRandom().nextBytes(un);
		put(0x9F37, un);
		put(0x95, new byte[5]);
		put(0x9B, new byte[2]);
		status = STATUS_OK;
	}

	/** addApp: an application the terminal takes */
	public void addApp(String aid, boolean partialMatch, String appVersion, String tacDenial, String tacOnline,
			String tacDefault, long floorLimit) {
		TerminalApp a = new TerminalApp();
		a.aid = hex(aid);
		a.partial = partialMatch;
		a.appVersion = appVersion;
		a.tacDenial = tacDenial;
		a.tacOnline = tacOnline;
		a.tacDefault = tacDefault;
		a.floorLimit = floorLimit;
		terminalApps.add(a);
	}

	/** the candidate list, each as the JSON EMVHandler reads (aid, label, priorityExistFlg, priority) */
	public List<String> appSelect() {
		candidates.clear();
		byte[] pse = "1PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
		byte[] fci = exchange(apdu(0x00, 0xA4, 0x04, 0x00, pse, true));
		if (fci != null && sw(fci) == 0x9000) {
			byte[] sfi = find(body(fci), 0x88);
			if (sfi != null) {
				for (int rec = 1; rec < 32; rec++) {
					byte[] r = exchange(apdu(0x00, 0xB2, rec, (sfi[0] << 3) | 4, null, true));
					if (r == null || sw(r) != 0x9000) {
						break;
					}
					for (byte[] entry : findAll(body(r), 0x61)) {
						addCandidate(find(entry, 0x4F), find(entry, 0x50), find(entry, 0x87));
					}
				}
			}
		}
		if (candidates.isEmpty()) { // no directory: the list of AIDs
			for (TerminalApp a : terminalApps) {
				byte[] r = exchange(apdu(0x00, 0xA4, 0x04, 0x00, a.aid, true));
				if (r != null && (sw(r) == 0x9000 || sw(r) == 0x6283)) {
					byte[] name = find(body(r), 0x84);
					addCandidate(name != null ? name : a.aid, find(body(r), 0x50), find(body(r), 0x87));
				}
			}
		}
		List<String> list = new ArrayList<String>();
		for (Candidate c : candidates) {
			list.add("{\"aid\":\"" + hex(c.aid) + "\",\"label\":\"" + c.label.replace("\"", "") + "\",\"priorityExistFlg\":"
					+ (c.priority < 0 ? 0 : 1) + ",\"priority\":" + Math.max(c.priority, 0) + "}");
		}
		status = list.isEmpty() ? NOT_ACCEPT : STATUS_OK;
		return list;
	}

	private void addCandidate(byte[] aid, byte[] label, byte[] priority) {
		if (aid == null) {
			return;
		}
		for (TerminalApp a : terminalApps) {
			boolean match = a.partial ? startsWith(aid, a.aid) : java.util.Arrays.equals(aid, a.aid);
			if (match) {
				Candidate c = new Candidate();
				c.aid = aid;
				c.label = label == null ? "" : new String(label, StandardCharsets.US_ASCII);
				c.priority = priority == null ? -1 : priority[0] & 0xFF;
				c.app = a;
				candidates.add(c);
				return;
			}
		}
	}

	/** finalSelect: selects candidate index; its FCI's data are kept */
	public void finalSelect(int index) {
		Candidate c = candidates.get(index);
		byte[] r = exchange(apdu(0x00, 0xA4, 0x04, 0x00, c.aid, true));
		if (r == null) {
			status = RSP_ERR;
			return;
		}
		if (sw(r) != 0x9000) {
			status = RESELECT_APP;
			return;
		}
		keepAll(body(r));
		put(0x4F, c.aid);
		put(0x9F06, c.app.aid);
		put(0x9F09, hex(c.app.appVersion));
		put(0x9F1B, hex(String.format("%08X", c.app.floorLimit)));
		selected = c.app;
		status = STATUS_OK;
	}

	/** getFinalApp: the selected application is the one the transaction runs on */
	public void getFinalApp() {
		status = selected == null ? NOT_ACCEPT : STATUS_OK;
	}

	/** GET PROCESSING OPTIONS with the PDOL's data: keeps the AIP and AFL */
	public void getProcessOption() {
		byte[] pdol = dol(get(0x9F38));
		byte[] cmdData = concat(new byte[] { (byte) 0x83, (byte) pdol.length }, pdol);
		byte[] r = exchange(apdu(0x80, 0xA8, 0x00, 0x00, cmdData, true));
		if (r == null) {
			status = RSP_ERR;
			return;
		}
		if (sw(r) == 0x6985) {
			status = RSP_6985;
			return;
		}
		if (sw(r) != 0x9000) {
			status = RSP_ERR;
			return;
		}
		byte[] b = body(r);
		byte[] format1 = find(b, 0x80);
		if (format1 != null && format1.length >= 2) {
			put(0x82, java.util.Arrays.copyOfRange(format1, 0, 2));
			put(0x94, java.util.Arrays.copyOfRange(format1, 2, format1.length));
		} else {
			keepAll(b);
		}
		status = get(0x82) != null && get(0x94) != null ? STATUS_OK : RSP_ERR;
	}

	/** READ RECORD of every record the AFL names */
	public void readAppData() {
		byte[] afl = get(0x94);
		if (afl == null || afl.length % 4 != 0) {
			status = RSP_ERR;
			return;
		}
		for (int i = 0; i < afl.length; i += 4) {
			int sfi = (afl[i] & 0xFF) >> 3;
			for (int rec = afl[i + 1] & 0xFF; rec <= (afl[i + 2] & 0xFF); rec++) {
				byte[] r = exchange(apdu(0x00, 0xB2, rec, (sfi << 3) | 4, null, true));
				if (r == null || sw(r) != 0x9000 || find(body(r), 0x70) == null) {
					status = RSP_ERR;
					return;
				}
				keepAll(find(body(r), 0x70));
			}
		}
		// the card must give its PAN, expiry and first CDOL
		status = get(0x5A) != null && get(0x5F24) != null && get(0x8C) != null ? STATUS_OK : RSP_ERR;
	}

	/** offline data authentication: no CA public key is loaded, so it is not performed (TVR byte 1 bit 8) */
	public void cardAuth() {
		tvr(0, 0x80);
		status = STATUS_OK;
	}

	/**
	 * Processing restrictions, cardholder verification and terminal risk management. When the CVM asks for a
	 * PIN, status is the CVM (EMVConstants' numbering) and the return the PIN tries left; else STATUS_OK.
	 */
	public int transProcess() {
		// processing restrictions: versions, expiry, effective date
		byte[] cardVersion = get(0x9F08);
		if (cardVersion != null && !hex(cardVersion).equals(hex(get(0x9F09)))) {
			tvr(1, 0x80);
		}
		String today = hex(get(0x9A));
		if (hex(get(0x5F24)).compareTo(today) < 0) {
			tvr(1, 0x40);
		}
		if (get(0x5F25) != null && hex(get(0x5F25)).compareTo(today) > 0) {
			tvr(1, 0x20);
		}
		// terminal risk management: the floor limit
		long amount = Long.parseLong(hex(get(0x9F02)));
		if (amount >= (selected == null ? 0 : selected.floorLimit)) {
			tvr(3, 0x80);
		}
		tsi(0, 0x08);
		// cardholder verification
		tsi(0, 0x40);
		byte[] cvm = get(0x8E);
		if (cvm == null || cvm.length < 10) {
			tvr(0, 0x20); // ICC data missing
			put(0x9F34, hex("3F0000"));
			status = STATUS_OK;
			return 0;
		}
		for (int i = 8; i + 1 < cvm.length; i += 2) {
			int method = cvm[i] & 0x3F, condition = cvm[i + 1] & 0xFF;
			if (condition != 0x00 && condition != 0x03) {
				continue; // conditions on cash, amounts or transaction types: not met here
			}
			put(0x9F34, new byte[] { cvm[i], cvm[i + 1], 0x00 });
			switch (method) {
			case 0x01:
			case 0x04: {
				byte[] r = exchange(apdu(0x80, 0xCA, 0x9F, 0x17, null, true));
				byte[] tries = r != null && sw(r) == 0x9000 ? find(body(r), 0x9F17) : null;
				int left = tries == null ? 3 : tries[0] & 0xFF;
				if (left == 0) {
					tvr(2, 0x20); // PIN try limit exceeded
					break;
				}
				status = method == 0x01 ? CVM_OFF_PLAIN_PIN : CVM_OFF_ENCRYPT_PIN;
				return left;
			}
			case 0x02:
				tvr(2, 0x04); // online PIN entered
				status = CVM_ONLINE_PIN;
				return 0;
			case 0x1E:
				put(0x9F34, new byte[] { cvm[i], cvm[i + 1], 0x00 });
				status = STATUS_OK;
				return 0;
			case 0x1F:
				put(0x9F34, new byte[] { cvm[i], cvm[i + 1], 0x02 });
				status = STATUS_OK;
				return 0;
			default:
				break;
			}
			if ((cvm[i] & 0x40) == 0) {
				break; // fail cardholder verification if this CVM is unsuccessful
			}
		}
		tvr(2, 0x80); // cardholder verification was not successful
		put(0x9F34, hex("3F0001"));
		status = STATUS_OK;
		return 0;
	}

	/** the PIN the holder entered for the CVM the kernel asked for; an empty PIN bypasses it */
	public void pinVerify(int type, String pin) {
		byte[] result = get(0x9F34);
		if (pin == null || pin.isEmpty()) {
			tvr(2, 0x08); // PIN pad present, PIN not entered
			status = STATUS_OK;
			return;
		}
		if (type == CVM_ONLINE_PIN) { // enciphered for the issuer: goes online with the transaction
			put(0x9F34, new byte[] { result[0], result[1], 0x00 });
			status = STATUS_OK;
			return;
		}
		StringBuilder block = new StringBuilder("2").append(Integer.toHexString(pin.length())).append(pin);
		while (block.length() < 16) {
			block.append('F');
		}
		byte[] r = exchange(apdu(0x00, 0x20, 0x00, 0x80, hex(block.toString()), false));
		if (r != null && sw(r) == 0x9000) {
			put(0x9F34, new byte[] { result[0], result[1], 0x02 });
			status = STATUS_OK;
		} else if (r != null && (sw(r) & 0xFFF0) == 0x63C0 && (sw(r) & 0x0F) > 0) {
			status = type; // wrong PIN, tries left: ask again
		} else {
			tvr(2, 0x20);
			put(0x9F34, new byte[] { result[0], result[1], 0x01 });
			status = STATUS_OK;
		}
	}

	/** terminal action analysis, then the first GENERATE AC: returns the cryptogram type the card gave */
	public int actionAnalyse() {
		long tvr = Long.parseLong(hex(get(0x95)), 16);
		int ask;
		if (covers(tvr, selected.tacDenial, 0x9F0E)) {
			ask = AC_AAC;
		} else if (covers(tvr, selected.tacOnline, 0x9F0F)) {
			ask = AC_ARQC;
		} else {
			ask = AC_TC;
		}
		int got = generateAc(ask, get(0x8C));
		if (got < 0) {
			status = RSP_ERR;
			return -1;
		}
		status = got == AC_AAC ? DENIAL : STATUS_OK;
		return got;
	}

	/** after the host's answer (tag 8A set): the second GENERATE AC, TC when approved, else AAC */
	public void onlineDataProcess(String script, int acType, int onlineStatus) {
		scriptResult = null;
		if (acType != AC_ARQC) {
			status = STATUS_OK;
			return;
		}
		int got = generateAc(onlineStatus == ONLINE_APPROVE ? AC_TC : AC_AAC, get(0x8D));
		tsi(0, 0x20);
		status = got < 0 ? RSP_ERR : got == AC_TC ? STATUS_OK : DENIAL;
	}

	/** issuer scripts are not run: no result */
	public String getScriptResult() {
		return scriptResult;
	}

	/** a data element, lower-case hex, or null */
	public String getTLV(int tag) {
		byte[] v = get(tag);
		return v == null ? null : hex(v).toLowerCase();
	}

	public void setTLV(int tag, String value) {
		put(tag, hex(value.replace(" ", "")));
	}

	/** SHA-1 over RID, index, modulus and exponent, as the CA key's check value */
	public static String capkCheckSum(String rid, int index, String modulus, String exponent) {
		try {
			java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
			sha.update(hex(rid));
			sha.update((byte) index);
			sha.update(hex(modulus));
			sha.update(hex(exponent));
			return hex(sha.digest());
		} catch (Exception e) {
			return null;
		}
	}

	// ---- the steps' parts

	private int generateAc(int type, byte[] cdol) {
		int p1 = type == AC_TC ? 0x40 : type == AC_ARQC ? 0x80 : 0x00;
		byte[] r = exchange(apdu(0x80, 0xAE, p1, 0x00, dol(cdol), true));
		if (r == null || sw(r) != 0x9000) {
			return -1;
		}
		byte[] b = body(r);
		byte[] format1 = find(b, 0x80);
		if (format1 != null && format1.length >= 11) {
			put(0x9F27, java.util.Arrays.copyOfRange(format1, 0, 1));
			put(0x9F36, java.util.Arrays.copyOfRange(format1, 1, 3));
			put(0x9F26, java.util.Arrays.copyOfRange(format1, 3, 11));
			if (format1.length > 11) {
				put(0x9F10, java.util.Arrays.copyOfRange(format1, 11, format1.length));
			}
		} else {
			keepAll(b);
		}
		byte[] cid = get(0x9F27);
		if (cid == null || get(0x9F26) == null) {
			return -1;
		}
		int kind = cid[0] & 0xC0;
		return kind == 0x40 ? AC_TC : kind == 0x80 ? AC_ARQC : AC_AAC;
	}

	/** true when a TVR bit is also set in the TAC or the card's IAC */
	private boolean covers(long tvr, String tac, int iacTag) {
		long t = tac == null || tac.isEmpty() ? 0 : Long.parseLong(tac, 16);
		byte[] iac = get(iacTag);
		long i = iac == null ? 0 : Long.parseLong(hex(iac), 16);
		return (tvr & (t | i)) != 0;
	}

	/** the values a data object list names, each cut or zero-padded to its length */
	private byte[] dol(byte[] list) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (list == null) {
			return out.toByteArray();
		}
		int p = 0;
		while (p < list.length) {
			int tag = list[p++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (list[p] & 0xFF);
				} while ((list[p++] & 0x80) != 0);
			}
			int len = list[p++] & 0xFF;
			byte[] v = get(tag);
			byte[] field = new byte[len];
			if (v != null) {
				if (v.length >= len) {
					System.arraycopy(v, v.length - len, field, 0, len);
				} else {
					System.arraycopy(v, 0, field, len - v.length, v.length);
				}
			}
			out.write(field, 0, len);
		}
		return out.toByteArray();
	}

	private byte[] exchange(byte[] command) {
		byte[] r = card.transmit(command);
		if (r != null && r.length >= 2 && (r[r.length - 2] & 0xFF) == 0x61) { // more data: GET RESPONSE
			r = card.transmit(new byte[] { 0x00, (byte) 0xC0, 0x00, 0x00, r[r.length - 1] });
		}
		return r == null || r.length < 2 ? null : r;
	}

	private static byte[] apdu(int cla, int ins, int p1, int p2, byte[] body, boolean le) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(cla);
		out.write(ins);
		out.write(p1);
		out.write(p2);
		if (body != null) {
			out.write(body.length);
			out.write(body, 0, body.length);
		}
		if (le) {
			out.write(0x00);
		}
		return out.toByteArray();
	}

	private static int sw(byte[] r) {
		return ((r[r.length - 2] & 0xFF) << 8) | (r[r.length - 1] & 0xFF);
	}

	private static byte[] body(byte[] r) {
		return java.util.Arrays.copyOf(r, r.length - 2);
	}

	private void tvr(int index, int bit) {
		byte[] t = get(0x95);
		t[index] |= bit;
	}

	private void tsi(int index, int bit) {
		byte[] t = get(0x9B);
		t[index] |= bit;
	}

	private byte[] get(int tag) {
		return data.get(tag);
	}

	private void put(int tag, byte[] value) {
		data.put(tag, value);
	}

	/** keeps every primitive element of a BER-TLV block, inside templates too */
	private void keepAll(byte[] b) {
		for (Object[] e : parse(b)) {
			int tag = (Integer) e[0];
			byte[] v = (byte[]) e[1];
			if (isConstructed(tag)) {
				keepAll(v);
			} else {
				put(tag, v);
			}
		}
	}

	/** the first element with the tag, searched through templates */
	static byte[] find(byte[] b, int wanted) {
		for (Object[] e : parse(b)) {
			int tag = (Integer) e[0];
			if (tag == wanted) {
				return (byte[]) e[1];
			}
			if (isConstructed(tag)) {
				byte[] inner = find((byte[]) e[1], wanted);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	private static List<byte[]> findAll(byte[] b, int wanted) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (Object[] e : parse(b)) {
			int tag = (Integer) e[0];
			if (tag == wanted) {
				out.add((byte[]) e[1]);
			} else if (isConstructed(tag)) {
				out.addAll(findAll((byte[]) e[1], wanted));
			}
		}
		return out;
	}

	private static boolean isConstructed(int tag) {
		int first = tag;
		while (first > 0xFF) {
			first >>= 8;
		}
		return (first & 0x20) != 0;
	}

	/** tag, value pairs of one level of BER-TLV */
	static List<Object[]> parse(byte[] b) {
		List<Object[]> out = new ArrayList<Object[]>();
		int p = 0;
		while (p < b.length) {
			if (b[p] == 0x00 || b[p] == (byte) 0xFF) { // padding between elements
				p++;
				continue;
			}
			int tag = b[p++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				do {
					tag = (tag << 8) | (b[p] & 0xFF);
				} while ((b[p++] & 0x80) != 0);
			}
			if (p >= b.length) {
				break;
			}
			int len = b[p++] & 0xFF;
			if (len == 0x81) {
				len = b[p++] & 0xFF;
			} else if (len == 0x82) {
				len = ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
				p += 2;
			}
			if (p + len > b.length) {
				break;
			}
			out.add(new Object[] { tag, java.util.Arrays.copyOfRange(b, p, p + len) });
			p += len;
		}
		return out;
	}

	private static boolean startsWith(byte[] a, byte[] prefix) {
		if (a.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (a[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	static byte[] hex(String s) {
		return M1Reader.hex(s);
	}

	static String hex(byte[] b) {
		return M1Reader.hex(b);
	}
}
