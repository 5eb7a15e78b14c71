// Part of the server stand-in (see PayServer): transfers and credit card repayments on the main server.
// TRANFER pays an order number (ORDER_NUM_JF) with the card read on a reader bound to the user to
// another card (kind ZZ): the out card is debited the amount, the in card credited the amount less the
// transfer fee. CALCULATE_FEE quotes the fee of an amount (cardType 01 repayment, else transfer).
// OPEN_CREDIT opens the user's repayment service; CREDIT_PAYMENT repays one of the user's credit cards
// (Store.creditCards, listed by CreditCardApi) from the card read (kind HK); CREDIT_RECORD lists the
// repayments. Both payments need the order's signature (UPLOAD_SIGNTURE) first.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

class TransferModule extends UserModule {

	static final String NO_ORDER = "060001", BAD_AMOUNT = "060002", SAME_CARD = "060003", NO_PAYEE = "060004",
			NOT_OPENED = "060005", NO_SIGNATURE = "060006";
	/** transfer fee: a fixed 2 yuan; repayment: 1 per mille, at least 2 yuan (in fen) */
	static final long TRANSFER_FEE = 200, REPAY_MIN_FEE = 200;

	TransferModule(Store store) {
		super(store, Urls.TRANFER, Urls.CALCULATE_FEE, Urls.OPEN_CREDIT, Urls.CREDIT_PAYMENT, Urls.CREDIT_RECORD);
	}

	@Override
	String answerUser(String name, JsonObject body, Store.Account account, JsonObject rep) {
		switch (name) {
		case Urls.TRANFER:
			return transfer(body, account, rep);
		case Urls.CALCULATE_FEE:
			long amount = PaySteps.fen(MainApi.str(body, "amount"));
			if (amount <= 0) {
				return MainApi.code(rep, BAD_AMOUNT, "金额不正确");
			}
			rep.addProperty("poundage", String.valueOf(fee(amount, MainApi.str(body, "cardType"))));
			return MainApi.code(rep, MainApi.OK, "计算成功");
		case Urls.OPEN_CREDIT:
			store.creditOpened.put(account.phone, Boolean.TRUE);
			return MainApi.code(rep, MainApi.OK, "开通成功");
		case Urls.CREDIT_PAYMENT:
			return repay(body, account, rep);
		default:
			return record(body, account, rep);
		}
	}

	static long fee(long amount, String cardType) {
		return "01".equals(cardType) ? Math.max(REPAY_MIN_FEE, (amount + 999) / 1000) : TRANSFER_FEE;
	}

	private String transfer(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = issued(account, MainApi.str(body, "prdordNo"), rep);
		if (p == null) {
			return "";
		}
		long payAmt = PaySteps.fen(MainApi.str(body, "payAmt"));
		if (payAmt <= TRANSFER_FEE) {
			return MainApi.code(rep, BAD_AMOUNT, "转账金额不正确");
		}
		String in = MainApi.str(body, "crdInNum");
		CardAccounts.Card payee = store.cardAccounts.get(in);
		if (payee == null || !payee.holder.equals(MainApi.str(body, "crdInName"))) {
			return MainApi.code(rep, NO_PAYEE, "转入卡号与户名不符");
		}
		String pan = PaySteps.card(store, body, account, payAmt, rep);
		if (pan == null) {
			return "";
		}
		if (pan.equals(in)) {
			return MainApi.code(rep, SAME_CARD, "转出卡号与转入卡号相同");
		}
		String today = PaySteps.today();
		store.cardAccounts.addMovement(pan, today, payAmt, false);
		store.cardAccounts.addMovement(in, today, payAmt - TRANSFER_FEE, true);
		p.kind = "ZZ";
		p.amount = payAmt;
		p.fee = TRANSFER_FEE;
		p.cardNo = pan;
		p.termNo = MainApi.str(body, "termNo");
		p.details.put("crdInNum", in);
		p.details.put("crdInName", MainApi.str(body, "crdInName"));
		p.details.put("crdName", String.valueOf(MainApi.str(body, "crdName")));
		p.payNo = "P" + p.prdordNo;
		p.status = "paid";
		p.time = PaySteps.now();
		rep.addProperty("payNo", p.payNo);
		return MainApi.code(rep, MainApi.OK, "转账成功");
	}

	private String repay(JsonObject body, Store.Account account, JsonObject rep) {
		if (!store.creditOpened.containsKey(account.phone)) {
			return MainApi.code(rep, NOT_OPENED, "信用卡还款未开通");
		}
		Store.Payment p = issued(account, MainApi.str(body, "prdordNo"), rep);
		if (p == null) {
			return "";
		}
		long orderAmt = PaySteps.fen(MainApi.str(body, "orderAmt")), poundage = PaySteps.fen(MainApi.str(body, "poundage")),
				payAmt = PaySteps.fen(MainApi.str(body, "payAmt"));
		if (orderAmt <= 0 || poundage != fee(orderAmt, "01") || payAmt != orderAmt + poundage) {
			return MainApi.code(rep, BAD_AMOUNT, "还款金额不正确");
		}
		String in = MainApi.str(body, "creditAccount");
		Store.CreditCard credit = null;
		for (Store.CreditCard c : store.creditCards) {
			if (c.phone.equals(account.phone) && c.accountNo.equals(in) && c.usable()) {
				credit = c;
			}
		}
		if (credit == null) {
			return MainApi.code(rep, NO_PAYEE, "信用卡未添加或未审核通过");
		}
		String pan = PaySteps.card(store, body, account, payAmt, rep);
		if (pan == null) {
			return "";
		}
		if (pan.equals(in)) {
			return MainApi.code(rep, SAME_CARD, "不受理信用卡扣款");
		}
		String today = PaySteps.today();
		store.cardAccounts.addMovement(pan, today, payAmt, false);
		if (store.cardAccounts.get(in) != null) {
			store.cardAccounts.addMovement(in, today, orderAmt, true);
		}
		p.kind = "HK";
		p.merchantNo = MainApi.str(body, "merchantNo");
		p.amount = payAmt;
		p.fee = poundage;
		p.cardNo = pan;
		p.termNo = MainApi.str(body, "termNo");
		p.details.put("orderAmt", String.valueOf(orderAmt));
		p.details.put("creditAccount", in);
		p.details.put("creditName", String.valueOf(MainApi.str(body, "creditName")));
		p.details.put("debitName", String.valueOf(MainApi.str(body, "debitName")));
		p.payNo = "P" + p.prdordNo;
		p.status = "paid";
		p.time = PaySteps.now();
		return MainApi.code(rep, MainApi.OK, "还款成功");
	}

	private String record(JsonObject body, Store.Account account, JsonObject rep) {
		JsonArray orders = new JsonArray();
		String merchantNo = MainApi.str(body, "merchantNo");
		for (Store.Payment p : store.payments) {
			if ("HK".equals(p.kind) && account.phone.equals(p.phone)
					&& (merchantNo == null || merchantNo.isEmpty() || merchantNo.equals(p.merchantNo))) {
				JsonObject o = new JsonObject();
				o.addProperty("orderNo", p.prdordNo);
				o.addProperty("payNo", p.payNo);
				o.addProperty("orderStatus", "paid".equals(p.status) ? "01" : "00");
				o.addProperty("creditName", p.details.get("creditName"));
				o.addProperty("debitName", p.details.get("debitName"));
				o.addProperty("creditAccount", p.details.get("creditAccount"));
				o.addProperty("debitAccount", p.cardNo);
				o.addProperty("phoneNo", p.phone);
				o.addProperty("amount", String.valueOf(p.amount));
				o.addProperty("amountRepay", p.details.get("orderAmt"));
				o.addProperty("poundage", String.valueOf(p.fee));
				o.addProperty("merchantId", String.valueOf(p.merchantNo));
				o.addProperty("payTime", p.time);
				orders.add(o);
			}
		}
		rep.add("orders", orders);
		return MainApi.code(rep, MainApi.OK, "查询成功");
	}

	/** the user's order from ORDER_NUM_JF, signed and not yet paid; null (with the code set) otherwise */
	private Store.Payment issued(Store.Account account, String prdordNo, JsonObject rep) {
		for (Store.Payment p : store.payments) {
			if (prdordNo != null && prdordNo.equals(p.prdordNo) && account.phone.equals(p.phone)) {
				if (!"issued".equals(p.status)) {
					MainApi.code(rep, BillModule.PAID, "订单已支付");
				} else if (p.signature == null) {
					MainApi.code(rep, NO_SIGNATURE, "订单未签名");
				} else {
					return p;
				}
				return null;
			}
		}
		MainApi.code(rep, NO_ORDER, "订单不存在");
		return null;
	}
}
