// Part of the server stand-in (see PayServer): the steps the payment modules (PaymentModule, BillModule,
// TransferModule, RecordsModule) share: amounts in fen, the order time, and the card read on the user's
// reader checked by its issuer (Store.cardAccounts).
package standin.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PaySteps {

	private PaySteps() {
	}

	/** an amount in fen, or -1 when missing or not a number */
	static long fen(String s) {
		try {
			return s == null ? -1 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** the time of an order or payment, yyyyMMddHHmmss */
	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/** the date of a card movement, yyyy-MM-dd */
	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * the card read on the user's signed-in reader (termNo, track, pinblk of the request), its PIN and
	 * balance for the amount checked by the issuer: its number, or null with the code set in rep
	 */
	static String card(Store store, JsonObject body, Store.Account account, long amount, JsonObject rep) {
		Store.Terminal t = store.terminals.get(String.valueOf(MainApi.str(body, "termNo")));
		if (t == null || !account.phone.equals(store.ownerOf(t.termNo)) || t.trackKey == null) {
			MainApi.code(rep, ReaderModule.NOT_BOUND, "终端未绑定或未签到");
			return null;
		}
		String track = MainApi.str(body, "track");
		String pan = track == null ? null : PaymentModule.pan(t, track);
		if (pan == null) {
			MainApi.code(rep, PaymentModule.BAD_TRACK, "磁道数据有误");
			return null;
		}
		CardAccounts.Card card = store.cardAccounts.get(pan);
		String pin = MainApi.str(body, "pinblk");
		if (card == null) {
			MainApi.code(rep, PaymentModule.INVALID_CARD, "交易失败,无效卡号");
		} else if (pin == null || card.pin == null || !card.pin.equals(PaymentModule.pin(t, pan, pin))) {
			MainApi.code(rep, PaymentModule.WRONG_PIN, "交易失败,密码错误");
		} else if (amount > card.balanceFen) {
			MainApi.code(rep, PaymentModule.INSUFFICIENT_FUNDS, "交易失败,余额不足");
		} else {
			return pan;
		}
		return null;
	}
}
