// Part of the server stand-in (see PayServer): the partner server's records, kept as its operators
// keep them: who referred whom, the purchase activities and reader models, delivery addresses,
// reader orders, the readers handed out, their activations and cashbacks, and the monthly profit paid
// out. PartnerDataApi computes its figures from these and the main server's payments (Store.payments).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Partners {

	/** partner levels and the team trade volume (yuan, all time) each one starts at */
	static final String[] LEVEL_NAMES = { "青铜", "白银", "黄金", "铂金", "钻石", "星耀", "王者" };
	static final double[] LEVEL_FROM = { 0, 100000, 500000, 1000000, 5000000, 10000000, 50000000 };
	/** the price of one reader, yuan */
	static final double POS_PRICE = 120;
	/** order states: unpaid, paid, payment failed, shipped */
	public static final int UNPAID = 1, PAID = 2, FAILED = 3, SHIPPED = 4;

	public static class Activity {
		public int id, firstCount, dailyCount, deadlineDays;
		public String code, name;
		/** cashback per reader, and the trade amount a reader's owner must reach for it */
		public double backMoney, activeMoney;
		public long insertTime;
	}

	public static class Address {
		public int id;
		public String owner, name, phone, provice, city, area, address;
		public long insertTime;
	}

	public static class Order {
		public String id, phone, activityCode, projectCode, express = "", expressCode = "";
		public int posCount, takegoodId, statue = UNPAID;
		public double posMoney;
		public long insertTime;
	}

	public static class Reader {
		public int id;
		public String sn, owner, orderId, activityCode;
		public long addTime, activityTime, backTime;
		public boolean active, back;
		public double backMoney;
	}

	static class Profit {
		String phone, month;
		double amountAfterTax;
		long time;
	}

	final Store store;
	final Map<String, Long> joined = new LinkedHashMap<String, Long>();
	final Map<String, Object[]> boughtLevels = new LinkedHashMap<String, Object[]>();
	final Map<String, String> projects = new LinkedHashMap<String, String>();
	final Map<String, String[]> profiles = new LinkedHashMap<String, String[]>();
	final List<Activity> activities = new ArrayList<Activity>();
	final List<Address> addresses = new ArrayList<Address>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Reader> readers = new ArrayList<Reader>();
	final List<Profit> profits = new ArrayList<Profit>();
	private int nextId = 1;

	Partners(Store store) {
		this.store = store;
	}

	synchronized void clear() {
		joined.clear();
		boughtLevels.clear();
		projects.clear();
		profiles.clear();
		activities.clear();
		addresses.clear();
		orders.clear();
		readers.clear();
		profits.clear();
	}

	/** phone joins the team of the partner recommender at the given time */
	public synchronized void refer(String phone, String recommender, long time) {
		store.users.get(phone).recommender = recommender;
		joined.put(phone, time);
	}

	/** a level the partner bought, valid until expireDate (yyyy-MM-dd) */
	public synchronized void buyLevel(String phone, int levelNo, String expireDate) {
		boughtLevels.put(phone, new Object[] { levelNo, expireDate });
	}

	/** a reader model that can be ordered */
	public synchronized void addProject(String code, String name) {
		projects.put(code, name);
	}

	public synchronized Activity addActivity(String code, String name, double backMoney, double activeMoney,
			int firstCount, int dailyCount, int deadlineDays) {
		Activity a = new Activity();
		a.id = nextId++;
		a.code = code;
		a.name = name;
		a.backMoney = backMoney;
		a.activeMoney = activeMoney;
		a.firstCount = firstCount;
		a.dailyCount = dailyCount;
		a.deadlineDays = deadlineDays;
		a.insertTime = System.currentTimeMillis();
		activities.add(a);
		return a;
	}

	/** a reader handed to owner under an activity */
	public synchronized Reader addReader(String owner, String sn, String activityCode, long time) {
		Reader r = new Reader();
		r.id = nextId++;
		r.sn = sn;
		r.owner = owner;
		r.activityCode = activityCode;
		r.addTime = time;
		readers.add(r);
		return r;
	}

	/** a delivery address of owner's */
	public synchronized Address addAddress(String owner, String name, String phone, String provice, String city,
			String area, String address) {
		Address a = new Address();
		a.id = nextId++;
		a.owner = owner;
		a.name = name;
		a.phone = phone;
		a.provice = provice;
		a.city = city;
		a.area = area;
		a.address = address;
		a.insertTime = System.currentTimeMillis();
		addresses.add(a);
		return a;
	}

	/** an order of count readers under the activity, delivered to the address, at the set price */
	public synchronized Order addOrder(String phone, String activityCode, String projectCode, int count, int takegoodId,
			long time) {
		Order o = new Order();
		o.insertTime = time;
		o.id = "DD" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(time))
				+ String.format("%04d", nextId++);
		o.phone = phone;
		o.activityCode = activityCode;
		o.projectCode = projectCode;
		o.posCount = count;
		o.posMoney = count * POS_PRICE;
		o.takegoodId = takegoodId;
		orders.add(o);
		return o;
	}

	/** the order is paid (PAID) or its payment failed (FAILED) */
	public synchronized void setOrderStatue(String orderId, int statue) {
		order(orderId).statue = statue;
	}

	/** ships a paid order: its readers go to the orderer */
	public synchronized void shipOrder(String orderId, String express, String expressCode, long time, String... sns) {
		Order o = order(orderId);
		o.statue = SHIPPED;
		o.express = express;
		o.expressCode = expressCode;
		for (String sn : sns) {
			addReader(o.phone, sn, o.activityCode, time).orderId = o.id;
		}
	}

	public synchronized void activate(String sn, long time) {
		Reader r = reader(sn);
		r.active = true;
		r.activityTime = time;
	}

	/** pays the activity's cashback for an activated reader */
	public synchronized void payBack(String sn, long time) {
		Reader r = reader(sn);
		r.back = true;
		r.backTime = time;
		r.backMoney = activity(r.activityCode).backMoney;
	}

	/** the profit share paid to a partner for a month (yyyy-MM), after tax */
	public synchronized void addProfit(String phone, String month, double amountAfterTax, long time) {
		Profit p = new Profit();
		p.phone = phone;
		p.month = month;
		p.amountAfterTax = amountAfterTax;
		p.time = time;
		profits.add(p);
	}

	public synchronized List<Order> orders(String phone) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.phone.equals(phone)) {
				list.add(o);
			}
		}
		return list;
	}

	Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	Reader reader(String sn) {
		for (Reader r : readers) {
			if (r.sn.equals(sn)) {
				return r;
			}
		}
		throw new IllegalArgumentException("no reader " + sn);
	}

	Activity activity(String code) {
		for (Activity a : activities) {
			if (a.code.equals(code)) {
				return a;
			}
		}
		return null;
	}

	Address address(String owner, int id) {
		for (Address a : addresses) {
			if (a.id == id && a.owner.equals(owner)) {
				return a;
			}
		}
		return null;
	}
}
