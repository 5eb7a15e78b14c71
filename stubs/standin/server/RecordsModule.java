// Part of the server stand-in (see PayServer): the main server's records and account requests, answered
// from the collections in Store.payments (kind SK) and the user's cards and merchants (Records):
// TRADE_INFO (a date range, end day exclusive, 10 a page), TRADE_HUI_ZONG (count and sum), CALC_FEE
// (0.2% withdrawal fee), T0_APPLY (a T+0 merchant's collection), WITHFRAWBAWHITELIST / WITHFRAWADD
// (a withdrawal; a card not cleared before needs the three photos, which clear it), GET_BANKCARD_LIST,
// QUERY_BALANCE and BIND_BANKCARD. Amounts are in fen; a collection's withdrawal state is its
// details' "casstatus" (00 none, 01 T0 applied, 10 T1 applied, as TradeBean.SK_CASSTATUS_CODE).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class RecordsModule implements MainApi.Module {

	static final String BAD_RANGE = "200001", NO_ORDER = "200002", NOT_WITHDRAWABLE = "200003", NOT_T0 = "200004",
			BAD_AMOUNT = "200005", NOT_WHITELISTED = "200006", BAD_CARD = "200007", NOT_HOLDER = "200008";
	static final int PAGE_SIZE = 10;
	/** withdrawal fee, per mille */
	static final int FEE_PER_MILLE = 2;

	private final Store store;

	RecordsModule(Store store) {
		this.store = store;
	}

	@Override
	public String answer(String name, JsonObject body, Store.Account account, JsonObject rep) {
		switch (name) {
		case Urls.TRADE_INFO:
		case Urls.TRADE_HUI_ZONG:
		case Urls.CALC_FEE:
		case Urls.T0_APPLY:
		case Urls.WITHFRAWBAWHITELIST:
		case Urls.WITHFRAWADD:
		case Urls.GET_BANKCARD_LIST:
		case Urls.QUERY_BALANCE:
		case Urls.BIND_BANKCARD:
			break;
		default:
			return null;
		}
		if (account == null) {
			return MainApi.code(rep, MainApi.NOT_REGISTERED, "该手机号未注册");
		}
		switch (name) {
		case Urls.TRADE_INFO:
		case Urls.TRADE_HUI_ZONG: {
			String start = MainApi.str(body, "time_start"), end = MainApi.str(body, "time_end");
			if (!isDay(start) || !isDay(end) || start.compareTo(end) >= 0) {
				return MainApi.code(rep, BAD_RANGE, "查询日期有误");
			}
			List<Store.Payment> found = collections(account, start, end, MainApi.str(body, "merchantNo"));
			if (name.equals(Urls.TRADE_HUI_ZONG)) {
				long sum = 0;
				for (Store.Payment p : found) {
					sum += p.amount;
				}
				rep.addProperty("cnt", found.size());
				rep.addProperty("sum", sum);
				return MainApi.code(rep, MainApi.OK, "查询成功");
			}
			int page = Math.max(1, body.has("pageNum") ? body.get("pageNum").getAsInt() : 1);
			int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			JsonArray list = new JsonArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
				list.add(row(found.get(i)));
			}
			JsonObject orders = new JsonObject();
			orders.addProperty("total", found.size());
			orders.addProperty("pageNum", page);
			orders.addProperty("pageSize", PAGE_SIZE);
			orders.addProperty("size", list.size());
			orders.addProperty("pages", pages);
			orders.addProperty("isFirstPage", page == 1);
			orders.addProperty("isLastPage", page >= pages);
			orders.addProperty("hasNextPage", page < pages);
			orders.add("list", list);
			rep.add("orders", orders);
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		case Urls.CALC_FEE: {
			long amount = PaySteps.fen(MainApi.str(body, "txamt"));
			if (amount <= 0) {
				return MainApi.code(rep, BAD_AMOUNT, "金额有误");
			}
			rep.addProperty("fee", String.valueOf(fee(amount)));
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		case Urls.T0_APPLY: {
			Store.Payment p = own(account, MainApi.str(body, "prdordNo"));
			if (p == null || !p.payNo.equals(MainApi.str(body, "payNo"))) {
				return MainApi.code(rep, NO_ORDER, "订单不存在");
			}
			if (!"1".equals(payWay(p))) {
				return MainApi.code(rep, NOT_T0, "商户未开通T+0");
			}
			if (PaySteps.fen(MainApi.str(body, "amount")) != p.amount) {
				return MainApi.code(rep, BAD_AMOUNT, "金额与订单不符");
			}
			synchronized (p) {
				if (!"00".equals(casstatus(p))) {
					return MainApi.code(rep, NOT_WITHDRAWABLE, "该笔交易已提现");
				}
				p.details.put("casstatus", "01");
			}
			return MainApi.code(rep, MainApi.OK, "T+0提现申请成功");
		}
		case Urls.WITHFRAWBAWHITELIST:
			if (!store.records.whitelist.contains(cardKey(MainApi.str(body, "cardNO")))) {
				return MainApi.code(rep, NOT_WHITELISTED, "该卡未通过提现审核");
			}
			return MainApi.code(rep, MainApi.OK, "白名单用户");
		case Urls.WITHFRAWADD: {
			Store.Payment p = own(account, MainApi.str(body, "prdOrdNO"));
			if (p == null) {
				return MainApi.code(rep, NO_ORDER, "订单不存在");
			}
			if (yuanToFen(MainApi.str(body, "txamt")) != p.amount) {
				return MainApi.code(rep, BAD_AMOUNT, "金额与订单不符");
			}
			String card = cardKey(MainApi.str(body, "cardNO"));
			boolean photos = !empty(MainApi.str(body, "idCardFront")) && !empty(MainApi.str(body, "bankCardFront"))
					&& !empty(MainApi.str(body, "custHeadPic"));
			if (!photos && !store.records.whitelist.contains(card)) {
				return MainApi.code(rep, NOT_WHITELISTED, "该卡未通过提现审核, 请上传照片");
			}
			synchronized (p) {
				if (!"00".equals(casstatus(p))) {
					return MainApi.code(rep, NOT_WITHDRAWABLE, "该笔交易已提现");
				}
				p.details.put("casstatus", "10");
			}
			if (photos) {
				store.records.whitelist.add(card);
			}
			return MainApi.code(rep, MainApi.OK, "提现申请已提交, 到账金额" + yuan(p.amount - p.fee - fee(p.amount)) + "元");
		}
		case Urls.GET_BANKCARD_LIST: {
			JsonArray list = new JsonArray();
			for (Records.Card c : store.records.cards(account.phone)) {
				JsonObject o = new JsonObject();
				o.addProperty("cardNo", c.cardNo);
				o.addProperty("issnam", c.issnam);
				o.addProperty("subBranch", c.subBranch);
				o.addProperty("custName", c.custName);
				list.add(o);
			}
			rep.add("bankCardList", list);
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		case Urls.QUERY_BALANCE: {
			long notWithdrawn = 0, withdrawing = 0, settled = 0;
			for (Store.Payment p : collections(account, null, null, null)) {
				long net = p.amount - p.fee;
				String cas = casstatus(p);
				if (cas.equals("00")) {
					notWithdrawn += net;
				} else if (cas.equals("02") || cas.equals("11")) {
					settled += net;
				} else {
					withdrawing += net;
				}
			}
			rep.addProperty("acT0", String.valueOf(notWithdrawn));
			rep.addProperty("acT1", String.valueOf(withdrawing));
			rep.addProperty("acT1Y", String.valueOf(settled));
			rep.addProperty("acBal", String.valueOf(notWithdrawn + withdrawing));
			return MainApi.code(rep, MainApi.OK, "查询成功");
		}
		case Urls.BIND_BANKCARD: {
			String cardNo = MainApi.str(body, "cardNo");
			if (cardNo == null || !cardNo.matches("\\d{12,19}") || empty(MainApi.str(body, "issnam"))) {
				return MainApi.code(rep, BAD_CARD, "银行卡信息有误");
			}
			String certNo = MainApi.str(body, "certNo");
			if (empty(account.name) || !account.name.equals(MainApi.str(body, "custName"))
					|| (account.idNo != null && !account.idNo.equalsIgnoreCase(String.valueOf(certNo)))) {
				return MainApi.code(rep, NOT_HOLDER, "持卡人须为实名认证本人");
			}
			Records.Card c = new Records.Card();
			c.cardNo = cardNo;
			c.custName = account.name;
			c.certNo = certNo;
			c.issnam = MainApi.str(body, "issnam");
			c.subBranch = MainApi.str(body, "subBranch");
			store.records.bindCard(account.phone, c);
			account.cardBundingStatus = 1;
			String bankId = CreditCardApi.bankCode(c.issnam); // the bank code InfoApi's message rules go by
			if (bankId != null) {
				rep.addProperty("bankId", bankId);
			}
			return MainApi.code(rep, MainApi.OK, "绑定成功");
		}
		default:
			return null;
		}
	}

	/** the user's collections, newest first, paid on a day in [start, end) when given, of one merchant when given */
	private List<Store.Payment> collections(Store.Account account, String start, String end, String merchantNo) {
		List<Store.Payment> found = new ArrayList<Store.Payment>();
		for (Store.Payment p : store.payments) {
			if (!"SK".equals(p.kind) || !account.phone.equals(p.phone) || p.time == null) {
				continue;
			}
			String day = p.time.substring(0, 8);
			if ((start != null && day.compareTo(start) < 0) || (end != null && day.compareTo(end) >= 0)
					|| (!empty(merchantNo) && !merchantNo.equals(p.merchantNo))) {
				continue;
			}
			found.add(0, p);
		}
		return found;
	}

	private JsonObject row(Store.Payment p) {
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", p.prdordNo);
		o.addProperty("payNo", p.payNo);
		o.addProperty("amount", p.amount);
		o.addProperty("orderAmt", p.amount);
		boolean paid = "paid".equals(p.status), failed = "failed".equals(p.status);
		o.addProperty("payResult", paid ? "Succeeded" : failed ? "Failed" : "Processing");
		o.addProperty("orderStatus", paid ? "01" : failed ? "02" : "04");
		o.addProperty("payTime", display(p.time));
		o.addProperty("receiveTime", p.time);
		o.addProperty("cardNo", Records.mask(p.cardNo));
		if (p.signature != null) {
			o.addProperty("signurl", Signatures.url(p));
		}
		o.addProperty("phoneNo", p.phone);
		o.addProperty("tid", p.termNo);
		o.addProperty("merchantId", p.merchantNo);
		Records.Merchant m = p.merchantNo == null ? null : store.records.merchant(p.merchantNo);
		o.addProperty("merchantName", m == null ? "" : m.get("mname"));
		o.addProperty("jsbz", m == null ? "T+1" : m.get("jszq"));
		o.addProperty("payWay", payWay(p));
		o.addProperty("casstatus", casstatus(p));
		return o;
	}

	private Store.Payment own(Store.Account account, String prdordNo) {
		for (Store.Payment p : store.payments) {
			if ("SK".equals(p.kind) && p.prdordNo != null && p.prdordNo.equals(prdordNo) && account.phone.equals(p.phone)
					&& "paid".equals(p.status)) {
				return p;
			}
		}
		return null;
	}

	/** 1: the merchant settles T+0, so the app applies for T0; 0: T+1 withdrawal */
	private String payWay(Store.Payment p) {
		Records.Merchant m = p.merchantNo == null ? null : store.records.merchant(p.merchantNo);
		return m != null && "T+0".equals(m.get("jszq")) ? "1" : "0";
	}

	private static String casstatus(Store.Payment p) {
		String s = p.details.get("casstatus");
		return s == null ? "00" : s;
	}

	static long fee(long amount) {
		return (amount * FEE_PER_MILLE + 999) / 1000;
	}

	private static String cardKey(String cardNo) {
		return cardNo == null ? "" : cardNo.replace('*', 'F');
	}

	private static boolean isDay(String s) {
		if (s == null || !s.matches("\\d{8}")) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			f.parse(s);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	private static String display(String time) {
		if (time == null || time.length() < 14) {
			return time;
		}
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10)
				+ ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
	}

	private static long yuanToFen(String s) {
		try {
			return new BigDecimal(s.trim()).movePointRight(2).longValueExact();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String yuan(long fen) {
		return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
