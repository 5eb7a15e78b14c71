// Part of the server stand-in (see PayServer): the bank card accounts the card-auth server
// (CardAuthApi) answers about: holder, balance and movements, as the banks would report them.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardAccounts {

	static class Card {
		String holder, pin, bank;
		boolean credit;
		long balanceFen;
		/** date, amount in fen, flag C (credit) or D (debit) */
		final List<String[]> movements = new ArrayList<String[]>();
	}

	private final Map<String, Card> cards = new ConcurrentHashMap<String, Card>();

	/** opens a card account with a balance in fen */
	public synchronized void addCard(String cardNo, String holder, long balanceFen) {
		Card c = new Card();
		c.holder = holder;
		c.balanceFen = balanceFen;
		cards.put(cardNo, c);
	}

	/** the card's PIN, as the issuing bank checks it */
	public synchronized void setPin(String cardNo, String pin) {
		cards.get(cardNo).pin = pin;
	}

	/** the card's issuing bank, as the card-auth server names it */
	public synchronized void setBank(String cardNo, String bank) {
		cards.get(cardNo).bank = bank;
	}

	/** makes the card a credit card, as its issuing bank does */
	public synchronized void setCredit(String cardNo) {
		cards.get(cardNo).credit = true;
	}

	/** the card's balance in fen */
	public synchronized long balance(String cardNo) {
		return cards.get(cardNo).balanceFen;
	}

	/** books a movement on a card: credit adds to the balance, debit takes from it */
	public synchronized void addMovement(String cardNo, String date, long amountFen, boolean credit) {
		Card c = cards.get(cardNo);
		c.balanceFen += credit ? amountFen : -amountFen;
		c.movements.add(new String[] { date, String.valueOf(amountFen), credit ? "C" : "D" });
	}

	synchronized Card get(String cardNo) {
		return cardNo == null ? null : cards.get(cardNo);
	}

	synchronized void clear() {
		cards.clear();
	}
}
