// Part of the server stand-in (see PayServer): the partner server (form posts answered {code, message, data}).
package standin.server;

import com.google.gson.JsonObject;

import java.util.Map;

class PartnerApi implements Api {

	private final Store store;

	PartnerApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		JsonObject rep = new JsonObject();
		switch (path) {
		case "/UserInfoAPI/Add": {
			// a new user names the phone of the partner who recommends them
			String phone = params.get("phone");
			String recommend = params.get("recommend");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return result(rep, 1, "手机号码格式错误");
			}
			if (store.users.containsKey(phone)) {
				return result(rep, 2, "该手机号已注册");
			}
			if (recommend == null || !store.users.containsKey(recommend)) {
				return result(rep, 3, "推荐人不存在");
			}
			store.recommenders.put(phone, recommend);
			return result(rep, 0, "成功");
		}
		default:
			return new PartnerDataApi(store).handle(path, params);
		}
	}

	private static Reply result(JsonObject rep, int code, String message) {
		rep.addProperty("code", code);
		rep.addProperty("message", message);
		return Reply.json(rep);
	}
}
