package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.lk.qf.pay.activity.ActivityDeviceInfoActivity;
import com.lk.qf.pay.activity.AddressActivity;
import com.lk.qf.pay.activity.AddressManagementActivity;
import com.lk.qf.pay.activity.CashInAmountActivity;
import com.lk.qf.pay.activity.DeviceListActivity;
import com.lk.qf.pay.activity.DeviceStatisticsActivity;
import com.lk.qf.pay.activity.DingdanInfoActivity;
import com.lk.qf.pay.activity.DingdanListActivity;
import com.lk.qf.pay.activity.EquipmentPurchasingActivity;
import com.lk.qf.pay.activity.LeiJiAmountActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.TradeDataActivity;
import com.lk.qf.pay.activity.TradeDataListActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeInfoActivity;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.activity.swing.CashInConfirmActivity;
import com.lk.qf.pay.activity.swing.DeviceRechargeByBlueActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.MerchantInfoManager;
import com.lk.qf.pay.db.entity.MerchantInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.reader.M1Reader;
import standin.server.Partners;
import standin.server.PayServer;
import standin.server.Store;

/**
 * The partners tab (伙伴) and what it opens: team figures, trade data, readers, profit, reader
 * purchase paid by card through the reader, orders and delivery addresses, against the records the
 * server stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest extends CardJobs {

	private static final String PARTNER = "13800000001", REFERRER = "13800000002", MERCHANT = "13800000003",
			CHILD = "13800000004", CHILD_MERCHANT = "13800000005";
	private static final String SN1 = "P0000000000001", SN2 = "P0000000000002", SN3 = "P0000000000003";
	private static final long DAY = 24L * 3600 * 1000;
	private static final String KSN = "65010000009001", MASTER_KEY = "3B5D7F91A2C4E6080B1D3F5A7C9E2B4D", PAN = "6222020200112233445";

	private Partners records;
	private long now;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		server.addUser(PARTNER, "张三", "partner123", 8);
		records = server.store().partners();
		records.addActivity("HD001", "开门红", 99, 5000, 3, 5, 90);
		records.addProject("YLHB000005", "蓝牙POS");
		now = System.currentTimeMillis();
	}

	/** the app's database outlives a test (a singleton on one path): the partner's merchants go with it */
	@After
	public void dropMerchants() {
		MerchantInfoManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll(PARTNER);
	}

	/** 李四 referred 张三; 张三 referred the merchant 王五 and the partner 赵六; 赵六 referred 钱七 */
	private void seedTeam() {
		server.addUser(REFERRER, "李四", "pw123456", 8);
		server.addUser(MERCHANT, "王五", "pw123456", 1);
		server.addUser(CHILD, "赵六", "pw123456", 8);
		server.addUser(CHILD_MERCHANT, "钱七", "pw123456", 1);
		records.refer(PARTNER, REFERRER, now - 30 * DAY);
		records.refer(MERCHANT, PARTNER, now - 20 * DAY);
		records.refer(CHILD, PARTNER, now - 10 * DAY);
		records.refer(CHILD_MERCHANT, CHILD, now - 5 * DAY);
		records.addReader(MERCHANT, SN1, "HD001", now - 20 * DAY);
		records.addReader(CHILD_MERCHANT, SN2, "HD001", now - 5 * DAY);
		records.addReader(PARTNER, SN3, "HD001", now - 30 * DAY);
	}

	/** a card collection the member took on the reader (its terminal number), as the main server records one */
	private void collected(String phone, String termNo, long yuan, long time) {
		Store.Payment p = new Store.Payment();
		p.kind = "SK";
		p.phone = phone;
		p.termNo = termNo;
		p.amount = yuan * 100;
		p.status = "paid";
		p.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
		server.store().payments.add(p);
	}

	private MainTabActivity partnersTab() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PARTNER, "partner123");
		main.findViewById(R.id.tab_shop).performClick();
		AppHost.waitUntil(() -> main.findViewById(R.id.tv_zysh) != null, 5000);
		return main;
	}

	@Test
	public void partnersTabShowsTheTeamsFiguresAndDialsTheReferrer() {
		seedTeam();
		collected(MERCHANT, SN1, 1000, now);
		collected(CHILD_MERCHANT, SN2, 500, now);
		collected(PARTNER, SN3, 200, now);
		MainTabActivity main = partnersTab();
		assertTrue(AppHost.waitUntil(() -> "1000.00".equals(text(main, R.id.tv_zyshjyl)), 10000));
		assertEquals("700.00", text(main, R.id.tv_zjhbjyl));
		assertEquals("1700.00", text(main, R.id.tv_ljjyl));
		assertEquals("2", text(main, R.id.tv_zysh));
		assertEquals("1", text(main, R.id.tv_zjhb));
		assertEquals("青铜", text(main, R.id.tv_hbdj));
		assertEquals("白银", text(main, R.id.tv_dj));
		assertEquals("差98300.00元", text(main, R.id.tv_chae));

		main.findViewById(R.id.ll_tjr).performClick();
		assertTrue(AppHost.waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.ll_lxtjr) != null, 5000));
		Dialog referrer = latestDialog();
		assertEquals("李四", ((TextView) referrer.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(REFERRER, ((TextView) referrer.findViewById(R.id.tv_phone)).getText().toString());
		referrer.findViewById(R.id.ll_lxtjr).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + REFERRER, dial.getData().toString());

		// the direct merchants, the child partners and this month's direct trade
		List<String> direct = rows(open(tap(main, R.id.rl_zysh, TradeDataListActivity.class)), R.id.mlv);
		assertEquals(2, direct.size());
		assertTrue(direct.get(0).contains("王五") && direct.get(1).contains("赵六"));
		List<String> children = rows(open(tap(main, R.id.rl_zjhb, TradeDataListActivity.class)), R.id.mlv);
		assertEquals(1, children.size());
		assertTrue(children.get(0).contains("赵六") && children.get(0).contains("青铜"));
		List<String> trade = rows(open(tap(main, R.id.rl_zyhbjyl, TradeDataListActivity.class)), R.id.mlv2);
		assertEquals(1, trade.size());
		assertTrue(trade.get(0).contains("王五") && trade.get(0).contains("1000.00 元"));
	}

	@Test
	public void aCardCollectionMovesThePartnersFigures() throws Exception {
		merchantWithReader(PARTNER, "partner123", KSN, MASTER_KEY, "M1-09001", "00:1B:35:0A:90:01", "P18030000009001");
		server.store().cardAccounts().addCard(PAN, "Zhang San", 100000);
		server.store().cardAccounts().setPin(PAN, "246810");
		MainTabActivity main = logIn();
		AppHost.merchantAndCard(main, PARTNER, "M8610000090001", "6217000010009001");
		CashInAmountActivity amount = open(CashInAmountActivity.class, AppHost.tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText("100.00");
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, AppHost.next(amount, TradeInfoActivity.class));
		info.findViewById(R.id.ll_submit).performClick();
		Intent result = payByCard(CashInByBlueActivity.class, AppHost.next(info, CashInByBlueActivity.class),
				new M1Reader.Card(PAN, "2711", "Zhang San", "246810"), CashInConfirmActivity.class, 0, ShowMsgActivity.class);
		assertTrue(result.getBooleanExtra("code", false));

		// the partner's own trade: this month's figures on the partners tab, today's on the day's trade data
		main.findViewById(R.id.tab_shop).performClick();
		assertTrue(AppHost.waitUntil(() -> "100.00".equals(text(main, R.id.tv_ljjyl)), 10000));
		assertEquals("100.00", text(main, R.id.tv_zjhbjyl));
		TradeDataActivity day = (TradeDataActivity) open(tap(main, R.id.rl_gdjyxx, TradeDataActivity.class));
		day.findViewById(R.id.rl_qtsj).performClick();
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
		assertTrue(AppHost.waitUntil(() -> "100.00".equals(text(day, R.id.tv_jyje)), 10000));
	}

	@Test
	public void tradeDataForADayAndAMonthWithTheirDetailLists() {
		seedTeam();
		long yesterday = now - DAY;
		collected(MERCHANT, SN1, 300, yesterday);
		collected(CHILD_MERCHANT, SN2, 100, yesterday);
		records.activate(SN1, yesterday);
		collected(MERCHANT, SN1, 50, now);
		MainTabActivity main = partnersTab();

		Intent dayIntent = tap(main, R.id.rl_gdjyxx, TradeDataActivity.class);
		assertEquals("daytrade", dayIntent.getStringExtra("showtype"));
		TradeDataActivity day = (TradeDataActivity) open(dayIntent);
		assertEquals(date(yesterday), text(day, R.id.tv_time));
		assertTrue(AppHost.waitUntil(() -> "400.00".equals(text(day, R.id.tv_jyje)), 10000));
		assertEquals("300.00", text(day, R.id.tv_zyshjyl));
		assertEquals("100.00", text(day, R.id.tv_zjhbjyl));
		assertEquals("1", text(day, R.id.tv_zyshjhs));
		assertEquals("0", text(day, R.id.tv_zjhbjhs));
		List<String> activations = rows(open(tap(day, R.id.rl_zyshjhs, TradeDataListActivity.class)), R.id.mlv2);
		assertEquals(1, activations.size());
		assertTrue(activations.get(0).contains("王五") && activations.get(0).contains("1 人"));

		// the date picker opens on today
		day.findViewById(R.id.rl_qtsj).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(picker.getContentView(), "确定").performClick();
		assertEquals(date(now), text(day, R.id.tv_time));
		assertTrue(AppHost.waitUntil(() -> "50.00".equals(text(day, R.id.tv_jyje)), 10000));
		assertEquals("0.00", text(day, R.id.tv_zjhbjyl));
		// nobody but the direct merchants traded today: the list is empty
		TradeDataListActivity none = (TradeDataListActivity) open(tap(day, R.id.rl_zjhbjyl, TradeDataListActivity.class));
		AppHost.waitUntil(() -> false, 1500);
		assertEquals(View.VISIBLE, none.findViewById(R.id.ll_zwsj).getVisibility());
		assertEquals(null, ((android.widget.ListView) none.findViewById(R.id.mlv2)).getAdapter());

		TradeDataActivity month = (TradeDataActivity) open(tap(main, R.id.rl_lssj, TradeDataActivity.class));
		assertEquals(date(now).substring(0, 7), text(month, R.id.tv_time));
		boolean sameMonth = date(yesterday).startsWith(date(now).substring(0, 7));
		String direct = sameMonth ? "350.00" : "50.00", child = sameMonth ? "100.00" : "0.00";
		assertTrue(AppHost.waitUntil(() -> direct.equals(text(month, R.id.tv_zyshjyl)), 10000));
		assertEquals(child, text(month, R.id.tv_zjhbjyl));
		List<String> childTrade = rows(open(tap(month, R.id.rl_zjhbjyl, TradeDataListActivity.class)), R.id.mlv2);
		assertEquals(sameMonth ? 1 : 0, childTrade.size());
	}

	@Test
	public void readersByStateStatisticsProfitAndActivity() {
		server.addUser(CHILD, "赵六", "pw123456", 8);
		records.refer(CHILD, PARTNER, now - 10 * DAY);
		Partners.Address home = records.addAddress(PARTNER, "张三", PARTNER, "广东省", "深圳市", "南山区", "科技园1号");
		Partners.Order mine = records.addOrder(PARTNER, "HD001", "YLHB000005", 3, home.id, now);
		records.setOrderStatue(mine.id, Partners.PAID);
		records.shipOrder(mine.id, "顺丰", "SF1001", now, SN1, SN2, SN3);
		Partners.Address other = records.addAddress(CHILD, "赵六", CHILD, "广东省", "广州市", "天河区", "体育西路2号");
		records.setOrderStatue(records.addOrder(CHILD, "HD001", "YLHB000005", 5, other.id, now).id, Partners.PAID);
		records.activate(SN2, now);
		records.activate(SN3, now);
		records.payBack(SN3, now);
		collected(PARTNER, SN2, 6000, now);
		records.addProfit(PARTNER, "2024-05", 1234.5, now);
		records.addProfit(PARTNER, "2024-06", 100, now);
		MainTabActivity main = partnersTab();

		// my readers: not activated, activated, cashback paid
		DeviceListActivity devices = (DeviceListActivity) open(tap(main, R.id.ll_sbsj, DeviceListActivity.class));
		assertTrue(AppHost.waitUntil(() -> rows(devices, R.id.mlv).size() == 1, 10000));
		assertTrue(rows(devices, R.id.mlv).get(0).contains(SN1));
		devices.findViewById(R.id.linearlayout2).performClick();
		assertTrue(AppHost.waitUntil(() -> rows(devices, R.id.mlv).size() == 1 && rows(devices, R.id.mlv).get(0).contains(SN2), 10000));
		devices.findViewById(R.id.linearlayout3).performClick();
		assertTrue(AppHost.waitUntil(() -> rows(devices, R.id.mlv).size() == 1 && rows(devices, R.id.mlv).get(0).contains(SN3), 10000));

		// readers bought this month by me and by my partners
		DeviceStatisticsActivity statistics = (DeviceStatisticsActivity) open(tap(main, R.id.ll_sbtj, DeviceStatisticsActivity.class));
		assertTrue(AppHost.waitUntil(() -> "3".equals(text(statistics, R.id.tv_wdsq)), 10000));
		assertEquals("5", text(statistics, R.id.tv_hbsq));
		List<String> bought = rows(open(tap(statistics, R.id.rl_hbsq, TradeDataListActivity.class)), R.id.mlv);
		assertEquals(1, bought.size());
		assertTrue(bought.get(0).contains("赵六") && bought.get(0).contains("5台") && bought.get(0).contains("1笔"));

		LeiJiAmountActivity profit = (LeiJiAmountActivity) open(tap(main, R.id.ll_ljsy, LeiJiAmountActivity.class));
		assertTrue(AppHost.waitUntil(() -> "1,334.50".equals(text(profit, R.id.tv_ljsy)), 10000));
		assertEquals("2024年", text(profit, R.id.tv_year));
		List<String> months = rows(profit, R.id.mlv2);
		assertEquals(2, months.size());
		assertTrue(months.get(0).contains("06月") && months.get(1).contains("1,234.50"));

		// the activity of my readers (the screen has no starter in the app)
		ActivityDeviceInfoActivity activity = Robolectric.buildActivity(ActivityDeviceInfoActivity.class).setup().get();
		assertTrue(AppHost.waitUntil(() -> "已达标".equals(text(activity, R.id.tv_status)), 10000));
		assertEquals("6,000.00", text(activity, R.id.ljjyje));
		assertEquals("5,000.00", text(activity, R.id.djje));
		assertEquals(3, ((android.widget.GridView) activity.findViewById(R.id.menuGrid)).getAdapter().getCount());
	}

	@Test
	public void emptyProfitAndReaderListsShowNoData() {
		MainTabActivity main = partnersTab();
		LeiJiAmountActivity profit = (LeiJiAmountActivity) open(tap(main, R.id.ll_ljsy, LeiJiAmountActivity.class));
		assertTrue(AppHost.waitUntil(() -> "0.00".equals(text(profit, R.id.tv_ljsy)), 10000));
		assertEquals(View.VISIBLE, profit.findViewById(R.id.ll_zwsj).getVisibility());
		DeviceListActivity devices = (DeviceListActivity) open(tap(main, R.id.ll_sbsj, DeviceListActivity.class));
		assertTrue(AppHost.waitUntil(() -> ((android.widget.ListView) devices.findViewById(R.id.mlv)).getAdapter() != null, 10000));
		assertEquals(0, rows(devices, R.id.mlv).size());
		assertEquals(View.VISIBLE, devices.findViewById(R.id.ll_zwsj).getVisibility());
	}

	/** a partner whose account, settlement card and merchant pass the purchase checks */
	private MainTabActivity readyToPurchase() {
		server.account(PARTNER).custStatus = 2;
		server.account(PARTNER).cardBundingStatus = 1;
		MainTabActivity main = partnersTab();
		MerchantInfo merchant = new MerchantInfo();
		merchant.phone = PARTNER;
		merchant.mno = "M0001";
		merchant.mname = "张三便利店";
		merchant.mtype = "0";
		merchant.shstatus = "4";
		merchant.remoteStatus = "1";
		merchant.pospstatus = "1";
		merchant.jszq = "T+1";
		merchant.canUse = 1;
		merchant.isDefault = 1;
		for (String none : new String[] { "comment", "qgdmc", "ywyno", "city", "mcc", "sxf_per", "sxf_max", "ywslfs" }) {
			try {
				MerchantInfo.class.getField(none).set(merchant, "");
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		// the merchant list the app keeps from the merchant server
		MerchantInfoManager.getInstance(main).insertOne(merchant);
		return main;
	}

	@Test
	public void equipmentPurchaseIsPaidByCardAndTheOrderMarkedPaid() {
		// the partner's bound M1 reader in range, and the card that pays
		server.addTerminal(KSN, MASTER_KEY, 1);
		server.bindTerminal(PARTNER, KSN);
		server.store().cardAccounts().addCard(PAN, "Zhang San", 100000);
		server.store().cardAccounts().setPin(PAN, "246810");
		PosData.getPosData().clearPosData();
		ReaderRadio.clear();
		ReaderRadio.phoneBluetoothOn();
		M1Reader m1 = new M1Reader("M1-09001", "00:1B:35:0A:90:01", "P18030000009001", KSN, MASTER_KEY);
		ReaderRadio.place(m1);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		MainTabActivity main = readyToPurchase();
		ActivityController<EquipmentPurchasingActivity> controller = Robolectric.buildActivity(EquipmentPurchasingActivity.class,
				tap(main, R.id.ll_wlsq, EquipmentPurchasingActivity.class)).setup();
		EquipmentPurchasingActivity purchase = controller.get();
		assertTrue(AppHost.waitUntil(() -> purchase.findViewById(R.id.ll_zwdz).getVisibility() == View.VISIBLE
				&& purchase.findViewById(R.id.ll_add_address_button).getVisibility() == View.VISIBLE, 10000));

		// no delivery address yet: the order is refused
		ShadowToast.reset();
		purchase.findViewById(R.id.ll_submit).performClick();
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

		AddressActivity add = (AddressActivity) open(tap(purchase, R.id.ll_add_address, AddressActivity.class));
		fill(add, "张三", "13900000009", "广东省", "深圳市", "南山区", "科技园1号");
		add.findViewById(R.id.btn_address_save).performClick();
		assertTrue(AppHost.waitUntil(add::isFinishing, 10000));
		controller.pause().resume();
		assertTrue(AppHost.waitUntil(() -> rows(purchase, R.id.mlv).size() == 1, 10000));
		assertTrue(rows(purchase, R.id.mlv).get(0).contains("13900000009"));

		purchase.findViewById(R.id.rl_activity).performClick();
		AlertDialog activities = (AlertDialog) latestDialog();
		assertEquals("开门红", activities.getListView().getAdapter().getItem(0).toString());
		shadowOf(activities).clickOnItem(0);
		assertEquals("3", text(purchase, R.id.tv_ts));
		assertEquals("99.00", text(purchase, R.id.tv_fxje));

		BluetoothAdapter.getDefaultAdapter().enable();
		purchase.findViewById(R.id.ll_submit).performClick();
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent reader = AppHost.waitForNext(purchase, 10000);
		assertEquals(DeviceRechargeByBlueActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("MERCHANT_NO_PLACEHOLDER", reader.getStringExtra("merchantNo"));
		List<Partners.Order> orders = records.orders(PARTNER);
		assertEquals(1, orders.size());
		assertEquals(3, orders.get(0).posCount);
		assertEquals(Partners.UNPAID, orders.get(0).statue);
		assertEquals(orders.get(0).id, PosData.getPosData().getPrdordNo());
		assertEquals("36000", PosData.getPosData().getPayAmt());

		try {
			// the card read on the reader, then signed for: the main server takes the payment and the
			// partner server's order is marked paid
			m1.present(new M1Reader.Card(PAN, "2711", "Zhang San", "246810"));
			Activity byBlue = Robolectric.buildActivity(DeviceRechargeByBlueActivity.class, reader).setup().get();
			Thread.setDefaultUncaughtExceptionHandler(handler);
			Intent sign = AppHost.waitForNext(byBlue, 60000);
			assertNotNull(sign);
			assertEquals(SignaturePadActivity.class.getName(), sign.getComponent().getClassName());
			assertEquals(7, sign.getIntExtra("type", -1));
			SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, sign).setup().get();
			Thread.setDefaultUncaughtExceptionHandler(handler);
			pad.findViewById(R.id.save_button).performClick();
			Intent result = AppHost.waitForNext(pad, 20000);
			assertNotNull(result);
			assertEquals(ShowMsgActivity.class.getName(), result.getComponent().getClassName());
			assertEquals("ACTION_SBCG", result.getAction());
			assertTrue(result.getBooleanExtra("code", false));
			assertEquals(Partners.PAID, records.orders(PARTNER).get(0).statue);
			assertEquals(100000 - 36000, server.store().cardAccounts().balance(PAN));
		} finally {
			if (BLEConnectBinder.getInstance(null).getBluetoothState() == 2) {
				BLEConnectBinder.getInstance(null).disConnect();
			}
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void purchaseIsRefusedWithoutAMerchantOrToANonPartner() {
		server.account(PARTNER).custStatus = 2;
		server.account(PARTNER).cardBundingStatus = 1;
		MainTabActivity main = partnersTab();
		MerchantInfoManager.getInstance(main).deleteAll(PARTNER);
		ShadowToast.reset();
		main.findViewById(R.id.ll_wlsq).performClick();
		assertEquals("请先完善商户信息，信息完善成功后方可使用物料申请功能！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		server.account(PARTNER).userType = 1;
		main = readyToPurchase();
		main.findViewById(R.id.ll_wlsq).performClick();
		assertTrue(shadowOf((AlertDialog) latestDialog()).getMessage().toString().startsWith("成为示例伙伴,才可以使用该功能哦"));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void ordersListAndDetails() {
		Partners.Address home = records.addAddress(PARTNER, "张三", "13900000009", "广东省", "深圳市", "南山区", "科技园1号");
		long afternoon = new java.util.GregorianCalendar(2026, 0, 15, 15, 4, 5).getTimeInMillis();
		Partners.Order order = records.addOrder(PARTNER, "HD001", "YLHB000005", 3, home.id, afternoon);
		records.setOrderStatue(order.id, Partners.PAID);
		records.shipOrder(order.id, "顺丰", "SF1001", now, SN1, SN2, SN3);
		MainTabActivity main = partnersTab();

		DingdanListActivity list = (DingdanListActivity) open(tap(main, R.id.ll_ddsj, DingdanListActivity.class));
		assertTrue(AppHost.waitUntil(() -> rows(list, R.id.mlv).size() == 1, 10000));
		String row = rows(list, R.id.mlv).get(0);
		assertTrue(row.contains(order.id) && row.contains("已发货") && row.contains("360.00") && row.contains("蓝牙POS")
				&& row.contains("2026-01-15 15:04:05"));
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.mlv);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(DingdanInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
		assertEquals(order.id, detailIntent.getStringExtra("order"));

		DingdanInfoActivity detail = (DingdanInfoActivity) open(detailIntent);
		assertTrue(AppHost.waitUntil(() -> order.id.equals(text(detail, R.id.tv_ddbh2)), 10000));
		assertEquals("已发货", text(detail, R.id.status));
		assertEquals("SF1001", text(detail, R.id.yfd));
		assertEquals("2026-01-15 15:04:05", text(detail, R.id.time));
		assertEquals("张三", text(detail, R.id.user_name));
		assertEquals("广东省深圳市南山区科技园1号", text(detail, R.id.tv_address));
		assertEquals("开门红", text(detail, R.id.hdxx));
		assertEquals("360.00", text(detail, R.id.ddje));
		assertEquals(3, ((android.widget.GridView) detail.findViewById(R.id.menuGrid)).getAdapter().getCount());
	}

	@Test
	public void emptyOrderListShowsNoData() {
		MainTabActivity main = partnersTab();
		DingdanListActivity list = (DingdanListActivity) open(tap(main, R.id.ll_ddsj, DingdanListActivity.class));
		AppHost.waitUntil(() -> false, 2000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_zwsj).getVisibility());
		assertEquals(null, ((android.widget.ListView) list.findViewById(R.id.mlv)).getAdapter());
	}

	@Test
	public void addressesAreEditedAndDeletedFromTheManagementScreen() {
		records.addAddress(PARTNER, "张三", "13900000009", "广东省", "深圳市", "南山区", "科技园1号");
		MainTabActivity main = readyToPurchase();
		EquipmentPurchasingActivity purchase = (EquipmentPurchasingActivity) open(tap(main, R.id.ll_wlsq, EquipmentPurchasingActivity.class));
		assertTrue(AppHost.waitUntil(() -> purchase.findViewById(R.id.ll_management).getVisibility() == View.VISIBLE, 10000));

		Intent manageIntent = tap(purchase, R.id.ll_management, AddressManagementActivity.class);
		ActivityController<AddressManagementActivity> controller = Robolectric.buildActivity(AddressManagementActivity.class, manageIntent).setup();
		AddressManagementActivity manage = controller.get();
		assertTrue(AppHost.waitUntil(() -> rows(manage, R.id.mlv).size() == 1, 10000));

		// edit: the form opens filled in with the chosen address
		AddressActivity edit = (AddressActivity) open(tap(manage, R.id.iv_address_redact, AddressActivity.class));
		assertEquals("科技园1号", ((EditText) edit.findViewById(R.id.et_address_detail)).getText().toString());
		((EditText) edit.findViewById(R.id.et_address_detail)).setText("科技园8号");
		edit.findViewById(R.id.btn_address_save).performClick();
		assertTrue(AppHost.waitUntil(edit::isFinishing, 10000));
		controller.pause().resume();
		assertTrue(AppHost.waitUntil(() -> rows(manage, R.id.mlv).size() == 1 && rows(manage, R.id.mlv).get(0).contains("科技园8号"), 10000));

		// an incomplete address is not saved
		AddressActivity blank = (AddressActivity) open(tap(manage, R.id.ll_img, AddressActivity.class));
		ShadowToast.reset();
		blank.findViewById(R.id.btn_address_save).performClick();
		assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

		manage.findViewById(R.id.iv_address_delete).performClick();
		latestDialog().findViewById(R.id.ll_delete).performClick();
		assertTrue(AppHost.waitUntil(() -> manage.findViewById(R.id.mlv).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, manage.findViewById(R.id.ll_zwsj).getVisibility());
		manage.findViewById(R.id.iv_address_delete).performClick();
		assertEquals("地址不能为空", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	// ---- helpers

	/** taps a view and returns the screen it starts, which must be of the given class */
	private static Intent tap(Activity activity, int id, Class<? extends Activity> next) {
		activity.findViewById(id).performClick();
		Intent intent = AppHost.waitForNext(activity, 5000);
		assertNotNull(intent);
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** the texts of each row of a list, once its answer has come */
	private static List<String> rows(Activity activity, int listId) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
		AppHost.waitUntil(() -> list.getAdapter() != null, 10000);
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			collect(adapter.getView(i, null, list), sb);
			rows.add(sb.toString());
		}
		return rows;
	}

	private static void collect(View view, StringBuilder sb) {
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void fill(AddressActivity form, String name, String phone, String province, String city, String area, String address) {
		((EditText) form.findViewById(R.id.et_address_name)).setText(name);
		((EditText) form.findViewById(R.id.et_address_phone)).setText(phone);
		((EditText) form.findViewById(R.id.et_address_province)).setText(province);
		((EditText) form.findViewById(R.id.et_address_city)).setText(city);
		((EditText) form.findViewById(R.id.et_address_area)).setText(area);
		((EditText) form.findViewById(R.id.et_address_detail)).setText(address);
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}
}
