package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.reader.DHReader;
import standin.reader.M1Reader;
import standin.reader.SymevanReader;
import standin.server.PayServer;

/** Reading a card through the readers other than M1: the symevan SPP reader (BB/DB, DevType 3). */
@RunWith(RobolectricTestRunner.class)
public class OtherReadersTest {

	private static final String PHONE = "13900000014", PASSWORD = "merchant14";
	private static final String SN = "82300000001414", MASTER_KEY = "3B7C1F6A92D0E4581A6F0C3D8E2B7594";
	private static final String PAN = "6222020200114141414";

	private PayServer server;
	private SymevanReader reader;
	private BluetoothDevice device;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private DHReader dhReader;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = PayServer.start();
		server.reset();
		server.addUser(PHONE, "王五", PASSWORD, 8);
		server.addTerminal(SN, MASTER_KEY, 1);
		server.bindTerminal(PHONE, SN);
		MApplication.getInstance().getMySharedPref().putSharePrefString("OLD_VERSION", Utils.getVersion(MApplication.getInstance()));
		PosData.getPosData().clearPosData();
		ReaderRadio.clear();
		ReaderRadio.phoneBluetoothOn();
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
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	private void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = AppHost.waitForNext(login, 20000);
		assertNotNull(next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * Opens the add-credit-card screen, taps "read the card", and connects the reader from the screen's
	 * device list. The app's scan (BluetoothConnection.dealFindDevice) keeps only names starting M1, YH or MP,
	 * so the test lists the reader as the scan reports a found device (showDeviceList) and taps its button.
	 */
	private ReadCardByBlueActivity startReading() {
		logIn();
		AddCreditCardActivity add = Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
		add.findViewById(R.id.cardButton).performClick();
		Intent intent;
		do {
			intent = shadowOf(add).getNextStartedActivityForResult().intent;
		} while (intent.getComponent().getClassName().equals(MainTabActivity.class.getName()));
		assertEquals(ReadCardByBlueActivity.class.getName(), intent.getComponent().getClassName());
		ReadCardByBlueActivity read = Robolectric.buildActivity(ReadCardByBlueActivity.class, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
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

	@Test
	public void readsASwipedCardThroughTheDhReader() {
		DHReader dh = placeDhReader();
		ReadCardByBlueActivity read = startReading();
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> waitingForCard(read), 40000));
		assertEquals(4, BluetoothConnection.DevType);
		M1Reader.Card card = new M1Reader.Card(PAN, "2711", "Wang Wu", "135790");
		dh.swipe(card);
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> status(read).equals("请在刷卡设备输入密码"), 20000));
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
		dh.insert(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> status(read).equals("请在刷卡设备输入密码"), 20000));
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
		dh.swipe(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> status(read).equals("请在刷卡设备输入密码"), 20000));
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
		dh.insert(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		assertTrue("status: " + status(read), AppHost.waitUntil(() -> status(read).equals("请在刷卡设备输入密码"), 20000));
		dh.remove();

		// the reader ends the trade (TERMINATED): the screen closes through onError without a card
		assertTrue("status: " + status(read), AppHost.waitUntil(read::isFinishing, 20000));
		assertFalse(Activity.RESULT_OK == shadowOf(read).getResultCode());
		assertNull(PosData.getPosData().getCardNo());
	}
}
