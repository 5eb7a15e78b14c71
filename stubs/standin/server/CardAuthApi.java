// Part of the server stand-in (see PayServer): the card-auth server (:8061 CardAuth/Index, and
// CardAuth/GetBankName {cardNo}: the card's bank). A form
// post carries `ostr`, the DES-encrypted JSON {code, account, name, certid}; the answer is
// {rescode, resmsg, ...}, RP000000 for success. Codes: RQ200001 balance (in fen), RQ400001 the
// card's movements (transflow: date, amount in fen, flag C/D). The card must exist and the name
// must be its holder's. RQ100001 checks an account to add: RP100001 when the card is unknown or
// the name is not its holder's, RP100005 when the card is not of this server's bank (BANK).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class CardAuthApi implements Api {

	static final int PORT = 8061;
	/** the key the app encrypts ostr with */
	private static final String KEY = "YOUR_KEY";
	/** the bank whose accounts RQ100001 accepts */
	static final String BANK = "山西省农村信用社";

	private final Store store;

	CardAuthApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		if (path.equals("/CardAuth/GetBankName")) { // {code 0, data: bank name}; 1 when the card is unknown
			CardAccounts.Card card = store.cardAccounts.get(params.get("cardNo"));
			JsonObject rep = new JsonObject();
			rep.addProperty("code", card == null || card.bank == null ? 1 : 0);
			rep.addProperty("data", card == null || card.bank == null ? "未知卡号" : card.bank);
			return Reply.json(rep);
		}
		if (!path.equals("/CardAuth/Index")) {
			return Reply.notFound(path);
		}
		JsonObject req;
		try {
			req = JsonParser.parseString(decrypt(params.get("ostr"))).getAsJsonObject();
		} catch (Exception e) {
			return error("RP900001", "报文无法解密");
		}
		String code = str(req, "code");
		CardAccounts.Card card = store.cardAccounts.get(str(req, "account"));
		if (code.equals("RQ100001")) {
			if (card == null || !card.holder.equals(str(req, "name"))) {
				return error("RP100001", "户名与卡号不符");
			}
			return BANK.equals(card.bank) ? error("RP000000", "验证成功") : error("RP100005", "非本行卡");
		}
		if (!code.equals("RQ200001") && !code.equals("RQ400001")) {
			return error("RP900002", "交易码不存在");
		}
		if (card == null) {
			return error("RP100001", "卡号不存在");
		}
		if (!card.holder.equals(str(req, "name"))) {
			return error("RP100002", "户名与卡号不符");
		}
		JsonObject rep = new JsonObject();
		rep.addProperty("rescode", "RP000000");
		rep.addProperty("resmsg", "成功");
		synchronized (store.cardAccounts) {
			if (code.equals("RQ200001")) {
				rep.addProperty("balance", String.valueOf(card.balanceFen));
			} else {
				JsonArray flow = new JsonArray();
				for (String[] m : card.movements) {
					JsonObject o = new JsonObject();
					o.addProperty("date", m[0]);
					o.addProperty("amount", m[1]);
					o.addProperty("flag", m[2]);
					flow.add(o);
				}
				rep.add("transflow", flow);
			}
		}
		return Reply.json(rep);
	}

	private static Reply error(String rescode, String msg) {
		JsonObject rep = new JsonObject();
		rep.addProperty("rescode", rescode);
		rep.addProperty("resmsg", msg);
		return Reply.json(rep);
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** DES/CBC/PKCS5Padding, the key's first 8 bytes as key and vector, lower-case hex */
	private static String decrypt(String hex) throws Exception {
		byte[] key = Arrays.copyOf(KEY.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}
}
