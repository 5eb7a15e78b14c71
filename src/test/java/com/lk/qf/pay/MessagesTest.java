package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.InfoDetailCardActivity;
import com.lk.qf.pay.activity.InfoDetailNoticeActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MessageListActivity;
import com.lk.qf.pay.activity.MoreActivity;
import com.lk.qf.pay.activity.RemindDetailActivity;
import com.lk.qf.pay.activity.ZWTDetailActivity;
import com.lk.qf.pay.activity.ZWTMessageActivity;
import com.lk.qf.pay.activity.ZWTTradeDetailActivity;
import com.lk.qf.pay.adapter.TradeAdapter;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.beans.Card;
import com.lk.qf.pay.beans.NotityInfo;
import com.lk.qf.pay.db.BankMessageManager;
import com.lk.qf.pay.db.BankMessageParseManager;
import com.lk.qf.pay.db.DatabaseManager;
import com.lk.qf.pay.db.NofityInfoManager;
import com.lk.qf.pay.db.RegularManager;
import com.lk.qf.pay.db.entity.BankMessage;
import com.lk.qf.pay.db.entity.BankMessageParse;
import com.lk.qf.pay.db.entity.Regular;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.service.ServerHeartService;
import com.lk.qf.pay.wedget.LetterSpacingTextView;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.HeartPeer;
import standin.server.PayServer;

/** Notices, push messages, the heartbeat service and account tracking. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private static final String PHONE = "13800000001";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		HeartPeer.get().reset();
		server.addUser(PHONE, "张三", "partner123", 8);
		DatabaseManager.getInstance(MApplication.getInstance());
		// the app's database outlives a test: start without the notices an earlier one stored
		NofityInfoManager.getInstance(MApplication.getInstance()).deleteAll(PHONE);
	}

	private MainTabActivity notifyTab() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "partner123");
		main.findViewById(R.id.tab_notify).performClick();
		return main;
	}

	private static ListAdapter adapterOf(MainTabActivity main, int id, int count) {
		AppHost.waitUntil(() -> {
			ListView l = (ListView) main.findViewById(id);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == count;
		}, 10000);
		ListView list = (ListView) main.findViewById(id);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(count, list.getAdapter().getCount());
		return list.getAdapter();
	}

	@Test
	public void noticeTabsListEachTypeAndOpenTheNotice() {
		server.store().addNotice(0, "系统维护", "今晚停机", "<p>今晚 23 点停机维护</p>", "");
		server.store().addNotice(0, "费率调整", "下月起", "<p>费率调整说明</p>", "");
		server.store().addNotice(1, "刷卡有礼", "活动进行中", "<p>活动细则</p>", "img/act.png");
		server.store().addNotice(2, "行业动态", "支付新规", "<p>新规全文</p>", "img/news.png");
		MainTabActivity main = notifyTab();

		ListAdapter notices = adapterOf(main, R.id.mlv2, 2);
		assertEquals("费率调整", ((Card) notices.getItem(0)).getDescription());
		assertEquals("系统维护", ((Card) notices.getItem(1)).getDescription());

		main.findViewById(R.id.ll_new_activity).performClick();
		ListAdapter activities = adapterOf(main, R.id.mlv2, 1);
		assertEquals("刷卡有礼", ((Card) activities.getItem(0)).getDescription());

		main.findViewById(R.id.ll_industry_information).performClick();
		// the activities list also holds one notice: wait until the news list has replaced it
		AppHost.waitUntil(() -> {
			ListAdapter shown = ((ListView) main.findViewById(R.id.mlv2)).getAdapter();
			return shown.getCount() == 1 && !"刷卡有礼".equals(((Card) shown.getItem(0)).getDescription());
		}, 10000);
		ListAdapter news = adapterOf(main, R.id.mlv2, 1);
		View row = news.getView(0, null, (ListView) main.findViewById(R.id.mlv2));
		assertEquals("行业动态", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("支付新规", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());

		row.performClick();
		Intent detail = AppHost.waitForNext(main, 10000);
		assertEquals(InfoDetailCardActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("<p>新规全文</p>", detail.getStringExtra("content"));
		assertEquals(2, detail.getIntExtra("currenttype", -1));
		InfoDetailCardActivity card = Robolectric.buildActivity(InfoDetailCardActivity.class, detail).setup().get();
		assertEquals("行业动态", ((TextView) card.findViewById(R.id.tv_msg_title)).getText().toString());
	}

	@Test
	public void allTabPagesThroughEveryNoticeAndOpensOne() {
		for (int i = 1; i <= 12; i++) {
			server.store().addNotice(i % 3, "通知" + i, "摘要" + i, "<p>内容" + i + "</p>", i % 3 == 0 ? "" : "img/" + i + ".png");
		}
		MainTabActivity main = notifyTab();
		adapterOf(main, R.id.mlv2, 4);
		main.findViewById(R.id.ll_all).performClick();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.lv_all);

		scroll.setRefreshing(false);
		ListAdapter all = adapterOf(main, R.id.mlv, 10);
		NotityInfo newest = (NotityInfo) all.getItem(0);
		assertEquals("通知12", newest.getTitle());
		assertEquals("0", newest.getMessageType());

		scroll.setRefreshing(false);
		all = adapterOf(main, R.id.mlv, 12);
		assertEquals("通知1", ((NotityInfo) all.getItem(11)).getTitle());

		// past the last page the app says so and asks nothing more
		scroll.setRefreshing(false);
		assertEquals("没有更多数据啦", ShadowToast.getTextOfLatestToast());
		assertEquals(12, all.getCount());

		View row = all.getView(1, null, (ListView) main.findViewById(R.id.mlv));
		row.findViewById(R.id.ll_notice_item).performClick();
		Intent detail = AppHost.waitForNext(main, 10000);
		assertEquals(InfoDetailNoticeActivity.class.getName(), detail.getComponent().getClassName());
		NotityInfo info = (NotityInfo) detail.getSerializableExtra("data");
		assertEquals("通知11", info.getTitle());
		assertEquals("<p>内容11</p>", info.getMessageContent());
		InfoDetailNoticeActivity screen = Robolectric.buildActivity(InfoDetailNoticeActivity.class, detail).setup().get();
		assertEquals("通知11", ((TextView) screen.findViewById(R.id.tv_msg_title)).getText().toString());
		assertTrue(AppHost.texts(screen).contains("行业资讯详情"));
	}

	@Test
	public void messageListShowsTheNoticesOfTheChosenKind() {
		server.store().addNotice(1, "刷卡有礼", "活动进行中", "<p>活动细则</p>", "img/act.png");
		server.store().addNotice(0, "系统维护", "今晚停机", "<p>停机</p>", "");
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class,
				new Intent().putExtra("notifystyle", "new_activity")).setup().get();
		ListView mlv = (ListView) list.findViewById(R.id.mlv);
		AppHost.waitUntil(() -> mlv.getAdapter() != null && mlv.getAdapter().getCount() == 1, 10000);
		assertEquals("刷卡有礼", ((Card) mlv.getAdapter().getItem(0)).getDescription());

		// opened without a kind, the list starts on the notices
		MessageListActivity plain = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView notices = (ListView) plain.findViewById(R.id.mlv);
		assertTrue(AppHost.waitUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1, 10000));
		assertEquals("系统维护", ((Card) notices.getAdapter().getItem(0)).getDescription());
	}

	// ---------------------------------------------------------------- push

	private static Context app() {
		return MApplication.getInstance();
	}

	private static String message(String type, int id, String title, String summary, String content, String logo) {
		return "{\"data\":{\"MessageId\":" + id + ",\"MessageTitle\":\"" + title + "\",\"MessageSummary\":\"" + summary
				+ "\",\"DataType\":\"" + type + "\",\"Message\":\"" + content + "\",\"MessageLogo\":\"" + logo + "\"}}";
	}

	private static List<Notification> notifications() {
		AppHost.waitUntil(() -> false, 200);
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static Intent target(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void guestMessageRemindsAndIsAcknowledged() {
		MainScreenTest.logInToMainScreen(PHONE, "partner123");
		XGPushManager.pushTextMessage(app(), "", message("GUEST", 77, "欢迎体验", "游客可浏览首页", "", ""), null);
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		Intent remind = target(shown.get(0));
		assertEquals(RemindDetailActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("欢迎体验", remind.getStringExtra("title"));
		assertTrue(NofityInfoManager.getInstance(app()).queryAll(PHONE).isEmpty());

		ActivityController<RemindDetailActivity> screen = Robolectric.buildActivity(RemindDetailActivity.class, remind).setup();
		assertEquals("游客可浏览首页", ((TextView) screen.get().findViewById(R.id.tv_msg_content)).getText().toString());
		assertTrue(AppHost.waitUntil(() -> HeartPeer.get().noticeAcks().contains("77"), 5000));
		screen.destroy();
	}

	@Test
	public void noticeMessagesAreStoredAndOpenTheirNotice() {
		MainScreenTest.logInToMainScreen(PHONE, "partner123");
		// rows are keyed by phone and time (to the second), so the messages come a second apart
		XGPushManager.pushTextMessage(app(), "", message("GG", 5, "停机公告", "今晚停机", "<p>停机说明</p>", ""), null);
		AppHost.waitUntil(() -> false, 1100);
		XGPushManager.pushTextMessage(app(), "", message("HYZX", 6, "行业新闻", "新规", "<p>新规全文</p>", "img/n.png"), null);
		AppHost.waitUntil(() -> false, 1100);
		XGPushManager.pushTextMessage(app(), "", message("ZXHD", 7, "新活动", "有礼", "<p>活动</p>", "img/a.png"), null);
		AppHost.waitUntil(() -> NofityInfoManager.getInstance(app()).queryAll(PHONE).size() == 3, 3000);

		List<NotityInfo> stored = NofityInfoManager.getInstance(app()).queryAll(PHONE);
		assertEquals(3, stored.size());
		assertEquals("GG", stored.get(0).getMessageType());
		assertEquals("<p>停机说明</p>", stored.get(0).getMessageContent());
		assertEquals("HYZX", stored.get(1).getMessageType());
		assertEquals("img/n.png", stored.get(1).getPictrue());
		assertEquals("ZXHD", stored.get(2).getMessageType());

		Notification last = notifications().get(0);
		Intent open = target(last);
		assertEquals(InfoDetailNoticeActivity.class.getName(), open.getComponent().getClassName());
		NotityInfo item = (NotityInfo) open.getSerializableExtra("data");
		assertEquals("ZXHD", item.getMessageType());
		assertEquals("img/a.png", item.getPictrue());
		ActivityController<InfoDetailNoticeActivity> screen = Robolectric.buildActivity(InfoDetailNoticeActivity.class, open).setup();
		assertEquals(item.getTime(), ((TextView) screen.get().findViewById(R.id.tv_msg_time)).getText().toString());
		assertEquals("true", MApplication.getInstance().getMySharedPref().getSharePrefString("isrefresh"));
		// the receiver files pushed notices under id 1, the id it shows their notification with
		assertEquals(1, item.getMessageId());
		assertTrue(AppHost.waitUntil(() -> HeartPeer.get().noticeAcks().contains("1"), 5000));
		screen.destroy();
	}

	@Test
	public void shownNotificationsAreStored() {
		MainScreenTest.logInToMainScreen(PHONE, "partner123");
		XGPushManager.pushNotification(app(), 901, "到账提醒", "您有一笔款项到账", InfoDetailNoticeActivity.class.getName());
		AppHost.waitUntil(() -> false, 300);
		Cursor c = DatabaseManager.getInstance(app()).getReadableDatabase().rawQuery("select msg_id, title, content, activity from XGNotification where msg_id = 901", null);
		assertTrue(c.moveToFirst());
		assertEquals(901, c.getLong(0));
		assertEquals("到账提醒", c.getString(1));
		assertEquals("您有一笔款项到账", c.getString(2));
		c.close();
	}

	@Test
	public void malformedMessagesStoreAndShowNothing() {
		MainScreenTest.logInToMainScreen(PHONE, "partner123");
		XGPushManager.pushTextMessage(app(), "", "not json {", null);
		XGPushManager.pushTextMessage(app(), "", "{\"data\":{\"MessageTitle\":\"无类型\"}}", null);
		XGPushManager.pushTextMessage(app(), "", message("GUEST", 8, "", "没有标题", "", ""), null);
		assertTrue(notifications().isEmpty());
		assertTrue(NofityInfoManager.getInstance(app()).queryAll(PHONE).isEmpty());
	}

	// ---------------------------------------------------------------- heartbeat

	private static final String ICBC_MESSAGE = "您尾号1234的卡12月13日10:05工资收入5,000.00元，余额12,345.67元。【工商银行】";

	/** logs in, binds a card of bankId and runs the heartbeat service the main screen starts */
	private ServiceController<ServerHeartService> heartbeatAfterLogin(String bankId) {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "partner123");
		MApplication.getInstance().getUser_2().cardInfo = new Gson().fromJson(
				"{\"cardNo\":\"6222020000001234\",\"bank\":\"工商银行\",\"bankId\":\"" + bankId + "\"}", BankCardItem.class);
		return heartbeat(main);
	}

	/** runs the heartbeat service the main screen started */
	private static ServiceController<ServerHeartService> heartbeat(MainTabActivity main) {
		Intent started;
		while ((started = shadowOf(main).getNextStartedService()) != null
				&& !ServerHeartService.class.getName().equals(started.getComponent().getClassName())) {
			// the update checks each screen starts
		}
		assertNotNull(started);
		assertTrue(started == MApplication.getInstance().heartIntent || started.filterEquals(MApplication.getInstance().heartIntent));
		ServiceController<ServerHeartService> service = Robolectric.buildService(ServerHeartService.class, started).create().startCommand(0, 1);
		assertTrue(AppHost.waitUntil(() -> HeartPeer.get().loggedIn(PHONE) && HeartPeer.get().heartbeats(PHONE) > 0, 10000));
		return service;
	}

	private static void addIcbcRule() {
		Regular r = new Regular();
		r.BankCode = "0102";
		r.BankName = "工商银行";
		r.Tail = "(?<=尾号)\\d{4}";
		r.Income = "工资收入";
		r.Cost = "支出";
		r.TranAmount = "(?<=收入)[\\d,]+\\.\\d{2}";
		r.Balance = "(?<=余额)[\\d,]+\\.\\d{2}";
		r.TranTime = "\\d{1,2}月\\d{1,2}日\\d{2}:\\d{2}";
		RegularManager.getInstance(app()).insertOne(r);
	}

	@Test
	public void heartbeatDeliversBankMessagesAndStopsOnLogOut() throws Exception {
		addIcbcRule();
		ServiceController<ServerHeartService> service = heartbeatAfterLogin("0102");
		try {
			String code = HeartPeer.get().pushInfo(PHONE, ICBC_MESSAGE);
			assertTrue(AppHost.waitUntil(() -> HeartPeer.get().acknowledged(code), 10000));
			AppHost.waitUntil(() -> BankMessageParseManager.getInstance(app()).queryOne(code) != null, 3000);
			assertEquals(ICBC_MESSAGE, BankMessageManager.getInstance(app()).queryOne(code).message);
			BankMessageParse parse = BankMessageParseManager.getInstance(app()).queryOne(code);
			assertEquals("1234", parse.tail);
			assertEquals("0", parse.tradeType);
			assertEquals("5000.00", parse.tradeNum);
			assertEquals("12345.67", parse.balance);
			assertEquals("12月13日10:05", parse.tradeTime);
			AppHost.waitUntil(() -> !notifications().isEmpty(), 3000);
			Notification n = notifications().get(0);
			assertEquals(ZWTMessageActivity.class.getName(), target(n).getComponent().getClassName());

			// log out: More sends the same intent with isStop
			MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
			more.findViewById(R.id.btn_exit).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.waitForNext(more, 5000);
			Intent stop;
			while ((stop = shadowOf(more).getNextStartedService()) != null
					&& !ServerHeartService.class.getName().equals(stop.getComponent().getClassName())) {
				// the update check the screen starts
			}
			assertTrue(stop.getBooleanExtra("isStop", false));
			service.withIntent(stop).startCommand(0, 2);
			assertFalse(service.get().loginSuccess);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void messageOfABankWithoutRulesIsKeptUnparsed() throws Exception {
		ServiceController<ServerHeartService> service = heartbeatAfterLogin("9999");
		try {
			String code = HeartPeer.get().pushInfo(PHONE, "您的账户有一笔变动。【某银行】");
			assertTrue(AppHost.waitUntil(() -> HeartPeer.get().acknowledged(code), 10000));
			AppHost.waitUntil(() -> BankMessageManager.getInstance(app()).queryOne(code) != null, 3000);
			assertEquals("您的账户有一笔变动。【某银行】", BankMessageManager.getInstance(app()).queryOne(code).message);
			assertNull(BankMessageParseManager.getInstance(app()).queryOne(code));
			assertTrue(AppHost.waitUntil(() -> !notifications().isEmpty(), 3000));
		} finally {
			service.destroy();
		}
	}

	// ---------------------------------------------------------------- account tracking (账务通)

	private static final String CARD = "6222020000001234";

	/** the home screen's 账务通 entry, for a user whose settlement card is CARD */
	private ZWTDetailActivity openAccountTracking() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "partner123");
		MApplication.getInstance().getUser_2().cardInfo = new Gson().fromJson(
				"{\"cardNo\":\"" + CARD + "\",\"bank\":\"工商银行\",\"bankId\":\"0102\"}", BankCardItem.class);
		return accountTracking(main);
	}

	private static ZWTDetailActivity accountTracking(MainTabActivity main) {
		Intent open = AppHost.tapHome(main, "账务通");
		assertEquals(ZWTDetailActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ZWTDetailActivity.class, open).setup().get();
	}

	/** a bank message as the heartbeat service stores it: the text and its parsed form */
	private static void storeBankMessage(String code, String text, String time, String content, String num, String balance, String type) {
		BankMessage m = new BankMessage();
		m.phone = PHONE;
		m.messageCode = code;
		m.message = text;
		BankMessageManager.getInstance(app()).insertOne(m);
		BankMessageParse p = new BankMessageParse();
		p.phone = PHONE;
		p.BankCode = "0102";
		p.MessageCode = code;
		p.tradeTime = time;
		p.tradeContent = content;
		p.tradeNum = num;
		p.balance = balance;
		p.tradeType = type;
		BankMessageParseManager.getInstance(app()).insertOne(p);
	}

	@Test
	public void bankMessageToTheBoundCardIsListedInAccountTrackingAndOpens() throws Exception {
		BankMessageParseManager.getInstance(app()).deleteAll();
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "partner123");
		BindBankCardActivity bind = Robolectric.buildActivity(BindBankCardActivity.class, AppHost.tapHome(main, "绑定银行卡")).setup().get();
		((EditText) bind.findViewById(R.id.et_card_no)).setText(CARD);
		((EditText) bind.findViewById(R.id.et_bank_name)).setText("工商银行");
		bind.findViewById(R.id.btn_bind_card).performClick();
		assertTrue(AppHost.waitUntil(bind::isFinishing, 10000));
		ServiceController<ServerHeartService> service = heartbeat(main);
		try {
			assertNotNull(HeartPeer.get().pushInfo(PHONE, ICBC_MESSAGE));
			assertTrue(AppHost.waitUntil(() -> !notifications().isEmpty(), 10000));
			ZWTMessageActivity shown = Robolectric.buildActivity(ZWTMessageActivity.class, target(notifications().get(0))).setup().get();
			assertEquals(ICBC_MESSAGE, ((TextView) shown.findViewById(R.id.contentText)).getText().toString());

			ListView trades = (ListView) accountTracking(main).findViewById(R.id.tradeList);
			assertEquals(1, trades.getAdapter().getCount());
			assertEquals("￥+5000.00", ((TextView) trades.getAdapter().getView(0, null, trades).findViewById(R.id.numText)).getText().toString());
			trades.performItemClick(null, 0, 0);
			TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.contentText);
			assertEquals(ICBC_MESSAGE, text.getText().toString());
		} finally {
			service.destroy();
		}
	}

	private static String toastText() {
		AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	@Test
	public void accountTrackingShowsMovementsBalanceAndTheBanksFlow() {
		BankMessageParseManager.getInstance(app()).deleteAll();
		storeBankMessage("Z1", "工资收入5,000.00元，余额12,345.67元", "12月13日10:05", "工资收入", "5000.00", "12345.67", "0");
		storeBankMessage("Z2", "您的账户有一笔变动", null, null, null, null, "1");
		server.store().cardAccounts().addCard(CARD, "张三", 734567);
		server.store().cardAccounts().addMovement(CARD, "20261213", 500000, true);
		server.store().cardAccounts().addMovement(CARD, "20261212", 12300, false);

		ZWTDetailActivity zwt = openAccountTracking();
		assertEquals("工商银行", ((TextView) zwt.findViewById(R.id.bankName)).getText().toString());
		LetterSpacingTextView cardNum = (LetterSpacingTextView) zwt.findViewById(R.id.cardNum);
		assertTrue(cardNum.getText().toString().endsWith("1234"));
		assertFalse(cardNum.getText().toString().contains("020000001"));
		ListView trades = (ListView) zwt.findViewById(R.id.tradeList);
		assertTrue(trades.getAdapter() instanceof TradeAdapter);
		assertEquals(1, trades.getAdapter().getCount());
		View row = trades.getAdapter().getView(0, null, trades);
		assertEquals("￥+5000.00", ((TextView) row.findViewById(R.id.numText)).getText().toString());
		assertEquals("余额：12345.67", ((TextView) row.findViewById(R.id.balanceText)).getText().toString());

		// the message the parse could not fill is under the second tab
		zwt.findViewById(R.id.tab2).performClick();
		assertEquals("通知：您的账户有一笔变动", trades.getAdapter().getItem(0));

		zwt.findViewById(R.id.yecx).performClick();
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals("余额为12222.67元", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		zwt.findViewById(R.id.jymx).performClick();
		Intent next = AppHost.waitForNext(zwt, 5000);
		assertEquals(ZWTTradeDetailActivity.class.getName(), next.getComponent().getClassName());
		ZWTTradeDetailActivity detail = Robolectric.buildActivity(ZWTTradeDetailActivity.class, next).setup().get();
		ListView flow = (ListView) detail.findViewById(R.id.tradeList);
		AppHost.waitUntil(() -> flow.getAdapter() != null, 10000);
		assertEquals(2, flow.getAdapter().getCount());
		assertEquals("￥+5000.00", ((TextView) flow.getAdapter().getView(0, null, flow).findViewById(R.id.numText)).getText().toString());
		assertEquals("￥-123.00", ((TextView) flow.getAdapter().getView(1, null, flow).findViewById(R.id.numText)).getText().toString());
	}

	@Test
	public void bankQueriesForACardOfAnotherHolderFail() {
		server.store().cardAccounts().addCard(CARD, "李四", 100);
		ZWTDetailActivity zwt = openAccountTracking();
		zwt.findViewById(R.id.yecx).performClick();
		assertEquals("查询失败", toastText());

		zwt.findViewById(R.id.jymx).performClick();
		ZWTTradeDetailActivity detail = Robolectric.buildActivity(ZWTTradeDetailActivity.class, AppHost.waitForNext(zwt, 5000)).setup().get();
		AppHost.waitUntil(() -> false, 1500);
		assertNull(((ListView) detail.findViewById(R.id.tradeList)).getAdapter());
		assertEquals("查询失败", toastText());
	}
}
