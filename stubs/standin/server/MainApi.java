// Part of the server stand-in (see PayServer): the main server, /mpcctp/<name>, answering the
// REQ_MESSAGE envelope with {"REP_HEAD": {"SIGN"}, "REP_BODY": {"RSPCOD", "RSPMSG", ...}}.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lk.qf.pay.golbal.Urls;

import java.util.Map;

class MainApi implements Api {

	/** Another group of main-server requests: fills rep and returns the SIGN, or returns null when the name is not its own. */
	interface Module {
		String answer(String name, JsonObject body, Store.Account account, JsonObject rep);
	}

	static final String OK = "000000", BAD_PHONE = "100001", REGISTERED = "100002", NOT_REGISTERED = "100003",
			WRONG_CODE = "100004", NOT_VERIFIED = "100005", WRONG_PASSWORD = "100006", NO_REAL_NAME = "910015",
			UNKNOWN = "999999";

	private final Store store;
	private final java.util.List<Module> modules = new java.util.ArrayList<Module>();

	MainApi(Store store, Module... modules) {
		this.store = store;
		this.modules.addAll(java.util.Arrays.asList(modules));
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		if (!path.startsWith("/mpcctp/")) {
			return Reply.notFound(path);
		}
		String name = path.substring("/mpcctp/".length());
		if (name.startsWith(Signatures.DIR)) {
			return Signatures.image(store, name);
		}
		JsonObject body = JsonParser.parseString(params.get("REQ_MESSAGE")).getAsJsonObject().getAsJsonObject("REQ_BODY");
		JsonObject rep = new JsonObject();
		String sign = answer(name, body, rep);
		JsonObject head = new JsonObject();
		head.addProperty("SIGN", sign);
		JsonObject all = new JsonObject();
		all.add("REP_HEAD", head);
		all.add("REP_BODY", rep);
		return Reply.json(all);
	}

	/** fills rep, returns the SIGN for REP_HEAD */
	private String answer(String name, JsonObject body, JsonObject rep) {
		String phone = str(body, "custMobile");
		Store.Account account = phone == null ? null : store.users.get(phone);
		switch (name) {
		case Urls.GET_VERIFY: {
			String type = str(body, "codeType");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return code(rep, BAD_PHONE, "手机号码格式错误");
			}
			if ("01".equals(type) && account != null) {
				return code(rep, REGISTERED, "该手机号已注册");
			}
			if (!"01".equals(type) && account == null) {
				return code(rep, NOT_REGISTERED, "该手机号未注册");
			}
			PayServer.log("SMS code for " + phone + ": " + store.newSmsCode(phone, type));
			return code(rep, OK, "验证码已发送");
		}
		case Urls.CHECK_VERIFY: {
			String expected = store.codesByType.get(phone + "/" + str(body, "codeType"));
			if (expected == null || !expected.equals(str(body, "msgCode"))) {
				return code(rep, WRONG_CODE, "验证码错误");
			}
			store.verified.put(phone, true);
			return code(rep, OK, "验证成功");
		}
		case Urls.REGISTER:
			if (account != null) {
				return code(rep, REGISTERED, "该手机号已注册");
			}
			if (store.verified.remove(phone) == null) {
				return code(rep, NOT_VERIFIED, "请先验证手机号");
			}
			store.addUser(phone, "", str(body, "custPwd"), body.get("userType").getAsInt());
			return code(rep, OK, "注册成功");
		case Urls.LOGIN: {
			String pwd = str(body, "custPwd");
			if (account == null || pwd == null
					|| !(pwd.equals(account.token) || store.passwordMatches(account, pwd))) {
				return code(rep, WRONG_PASSWORD, "用户名或密码错误");
			}
			if (account.token == null) {
				account.token = Store.hex(16);
			}
			account.signKey = Store.hex(16);
			rep.addProperty("custName", account.name);
			rep.addProperty("custLogin", account.phone);
			rep.addProperty("custId", account.custId);
			JsonObject token = new JsonObject();
			token.addProperty("token", account.token);
			rep.add("token", token);
			code(rep, OK, "登录成功");
			return account.signKey;
		}
		case Urls.GET_USER_INFO:
			if (account == null) {
				return code(rep, NOT_REGISTERED, "该手机号未注册");
			}
			rep.addProperty("cardNum", account.cardBundingStatus == 0 ? 0 : 1);
			rep.addProperty("termNum", 0);
			rep.addProperty("custStatus", account.custStatus);
			rep.addProperty("custName", account.name);
			rep.addProperty("cardBundingStatus", account.cardBundingStatus);
			rep.addProperty("t0TxSwitch", 0);
			rep.addProperty("userType", account.userType);
			return code(rep, OK, "查询成功");
		case Urls.GET_SIYAOSU:
			if (account == null || account.idNo == null) {
				return code(rep, NO_REAL_NAME, "未实名认证");
			}
			rep.addProperty("id_no", account.idNo);
			rep.addProperty("phone", account.phone);
			rep.addProperty("name", account.name);
			return code(rep, OK, "查询成功");
		case Urls.CHANGE_PWD:
			if (account == null || !store.passwordMatches(account, str(body, "custPwd"))) {
				return code(rep, WRONG_PASSWORD, "原密码错误");
			}
			store.setPassword(account, str(body, "newPwd"));
			return code(rep, OK, "密码修改成功");
		case Urls.RESET_PWD: {
			String expected = store.codesByType.remove(phone + "/02");
			if (account == null || expected == null || !expected.equals(str(body, "msgCode"))) {
				return code(rep, WRONG_CODE, "验证码错误");
			}
			store.setPassword(account, str(body, "newPwd"));
			return code(rep, OK, "密码重置成功");
		}
		default:
			for (Module module : modules) {
				String sign = module.answer(name, body, account, rep);
				if (sign != null) {
					return sign;
				}
			}
			return code(rep, UNKNOWN, "未知交易: " + name);
		}
	}

	static String code(JsonObject rep, String code, String msg) {
		rep.addProperty("RSPCOD", code);
		rep.addProperty("RSPMSG", msg);
		return "";
	}

	static String str(JsonObject body, String key) {
		return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
	}
}
