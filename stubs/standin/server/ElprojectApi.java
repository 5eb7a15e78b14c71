// Part of the server stand-in (see PayServer): the 易民宝 account-opening server. On PORT,
// MyHttpClient.post2 sends a JSON body to /elproject/dl.php/account/ and reads {code: "00", url} or
// {code, msg}; the returned url is the opening page, which the app shows in its WebView. On
// PROTOCOL_PORT, /cmbcymb/protocol.html is the agreement page the opening screen links to.
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class ElprojectApi implements Api {

	static final int PORT = 9923, PROTOCOL_PORT = 42777;

	/** the address the real server names in its links; the app maps it through Urls.address */
	static final String OPEN_URL = "http://203.0.113.20:" + PORT + "/elproject/dl.php/account/open";
	/** where the opening page goes when done; the app's MyWebViewClient.EMB_NEXT_URL */
	static final String DONE_URL = "http://www.SECACCFLAG.com/";

	static final String OK = "00", BAD_REQUEST = "01", NO_USER = "02", NO_REAL_NAME = "03";

	private final Store store;

	ElprojectApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		switch (path) {
		case "/elproject/dl.php/account/":
			return Reply.json(account(params.get(PayServer.RAW_BODY)));
		case "/elproject/dl.php/account/open":
			return openingPage(params.get("token"), params.containsKey("submit"));
		case "/cmbcymb/protocol.html":
			return html(200, "易民宝账户服务协议", "<h2>易民宝账户服务协议</h2>"
					+ "<p>一、本协议是您与账户开立银行之间就电子账户开立及使用所订立的协议。</p>"
					+ "<p>二、您应提供本人真实、有效的身份证件和银行卡信息, 并对其真实性负责。</p>"
					+ "<p>三、电子账户仅限本人使用, 请妥善保管账户及密码, 因您保管不善造成的损失由您承担。</p>"
					+ "<p>四、账户资金的存入、转出以银行系统记录为准。</p>");
		default:
			return Reply.notFound(path);
		}
	}

	/** posttype "add": the customer's opening link, for a known customer whose real name is on record */
	private JsonObject account(String body) {
		JsonObject in;
		try {
			in = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return answer(BAD_REQUEST, "请求格式错误");
		}
		if (!"add".equals(str(in, "posttype"))) {
			return answer(BAD_REQUEST, "不支持的操作");
		}
		String phone = str(in, "phone");
		Store.Account account = phone == null ? null : store.users.get(phone);
		if (account == null || !account.custId.equals(str(in, "custid"))) {
			return answer(NO_USER, "用户不存在");
		}
		if (account.idNo == null) {
			return answer(NO_REAL_NAME, "请先完成实名认证");
		}
		String token = null;
		for (Map.Entry<String, String> e : store.openingTokens.entrySet()) {
			if (e.getValue().equals(phone)) {
				token = e.getKey();
			}
		}
		if (token == null) {
			token = Store.hex(16);
			store.openingTokens.put(token, phone);
		}
		JsonObject out = answer(OK, "成功");
		out.addProperty("url", OPEN_URL + "?token=" + token);
		return out;
	}

	/** the opening page of a link; submitted, it records the opening and goes on to DONE_URL */
	private Reply openingPage(String token, boolean submit) {
		String phone = token == null ? null : store.openingTokens.get(token);
		Store.Account account = phone == null ? null : store.users.get(phone);
		if (account == null) {
			return html(404, "开户", "<p>链接无效或已过期</p>");
		}
		if (submit) {
			store.accountsOpened.put(phone, true);
			PayServer.log("易民宝 account opened for " + phone);
			return html(200, "开户", "<p>开户成功</p><script>"
					+ "if (window.Android) { Android.showToast('开户成功'); }"
					+ "location.href = '" + DONE_URL + "';</script>");
		}
		if (store.accountsOpened.containsKey(phone)) {
			return html(200, "开户", "<p>" + escape(account.name) + ", 您已开户</p>");
		}
		return html(200, "开户", "<h2>易民宝开户</h2>"
				+ "<p>姓名: " + escape(account.name) + "</p>"
				+ "<p>手机号: " + escape(account.phone) + "</p>"
				+ "<form method='post' action='open'><input type='hidden' name='token' value='" + token + "'/>"
				+ "<input type='hidden' name='submit' value='1'/><button type='submit'>确认开户</button></form>");
	}

	private static JsonObject answer(String code, String msg) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		out.addProperty("msg", msg);
		return out;
	}

	private static Reply html(int status, String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}
}
