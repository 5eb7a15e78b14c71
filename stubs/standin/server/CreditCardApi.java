// Part of the server stand-in (see PayServer): the elproject credit card list. GET
// /elproject/dl.php/cc_mpos/{custId}/{phone} lists the user's credit cards from Store.creditCards
// ({code "00", result: [{accountName, bankname, accountNo, mno, shstatus, remoteStatus, pospstatus}]},
// "01" none, "02" unknown user). The app reaches it as cards.example on port 80, where MerchantApi
// hands it the paths it does not know.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class CreditCardApi implements Api {

	static final String PATH = MerchantApi.PREFIX + "cc_mpos/";

	private final Store store;

	CreditCardApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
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

	private static Reply answer(String code, String msg) {
		JsonObject rep = new JsonObject();
		rep.addProperty("code", code);
		rep.addProperty("msg", msg);
		return Reply.json(rep);
	}
}
