// Part of the server stand-in (see PayServer): the elproject credit cards. GET
// /elproject/dl.php/cc_mpos/{custId}/{phone} lists the user's credit cards from Store.creditCards
// ({code "00", result: [{accountName, bankname, accountNo, mno, shstatus, remoteStatus, pospstatus}]},
// "01" none, "02" unknown user); GET /elproject/dl.php/get_ccbankinfo/{cardNo} names a card's bank
// ({code "00", result: {branchno, bankname, fkhh, kz}}, "01" bank not supported, "02" not a credit card);
// a JSON post to /elproject/dl.php/cert_cc_card/ checks card, holder, ID number and phone ({respCode
// "0000"} or {respCode, respMsg}); a JSON post to /elproject/dl.php/cc_mpos/ with posttype "add" adds a
// card (waits for review), a post to /elproject/dl.php/mpos/ with posttype "delete" (MerchantApi) removes
// one. The app reaches these as *.example on port 80, where MerchantApi hands it these paths.
// On the information server (InfoApi, :60063) CreditInsert.ashx (phone, name, bn, cn, d) sets a card's
// repayment reminder day ("0" none, "-1" not asked) and CreditDelete.ashx (phone, cn) drops it: {isSure}.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class CreditCardApi implements Api {

	static final String PATH = MerchantApi.PREFIX + "cc_mpos/";
	static final String BANK_INFO = MerchantApi.PREFIX + "get_ccbankinfo/", CERT = MerchantApi.PREFIX + "cert_cc_card/";
	static final String REMIND = "/CreditInsert.ashx", UNREMIND = "/CreditDelete.ashx";
	static final String NOT_SUPPORTED = "01", NOT_CREDIT = "02";
	/** the banks whose credit cards can be repaid, with their bank codes (also the settlement cards' bankId) */
	static final String[][] BANKS = { { "工商银行", "102" }, { "农业银行", "103" }, { "中国银行", "104" },
			{ "建设银行", "105" }, { "交通银行", "301" }, { "招商银行", "308" } };

	private final Store store;

	CreditCardApi(Store store) {
		this.store = store;
	}

	static boolean handles(String path) {
		return path.startsWith(PATH) || path.startsWith(BANK_INFO) || path.equals(CERT) || path.equals(REMIND)
				|| path.equals(UNREMIND);
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		if (path.startsWith(BANK_INFO)) {
			return bankInfo(path.substring(BANK_INFO.length()));
		}
		if (path.equals(REMIND) || path.equals(UNREMIND)) {
			return remind(path.equals(REMIND), params);
		}
		if (path.equals(CERT) || path.equals(PATH)) {
			JsonObject in;
			try {
				in = JsonParser.parseString(params.get(PayServer.RAW_BODY)).getAsJsonObject();
			} catch (RuntimeException e) {
				return answer(MerchantApi.BAD_REQUEST, "请求格式错误");
			}
			return path.equals(CERT) ? cert(in) : add(in);
		}
		if (!path.startsWith(PATH)) {
			return Reply.notFound(path);
		}
		String[] parts = path.substring(PATH.length()).split("/");
		Store.Account account = parts.length == 2 ? store.users.get(parts[1]) : null;
		if (account == null || !account.custId.equals(parts[0])) {
			return answer(MerchantApi.NO_USER, "用户不存在");
		}
		JsonArray result = new JsonArray();
		for (Store.CreditCard c : store.creditCards) {
			if (c.phone.equals(account.phone)) {
				JsonObject o = new JsonObject();
				o.addProperty("accountName", c.accountName);
				o.addProperty("bankname", c.bankname);
				o.addProperty("accountNo", c.accountNo);
				o.addProperty("mno", c.mno);
				o.addProperty("shstatus", c.shstatus);
				o.addProperty("remoteStatus", c.remoteStatus);
				o.addProperty("pospstatus", c.pospstatus);
				result.add(o);
			}
		}
		if (result.size() == 0) {
			return answer(MerchantApi.NONE, "暂无信用卡");
		}
		JsonObject rep = new JsonObject();
		rep.addProperty("code", MerchantApi.OK);
		rep.add("result", result);
		return Reply.json(rep);
	}

	/** the bank code of a card's bank if its credit cards can be repaid */
	static String bankCode(String bank) {
		for (String[] b : BANKS) {
			if (b[0].equals(bank)) {
				return b[1];
			}
		}
		return null;
	}

	private Reply bankInfo(String cardNo) {
		CardAccounts.Card card = store.cardAccounts().get(cardNo);
		if (card != null && !card.credit) {
			return answer(NOT_CREDIT, "非信用卡");
		}
		String code = card == null ? null : bankCode(card.bank);
		if (code == null) {
			return answer(NOT_SUPPORTED, "暂不支持该银行");
		}
		JsonObject result = new JsonObject();
		result.addProperty("branchno", code);
		result.addProperty("bankname", card.bank);
		result.addProperty("fkhh", card.bank);
		result.addProperty("kz", "贷记卡");
		JsonObject rep = new JsonObject();
		rep.addProperty("code", MerchantApi.OK);
		rep.addProperty("msg", "成功");
		rep.add("result", result);
		return Reply.json(rep);
	}

	/** the card is a credit card of the holder named, whose ID number and phone are the user's */
	private Reply cert(JsonObject in) {
		CardAccounts.Card card = store.cardAccounts().get(str(in, "accno"));
		Store.Account account = store.users.get(str(in, "phone"));
		JsonObject rep = new JsonObject();
		if (card == null || !card.credit || account == null || account.idNo == null
				|| !card.holder.equals(str(in, "accname")) || !account.idNo.equalsIgnoreCase(str(in, "certNo"))) {
			rep.addProperty("respCode", "0001");
			rep.addProperty("respMsg", "信用卡信息验证不一致");
		} else {
			rep.addProperty("respCode", "0000");
			rep.addProperty("respMsg", "验证成功");
		}
		return Reply.json(rep);
	}

	/** posttype "add": the user's credit card, waiting for review */
	private Reply add(JsonObject in) {
		if (!"add".equals(str(in, "posttype"))) {
			return answer(MerchantApi.BAD_REQUEST, "不支持的操作");
		}
		Store.Account account = store.users.get(str(in, "phone"));
		if (account == null || !account.custId.equals(str(in, "custid"))) {
			return answer(MerchantApi.NO_USER, "用户不存在");
		}
		String cardNo = str(in, "accno");
		CardAccounts.Card card = store.cardAccounts().get(cardNo);
		if (card == null || !card.credit || bankCode(card.bank) == null) {
			return answer(MerchantApi.BAD_REQUEST, "暂不支持该信用卡");
		}
		synchronized (store.creditCards) {
			for (Store.CreditCard c : store.creditCards) {
				if (c.phone.equals(account.phone) && c.accountNo.equals(cardNo)) {
					return answer(MerchantApi.BAD_REQUEST, "此卡号已添加");
				}
			}
			Store.CreditCard c = new Store.CreditCard();
			c.phone = account.phone;
			c.accountName = str(in, "accname");
			c.bankname = card.bank;
			c.accountNo = cardNo;
			c.mno = "CC" + Store.hex(6).toUpperCase();
			c.shstatus = "3";
			c.remoteStatus = "0";
			c.pospstatus = "0";
			store.creditCards.add(c);
		}
		return answer(MerchantApi.OK, "提交成功");
	}

	/** posttype "delete" (posted to mpos/): removes the user's card of that number and merchant number */
	Reply delete(JsonObject in) {
		Store.Account account = store.users.get(str(in, "phone"));
		if (account == null || !account.custId.equals(str(in, "custid"))) {
			return answer(MerchantApi.NO_USER, "用户不存在");
		}
		for (Store.CreditCard c : store.creditCards) {
			if (c.phone.equals(account.phone) && c.accountNo.equals(str(in, "accno")) && c.mno.equals(str(in, "mno"))) {
				store.creditCards.remove(c);
				return answer(MerchantApi.OK, "删除成功");
			}
		}
		return answer(MerchantApi.NO_MERCHANT, "信用卡不存在");
	}

	/** CreditInsert.ashx sets the reminder of one of the user's cards, CreditDelete.ashx drops it */
	private Reply remind(boolean insert, Map<String, String> params) {
		String phone = params.get("phone"), cardNo = params.get("cn");
		JsonObject rep = new JsonObject();
		String key = phone + "/" + cardNo;
		if (insert) {
			boolean known = false;
			for (Store.CreditCard c : store.creditCards) {
				known |= c.phone.equals(phone) && c.accountNo.equals(cardNo);
			}
			if (!known || params.get("d") == null) {
				rep.addProperty("isSure", "0");
			} else {
				store.creditReminders.put(key, params.get("d"));
				rep.addProperty("isSure", "1");
			}
		} else {
			rep.addProperty("isSure", store.creditReminders.remove(key) != null ? "1" : "0");
		}
		return Reply.json(rep);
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
