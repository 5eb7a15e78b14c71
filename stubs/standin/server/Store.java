// Part of the server stand-in (see PayServer): the state it keeps in memory.
package standin.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	private static final SecureRandom random = new SecureRandom();

	final Map<String, Account> users = new ConcurrentHashMap<String, Account>();
	/** phone -> last SMS code, phone + codeType -> code */
	final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	final Map<String, String> codesByType = new ConcurrentHashMap<String, String>();
	/** phones whose register code was checked */
	final Map<String, Boolean> verified = new ConcurrentHashMap<String, Boolean>();
	/** phone -> recommender's phone, from the partner server's check */
	final Map<String, String> recommenders = new ConcurrentHashMap<String, String>();
	final List<String[]> adverts = new ArrayList<String[]>();
	/** card readers the operators registered, by terminal number; phone -> terminal numbers bound to that user */
	final Map<String, Terminal> terminals = new ConcurrentHashMap<String, Terminal>();
	final Map<String, List<String>> bindings = new ConcurrentHashMap<String, List<String>>();
	/** 易民宝 account opening: link token -> phone, and the phones whose opening was submitted */
	final Map<String, String> openingTokens = new ConcurrentHashMap<String, String>();
	final Map<String, Boolean> accountsOpened = new ConcurrentHashMap<String, Boolean>();
	final Notices notices = new Notices();
	final CardAccounts cardAccounts = new CardAccounts();
	/** the users' settlement cards and merchants, the cards cleared for withdrawal (RecordsModule, MerchantApi) */
	public final Records records = new Records();
	/** the partner server's records (teams, readers, orders, addresses) */
	final Partners partners = new Partners(this);
	/** the newest app release: name, version code, version name, change log */
	String[] release;
	/** the face-check SDK's ID card photos by path; the ID register: number -> name, number -> face photo */
	final Map<String, byte[]> cardPhotos = new ConcurrentHashMap<String, byte[]>();
	final Map<String, String> citizenNames = new ConcurrentHashMap<String, String>();
	final Map<String, byte[]> citizenFaces = new ConcurrentHashMap<String, byte[]>();
	private int nextCustId = 1;

	public static class Account {
		public String phone, name, custId, salt, pwdHash, token, signKey, idNo, recommender;
		public int userType, custStatus, cardBundingStatus;
	}

	/**
	 * An order and its payment, as the card-payment jobs make them (shared by the collection, the other
	 * payments and the records): kind SK collection, JF bill payment, ZZ transfer, HK repayment, JH activation.
	 */
	public static class Payment {
		public String phone, merchantNo, prdordNo, payNo, kind, termNo, cardNo, status, time, signature;
		/** amounts in fen */
		public long amount, fee;
		public java.util.Map<String, String> details = new java.util.LinkedHashMap<String, String>();
	}

	/** every order and payment, oldest first */
	public final List<Payment> payments = new java.util.concurrent.CopyOnWriteArrayList<Payment>();
	/** the users' credit cards for repayment (CreditCardApi lists them, TransferModule repays them); phones with repayment opened */
	public final List<CreditCard> creditCards = new java.util.concurrent.CopyOnWriteArrayList<CreditCard>();
	final Map<String, Boolean> creditOpened = new ConcurrentHashMap<String, Boolean>();
	/** repayment reminders (CreditInsert.ashx): phone + "/" + card number to the day of the month */
	final Map<String, String> creditReminders = new ConcurrentHashMap<String, String>();

	/** a credit card a user added: review state shstatus (4 approved), remoteStatus and pospstatus (1 registered) */
	public static class CreditCard {
		public String phone, accountName, bankname, accountNo, mno, shstatus = "4", remoteStatus = "1", pospstatus = "1";

		boolean usable() {
			return "4".equals(shstatus) && "1".equals(remoteStatus) && "1".equals(pospstatus);
		}
	}

	/** what the cashier's callers' notify URLs were sent (CallbackApi), oldest first */
	public final List<CallbackApi.Notice> callbacks = new java.util.concurrent.CopyOnWriteArrayList<CallbackApi.Notice>();

	/** a card reader: its factory master key (hex), activation (0 not activated, 1 activated, 3 none needed) and the work keys of its last sign-in */
	public static class Terminal {
		public String termNo, mainKey, amountPay = "0";
		public int activateStatus = 1;
		public byte[] pinKey, trackKey, macKey;
	}

	synchronized void clear() {
		payments.clear();
		creditCards.clear();
		creditOpened.clear();
		creditReminders.clear();
		callbacks.clear();
		users.clear();
		smsCodes.clear();
		codesByType.clear();
		verified.clear();
		recommenders.clear();
		adverts.clear();
		openingTokens.clear();
		accountsOpened.clear();
		notices.clear();
		cardAccounts.clear();
		records.clear();
		partners.clear();
		release = null;
		cardPhotos.clear();
		citizenNames.clear();
		citizenFaces.clear();
		terminals.clear();
		bindings.clear();
	}

	synchronized List<String> boundTerminals(String phone) {
		List<String> list = bindings.get(phone);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	synchronized String ownerOf(String termNo) {
		for (Map.Entry<String, List<String>> e : bindings.entrySet()) {
			if (e.getValue().contains(termNo)) {
				return e.getKey();
			}
		}
		return null;
	}

	synchronized void bind(String phone, String termNo) {
		List<String> list = bindings.get(phone);
		if (list == null) {
			list = new ArrayList<String>();
			bindings.put(phone, list);
		}
		list.add(termNo);
	}

	/** passwordMd5: the password as the app sends it (MD5 hex) */
	synchronized Account addUser(String phone, String name, String passwordMd5, int userType) {
		Account a = new Account();
		a.phone = phone;
		a.name = name;
		a.custId = String.format("C%08d", nextCustId++);
		a.userType = userType;
		a.recommender = recommenders.get(phone);
		setPassword(a, passwordMd5);
		users.put(phone, a);
		return a;
	}

	void setPassword(Account a, String passwordMd5) {
		a.salt = hex(8);
		a.pwdHash = sha256(a.salt + passwordMd5);
		a.token = null;
	}

	boolean passwordMatches(Account a, String passwordMd5) {
		return a.pwdHash.equals(sha256(a.salt + passwordMd5));
	}

	/** the partner server's records, for a test to seed as its operators would */
	public Partners partners() {
		return partners;
	}

	/** the advert the information server shows on start: image path, outside url, html content */
	public synchronized void addAdvert(String image, String outurl, String content) {
		adverts.add(new String[] { image, outurl, content });
	}

	/** the bank card accounts the card-auth server reports on */
	public CardAccounts cardAccounts() {
		return cardAccounts;
	}

	/** publishes a notice (type 0 公告, 1 最新活动, 2 行业资讯), as the operators would */
	public Notices.Notice addNotice(int type, String title, String summary, String content, String logo) {
		return notices.add(type, title, summary, content, logo);
	}

	/** publishes a new app release for the version check */
	public synchronized void setRelease(String name, int version, String versionShort, String changelog) {
		release = new String[] { name, String.valueOf(version), versionShort, changelog };
	}

	/** a photo on the face-check SDK's photo host (AuthPhotoApi), at path */
	public void putCardPhoto(String path, byte[] photo) {
		cardPhotos.put(path, photo);
	}

	/** a person in the ID register the face-auth service compares with: name and face photo */
	public void addCitizen(String idNo, String name, byte[] face) {
		citizenNames.put(idNo.toUpperCase(), name);
		citizenFaces.put(idNo.toUpperCase(), face);
	}

	String newSmsCode(String phone, String codeType) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		codesByType.put(phone + "/" + codeType, code);
		return code;
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return toHex(b);
	}

	static String md5(String s) {
		return digest("MD5", s);
	}

	static String sha256(String s) {
		return digest("SHA-256", s);
	}

	private static String digest(String algorithm, String s) {
		try {
			return toHex(MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
