package com.lk.qf.pay;

import static com.lk.qf.pay.AppHost.next;
import static com.lk.qf.pay.AppHost.tapHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.BalanceResultActivity;
import com.lk.qf.pay.activity.CashInAmountActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeInfoActivity;
import com.lk.qf.pay.activity.swing.CardBalanceByBlueActivity;
import com.lk.qf.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.activity.swing.CashInConfirmActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;
import com.lk.qf.pay.activity.swing.SwingCardByBlueActivity;
import com.lk.qf.pay.activity.swing.SwingCardConfirmActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.MApplication;
import com.symevan.enums.BluetoothType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.reader.DHReader;
import standin.reader.M1Reader;
import standin.reader.SymevanReader;
import standin.server.PayServer;
import standin.server.Store;

/**
 * Reading a card, collection and card balance through the readers other than M1: the symevan SPP readers
 * (BB/DB, DevType 3, PIN on the phone; ZCPB, DevType 2, PIN on its keypad) and the DHPB reader (DevType 4).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherReadersTest {

	private static final String PHONE = "13900000014", PASSWORD = "merchant14";
	/** the symevan reader's terminal; the app decrypts its PIN key (PinDes) under this main key */
	private static final String SN = "82300000001414", MASTER_KEY = "11111111111111110123456789ABCDEF";
	private static final String PAN = "6222020200114141414";

	private PayServer server;
	private SymevanReader reader;
	private BluetoothDevice device;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private DHReader dhReader;
	private Store.Terminal terminal;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(PHONE, "王五", PASSWORD);
		terminal = server.addTerminal(SN, MASTER_KEY, 1);
		server.bindTerminal(PHONE, SN);
		reader = new SymevanReader("DB-01414", "00:1B:35:0B:14:14", SN);
		device = ReaderRadio.place(reader);
	}

	@After
	public void tearDown() throws Exception {
		BluetoothConnection con = MApplication.getInstance().bluetoothConnection;
		if (dhReader != null) {
			con.bluetooth_dh.pos.onDestroy(); // the service is process-wide; the next test makes a new one
		}
		if (con.bluetooth_zc._spp != null) {
			con.bluetooth_zc.disConnect(); // the link is process-wide; the next test starts unconnected
		}
		if (con.bluetooth_zc_key._spp != null || con.bluetooth_zc_key._ble != null) {
			con.bluetooth_zc_key.disConnect();
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	/**
	 * Opens the add-credit-card screen, taps "read the card", and connects the reader from the screen's
	 * device list. The app's scan (BluetoothConnection.dealFindDevice) keeps only names starting M1, YH or MP,
	 * so the test lists the reader as the scan reports a found device (showDeviceList) and taps its button.
	 */
	private ReadCardByBlueActivity startReading() {
		AppHost.logIn(PHONE, PASSWORD);
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		read.showDeviceList(device);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) read.findViewById(R.id.lv_device);
		View item = list.getAdapter().getView(0, null, list);
		item.findViewById(R.id.btn_connect).performClick();
		return read;
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.all_status)).getText().toString();
	}

	private static boolean waitingForCard(Activity read) {
		return status(read).equals("此终端已经绑定,请用刷卡器刷卡/插卡...");
	}

	@Test
	public void readsASwipedCardThroughTheSymevanReader() {
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		assertEquals(3, BluetoothConnection.DevType);
		M1Reader.Card card = new M1Reader.Card(PAN, "2711", "Wang Wu", "135790");
		reader.swipe(card);

		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		PosData pos = PosData.getPosData();
		assertEquals(PAN, pos.getCardNo());
		assertEquals(SN, pos.getTermNo());
		assertEquals(card.track2() + "|", pos.getTrack());
		assertEquals("01", pos.getMediaType());
	}

	@Test
	public void aBadSwipeAsksForAnotherAndTheNextOneReads() {
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		reader.swipeBadly();
		assertTrue(AppHost.waitUntil(() -> status(read).equals("刷卡错误，请重新刷卡..."), 10000));
		assertFalse(read.isFinishing());

		reader.swipe(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		assertTrue(AppHost.waitUntil(read::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		assertEquals(PAN, PosData.getPosData().getCardNo());
	}

	@Test
	public void aChipCardPulledOutBeforeItsResetEndsTheRead() {
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		reader.insert(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		reader.remove();

		// the reset finds no card: the screen closes through onError without a card
		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertTrue(AppHost.waitUntil(() -> status(read).equals("IC卡复位失败.."), 5000));
		assertFalse(Activity.RESULT_OK == shadowOf(read).getResultCode());
		assertNull(PosData.getPosData().getCardNo());
	}

	// ---- the DHPB reader (DevType 4), over QPOSService

	private static final String DH_SN = "31400000001414", DH_MASTER_KEY = "5E2A7C14B9D3086F41C7A2E95B0D3F68";

	/** Puts a DHPB reader in range instead, with its own terminal bound to the merchant. */
	private DHReader placeDhReader() {
		server.addTerminal(DH_SN, DH_MASTER_KEY, 1);
		server.bindTerminal(PHONE, DH_SN);
		dhReader = new DHReader("DHPB-01414", "00:1B:35:0D:14:14", DH_SN, DH_MASTER_KEY);
		device = ReaderRadio.place(dhReader);
		return dhReader;
	}

	/** the card inserted in (chip) or swiped on the DH reader, up to the reader's PIN prompt on the screen */
	private static void atThePinPrompt(DHReader dh, Activity screen, boolean chip) {
		M1Reader.Card card = new M1Reader.Card(PAN, "2711", "Wang Wu", "135790");
		if (chip) {
			dh.insert(card);
		} else {
			dh.swipe(card);
		}
		assertTrue("status: " + status(screen), AppHost.waitUntil(() -> status(screen).equals("请在刷卡设备输入密码"), 20000));
	}

	@Test
	public void readsASwipedCardThroughTheDhReader() {
		DHReader dh = placeDhReader();
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		assertEquals(4, BluetoothConnection.DevType);
		atThePinPrompt(dh, read, false);
		dh.enterPin();

		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		PosData pos = PosData.getPosData();
		assertEquals(PAN, pos.getCardNo());
		assertEquals(DH_SN, pos.getTermNo());
		assertEquals("01", pos.getMediaType());
		assertEquals(16, pos.getPinblock().length());
		assertTrue(pos.getTrack().endsWith("|"));
	}

	@Test
	public void readsAChipCardThroughTheDhReader() {
		DHReader dh = placeDhReader();
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		atThePinPrompt(dh, read, true);
		dh.enterPin();

		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		PosData pos = PosData.getPosData();
		assertEquals(PAN, pos.getCardNo());
		assertEquals(DH_SN, pos.getTermNo());
		assertEquals("02", pos.getMediaType());
		assertEquals("001", pos.getCrdnum());
		assertEquals("2711", pos.getPeriod());
		assertTrue(pos.getIcdata().startsWith("5A0A" + PAN + "F"));
	}

	@Test
	public void aPinCancelledOnTheDhReaderAsksForTheCardAgain() {
		DHReader dh = placeDhReader();
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		atThePinPrompt(dh, read, false);
		dh.cancelPin();

		// no PIN block: the app asks for the card again and starts a new trade on the reader
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> status(read).equals("密码不能为空，请重新刷卡或插卡"), 20000));
		assertTrue(AppHost.waitUntil(() -> dh.trades == 2 && dh.state() == DHReader.TradeState.WAIT_CARD, 20000));
		assertFalse(read.isFinishing());
		assertNull(PosData.getPosData().getCardNo());
	}

	@Test
	public void aChipCardPulledOutOfTheDhReaderEndsTheRead() {
		DHReader dh = placeDhReader();
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		atThePinPrompt(dh, read, true);
		dh.remove();

		// the reader ends the trade (TERMINATED): the screen closes through onError without a card
		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertFalse(Activity.RESULT_OK == shadowOf(read).getResultCode());
		assertNull(PosData.getPosData().getCardNo());
	}

	// ---- collection (收款) and card balance from the main screen

	private static final String PIN = "135790";

	/** logs in to the main screen; the card's account, the merchant and the settlement card are there from before */
	private MainTabActivity mainScreen() {
		server.store().cardAccounts().addCard(PAN, "王五", 50000);
		server.store().cardAccounts().setPin(PAN, PIN);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		AppHost.merchantAndCard(main, PHONE, "M8610000140001", "6217000010001414");
		return main;
	}


	private <A extends Activity> A open(Class<A> screen, Intent intent) {
		A a = Robolectric.buildActivity(screen, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler); // the card screens set the SDK's crash handler
		return a;
	}

	/** connects the reader from the card screen's device list (the scan keeps no name of these types, see startReading) */
	private <A extends SwingCardByBlueActivity> A connected(A byBlue) {
		byBlue.showDeviceList(device);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) byBlue.findViewById(R.id.lv_device);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_connect).performClick();
		assertTrue("status: " + status(byBlue), AppHost.waitUntil(() -> waitingForCard(byBlue), 40000));
		return byBlue;
	}

	/** 收款 of yuan from the main screen: the reader screen, the reader connected and waiting for the card */
	private CashInByBlueActivity collection(String yuan) {
		MainTabActivity main = mainScreen();
		CashInAmountActivity amount = open(CashInAmountActivity.class, tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText(yuan);
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		info.findViewById(R.id.ll_submit).performClick();
		return connected(open(CashInByBlueActivity.class, next(info, CashInByBlueActivity.class)));
	}

	/** the confirm screen the reader screen opens, with the PIN typed on the phone when given; confirms */
	private <C extends SwingCardConfirmActivity> C confirm(Activity byBlue, Class<C> screen, String pinOnPhone) {
		C confirm = open(screen, next(byBlue, screen));
		AppHost.waitUntil(() -> false, 1500); // the rates arrive
		if (pinOnPhone != null) {
			confirm.passwordLayout2.getSecurityEdit().setText(pinOnPhone);
		}
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		return confirm;
	}

	/** signs on the pad the confirm screen opened: the result screen's intent */
	private Intent sign(Activity confirm) {
		SignaturePadActivity pad = open(SignaturePadActivity.class, next(confirm, SignaturePadActivity.class));
		AppHost.sign(pad);
		return next(pad, ShowMsgActivity.class);
	}

	private void assertPaid(Intent result, long fen) {
		assertTrue(result.getBooleanExtra("code", false));
		Store.Payment p = server.store().payments.get(server.store().payments.size() - 1);
		assertEquals("paid", p.status);
		assertEquals(fen, p.amount);
		assertEquals(PAN, p.cardNo);
		assertEquals(50000 - fen, server.store().cardAccounts().balance(PAN));
	}

	/** a ZCPB keypad reader (DevType 2) in range instead, on the same terminal */
	private SymevanReader placeKeypadReader() {
		reader = new SymevanReader("ZCPB-01414", "00:1B:35:0C:14:14", SN);
		device = ReaderRadio.place(reader);
		return reader;
	}

	/** the reader holds the PIN and track keys the server issued to its terminal at sign-in (key injection) */
	private void injectKeys() {
		assertTrue(AppHost.waitUntil(() -> terminal.pinKey != null, 10000));
		reader.pinKey = terminal.pinKey;
		reader.trackKey = terminal.trackKey;
	}

	@Test
	public void collectsWithThePinTypedOnTheKeypadReader() {
		placeKeypadReader();
		CashInByBlueActivity byBlue = collection("100.00");
		assertEquals(2, BluetoothConnection.DevType);
		paysOnTheKeypad(byBlue);
	}

	/** the collection of 100.00 on the keypad reader: the card swiped, its PIN typed on the keypad, confirmed and signed */
	private void paysOnTheKeypad(CashInByBlueActivity byBlue) {
		assertEquals(10000, reader.amount);
		injectKeys();
		swipeToThePinPad(byBlue, PIN);
		reader.enterPin(); // six KEY events (over BLE, notifications), then the PIN block

		CashInConfirmActivity confirm = confirm(byBlue, CashInConfirmActivity.class, null);
		assertPaid(sign(confirm), 10000);
	}

	@Test
	public void aPinCancelledOnTheKeypadReaderEndsTheCollection() {
		placeKeypadReader();
		CashInByBlueActivity byBlue = collection("20.00");
		swipeToThePinPad(byBlue, PIN);
		reader.pressCancel();

		assertTrue(AppHost.waitUntil(byBlue::isFinishing, 20000));
		assertEquals("交易取消！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString());
		assertNull(shadowOf(byBlue).getNextStartedActivity());
		assertTrue(server.store().payments.stream().noneMatch(p -> "paid".equals(p.status)));
	}

	@Test
	public void aPinOfOtherThanSixKeysOnTheKeypadReaderIsAskedForAgain() {
		placeKeypadReader();
		CashInByBlueActivity byBlue = collection("20.00");
		swipeToThePinPad(byBlue, "1357");
		reader.enterPin(); // four KEY events

		assertTrue(AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null && "密码位数应为6位！请重新输入".equals(
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString()), 20000));
		assertTrue(AppHost.waitUntil(reader::isAskingPin, 10000)); // the pad is opened again
		assertFalse(byBlue.isFinishing());
		assertNull(shadowOf(byBlue).getNextStartedActivity());
	}

	/** the card swiped on the keypad reader: the reader then asks for its PIN */
	private void swipeToThePinPad(CashInByBlueActivity byBlue, String pin) {
		reader.swipe(new M1Reader.Card(PAN, "2711", "Wang Wu", pin));
		assertTrue("status: " + status(byBlue), AppHost.waitUntil(reader::isAskingPin, 20000));
	}

	/** a ZCPA keypad reader (DevType 2) on BLE in range instead, on the same terminal */
	private SymevanReader placeBleKeypadReader() {
		reader = new SymevanReader("ZCPA-01414", "00:1B:35:0E:14:14", SN);
		device = ReaderRadio.placeOnLe(reader);
		return reader;
	}

	@Test
	public void collectsWithThePinTypedOnTheKeypadReaderOverBle() {
		placeBleKeypadReader();
		CashInByBlueActivity byBlue = collection("100.00");
		assertEquals(2, BluetoothConnection.DevType);
		assertEquals(BluetoothType.BLE, MApplication.getInstance().bluetoothConnection.bluetooth_zc_key._type);
		paysOnTheKeypad(byBlue);
	}

	@Test
	public void theBleLinkDroppingAtThePinPadReconnectsWhenTheReaderIsBack() {
		placeBleKeypadReader();
		CashInByBlueActivity byBlue = collection("20.00");
		swipeToThePinPad(byBlue, PIN);
		reader.reachable = false; // the holder walks off with the reader
		ReaderRadio.linkLost(reader);

		// the app hears of the drop: unconnected, it searches for readers again; no payment
		BluetoothConnection con = MApplication.getInstance().bluetoothConnection;
		assertTrue("status: " + status(byBlue), AppHost.waitUntil(() -> !con.isConn && status(byBlue).equals("正在搜索蓝牙设备，扫描中..."), 20000));
		assertFalse(con.bluetooth_zc_key._ble.isConnected());
		assertFalse(byBlue.isFinishing());
		assertNull(shadowOf(byBlue).getNextStartedActivity());
		assertTrue(server.store().payments.stream().noneMatch(p -> "paid".equals(p.status)));

		// the BLE handler left its reconnection pending: with the reader back the link comes up and the trade starts again
		reader.reachable = true;
		ReaderRadio.backInRange(reader);
		assertTrue("status: " + status(byBlue), AppHost.waitUntil(() -> con.isConn && waitingForCard(byBlue), 30000));
		assertTrue(con.bluetooth_zc_key._ble.isConnected());
	}

	@Test
	public void collectsWithThePinTypedOnThePhoneForTheSymevanReader() {
		CashInByBlueActivity byBlue = collection("100.00");
		assertEquals(3, BluetoothConnection.DevType);
		reader.swipe(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));

		CashInConfirmActivity confirm = confirm(byBlue, CashInConfirmActivity.class, PIN);
		assertPaid(sign(confirm), 10000);
	}

	@Test
	public void collectsFromAChipCardThroughTheSymevanReader() {
		CashInByBlueActivity byBlue = collection("100.00");
		injectKeys();
		reader.insert(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN)); // EMV through the kernel, APDUs to the card

		CashInConfirmActivity confirm = confirm(byBlue, CashInConfirmActivity.class, PIN);
		PosData pos = PosData.getPosData();
		assertEquals("02", pos.getMediaType());
		assertEquals("001", pos.getCrdnum());
		assertEquals("2711", pos.getPeriod());
		assertEquals(16, pos.getRandom().length());
		assertPaid(sign(confirm), 10000);
	}

	@Test
	public void aChipCardPulledOutWhileTheKernelReadsItEndsTheCollection() {
		CashInByBlueActivity byBlue = collection("100.00");
		reader.pullOutWhileRead = true;
		reader.insert(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));

		// the reader reports the card gone: the kernel stops, no card data, the screen closes through onError
		assertTrue("status: " + status(byBlue), AppHost.waitUntil(byBlue::isFinishing, 30000));
		assertFalse(reader.hasCardInSlot());
		assertNull(shadowOf(byBlue).getNextStartedActivity());
		assertNull(PosData.getPosData().getCardNo());
	}

	@Test
	public void showsTheCardBalanceThroughTheSymevanReader() {
		CardBalanceByBlueActivity byBlue = connected(open(CardBalanceByBlueActivity.class, tapHome(mainScreen(), "查询余额")));
		reader.swipe(new M1Reader.Card(PAN, "2711", "Wang Wu", PIN));

		CardBalanceConfirmActivity confirm = confirm(byBlue, CardBalanceConfirmActivity.class, PIN);
		Intent result = next(confirm, BalanceResultActivity.class);
		assertTrue(result.getBooleanExtra("code", false));
		assertEquals("500.00", result.getStringExtra("balance"));
	}

	@Test
	public void collectsThroughTheDhReader() {
		DHReader dh = placeDhReader();
		CashInByBlueActivity byBlue = collection("100.00");
		assertEquals(4, BluetoothConnection.DevType);
		atThePinPrompt(dh, byBlue, false);
		dh.enterPin();

		CashInConfirmActivity confirm = confirm(byBlue, CashInConfirmActivity.class, null);
		assertPaid(sign(confirm), 10000);
	}

	@Test
	public void showsTheCardBalanceThroughTheDhReader() {
		DHReader dh = placeDhReader();
		CardBalanceByBlueActivity byBlue = connected(open(CardBalanceByBlueActivity.class, tapHome(mainScreen(), "查询余额")));
		atThePinPrompt(dh, byBlue, false);
		dh.enterPin();

		CardBalanceConfirmActivity confirm = confirm(byBlue, CardBalanceConfirmActivity.class, null);
		Intent result = next(confirm, BalanceResultActivity.class);
		assertEquals("500.00", result.getStringExtra("balance"));
	}
}
