// Part of the server stand-in (see PayServer): the main server's card-reader requests. Readers are
// registered by the operators (PayServer.addTerminal: terminal number, factory master key, activation
// state); a user binds them (POS_BING), lists them (BIND_DEVICE_LIST), signs a bound reader in
// (BLUETOOTH_SIGN: fresh PIN, track and MAC keys under the reader's master key, with check values)
// and asks whether it is activated (ACTIVATE_QUERY).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class ReaderModule implements MainApi.Module {

	static final String NO_TERMINAL = "030001", BOUND_TO_OTHER = "030002", ALREADY_BOUND = "030003", NOT_BOUND = "030004";

	private static final SecureRandom random = new SecureRandom();
	private final Store store;

	ReaderModule(Store store) {
		this.store = store;
	}

	@Override
	public String answer(String name, JsonObject body, Store.Account account, JsonObject rep) {
		switch (name) {
		case Urls.BIND_DEVICE_LIST: {
			if (account == null) {
				return MainApi.code(rep, MainApi.NOT_REGISTERED, "该手机号未注册");
			}
			JsonArray list = new JsonArray();
			for (String termNo : store.boundTerminals(account.phone)) {
				JsonObject t = new JsonObject();
				t.addProperty("termNo", termNo);
				list.add(t);
			}
			rep.add("termList", list);
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		case Urls.POS_BING: {
			if (account == null) {
				return MainApi.code(rep, MainApi.NOT_REGISTERED, "该手机号未注册");
			}
			Store.Terminal t = store.terminals.get(String.valueOf(MainApi.str(body, "termNo")));
			if (t == null) {
				return MainApi.code(rep, NO_TERMINAL, "终端不存在");
			}
			synchronized (store) {
				String owner = store.ownerOf(t.termNo);
				if (account.phone.equals(owner)) {
					return MainApi.code(rep, ALREADY_BOUND, "终端已绑定");
				}
				if (owner != null) {
					return MainApi.code(rep, BOUND_TO_OTHER, "终端已被其他商户绑定");
				}
				store.bind(account.phone, t.termNo);
			}
			return MainApi.code(rep, MainApi.OK, "绑定成功");
		}
		case Urls.BLUETOOTH_SIGN: {
			Store.Terminal t = store.terminals.get(String.valueOf(MainApi.str(body, "termNo")));
			if (t == null) {
				return MainApi.code(rep, NO_TERMINAL, "终端不存在");
			}
			if (account == null || !account.phone.equals(store.ownerOf(t.termNo))) {
				return MainApi.code(rep, NOT_BOUND, "终端未绑定");
			}
			byte[] tmk = hex(t.mainKey);
			t.pinKey = newKey();
			t.trackKey = newKey();
			t.macKey = newKey();
			rep.addProperty("zpinkey", hex(des3(tmk, t.pinKey, true)));
			rep.addProperty("zpincv", hex(des3(t.pinKey, new byte[8], true)));
			rep.addProperty("ztrackkey", hex(des3(tmk, t.trackKey, true)));
			rep.addProperty("ztrackcv", hex(des3(t.trackKey, new byte[8], true)));
			rep.addProperty("zmakkey", hex(des3(tmk, t.macKey, true)));
			rep.addProperty("zmakcv", hex(des3(t.macKey, new byte[8], true)));
			return MainApi.code(rep, MainApi.OK, "签到成功");
		}
		case Urls.ACTIVATE_QUERY: {
			Store.Terminal t = store.terminals.get(String.valueOf(MainApi.str(body, "termNo")));
			if (t == null) {
				return MainApi.code(rep, NO_TERMINAL, "终端不存在");
			}
			JsonObject inf = new JsonObject();
			inf.addProperty("status", t.activateStatus);
			inf.addProperty("amountPay", t.amountPay);
			rep.add("reciveableInf", inf);
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		default:
			return null;
		}
	}

	private static byte[] newKey() {
		byte[] k = new byte[16];
		random.nextBytes(k);
		return k;
	}

	/** triple DES, ECB, double-length key */
	static byte[] des3(byte[] key, byte[] data, boolean encrypt) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}
}
