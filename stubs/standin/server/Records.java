// Part of the server stand-in (see PayServer): the state behind the records, account and merchant
// requests (RecordsModule, MerchantApi): each user's settlement cards, merchants and their uploaded
// attachments, and the cards cleared for withdrawal (their holder's photos were checked once).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Records {

	/** a settlement card: number, holder, ID number, bank, branch */
	public static class Card {
		public String cardNo, custName, certNo, issnam, subBranch;
	}

	/** a merchant as the elproject server reports it (mno, mname, city, mcc, shstatus 3 待审核 / 4 通过, jszq T+0/T+1, …) */
	public static class Merchant {
		public final Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
		public final Map<String, String> attachments = new java.util.LinkedHashMap<String, String>();

		public String get(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}
	}

	final Map<String, List<Card>> cards = new ConcurrentHashMap<String, List<Card>>();
	final Map<String, List<Merchant>> merchants = new ConcurrentHashMap<String, List<Merchant>>();
	/** masked card numbers (6 digits, F…, 4 digits) cleared for withdrawal without photos */
	final Set<String> whitelist = ConcurrentHashMap.newKeySet();
	private int nextMno = 1;
	/** the area code of the merchants' numbers */
	private static final String AREA = "2900";

	synchronized void clear() {
		cards.clear();
		merchants.clear();
		whitelist.clear();
	}

	synchronized List<Card> cards(String phone) {
		List<Card> list = cards.get(phone);
		return list == null ? new ArrayList<Card>() : new ArrayList<Card>(list);
	}

	/** the user's settlement card, replacing the one bound before */
	public synchronized void bindCard(String phone, Card card) {
		List<Card> list = new ArrayList<Card>();
		list.add(card);
		cards.put(phone, list);
	}

	public synchronized List<Merchant> merchants(String phone) {
		List<Merchant> list = merchants.get(phone);
		return list == null ? new ArrayList<Merchant>() : new ArrayList<Merchant>(list);
	}

	public synchronized Merchant merchant(String mno) {
		for (List<Merchant> list : merchants.values()) {
			for (Merchant m : list) {
				if (m.get("mno").equals(mno)) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * adds a merchant for phone with a new merchant number, laid out as UnionPay merchant numbers are: acquirer (3),
	 * area (4), the merchant's category code MCC (4, "0000" when it has none), serial (4). TradeInfoActivity reads
	 * the MCC at 7..10 to find the merchants that take 云闪付 (R.array.merchant_code).
	 */
	public synchronized Merchant addMerchant(String phone, String mcc) {
		Merchant m = new Merchant();
		m.fields.put("mno", String.format("849%s%s%04d", AREA, mcc != null && mcc.matches("\\d{4}") ? mcc : "0000", nextMno++));
		List<Merchant> list = merchants.get(phone);
		if (list == null) {
			list = new ArrayList<Merchant>();
			merchants.put(phone, list);
		}
		list.add(m);
		return m;
	}

	/** an approved merchant, as the operators set one up: review passed, terminal and remote side open */
	public Merchant addApprovedMerchant(String phone, String name, String city, String jszq) {
		return addApprovedMerchant(phone, name, city, jszq, "5411");
	}

	/** the same with the merchant's category code (MCC) */
	public Merchant addApprovedMerchant(String phone, String name, String city, String jszq, String mcc) {
		Merchant m = addMerchant(phone, mcc);
		m.fields.put("mname", name);
		m.fields.put("city", city);
		m.fields.put("mcc", mcc);
		m.fields.put("jszq", jszq);
		m.fields.put("shstatus", "4");
		m.fields.put("remoteStatus", "1");
		m.fields.put("pospstatus", "1");
		return m;
	}

	/** clears a card (masked, as the records show it) for withdrawal, as the operators do once its holder's photos are checked */
	public void clearForWithdrawal(String maskedCardNo) {
		whitelist.add(maskedCardNo);
	}

	/** a card number as the records show it: first 6 and last 4 digits, F between */
	static String mask(String cardNo) {
		if (cardNo == null || cardNo.length() < 10) {
			return cardNo == null ? "" : cardNo;
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('F');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}
}
