// Part of the server stand-in (see PayServer): the notices, from the information server's
// Information.ashx / InformationDetail.ashx (:60063, {isSure, result}) and the paged information
// server (:60066 GetInfomation/*, {code, data}).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

class NoticeApi implements Api {

	static final int PORT = 60066;

	private final Store store;

	NoticeApi(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		switch (path) {
		case "/Information.ashx":
			return information(number(params.get("type")));
		case "/InformationDetail.ashx":
			return informationDetail(number(params.get("id")));
		case "/GetInfomation/GetInformationByPage":
			return page(number(params.get("page")), number(params.get("pcount")));
		case "/GetInfomation/GetInformationDetails":
			return details(number(params.get("id")));
		default:
			return Reply.notFound(path);
		}
	}

	/** one type's notices, newest first: id, sendtitle, sendsummary, addtime, logo */
	private Reply information(int type) {
		JsonObject rep = new JsonObject();
		JsonArray result = new JsonArray();
		if (type < 0 || type > 2) {
			rep.addProperty("isSure", "0");
		} else {
			rep.addProperty("isSure", "1");
			for (Notices.Notice n : store.notices.list(type)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", n.id);
				o.addProperty("sendtitle", n.title);
				o.addProperty("sendsummary", n.summary);
				o.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(n.time)));
				o.addProperty("logo", n.logo == null ? "" : n.logo);
				result.add(o);
			}
		}
		rep.add("result", result);
		return Reply.json(rep);
	}

	private Reply informationDetail(int id) {
		JsonObject rep = new JsonObject();
		Notices.Notice n = store.notices.get(id);
		if (n == null) {
			rep.addProperty("isSure", "0");
			return Reply.json(rep);
		}
		JsonObject result = new JsonObject();
		result.addProperty("id", n.id);
		result.addProperty("sendtitle", n.title);
		result.addProperty("sendcontent", n.content);
		rep.addProperty("isSure", "1");
		rep.add("result", result);
		return Reply.json(rep);
	}

	/** all notices, newest first, pcount to a page; times in the /Date(ms)/ form */
	private Reply page(int page, int pcount) {
		if (page < 1 || pcount < 1) {
			return error("页码或每页条数有误");
		}
		List<Notices.Notice> all = store.notices.list(-1);
		JsonArray items = new JsonArray();
		for (int i = (page - 1) * pcount; i < Math.min(all.size(), page * pcount); i++) {
			Notices.Notice n = all.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("id", n.id);
			o.addProperty("messtype", n.type);
			o.addProperty("sendtitle", n.title);
			o.addProperty("sendsummary", n.summary);
			o.addProperty("coverlogo", n.logo == null ? "" : n.logo);
			o.addProperty("addtime", "/Date(" + n.time + ")/");
			items.add(o);
		}
		JsonObject data = new JsonObject();
		data.addProperty("TotalPage", (all.size() + pcount - 1) / pcount);
		data.add("Data", items);
		JsonObject rep = new JsonObject();
		rep.addProperty("code", 0);
		rep.add("data", data);
		return Reply.json(rep);
	}

	private Reply details(int id) {
		Notices.Notice n = store.notices.get(id);
		if (n == null) {
			return error("消息不存在");
		}
		JsonObject item = new JsonObject();
		item.addProperty("id", n.id);
		item.addProperty("sendtitle", n.title);
		item.addProperty("sendcontent", n.content);
		JsonObject data = new JsonObject();
		data.add("Data", item);
		JsonObject rep = new JsonObject();
		rep.addProperty("code", 0);
		rep.add("data", data);
		return Reply.json(rep);
	}

	private static Reply error(String message) {
		JsonObject rep = new JsonObject();
		rep.addProperty("code", 1);
		rep.addProperty("message", message);
		return Reply.json(rep);
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}
}
