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
	/** the newest app release: name, version code, version name, change log */
	String[] release;
	private int nextCustId = 1;

	public static class Account {
		public String phone, name, custId, salt, pwdHash, token, signKey, idNo, recommender;
		public int userType, custStatus, cardBundingStatus;
	}

	synchronized void clear() {
		users.clear();
		smsCodes.clear();
		codesByType.clear();
		verified.clear();
		recommenders.clear();
		adverts.clear();
		release = null;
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

	/** the advert the information server shows on start: image path, outside url, html content */
	public synchronized void addAdvert(String image, String outurl, String content) {
		adverts.add(new String[] { image, outurl, content });
	}

	/** publishes a new app release for the version check */
	public synchronized void setRelease(String name, int version, String versionShort, String changelog) {
		release = new String[] { name, String.valueOf(version), versionShort, changelog };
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
