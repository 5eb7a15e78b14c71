// Part of the server stand-in (see PayServer): the partner server's team figures, readers, reader
// orders and delivery addresses, answered {code, message, data} to the form posts and GETs on :8049
// that PartnerApi passes on. Every figure is computed from the records in Partners, the trade figures
// from the card payments the main server recorded (Store.payments, paid, by the members' phones; a
// reader's trade by its number, the main server's terminal number).
//
// A partner's team: the direct merchants (直营商户) are the users the partner referred; the rest of
// the team (自己或伙伴) is the partner and everyone further down. Child partners (子级伙伴) are the
// direct referrals who are partners themselves (user type 8).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PartnerDataApi implements Api {

	static final int OK = 0, NO_USER = 1, BAD_INPUT = 2, NOT_FOUND = 3;

	private final Store store;
	private final Partners p;

	PartnerDataApi(Store store) {
		this.store = store;
		this.p = store.partners;
	}

	@Override
	public Reply handle(String path, Map<String, String> params) {
		String phone = params.get("phone");
		JsonObject rep = new JsonObject();
		synchronized (p) {
			if (path.equals("/GetOrderInfo/GetOderInfoDetails")) {
				return orderDetails(params.get("order_Id"), rep);
			}
			if (path.equals("/OrderInfoAPI/OrderOver")) {
				return orderOver(params.get("order_Id"), params.get("statue"), rep);
			}
			if (!pathKnown(path)) {
				return Reply.notFound(path);
			}
			if (phone == null || !store.users.containsKey(phone)) {
				return result(rep, NO_USER, "用户不存在");
			}
			switch (path) {
			case "/GetNewest/GetNewest":
				return newest(phone, rep);
			case "/GetReferral/GetReferral": {
				String recommender = store.users.get(phone).recommender;
				if (recommender == null || !store.users.containsKey(recommender)) {
					return result(rep, NOT_FOUND, "暂无推荐人");
				}
				JsonObject data = new JsonObject();
				data.addProperty("name", name(recommender));
				data.addProperty("phone", recommender);
				return data(rep, data);
			}
			case "/GetDayRecord/GetDayRecord":
			case "/GetMonthHistory/GetMonthHistory": {
				long[] span = span(params);
				if (span == null) {
					return result(rep, BAD_INPUT, "日期格式错误");
				}
				JsonObject data = new JsonObject();
				double direct = volume(direct(phone), span), child = volume(rest(phone), span);
				data.addProperty("moneyDirect", money(direct));
				data.addProperty("moneyChild", money(child));
				data.addProperty("moneySum", money(direct + child));
				return data(rep, data);
			}
			case "/GetActiveUser/GetActiveUserDay":
			case "/GetActiveUser/GetActiveUserMonth": {
				long[] span = span(params);
				if (span == null) {
					return result(rep, BAD_INPUT, "日期格式错误");
				}
				JsonObject data = new JsonObject();
				data.addProperty("countDirect", activations(direct(phone), span));
				data.addProperty("countChild", activations(rest(phone), span));
				return data(rep, data);
			}
			case "/GetDayRecordDetail/GetDayRecordDetail":
			case "/GetMonthHistoryDetail/GetMonthHistoryDetail":
			case "/GetActiveUser/GetActiveUserDayDetail":
			case "/GetActiveUser/GetActiveUserMonthDetail": {
				long[] span = span(params);
				if (span == null) {
					return result(rep, BAD_INPUT, "日期格式错误");
				}
				boolean trades = !path.startsWith("/GetActiveUser/");
				JsonArray list = new JsonArray();
				for (String member : "1".equals(params.get("isDirect")) ? direct(phone) : rest(phone)) {
					Set<String> one = Collections.singleton(member);
					JsonObject row = person(member);
					if (trades && volume(one, span) > 0) {
						row.addProperty("money", money(volume(one, span)));
						list.add(row);
					} else if (!trades && activations(one, span) > 0) {
						row.addProperty("activeNum", activations(one, span));
						list.add(row);
					}
				}
				return data(rep, list);
			}
			case "/GetDirectPos/GetDirectPos": {
				JsonArray list = new JsonArray();
				for (String member : direct(phone)) {
					JsonObject row = person(member);
					boolean active = false, back = false;
					long backTime = 0;
					double backMoney = 0;
					for (Partners.Reader r : p.readers) {
						if (r.owner.equals(member)) {
							active |= r.active;
							if (r.back) {
								back = true;
								backTime = Math.max(backTime, r.backTime);
								backMoney += r.backMoney;
							}
						}
					}
					row.addProperty("is_activity", active ? "1" : "0");
					row.addProperty("is_agent", store.users.get(member).userType == 8 ? "1" : "0");
					row.addProperty("is_back", back ? "1" : "0");
					row.addProperty("add_time", day(joined(member)));
					row.addProperty("back_time", back ? day(backTime) : "");
					row.addProperty("back_money", money(backMoney));
					list.add(row);
				}
				return data(rep, list);
			}
			case "/GetChildDetail/GetChildDetail": {
				JsonArray list = new JsonArray();
				for (String member : childPartners(phone)) {
					JsonObject row = person(member);
					row.addProperty("directCount", String.valueOf(direct(member).size()));
					row.addProperty("childCount", String.valueOf(childPartners(member).size()));
					row.addProperty("addtime", day(joined(member)));
					int level = level(member);
					row.addProperty("levelNo", String.valueOf(level));
					row.addProperty("levelName", Partners.LEVEL_NAMES[level - 1]);
					list.add(row);
				}
				return data(rep, list);
			}
			case "/GetPosInfo/GetPurchasePosSummary":
			case "/GetPosInfo/GetPurchasePosDetail": {
				long start = parse("yyyy-MM-dd", params.get("start")), end = parse("yyyy-MM-dd", params.get("end"));
				if (start < 0 || end < 0) {
					return result(rep, BAD_INPUT, "日期格式错误");
				}
				long[] span = { start, end + 24L * 3600 * 1000 };
				Set<String> team = descendants(phone);
				if (path.endsWith("Summary")) {
					JsonObject data = new JsonObject();
					data.addProperty("posNum", purchased(Collections.singleton(phone), span)[1]);
					data.addProperty("childPosNum", purchased(team, span)[1]);
					return data(rep, data);
				}
				JsonArray list = new JsonArray();
				for (String member : "1".equals(params.get("isChild")) ? team : Collections.singleton(phone)) {
					int[] bought = purchased(Collections.singleton(member), span);
					if (bought[0] > 0) {
						JsonObject row = person(member);
						row.addProperty("orderNum", bought[0]);
						row.addProperty("posNum", bought[1]);
						list.add(row);
					}
				}
				return data(rep, list);
			}
			case "/GetPosInfo/GetPosInfo":
				return posInfo(phone, rep);
			case "/GetProfit/GetProfitInfo": {
				List<Partners.Profit> mine = new ArrayList<Partners.Profit>();
				double total = 0;
				for (Partners.Profit profit : p.profits) {
					if (profit.phone.equals(phone)) {
						mine.add(profit);
						total += profit.amountAfterTax;
					}
				}
				mine.sort((a, b) -> b.month.compareTo(a.month));
				JsonArray detail = new JsonArray();
				for (Partners.Profit profit : mine) {
					JsonObject row = new JsonObject();
					row.addProperty("month", profit.month);
					row.addProperty("amountAferTax", profit.amountAfterTax);
					row.addProperty("profitTime", time(profit.time));
					detail.add(row);
				}
				JsonObject data = new JsonObject();
				data.addProperty("totalAmountAfterTax", total);
				data.add("detail", detail);
				return data(rep, data);
			}
			case "/GetOrderInfo/GetSNInfo":
				return snInfo(phone, params, rep);
			case "/GetOrderInfo/GetOrderInfoByPage":
				return ordersByPage(phone, params, rep);
			case "/UserAllInfo/GetUserInfo":
				return userInfo(phone, rep);
			case "/UserInfoAPI/CompleteInformation": {
				String[] profile = { params.get("name"), params.get("idcard"), params.get("bank"), params.get("bankno") };
				for (String s : profile) {
					if (s == null || s.isEmpty()) {
						return result(rep, BAD_INPUT, "用户信息不完整");
					}
				}
				p.profiles.put(phone, profile);
				return result(rep, OK, "成功");
			}
			case "/UserInfoAPI/AddAddress":
			case "/UserInfoAPI/UpdateAddress": {
				String[] fields = { params.get("name"), params.get("takegood_phone"), params.get("provice"), params.get("city"), params.get("address") };
				for (String s : fields) {
					if (s == null || s.isEmpty()) {
						return result(rep, BAD_INPUT, "收货地址不完整");
					}
				}
				if (!fields[1].matches("1\\d{10}")) {
					return result(rep, BAD_INPUT, "收货人手机号码格式错误");
				}
				Partners.Address a;
				if (path.endsWith("AddAddress")) {
					a = p.addAddress(phone, null, null, null, null, null, null);
				} else if ((a = p.address(phone, intParam(params, "id"))) == null) {
					return result(rep, NOT_FOUND, "地址不存在");
				}
				a.name = fields[0];
				a.phone = fields[1];
				a.provice = fields[2];
				a.city = fields[3];
				a.area = params.containsKey("area") ? params.get("area") : "";
				a.address = fields[4];
				return result(rep, OK, "成功");
			}
			case "/UserInfoAPI/DeleteAddress": {
				Partners.Address a = p.address(phone, intParam(params, "id"));
				if (a == null) {
					return result(rep, NOT_FOUND, "地址不存在");
				}
				p.addresses.remove(a);
				return result(rep, OK, "成功");
			}
			case "/OrderInfoAPI/AddOrder":
				return addOrder(phone, params, rep);
			default:
				return Reply.notFound(path);
			}
		}
	}

	private static boolean pathKnown(String path) {
		switch (path) {
		case "/GetNewest/GetNewest": case "/GetReferral/GetReferral": case "/GetDayRecord/GetDayRecord":
		case "/GetMonthHistory/GetMonthHistory": case "/GetActiveUser/GetActiveUserDay":
		case "/GetActiveUser/GetActiveUserMonth": case "/GetDayRecordDetail/GetDayRecordDetail":
		case "/GetMonthHistoryDetail/GetMonthHistoryDetail": case "/GetActiveUser/GetActiveUserDayDetail":
		case "/GetActiveUser/GetActiveUserMonthDetail": case "/GetDirectPos/GetDirectPos":
		case "/GetChildDetail/GetChildDetail": case "/GetPosInfo/GetPurchasePosSummary":
		case "/GetPosInfo/GetPurchasePosDetail": case "/GetPosInfo/GetPosInfo": case "/GetProfit/GetProfitInfo":
		case "/GetOrderInfo/GetSNInfo": case "/GetOrderInfo/GetOrderInfoByPage": case "/UserAllInfo/GetUserInfo":
		case "/UserInfoAPI/CompleteInformation": case "/UserInfoAPI/AddAddress": case "/UserInfoAPI/UpdateAddress":
		case "/UserInfoAPI/DeleteAddress": case "/OrderInfoAPI/AddOrder":
			return true;
		default:
			return false;
		}
	}

	/** level, totals of this month and the team's sizes */
	private Reply newest(String phone, JsonObject rep) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		long[] month = monthSpan(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		double direct = volume(direct(phone), month), child = volume(rest(phone), month);
		JsonObject data = new JsonObject();
		data.addProperty("moneyDirect", money(direct));
		data.addProperty("moneyChild", money(child));
		data.addProperty("moneySum", money(direct + child));
		int level = level(phone);
		data.addProperty("levelNo", String.valueOf(level));
		data.addProperty("levelName", Partners.LEVEL_NAMES[level - 1]);
		Object[] bought = p.boughtLevels.get(phone);
		data.addProperty("isBuy", String.valueOf(bought != null));
		data.addProperty("expireDate", bought != null ? (String) bought[1] : "");
		if (level < Partners.LEVEL_NAMES.length) {
			data.addProperty("nextLevel", String.valueOf(level + 1));
			data.addProperty("nextLevelName", Partners.LEVEL_NAMES[level]);
			data.addProperty("nextLevelMoney", money(Partners.LEVEL_FROM[level] - teamVolume(phone)));
		} else {
			data.addProperty("nextLevel", "");
			data.addProperty("nextLevelName", "");
			data.addProperty("nextLevelMoney", "");
		}
		data.addProperty("countDirect", String.valueOf(direct(phone).size()));
		data.addProperty("countChild", String.valueOf(childPartners(phone).size()));
		boolean agent = false;
		for (Partners.Reader r : p.readers) {
			agent |= r.owner.equals(phone);
		}
		data.addProperty("IsAgent", String.valueOf(agent));
		return data(rep, data);
	}

	/** the owner's readers under their activity: target, trade so far, deadline, state */
	private Reply posInfo(String phone, JsonObject rep) {
		List<String> sns = new ArrayList<String>();
		Partners.Activity activity = null;
		long end = 0;
		boolean allBack = true;
		double traded = 0;
		for (Partners.Reader r : p.readers) {
			if (r.owner.equals(phone)) {
				sns.add(r.sn);
				activity = p.activity(r.activityCode);
				end = Math.max(end, r.addTime + (activity == null ? 0 : activity.deadlineDays) * 24L * 3600 * 1000);
				allBack &= r.back;
			}
		}
		if (sns.isEmpty() || activity == null) {
			return result(rep, NOT_FOUND, "暂无激活设备");
		}
		for (Store.Payment pay : store.payments) {
			if (sns.contains(pay.termNo) && "paid".equals(pay.status)) {
				traded += pay.amount / 100.0;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("endDate", day(end));
		data.addProperty("activeMoney", activity.activeMoney);
		data.addProperty("tradeAmount", traded);
		data.addProperty("status", allBack ? "3" : traded >= activity.activeMoney ? "2" : "1");
		data.addProperty("posSns", String.join(";", sns));
		return data(rep, data);
	}

	private Reply snInfo(String phone, Map<String, String> params, JsonObject rep) {
		String active = params.get("is_activity"), back = params.get("is_back");
		List<Partners.Reader> mine = new ArrayList<Partners.Reader>();
		for (Partners.Reader r : p.readers) {
			if (r.owner.equals(phone) && (active == null || active.equals(r.active ? "1" : "0"))
					&& (back == null || back.equals(r.back ? "1" : "0"))) {
				mine.add(r);
			}
		}
		JsonArray rows = new JsonArray();
		for (Partners.Reader r : mine) {
			JsonObject row = new JsonObject();
			row.addProperty("id", r.id);
			row.addProperty("order_id", r.orderId == null ? "" : r.orderId);
			row.addProperty("pos_no", r.sn);
			row.addProperty("is_activity", r.active ? 1 : 0);
			row.addProperty("is_back", r.back ? 1 : 0);
			row.addProperty("add_time", time(r.addTime));
			row.addProperty("activity_time", r.active ? time(r.activityTime) : "");
			row.addProperty("back_time", r.back ? time(r.backTime) : "");
			row.addProperty("user_id", phone);
			row.addProperty("activity_code", r.activityCode);
			row.addProperty("back_money", r.backMoney);
			Partners.Activity a = p.activity(r.activityCode);
			row.addProperty("activity_money", a == null ? 0 : a.activeMoney);
			rows.add(row);
		}
		return page(rows, params, rep);
	}

	private Reply ordersByPage(String phone, Map<String, String> params, JsonObject rep) {
		List<Partners.Order> mine = p.orders(phone);
		Collections.reverse(mine);
		JsonArray rows = new JsonArray();
		for (Partners.Order o : mine) {
			JsonObject row = new JsonObject();
			row.addProperty("order_id", o.id);
			row.addProperty("insert_time", "/Date(" + o.insertTime + ")/");
			row.addProperty("pos_count", o.posCount);
			row.addProperty("activity_code", o.activityCode);
			row.addProperty("pos_money", o.posMoney);
			row.addProperty("user_id", o.phone);
			row.addProperty("take_goodId", o.takegoodId);
			row.addProperty("express", o.express);
			row.addProperty("express_code", o.expressCode);
			row.addProperty("order_statue", o.statue);
			row.addProperty("project_name", p.projects.get(o.projectCode));
			rows.add(row);
		}
		return page(rows, params, rep);
	}

	/** one page of rows: data {TotalPage, Data} */
	private Reply page(JsonArray rows, Map<String, String> params, JsonObject rep) {
		int page = intParam(params, "page"), count = intParam(params, "pcount");
		if (page < 1 || count < 1) {
			return result(rep, BAD_INPUT, "分页参数错误");
		}
		JsonArray slice = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
			slice.add(rows.get(i));
		}
		JsonObject data = new JsonObject();
		data.addProperty("TotalPage", (rows.size() + count - 1) / count);
		data.add("Data", slice);
		return data(rep, data);
	}

	private Reply orderDetails(String orderId, JsonObject rep) {
		Partners.Order o = orderId == null ? null : p.order(orderId);
		if (o == null) {
			return result(rep, NOT_FOUND, "订单不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("order_id", o.id);
		Partners.Address a = p.address(o.phone, o.takegoodId);
		data.addProperty("takename", a == null ? "" : a.name);
		data.addProperty("takePhone", a == null ? "" : a.phone);
		data.addProperty("address", a == null ? "" : a.provice + a.city + a.area + a.address);
		data.addProperty("pos_count", o.posCount);
		data.addProperty("insert_time", "/Date(" + o.insertTime + ")/");
		data.addProperty("project_name", p.projects.get(o.projectCode));
		data.addProperty("express_code", o.expressCode);
		data.addProperty("pos_money", o.posMoney);
		Partners.Activity activity = p.activity(o.activityCode);
		data.addProperty("activity_back", activity.backMoney);
		data.addProperty("statue", String.valueOf(o.statue));
		data.addProperty("activity_name", activity.name);
		data.addProperty("daily_purchasecount", activity.dailyCount);
		data.addProperty("first_purchasecount", activity.firstCount);
		JsonArray posList = new JsonArray();
		for (Partners.Reader r : p.readers) {
			if (o.id.equals(r.orderId)) {
				JsonObject pos = new JsonObject();
				pos.addProperty("pos_no", r.sn);
				posList.add(pos);
			}
		}
		data.add("posList", posList);
		return data(rep, data);
	}

	/** the outcome of an order's card payment: paid (2) only when the main server recorded it paid, else failed (3) */
	private Reply orderOver(String orderId, String statue, JsonObject rep) {
		Partners.Order o = orderId == null ? null : p.order(orderId);
		if (o == null) {
			return result(rep, NOT_FOUND, "订单不存在");
		}
		if (o.statue != Partners.UNPAID && o.statue != Partners.FAILED) {
			return result(rep, BAD_INPUT, "订单已支付");
		}
		if (String.valueOf(Partners.PAID).equals(statue)) {
			boolean paid = false;
			for (Store.Payment pay : store.payments) {
				paid |= "JF".equals(pay.kind) && orderId.equals(pay.prdordNo) && "paid".equals(pay.status);
			}
			if (!paid) {
				return result(rep, BAD_INPUT, "订单未支付");
			}
			p.setOrderStatue(orderId, Partners.PAID);
			return result(rep, OK, "订单支付成功");
		}
		if (String.valueOf(Partners.FAILED).equals(statue)) {
			p.setOrderStatue(orderId, Partners.FAILED);
			return result(rep, OK, "订单支付失败");
		}
		return result(rep, BAD_INPUT, "订单状态错误");
	}

	private Reply userInfo(String phone, JsonObject rep) {
		JsonObject data = new JsonObject();
		data.addProperty("is_buysth", boughtBefore(phone) ? 1 : 0);
		JsonArray activityList = new JsonArray();
		for (Partners.Activity a : p.activities) {
			JsonObject row = new JsonObject();
			row.addProperty("id", a.id);
			row.addProperty("activity_name", a.name);
			row.addProperty("activity_backmoney", a.backMoney);
			row.addProperty("first_purchasecount", a.firstCount);
			row.addProperty("daily_purchasecount", a.dailyCount);
			row.addProperty("insert_time", time(a.insertTime));
			row.addProperty("activity_code", a.code);
			row.addProperty("activity_deadline", a.deadlineDays);
			activityList.add(row);
		}
		data.add("activityList", activityList);
		JsonArray takegood = new JsonArray();
		for (Partners.Address a : p.addresses) {
			if (a.owner.equals(phone)) {
				JsonObject row = new JsonObject();
				row.addProperty("id", a.id);
				row.addProperty("provice", a.provice);
				row.addProperty("city", a.city);
				row.addProperty("area", a.area);
				row.addProperty("address", a.address);
				row.addProperty("user_id", phone);
				row.addProperty("insert_time", time(a.insertTime));
				row.addProperty("phone", a.phone);
				row.addProperty("name", a.name);
				takegood.add(row);
			}
		}
		data.add("takegoodInfoList", takegood);
		return data(rep, data);
	}

	/** a new order of readers: the count the activity asks of a first or a later purchase, at the set price */
	private Reply addOrder(String phone, Map<String, String> params, JsonObject rep) {
		Partners.Activity activity = params.get("activity_code") == null ? null : p.activity(params.get("activity_code"));
		if (activity == null) {
			return result(rep, NOT_FOUND, "活动不存在");
		}
		if (!p.projects.containsKey(params.get("project_code"))) {
			return result(rep, NOT_FOUND, "设备型号不存在");
		}
		Partners.Address address = p.address(phone, intParam(params, "takegoodId"));
		if (address == null) {
			return result(rep, NOT_FOUND, "收货地址不存在");
		}
		int count = intParam(params, "pos_count");
		if (count != (boughtBefore(phone) ? activity.dailyCount : activity.firstCount) || count < 1) {
			return result(rep, BAD_INPUT, "采购数量不符合活动要求");
		}
		double money;
		try {
			money = Double.parseDouble(params.get("pos_money"));
		} catch (RuntimeException e) {
			return result(rep, BAD_INPUT, "订单金额错误");
		}
		if (Math.abs(money - count * Partners.POS_PRICE) > 0.001) {
			return result(rep, BAD_INPUT, "订单金额错误");
		}
		Partners.Order o = p.addOrder(phone, activity.code, params.get("project_code"), count, address.id,
				System.currentTimeMillis());
		// the main server is told of the order: the card payment (PAY_ORDER_JF) and its signature go to it
		Store.Payment pay = new Store.Payment();
		pay.kind = "JF";
		pay.prdordNo = o.id;
		pay.phone = phone;
		pay.amount = Math.round(o.posMoney * 100);
		pay.details.put("readerOrder", o.id);
		pay.status = "submitted";
		pay.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		store.payments.add(pay);
		rep.addProperty("code", OK);
		rep.addProperty("message", "下单成功");
		rep.addProperty("data", o.id);
		return Reply.json(rep);
	}

	// ---- the team and its figures

	private boolean boughtBefore(String phone) {
		for (Partners.Order o : p.orders) {
			if (o.phone.equals(phone) && (o.statue == Partners.PAID || o.statue == Partners.SHIPPED)) {
				return true;
			}
		}
		return false;
	}

	/** the users the partner referred, in the order they joined */
	private Set<String> direct(String phone) {
		List<String> list = new ArrayList<String>();
		for (Store.Account a : store.users.values()) {
			if (phone.equals(a.recommender)) {
				list.add(a.phone);
			}
		}
		list.sort((a, b) -> Long.compare(joined(a), joined(b)));
		return new LinkedHashSet<String>(list);
	}

	private Set<String> childPartners(String phone) {
		Set<String> set = new LinkedHashSet<String>();
		for (String member : direct(phone)) {
			if (store.users.get(member).userType == 8) {
				set.add(member);
			}
		}
		return set;
	}

	/** everyone below the partner */
	private Set<String> descendants(String phone) {
		Set<String> set = new LinkedHashSet<String>();
		List<String> todo = new ArrayList<String>(direct(phone));
		while (!todo.isEmpty()) {
			String member = todo.remove(0);
			if (!member.equals(phone) && set.add(member)) {
				todo.addAll(direct(member));
			}
		}
		return set;
	}

	/** the partner and everyone below the direct merchants */
	private Set<String> rest(String phone) {
		Set<String> set = new LinkedHashSet<String>();
		set.add(phone);
		set.addAll(descendants(phone));
		set.removeAll(direct(phone));
		return set;
	}

	private double volume(Set<String> phones, long[] span) {
		double sum = 0;
		for (Store.Payment pay : store.payments) {
			long time = parseTime(pay.time);
			if (phones.contains(pay.phone) && "paid".equals(pay.status) && time >= span[0] && time < span[1]) {
				sum += pay.amount / 100.0;
			}
		}
		return sum;
	}

	private double teamVolume(String phone) {
		Set<String> team = descendants(phone);
		team.add(phone);
		return volume(team, new long[] { Long.MIN_VALUE, Long.MAX_VALUE });
	}

	private int level(String phone) {
		Object[] bought = p.boughtLevels.get(phone);
		if (bought != null) {
			return (Integer) bought[0];
		}
		double volume = teamVolume(phone);
		int level = 1;
		while (level < Partners.LEVEL_FROM.length && volume >= Partners.LEVEL_FROM[level]) {
			level++;
		}
		return level;
	}

	private int activations(Set<String> phones, long[] span) {
		int n = 0;
		for (Partners.Reader r : p.readers) {
			if (r.active && phones.contains(r.owner) && r.activityTime >= span[0] && r.activityTime < span[1]) {
				n++;
			}
		}
		return n;
	}

	/** orders (paid or shipped) and readers in them, placed in the span */
	private int[] purchased(Set<String> phones, long[] span) {
		int[] n = new int[2];
		for (Partners.Order o : p.orders) {
			if (phones.contains(o.phone) && (o.statue == Partners.PAID || o.statue == Partners.SHIPPED)
					&& o.insertTime >= span[0] && o.insertTime < span[1]) {
				n[0]++;
				n[1] += o.posCount;
			}
		}
		return n;
	}

	private long joined(String phone) {
		Long t = p.joined.get(phone);
		return t == null ? 0 : t;
	}

	private JsonObject person(String phone) {
		JsonObject row = new JsonObject();
		row.addProperty("name", name(phone));
		row.addProperty("phone", phone);
		return row;
	}

	private String name(String phone) {
		return store.users.get(phone).name;
	}

	// ---- dates, numbers, replies

	/** the day (day=yyyy-MM-dd) or month (month=yyyy-MM-01) asked for, as [start, end) */
	private static long[] span(Map<String, String> params) {
		if (params.containsKey("day")) {
			long start = parse("yyyy-MM-dd", params.get("day"));
			return start < 0 ? null : new long[] { start, start + 24L * 3600 * 1000 };
		}
		return monthSpan(params.get("month"));
	}

	private static long[] monthSpan(String month) {
		long start = parse("yyyy-MM-dd", month);
		if (start < 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		c.add(Calendar.MONTH, 1);
		return new long[] { start, c.getTimeInMillis() };
	}

	private static long parse(String pattern, String text) {
		if (text == null || !text.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return -1;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			return f.parse(text).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** the time the main server recorded a payment at (yyyyMMddHHmmss), or -1 */
	private static long parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	private static String day(long ms) {
		return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String money(double yuan) {
		return new DecimalFormat("0.00").format(yuan);
	}

	private static int intParam(Map<String, String> params, String key) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Reply data(JsonObject rep, JsonElement data) {
		rep.addProperty("code", OK);
		rep.addProperty("message", "成功");
		rep.add("data", data);
		return Reply.json(rep);
	}

	private static Reply result(JsonObject rep, int code, String message) {
		rep.addProperty("code", code);
		rep.addProperty("message", message);
		return Reply.json(rep);
	}
}
