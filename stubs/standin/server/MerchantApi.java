// Part of the server stand-in (see PayServer): the elproject merchant server (mpos). GET
// /elproject/dl.php/mpos/{custId}/{phone} lists the user's merchants ({code "00", result: [...]},
// "01" none, "02" unknown user); a JSON post to /elproject/dl.php/mpos/ with posttype "add" creates
// (mno empty; waits for review, shstatus 3) or updates a merchant, with posttype "getattach" returns
// its uploaded pictures, with posttype "delete" removes a credit card (CreditCardApi); a JSON post to /elproject/dl.php/updatempos/ stores the pictures of a merchant.
// The app reaches it as www.chinaeasypay.cn (http, PORT) and www.merchant-portal.example (https, FaceAuthApi's port).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class MerchantApi implements Api {

	static final int PORT = 80;
	static final String PREFIX = "/elproject/dl.php/";
	static final String OK = "00", NONE = "01", NO_USER = "02", BAD_REQUEST = "03", NO_MERCHANT = "04";
	/** the merchant fields the list reports */
	private static final String[] LISTED = { "mno", "mname", "mtype", "qgdmc", "comment", "shstatus", "ywyno", "city", "mcc",
			"sxf_per", "sxf_max", "ywslfs", "remoteStatus", "pospstatus", "jszq" };
	private static final String[] PICTURES = { "pic_yyzz", "pic_frdb1", "pic_frdb2", "pic_yycs" };

	private final Store store;

	MerchantApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		if (CreditCardApi.handles(path)) {
			return new CreditCardApi(store).handle(path, params);
		}
		if (path.startsWith(PREFIX + "mpos/") && path.length() > (PREFIX + "mpos/").length()) {
			String[] parts = path.substring((PREFIX + "mpos/").length()).split("/");
			Store.Account account = parts.length == 2 ? store.users.get(parts[1]) : null;
			if (account == null || !account.custId.equals(parts[0])) {
				return answer(NO_USER, "用户不存在");
			}
			JsonArray result = new JsonArray();
			for (Records.Merchant m : store.records.merchants(account.phone)) {
				JsonObject o = new JsonObject();
				for (String f : LISTED) {
					o.addProperty(f, m.get(f));
				}
				result.add(o);
			}
			if (result.size() == 0) {
				return answer(NONE, "暂无商户");
			}
			JsonObject rep = new JsonObject();
			rep.addProperty("code", OK);
			rep.add("result", result);
			return Reply.json(rep);
		}
		JsonObject in;
		try {
			in = JsonParser.parseString(params.get(PayServer.RAW_BODY)).getAsJsonObject();
		} catch (RuntimeException e) {
			return answer(BAD_REQUEST, "请求格式错误");
		}
		if (path.equals(PREFIX + "mpos/")) {
			String type = str(in, "posttype");
			if ("getattach".equals(type)) {
				Records.Merchant m = store.records.merchant(str(in, "mno"));
				if (m == null) {
					return answer(NO_MERCHANT, "商户不存在");
				}
				JsonObject rep = new JsonObject();
				rep.addProperty("code", OK);
				synchronized (m) {
					for (Map.Entry<String, String> e : m.attachments.entrySet()) {
						rep.addProperty(e.getKey(), e.getValue());
					}
				}
				return Reply.json(rep);
			}
			if ("delete".equals(type)) {
				return new CreditCardApi(store).delete(in);
			}
			if (!"add".equals(type)) {
				return answer(BAD_REQUEST, "不支持的操作");
			}
			Store.Account account = store.users.get(str(in, "phone"));
			if (account == null || !account.custId.equals(str(in, "custid"))) {
				return answer(NO_USER, "用户不存在");
			}
			if (str(in, "mname").isEmpty() || str(in, "city").isEmpty()) {
				return answer(BAD_REQUEST, "商户名称和城市不能为空");
			}
			Records.Merchant m;
			if (str(in, "mno").isEmpty()) {
				m = store.records.addMerchant(account.phone, str(in, "mcc"));
				m.fields.put("jszq", str(in, "jszq"));
				m.fields.put("remoteStatus", "0");
				m.fields.put("pospstatus", "0");
			} else {
				m = store.records.merchant(str(in, "mno"));
				if (m == null || !store.records.merchants(account.phone).contains(m)) {
					return answer(NO_MERCHANT, "商户不存在");
				}
			}
			synchronized (m) {
				for (String f : new String[] { "mname", "city", "mcc", "ywslfs", "comment" }) {
					m.fields.put(f, str(in, f));
				}
				m.fields.put("qgdmc", str(in, "zcmc"));
				m.fields.put("shstatus", "3");
			}
			return answer(OK, "提交成功");
		}
		if (path.equals(PREFIX + "updatempos/")) {
			Records.Merchant m = store.records.merchant(str(in, "mno"));
			if (m == null) {
				return answer(NO_MERCHANT, "商户不存在");
			}
			synchronized (m) {
				for (String p : PICTURES) {
					if (!str(in, p).isEmpty()) {
						m.attachments.put(p, str(in, p));
					}
				}
				for (String f : new String[] { "frdb", "frdbzjhm", "zcdz", "yyzzhm" }) {
					m.fields.put(f, str(in, f));
				}
			}
			return answer(OK, "提交成功");
		}
		return Reply.notFound(path);
	}

	private static Reply answer(String code, String msg) {
		JsonObject rep = new JsonObject();
		rep.addProperty("code", code);
		rep.addProperty("msg", msg);
		return Reply.json(rep);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}
}
