package com.lk.qf.pay;

import static com.lk.qf.pay.AppHost.next;
import static com.lk.qf.pay.AppHost.tapHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.lk.qf.pay.activity.ActiveEquipIntroActivity;
import com.lk.qf.pay.activity.BalanceResultActivity;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.CashInAmountActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MerchantListActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeInfoActivity;
import com.lk.qf.pay.activity.swing.ActiveEqipByBlueActivity;
import com.lk.qf.pay.activity.swing.ActiveEqipConfirmActivity;
import com.lk.qf.pay.activity.swing.CardBalanceByBlueActivity;
import com.lk.qf.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.activity.swing.CashInConfirmActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;
import com.lk.qf.pay.activity.swing.SwingCardConfirmActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.tool.MerchantInfoTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.reader.M1Reader;
import standin.server.PayServer;
import standin.server.Store;

/** Card payments through the M1 reader: collection (收款), card balance, device activation, and their declines. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	private static final String PHONE = "13900000007", PASSWORD = "merchant77";
	private static final String KSN = "65010000007301", MASTER_KEY = "5C1E7A3B90D2F4681B7E0A4C3D9F2516";
	private static final String PAN = "6222020200117788990", PIN = "135790";

	private PayServer server;
	private Store.Terminal terminal;
	private M1Reader reader;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(PHONE, "王五", PASSWORD);
		terminal = server.addTerminal(KSN, MASTER_KEY, 1);
		server.bindTerminal(PHONE, KSN);
		server.store().cardAccounts().addCard(PAN, "王五", 50000);
		server.store().cardAccounts().setPin(PAN, PIN);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		reader = new M1Reader("M1-07301", "00:1B:35:0A:73:01", "P18030000007301", KSN, MASTER_KEY);
		ReaderRadio.place(reader);
	}

	@After
	public void tearDown() throws Exception {
		if (BLEConnectBinder.getInstance(null).getBluetoothState() == 2) {
			BLEConnectBinder.getInstance(null).disConnect();
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	/** logs in; the merchant and the settlement card are the user's own from earlier sessions */
	private MainTabActivity logIn() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		AppHost.merchantAndCard(main, PHONE, "M8610000070001", "6217000010007788");
		return main;
	}


	private <A extends Activity> A open(Class<A> screen, Intent intent) {
		A a = Robolectric.buildActivity(screen, intent).setup().get();
		// the reader screens make the SDK's crash handler the default, which ends the process; keep the runner's
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		return a;
	}

	/** the card screen reads the card on the reader and goes on to its confirm screen */
	private <A extends Activity> A readCard(Activity byBlue, Class<A> confirm) {
		Intent intent = next(byBlue, confirm);
		return open(confirm, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Store.Payment payment() {
		return server.store().payments.get(server.store().payments.size() - 1);
	}

	/** 收款 up to the confirm screen, with the reader rate loaded */
	private CashInConfirmActivity collectUpToConfirm(String yuan) {
		MainTabActivity main = logIn();
		CashInAmountActivity amount = open(CashInAmountActivity.class, tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText(yuan);
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		assertEquals(yuan, text(info, R.id.tv_amount));
		assertEquals("王五便利店", text(info, R.id.tv_select_merchant));
		assertEquals("建设银行   (7788)", text(info, R.id.tv_debit_card));
		info.findViewById(R.id.ll_submit).performClick();
		CashInByBlueActivity byBlue = open(CashInByBlueActivity.class, next(info, CashInByBlueActivity.class));
		CashInConfirmActivity confirm = readCard(byBlue, CashInConfirmActivity.class);
		assertTrue(AppHost.waitUntil(() -> text(confirm, R.id.cashin_pay_rate_text).contains("0.63%"), 20000));
		return confirm;
	}

	private ShowMsgActivity signAndPay(SwingCardConfirmActivity confirm) {
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		SignaturePadActivity pad = open(SignaturePadActivity.class, next(confirm, SignaturePadActivity.class));
		AppHost.sign(pad);
		Intent result = next(pad, ShowMsgActivity.class);
		return open(ShowMsgActivity.class, result);
	}

	@Test
	public void collectsAPaymentFromTheSwipedCard() {
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));
		CashInConfirmActivity confirm = collectUpToConfirm("100.00");
		ShowMsgActivity shown = signAndPay(confirm);

		assertTrue(shown.getIntent().getBooleanExtra("code", false));
		assertEquals("交易成功", text(shown, R.id.tv_show_msg_info));
		Store.Payment p = payment();
		assertEquals("paid", p.status);
		assertEquals(10000, p.amount);
		assertEquals(263, p.fee);
		assertEquals(PAN, p.cardNo);
		assertEquals("M8610000070001", p.merchantNo);
		assertFalse(p.signature.isEmpty());
		assertEquals(40000, balanceOf(PAN));
	}

	@Test
	public void aPaymentOverTheCardBalanceIsDeclined() {
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));
		ShowMsgActivity shown = signAndPay(collectUpToConfirm("600.00"));

		assertFalse(shown.getIntent().getBooleanExtra("code", true));
		assertEquals("51", shown.getIntent().getStringExtra("codes"));
		assertEquals("错误码:51", text(shown, R.id.tv_show_msg_info2));
		assertEquals("declined", payment().status);
		assertEquals(50000, balanceOf(PAN));
	}

	@Test
	public void aWrongPinIsDeclined() {
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", "000000"));
		ShowMsgActivity shown = signAndPay(collectUpToConfirm("10.00"));

		assertEquals("55", shown.getIntent().getStringExtra("codes"));
		assertEquals(50000, balanceOf(PAN));
	}

	@Test
	public void aPinCancelledOnTheReaderEndsTheCollection() {
		M1Reader.Card card = new M1Reader.Card(PAN, "2711", "Wang Wu", null);
		reader.present(card);
		MainTabActivity main = logIn();
		CashInAmountActivity amount = open(CashInAmountActivity.class, tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText("20.00");
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		info.findViewById(R.id.ll_submit).performClick();
		CashInByBlueActivity byBlue = open(CashInByBlueActivity.class, next(info, CashInByBlueActivity.class));
		assertTrue(AppHost.waitUntil(reader::isAskingPin, 40000));
		reader.pressCancel();
		assertTrue(AppHost.waitUntil(byBlue::isFinishing, 20000));
		assertTrue(AppHost.waitUntil(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(null, shadowOf(byBlue).getNextStartedActivity());
		assertTrue(server.store().payments.isEmpty());
	}

	@Test
	public void aCollectionWithoutASettlementCardAsksToBindOne() {
		MainTabActivity main = logIn();
		MApplication.getInstance().getUser_2().cardInfo = null;
		CashInAmountActivity amount = open(CashInAmountActivity.class, tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText("20.00");
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		assertEquals("王五便利店", text(info, R.id.tv_select_merchant));
		info.findViewById(R.id.ll_submit).performClick();
		assertEquals("暂无结算卡,请先确认是否绑卡", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.rl_debit_card).performClick();
		next(info, BindBankCardActivity.class);
	}

	@Test
	public void showsTheCardBalance() {
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));
		MainTabActivity main = logIn();
		CardBalanceByBlueActivity byBlue = open(CardBalanceByBlueActivity.class, tapHome(main, "查询余额"));
		CardBalanceConfirmActivity confirm = readCard(byBlue, CardBalanceConfirmActivity.class);
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		Intent result = next(confirm, BalanceResultActivity.class);
		assertTrue(result.getBooleanExtra("code", false));
		assertEquals("500.00", result.getStringExtra("balance"));
		BalanceResultActivity shown = open(BalanceResultActivity.class, result);
		assertEquals("￥500.00", text(shown, R.id.tv_pay_amount));
	}

	@Test
	public void activatesTheReader() {
		terminal.activateStatus = 0;
		terminal.amountPay = "9900";
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));
		MainTabActivity main = logIn();
		ActiveEquipIntroActivity intro = open(ActiveEquipIntroActivity.class, tapHome(main, "设备激活说明"));
		intro.findViewById(R.id.btn_ok).performClick();
		ActiveEqipByBlueActivity byBlue = open(ActiveEqipByBlueActivity.class, next(intro, ActiveEqipByBlueActivity.class));
		ActiveEqipConfirmActivity confirm = readCard(byBlue, ActiveEqipConfirmActivity.class);
		assertTrue(AppHost.waitUntil(() -> text(confirm, R.id.cashin_pay_rate_text).contains("0.63%"), 20000));
		assertEquals("99.00", text(confirm, R.id.tv_pay_amount));
		ShowMsgActivity shown = signAndPay(confirm);

		assertTrue(shown.getIntent().getBooleanExtra("code", false));
		assertEquals("JH", payment().kind);
		assertEquals(9900, payment().amount);
		assertEquals(1, terminal.activateStatus);
		assertEquals(40100, balanceOf(PAN));
	}

	@Test
	public void collectsATappedCardByYsfWithoutASignature() {
		server.store().records.addApprovedMerchant(PHONE, "王五宾馆", "上海", "T1", "7011");
		String shop = server.store().records.addApprovedMerchant(PHONE, "王五便利店", "上海", "T1", "5411").get("mno");
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", null).tapped());
		MainTabActivity main = logIn();
		// the merchant list loads the user's merchants from the server into the app
		MerchantListActivity merchants = open(MerchantListActivity.class, tapHome(main, "商户列表"));
		assertTrue(AppHost.waitUntil(() -> new MerchantInfoTools(merchants).getCanUseMerchant().size() == 2, 10000));
		CashInAmountActivity amount = open(CashInAmountActivity.class, tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText("100.00");
		amount.findViewById(R.id.btn_ysf).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		assertEquals("0.38", text(info, R.id.tv_server_charge));
		assertEquals("王五便利店", text(info, R.id.tv_select_merchant)); // the merchant whose MCC takes 云闪付
		info.findViewById(R.id.ll_submit).performClick();
		CashInByBlueActivity byBlue = open(CashInByBlueActivity.class, next(info, CashInByBlueActivity.class));
		CashInConfirmActivity confirm = readCard(byBlue, CashInConfirmActivity.class);
		assertTrue(AppHost.waitUntil(() -> text(confirm, R.id.cashin_pay_rate_text).contains("0.63%"), 20000));
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		ShowMsgActivity shown = open(ShowMsgActivity.class, next(confirm, ShowMsgActivity.class));

		assertEquals("交易成功", text(shown, R.id.tv_show_msg_info));
		Store.Payment p = payment();
		assertEquals("paid", p.status);
		assertEquals(38, p.fee);
		assertEquals(PAN, p.cardNo);
		assertEquals(shop, p.merchantNo);
		assertTrue(p.signature == null || p.signature.isEmpty());
		assertEquals(40000, balanceOf(PAN));
	}

	private long balanceOf(String pan) {
		return server.store().cardAccounts().balance(pan);
	}
}
