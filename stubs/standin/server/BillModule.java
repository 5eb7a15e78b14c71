// Part of the server stand-in (see PayServer): the main server's bill payments (kind JF in
// Store.payments): an order number (ORDER_NUM_JF), the order with its lines (SUBMIT_ORDER_JF: phone
// recharge, traffic fines, or a merchant's order read from a QR code), its card payment through a
// reader bound to the user (PAY_ORDER_JF; an order of readers placed on the partner server, kept by
// PartnerDataApi, is paid without a payNo), and the user's orders (ORDER_LIST_JF, QUERY_ORDER_JF; a
// transfer's order, kind ZZ, is queried too: one line with its out and in cards).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class BillModule extends UserModule {

	static final String NO_ORDER = "040001", PAID = "040002", BAD_AMOUNT = "040003";

	private int nextOrder = 1;

	BillModule(Store store) {
		super(store, Urls.ORDER_NUM_JF, Urls.SUBMIT_ORDER_JF, Urls.PAY_ORDER_JF, Urls.ORDER_LIST_JF, Urls.QUERY_ORDER_JF);
	}

	@Override
	String answerUser(String name, JsonObject body, Store.Account account, JsonObject rep) {
		switch (name) {
		case Urls.ORDER_NUM_JF:
			return orderNumber(body, account, rep);
		case Urls.SUBMIT_ORDER_JF:
			return submit(body, account, rep);
		case Urls.PAY_ORDER_JF:
			return pay(body, account, rep);
		case Urls.ORDER_LIST_JF:
			return list(account, rep);
		default:
			return query(body, account, rep);
		}
	}

	/** a new order number, kept for the user until the order is submitted */
	private String orderNumber(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = new Store.Payment();
		p.phone = account.phone;
		p.kind = "JF";
		p.merchantNo = MainApi.str(body, "merchantNo");
		p.prdordNo = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date())
				+ String.format("%08d", nextOrder++);
		p.status = "issued";
		p.time = PaySteps.now();
		store.payments.add(p);
		rep.addProperty("orderNo", p.prdordNo);
		return MainApi.code(rep, MainApi.OK, "获取订单号成功");
	}

	private String submit(JsonObject body, Store.Account account, JsonObject rep) {
		String prdordNo = MainApi.str(body, "prdordNo"), merchantNo = MainApi.str(body, "merchantNo");
		long payAmt = PaySteps.fen(MainApi.str(body, "payAmt")), orderAmt = PaySteps.fen(MainApi.str(body, "orderAmt"));
		if (prdordNo == null || prdordNo.isEmpty() || merchantNo == null || merchantNo.isEmpty()) {
			return MainApi.code(rep, NO_ORDER, "订单信息不完整");
		}
		if (payAmt <= 0 || payAmt != orderAmt) {
			return MainApi.code(rep, BAD_AMOUNT, "订单金额不正确");
		}
		Store.Payment p = find(prdordNo);
		if (p != null && !account.phone.equals(p.phone)) {
			return MainApi.code(rep, PAID, "订单已由他人提交");
		}
		if (p != null && "paid".equals(p.status)) {
			return MainApi.code(rep, PAID, "订单已支付");
		}
		JsonElement details = body.get("details");
		long lines = 0;
		if (details != null && details.isJsonArray()) {
			for (JsonElement d : details.getAsJsonArray()) {
				JsonObject line = d.getAsJsonObject();
				long face = PaySteps.fen(MainApi.str(line, "amountFents"));
				if (face <= 0) {
					return MainApi.code(rep, BAD_AMOUNT, "订单金额不正确");
				}
				// the line's charge: its face value, the late fee and the poundage, less the discount
				lines += face + fen0(MainApi.str(line, "overdue")) + fen0(MainApi.str(line, "poundage"))
						- fen0(MainApi.str(line, "discount"));
			}
			if (lines != payAmt) {
				return MainApi.code(rep, BAD_AMOUNT, "订单金额不正确");
			}
		}
		if (p == null) { // a merchant's own order, read from its QR code
			p = new Store.Payment();
			p.kind = "JF";
			p.prdordNo = prdordNo;
			store.payments.add(p);
		}
		p.phone = account.phone;
		p.merchantNo = merchantNo;
		p.amount = payAmt;
		p.fee = 0;
		p.details.clear();
		if (details != null && details.isJsonArray()) {
			p.details.put("lines", details.toString());
		}
		for (String key : new String[] { "carNo", "carSerailNo" }) {
			if (MainApi.str(body, key) != null) {
				p.details.put(key, MainApi.str(body, key));
			}
		}
		p.payNo = "P" + prdordNo;
		p.status = "submitted";
		p.time = PaySteps.now();
		rep.addProperty("payNo", p.payNo);
		return MainApi.code(rep, MainApi.OK, "订单提交成功");
	}

	private String pay(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = find(MainApi.str(body, "prdordNo"));
		if (p == null || !account.phone.equals(p.phone) || !p.details.containsKey("readerOrder") && (p.payNo == null
				|| !p.payNo.equals(MainApi.str(body, "payNo")))) {
			return MainApi.code(rep, NO_ORDER, "订单不存在");
		}
		if ("paid".equals(p.status)) {
			return MainApi.code(rep, PAID, "订单已支付");
		}
		if (PaySteps.fen(MainApi.str(body, "payAmt")) != p.amount) {
			return MainApi.code(rep, BAD_AMOUNT, "支付金额与订单不符");
		}
		String pan = PaySteps.card(store, body, account, p.amount, rep);
		if (pan == null) {
			return "";
		}
		store.cardAccounts.addMovement(pan, PaySteps.today(), p.amount, false);
		p.termNo = MainApi.str(body, "termNo");
		p.cardNo = pan;
		p.details.put("accountName", String.valueOf(MainApi.str(body, "accountName")));
		p.status = "paid";
		p.time = PaySteps.now();
		return MainApi.code(rep, MainApi.OK, "支付成功");
	}

	private String list(Store.Account account, JsonObject rep) {
		JsonArray orders = new JsonArray();
		for (Store.Payment p : store.payments) {
			if ("JF".equals(p.kind) && account.phone.equals(p.phone) && p.payNo != null) {
				JsonObject o = new JsonObject();
				o.addProperty("orderNo", p.prdordNo);
				o.addProperty("amount", String.valueOf(p.amount));
				o.addProperty("payNo", p.payNo);
				o.addProperty("merchantId", p.merchantNo);
				o.addProperty("payResult", "paid".equals(p.status) ? "Succeeded" : "Pending");
				o.addProperty("payTime", p.time);
				orders.add(o);
			}
		}
		rep.add("orders", orders);
		return MainApi.code(rep, MainApi.OK, "查询成功");
	}

	private String query(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = find(MainApi.str(body, "prdordNo"));
		for (Store.Payment t : store.payments) { // or a transfer's order
			if (p == null && "ZZ".equals(t.kind) && t.prdordNo.equals(MainApi.str(body, "prdordNo"))) {
				p = t;
			}
		}
		if (p == null || !account.phone.equals(p.phone) || p.payNo == null) {
			return MainApi.code(rep, NO_ORDER, "订单不存在");
		}
		JsonArray details = new JsonArray();
		String lines = p.details.get("lines");
		if (lines != null) {
			// each kind with the keys its detail screen reads: a fine's lines as sent (violationNo), a
			// recharge's in lower case (phoneno); both read the face value as amountfents
			boolean fine = p.details.containsKey("carNo");
			for (JsonElement d : com.google.gson.JsonParser.parseString(lines).getAsJsonArray()) {
				JsonObject line = new JsonObject();
				line.addProperty("orderno", p.prdordNo);
				line.addProperty("orderNo", p.prdordNo);
				line.addProperty("carNo", p.details.containsKey("carNo") ? p.details.get("carNo") : "");
				line.addProperty("carSerailNo", p.details.containsKey("carSerailNo") ? p.details.get("carSerailNo") : "");
				for (Map.Entry<String, JsonElement> e : d.getAsJsonObject().entrySet()) {
					line.addProperty(fine && !e.getKey().equals("amountFents") ? e.getKey() : e.getKey().toLowerCase(Locale.ROOT),
							e.getValue().getAsString());
				}
				line.addProperty("afterpayTime", "paid".equals(p.status) ? p.time : "");
				line.addProperty("afterpayResult", "paid".equals(p.status) ? "Succeeded" : "Pending");
				details.add(line);
			}
		} else if ("ZZ".equals(p.kind)) { // a transfer (TransferModule): one line, its cards
			JsonObject line = new JsonObject();
			line.addProperty("orderno", p.prdordNo);
			line.addProperty("amountfents", String.valueOf(p.amount));
			line.addProperty("cardno", p.cardNo);
			line.addProperty("incardno", p.details.get("crdInNum"));
			line.addProperty("accountname", p.details.get("crdInName"));
			line.addProperty("afterpayTime", "paid".equals(p.status) ? p.time : "");
			line.addProperty("afterpayResult", "paid".equals(p.status) ? "Succeeded" : "Pending");
			details.add(line);
		}
		rep.add("details", details);
		return MainApi.code(rep, MainApi.OK, "查询成功");
	}

	private Store.Payment find(String prdordNo) {
		if (prdordNo == null) {
			return null;
		}
		for (Store.Payment p : store.payments) {
			if ("JF".equals(p.kind) && prdordNo.equals(p.prdordNo)) {
				return p;
			}
		}
		return null;
	}

	private static long fen0(String s) {
		return s == null || s.isEmpty() ? 0 : PaySteps.fen(s);
	}
}
