// Part of the server stand-in (see PayServer): the main server's card payments through a reader bound
// to the user: the reader's rates (TERM_DEVICE_LIST), a collection order (ORDER_NUM_CASHIN, then
// SUBMIT_ORDER_CASHIN with its amount), the signature of an order (UPLOAD_SIGNTURE), the payment of a
// collection (PAY_ORDER_CASHIN, kind SK) or of a reader's activation (ACTIVATE_PAYMENT, kind JH: the
// reader is activated afterwards), and a card's balance (CARD_QUERY). Orders and payments are kept in
// Store.payments. The card is read from the track the reader encrypted under the track key the server
// issued at BLUETOOTH_SIGN (or sent in clear: the symevan readers' swipes), its PIN from the ISO 9564
// format 0 block under the PIN key; the issuing
// bank's answer (unknown card, wrong PIN, balance short) comes from Store.cardAccounts.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lk.qf.pay.golbal.Urls;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

class PaymentModule extends UserModule {

	static final String NO_ORDER = "050001", BAD_AMOUNT = "050002", PAID = "050003", NO_SIGNATURE = "050004",
			NOT_BOUND = ReaderModule.NOT_BOUND, BAD_TRACK = "050005",
			// the issuer's answers, as ISO 8583 response codes
			INVALID_CARD = "14", INSUFFICIENT_FUNDS = "51", WRONG_PIN = "55";

	/** the reader's rate: rate number, description, per mille, fixed fee in fen */
	private static final Object[][] RATES = { { "1", "标准费率 0.63%+2元", 6.3, 200L } };
	/** the tap (云闪付) rate, entry mode 072 */
	private static final double TAP_PER_MILLE = 3.8;

	private int nextOrder = 1;

	PaymentModule(Store store) {
		super(store, Urls.TERM_DEVICE_LIST, Urls.ORDER_NUM_CASHIN, Urls.SUBMIT_ORDER_CASHIN, Urls.UPLOAD_SIGNTURE,
				Urls.PAY_ORDER_CASHIN, Urls.ACTIVATE_PAYMENT, Urls.CARD_QUERY);
	}

	@Override
	String answerUser(String name, JsonObject body, Store.Account account, JsonObject rep) {
		switch (name) {
		case Urls.TERM_DEVICE_LIST:
			return rates(body, account, rep);
		case Urls.ORDER_NUM_CASHIN:
			return newOrder(body, account, rep);
		case Urls.SUBMIT_ORDER_CASHIN:
			return submit(body, account, rep);
		case Urls.UPLOAD_SIGNTURE:
			return signature(body, account, rep);
		case Urls.PAY_ORDER_CASHIN:
			return pay(body, account, rep, "SK");
		case Urls.ACTIVATE_PAYMENT:
			return pay(body, account, rep, "JH");
		default:
			return balance(body, account, rep);
		}
	}

	private String rates(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Terminal t = boundTerminal(body, account);
		if (t == null) {
			return MainApi.code(rep, NOT_BOUND, "终端未绑定");
		}
		JsonArray list = new JsonArray();
		for (Object[] r : RATES) {
			JsonObject o = new JsonObject();
			o.addProperty("rateNo", (String) r[0]);
			o.addProperty("rateDesc", (String) r[1]);
			list.add(o);
		}
		rep.add("rate", list);
		return MainApi.code(rep, MainApi.OK, "查询成功");
	}

	private String newOrder(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = new Store.Payment();
		p.phone = account.phone;
		p.merchantNo = MainApi.str(body, "merchantNo");
		p.prdordNo = "SK" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format("%06d", nextOrder++);
		p.kind = "SK";
		p.status = "created";
		p.time = PaySteps.now();
		store.payments.add(p);
		rep.addProperty("orderNo", p.prdordNo);
		return MainApi.code(rep, MainApi.OK, "获取订单号成功");
	}

	private String submit(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = order(account, MainApi.str(body, "prdordNo"));
		if (p == null) {
			return MainApi.code(rep, NO_ORDER, "订单不存在");
		}
		if (!"created".equals(p.status)) {
			return MainApi.code(rep, PAID, "订单已提交");
		}
		long amount = PaySteps.fen(MainApi.str(body, "payAmt"));
		if (amount <= 0 || amount != PaySteps.fen(MainApi.str(body, "orderAmt"))) {
			return MainApi.code(rep, BAD_AMOUNT, "订单金额有误");
		}
		p.amount = amount;
		p.payNo = "P" + p.prdordNo.substring(2);
		p.status = "submitted";
		if (MainApi.str(body, "merchantNo") != null) {
			p.merchantNo = MainApi.str(body, "merchantNo");
		}
		rep.addProperty("payNo", p.payNo);
		return MainApi.code(rep, MainApi.OK, "订单提交成功");
	}

	private String signature(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Payment p = order(account, MainApi.str(body, "prdordNo"));
		if (p == null) {
			return MainApi.code(rep, NO_ORDER, "订单不存在");
		}
		String content = MainApi.str(body, "content");
		if (content == null || content.isEmpty()) {
			return MainApi.code(rep, NO_SIGNATURE, "签名为空");
		}
		p.signature = content;
		return MainApi.code(rep, MainApi.OK, "签名上传成功");
	}

	private String pay(JsonObject body, Store.Account account, JsonObject rep, String kind) {
		Store.Payment p = order(account, MainApi.str(body, "prdordNo"));
		if (p == null || p.payNo == null || !p.payNo.equals(MainApi.str(body, "payNo"))) {
			return MainApi.code(rep, NO_ORDER, "订单不存在");
		}
		if (!"submitted".equals(p.status) && !"declined".equals(p.status)) {
			return MainApi.code(rep, PAID, "订单已支付");
		}
		if (p.amount != PaySteps.fen(MainApi.str(body, "payAmt"))) {
			return MainApi.code(rep, BAD_AMOUNT, "支付金额与订单不符");
		}
		Store.Terminal t = boundTerminal(body, account);
		if (t == null || t.trackKey == null) {
			return MainApi.code(rep, NOT_BOUND, "终端未绑定或未签到");
		}
		if ("JH".equals(kind) && (t.activateStatus != 0 || p.amount != PaySteps.fen(t.amountPay))) {
			return MainApi.code(rep, BAD_AMOUNT, t.activateStatus != 0 ? "终端无需激活" : "激活金额有误");
		}
		String entryMode = MainApi.str(body, "serviceEntryMode");
		boolean tap = "072".equals(entryMode);
		String pan = pan(t, MainApi.str(body, "track"));
		if (pan == null) {
			return MainApi.code(rep, BAD_TRACK, "磁道数据有误");
		}
		p.kind = kind;
		p.termNo = t.termNo;
		p.cardNo = pan;
		p.time = PaySteps.now();
		if (MainApi.str(body, "accountName") != null) {
			p.details.put("accountName", MainApi.str(body, "accountName"));
		}
		String declined = issuer(pan, tap ? null : MainApi.str(body, "pinblk"), tap, p.amount, t, true);
		if (declined != null) {
			p.status = "declined";
			return MainApi.code(rep, declined, declineText(declined));
		}
		p.fee = tap ? Math.round(p.amount * TAP_PER_MILLE / 1000) : Math.round(p.amount * (Double) RATES[0][2] / 1000) + (Long) RATES[0][3];
		p.status = "paid";
		if ("JH".equals(kind)) {
			t.activateStatus = 1;
		}
		return MainApi.code(rep, MainApi.OK, "交易成功");
	}

	private String balance(JsonObject body, Store.Account account, JsonObject rep) {
		Store.Terminal t = boundTerminal(body, account);
		if (t == null || t.trackKey == null) {
			return MainApi.code(rep, NOT_BOUND, "终端未绑定或未签到");
		}
		String pan = pan(t, MainApi.str(body, "track"));
		if (pan == null) {
			return MainApi.code(rep, BAD_TRACK, "磁道数据有误");
		}
		String declined = issuer(pan, MainApi.str(body, "pinblk"), false, 0, t, false);
		if (declined != null) {
			return MainApi.code(rep, declined, declineText(declined));
		}
		rep.addProperty("balance", String.valueOf(store.cardAccounts.get(pan).balanceFen));
		return MainApi.code(rep, MainApi.OK, "查询成功");
	}

	/** the issuer's check of the card, its PIN and balance; debits the amount when asked. Returns the decline code or null. */
	private String issuer(String pan, String pinBlock, boolean noPin, long amount, Store.Terminal t, boolean debit) {
		CardAccounts.Card card = store.cardAccounts.get(pan);
		if (card == null) {
			return INVALID_CARD;
		}
		if (!noPin && (pinBlock == null || card.pin == null || !card.pin.equals(pin(t, pan, pinBlock)))) {
			return WRONG_PIN;
		}
		if (amount > card.balanceFen) {
			return INSUFFICIENT_FUNDS;
		}
		if (debit) {
			store.cardAccounts.addMovement(pan, PaySteps.today(), amount, false);
		}
		return null;
	}

	private static String declineText(String code) {
		switch (code) {
		case INSUFFICIENT_FUNDS:
			return "交易失败,余额不足";
		case WRONG_PIN:
			return "交易失败,密码错误";
		default:
			return "交易失败,无效卡号";
		}
	}

	private Store.Terminal boundTerminal(JsonObject body, Store.Account account) {
		Store.Terminal t = store.terminals.get(String.valueOf(MainApi.str(body, "termNo")));
		return t != null && account.phone.equals(store.ownerOf(t.termNo)) ? t : null;
	}

	private Store.Payment order(Store.Account account, String prdordNo) {
		for (Store.Payment p : store.payments) {
			if (p.prdordNo != null && p.prdordNo.equals(prdordNo) && account.phone.equals(p.phone)) {
				return p;
			}
		}
		return null;
	}

	/** the card number from the track 2 the reader sent (before '|'): the 8 bytes before the last byte of its BCD were encrypted under the track key */
	static String pan(Store.Terminal t, String track) {
		try {
			String hex = track.substring(0, track.indexOf('|') < 0 ? track.length() : track.indexOf('|'));
			if (hex.indexOf('=') > 0) { // track 2 in clear, as the symevan readers (BB/DB, ZCPA/ZCPB) send a swipe
				String pan = hex.substring(0, hex.indexOf('='));
				return pan.matches("\\d{12,19}") ? pan : null;
			}
			String even = hex.length() % 2 == 0 ? hex : hex + "0";
			byte[] bcd = ReaderModule.hex(even);
			int from = bcd.length - 9;
			byte[] clear = ReaderModule.des3(t.trackKey, Arrays.copyOfRange(bcd, from, from + 8), false);
			System.arraycopy(clear, 0, bcd, from, 8);
			String track2 = ReaderModule.hex(bcd).substring(0, hex.length());
			int sep = track2.indexOf('D');
			String pan = sep < 0 ? null : track2.substring(0, sep);
			return pan != null && pan.matches("\\d{12,19}") ? pan : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** the PIN in an ISO 9564 format 0 block under the terminal's PIN key, or null */
	static String pin(Store.Terminal t, String pan, String pinBlock) {
		try {
			byte[] block = ReaderModule.des3(t.pinKey, ReaderModule.hex(pinBlock), false);
			byte[] panBlock = ReaderModule.hex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
			for (int i = 0; i < 8; i++) {
				block[i] ^= panBlock[i];
			}
			String clear = ReaderModule.hex(block);
			int len = Integer.parseInt(clear.substring(1, 2), 16);
			return clear.charAt(0) == '0' ? clear.substring(2, 2 + len) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
