// Part of the server stand-in (see PayServer): the notify URL (callBack) that a calling merchant app
// hands to the external cashier (CheckLoginActivity). SignaturePadActivity2 posts the payment result
// to it as JSON (MyHttpClient.post4): order, amount, result, merch, merchantName, privateData, date,
// time, msg and sign, with merchantName, privateData and msg URL-encoded after signing. The
// merchant's side checks the MD5 signature (its key: the one the app signs with), records what it was
// sent and answers "success" or, for a wrong signature, "fail".
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallbackApi implements Api {

	static final int PORT = 9000;

	/** the key the cashier signs its results with */
	static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/** the signed fields, in the order they are signed */
	private static final String[] FIELDS = { "order", "amount", "result", "merch", "merchantName", "privateData", "date", "time", "msg" };

	private static final String[] ENCODED = { "merchantName", "privateData", "msg" };

	/** one notification as the merchant received it: the path, the fields (decoded), whether the signature held */
	public static class Notice {
		public String path;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public boolean signValid;
	}

	private final Store store;

	CallbackApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) throws Exception {
		JsonObject body = JsonParser.parseString(params.get(PayServer.RAW_BODY)).getAsJsonObject();
		Notice n = new Notice();
		n.path = path;
		for (Map.Entry<String, com.google.gson.JsonElement> e : body.entrySet()) {
			n.fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
		}
		for (String key : ENCODED) {
			if (n.fields.get(key) != null) {
				n.fields.put(key, URLDecoder.decode(n.fields.get(key), "UTF-8"));
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String key : FIELDS) {
			String value = n.fields.get(key);
			sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(value == null ? "" : value);
		}
		sb.append("&key=").append(SIGN_KEY);
		n.signValid = Store.md5(sb.toString()).equalsIgnoreCase(String.valueOf(n.fields.get("sign")));
		store.callbacks.add(n);
		PayServer.log("callback " + path + ": " + n.fields + (n.signValid ? "" : " (wrong signature)"));
		return new Reply(200, "text/plain; charset=utf-8", (n.signValid ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
	}
}
