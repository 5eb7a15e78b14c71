package com.lk.qf.pay;

import static com.lk.qf.pay.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.CashInAmountActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeInfoActivity;
import com.lk.qf.pay.activity.swing.CashInByBlueActivity;
import com.lk.qf.pay.activity.swing.CashInConfirmActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.BluetoothConnection;
import com.mf.mpos.pub.Controler;
import com.yh200.yl.transport.Transport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.reader.FramedReader;
import standin.reader.M1Reader;
import standin.reader.MfFrameReader;
import standin.reader.YHReader;
import standin.server.PayServer;
import standin.server.Store;

/**
 * Reading a card with and collection (收款, the PIN block from the reader) through the YH reader (DevType 7), and
 * collection through the MF-protocol readers: MF (DevType 5, Bluetooth_MF, PIN typed on the phone) and MP (DevType 8,
 * Bluetooth_DEVICE_STANDARD over MFPos).
 */
@RunWith(RobolectricTestRunner.class)
public class MfYhReadersTest {

	private static final String PHONE = "13900000015", PASSWORD = "merchant15";
	private static final String SN = "65010000007315", MASTER_KEY = "5A1C3E7F9B2D4F6081A3C5E7092B4D6F";
	private static final String PAN = "6217000010012345678", SHORT_PAN = "6226090000000048";

	private PayServer server;
	private Store.Terminal terminal;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(PHONE, "王五", PASSWORD);
		terminal = server.addTerminal(SN, MASTER_KEY, 1);
		server.bindTerminal(PHONE, SN);
	}

	@After
	public void tearDown() throws Exception {
		// the links are process-wide; the next test starts unconnected
		if (Controler.posConnected()) {
			Controler.disconnectPos();
		}
		if (Transport.getInstance().isConnected()) {
			Transport.getInstance().disconnect();
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	private AddCreditCardActivity logInAndAddACard() {
		AppHost.logIn(PHONE, PASSWORD);
		return Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.all_status)).getText().toString();
	}

	private String readTo(AddCreditCardActivity add, ReadCardByBlueActivity read) {
		assertTrue("read screen still open: " + status(read), AppHost.waitUntil(read::isFinishing, 40000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		shadowOf(add).receiveResult(new Intent(add, ReadCardByBlueActivity.class), Activity.RESULT_OK, null);
		return ((TextView) add.findViewById(R.id.cardNumText)).getText().toString();
	}

	private static String hex(byte[] b) {
		return b == null ? null : M1Reader.hex(b);
	}

	@Test
	public void readsTheSwipedCardWithAYhReader() {
		YHReader reader = new YHReader("YH-07315", "00:1B:35:0C:73:15", SN, MASTER_KEY);
		ReaderRadio.place(reader);
		AddCreditCardActivity add = logInAndAddACard();
		reader.present(new M1Reader.Card(PAN, "2809", "Wang Wu", "135790"));

		assertEquals(PAN, readTo(add, AppHost.startReading(add, defaultHandler)));
		assertEquals(hex(terminal.pinKey), hex(reader.workKey(YHReader.PEK)));
		assertEquals(hex(terminal.trackKey), hex(reader.workKey(YHReader.TDK)));
		PosData pos = PosData.getPosData();
		assertEquals(SN, pos.getTermNo());
		// track 2 came back under the track key inside the phone's RSA envelope, which the phone opened
		String track2 = PAN + "D28091010000000000";
		assertEquals(hex(M1Reader.encryptTrack(terminal.trackKey, track2)).substring(0, track2.length()) + "|", pos.getTrack());
	}

	@Test
	public void aYhCardAnswerWithABadChecksumIsDropped() {
		YHReader reader = new YHReader("YH-07315", "00:1B:35:0C:73:15", SN, MASTER_KEY);
		ReaderRadio.place(reader);
		AddCreditCardActivity add = logInAndAddACard();
		ReadCardByBlueActivity read = AppHost.startReading(add, defaultHandler);
		assertTrue(AppHost.waitUntil(reader::isSearching, 40000));
		reader.garbleNextAnswer = true;
		reader.present(new M1Reader.Card(PAN, "2809", "Wang Wu", "135790"));
		assertTrue(AppHost.waitUntil(() -> !reader.isSearching(), 10000));
		// the garbled card answer never reaches the screen: it keeps waiting, no card taken
		assertFalse(AppHost.waitUntil(read::isFinishing, 3000));
		assertNull(PosData.getPosData().getCardNo());
	}

	// ---- collection through the MF-protocol readers

	private static final String PIN = "135790";

	/** logs in to the main screen; the merchant and the settlement card are the user's own from earlier sessions */
	private MainTabActivity logInToMain() {
		for (String pan : new String[] { PAN, SHORT_PAN }) {
			server.store().cardAccounts().addCard(pan, "王五", 50000);
			server.store().cardAccounts().setPin(pan, PIN);
		}
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		AppHost.merchantAndCard(main, PHONE, "M8610000150001", "6217000010001515");
		return main;
	}


	private <A extends Activity> A open(Class<A> screen, Intent intent) {
		A a = Robolectric.buildActivity(screen, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		return a;
	}

	/**
	 * 收款 from the main screen up to the reader screen. The app's scan keeps only names starting M1, YH or MP
	 * (BluetoothConnection.dealFindDevice); an MF reader is picked, as the user does, from the screen's device list.
	 */
	private CashInByBlueActivity collect(String yuan, BluetoothDevice pickFromList) {
		MainTabActivity main = logInToMain();
		CashInAmountActivity amount = open(CashInAmountActivity.class, AppHost.tapHome(main, "收款"));
		((EditText) amount.findViewById(R.id.et_amount)).setText(yuan);
		amount.findViewById(R.id.btn_swipe).performClick();
		TradeInfoActivity info = open(TradeInfoActivity.class, next(amount, TradeInfoActivity.class));
		info.findViewById(R.id.ll_submit).performClick();
		CashInByBlueActivity byBlue = open(CashInByBlueActivity.class, next(info, CashInByBlueActivity.class));
		if (pickFromList != null) {
			byBlue.showDeviceList(pickFromList);
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) byBlue.findViewById(R.id.lv_device);
			list.getAdapter().getView(0, null, list).findViewById(R.id.btn_connect).performClick();
		}
		return byBlue;
	}

	/** confirm (with the PIN typed on the phone when the screen asks for it), sign: the result screen */
	private ShowMsgActivity confirmAndSign(CashInConfirmActivity confirm, String pin) {
		assertTrue(AppHost.waitUntil(() -> ((TextView) confirm.findViewById(R.id.cashin_pay_rate_text)).getText().toString().contains("%"), 20000));
		if (pin != null) {
			confirm.passwordEdit.setText(pin);
		}
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		SignaturePadActivity pad = open(SignaturePadActivity.class, next(confirm, SignaturePadActivity.class));
		AppHost.sign(pad);
		return open(ShowMsgActivity.class, next(pad, ShowMsgActivity.class));
	}

	private Store.Payment lastPayment() {
		return server.store().payments.get(server.store().payments.size() - 1);
	}

	@Test
	public void collectsAPaymentThroughAnMfReaderWithThePinTypedOnThePhone() {
		MfFrameReader reader = new MfFrameReader("MF-07315", "00:1B:35:0E:73:15", SN, "6501000000731500", "1500000015", MASTER_KEY);
		BluetoothDevice device = ReaderRadio.place(reader);
		reader.present(new M1Reader.Card(PAN, "2809", "Wang Wu", null));
		CashInByBlueActivity byBlue = collect("100.00", device);
		CashInConfirmActivity confirm = open(CashInConfirmActivity.class, next(byBlue, CashInConfirmActivity.class));
		assertEquals(5, BluetoothConnection.DevType);
		ShowMsgActivity shown = confirmAndSign(confirm, PIN);

		assertTrue("code " + shown.getIntent().getStringExtra("codes"), shown.getIntent().getBooleanExtra("code", false));
		Store.Payment p = lastPayment();
		assertEquals("paid", p.status);
		assertEquals(10000, p.amount);
		assertEquals(PAN, p.cardNo);
		assertEquals(40000, server.store().cardAccounts().balance(PAN));
	}

	@Test
	public void collectsAPaymentThroughAnMpReader() {
		collectWithThePinFromTheReader(new MfFrameReader("MP-07315", "00:1B:35:0F:73:15", SN, "6501000000731500", "1500000015", MASTER_KEY), 8, PAN);
	}

	@Test
	public void collectsAPaymentThroughAYhReaderWithThePinFromTheReader() {
		collectWithThePinFromTheReader(new YHReader("YH-07315", "00:1B:35:0C:73:15", SN, MASTER_KEY), 7, SHORT_PAN);
	}

	/** a 100.00 collection from the card through the reader, whose own PIN entry gives the PIN */
	private void collectWithThePinFromTheReader(FramedReader reader, int devType, String pan) {
		ReaderRadio.place(reader);
		reader.present(new M1Reader.Card(pan, "2809", "Wang Wu", PIN));
		CashInByBlueActivity byBlue = collect("100.00", null);
		CashInConfirmActivity confirm = open(CashInConfirmActivity.class, next(byBlue, CashInConfirmActivity.class));
		assertEquals(devType, BluetoothConnection.DevType);
		ShowMsgActivity shown = confirmAndSign(confirm, null);

		assertTrue("code " + shown.getIntent().getStringExtra("codes"), shown.getIntent().getBooleanExtra("code", false));
		Store.Payment p = lastPayment();
		assertEquals("paid", p.status);
		assertEquals(pan, p.cardNo);
		assertEquals(40000, server.store().cardAccounts().balance(pan));
	}

	@Test
	public void noCardBeforeTheMpReaderTimesOutEndsTheCollection() {
		MfFrameReader reader = new MfFrameReader("MP-07315", "00:1B:35:0F:73:15", SN, "6501000000731500", "1500000015", MASTER_KEY);
		ReaderRadio.place(reader);
		CashInByBlueActivity byBlue = collect("100.00", null);
		assertTrue(AppHost.waitUntil(reader::isSearching, 40000));
		reader.waitRunsOut();

		// the reader answers "timed out" (card type 5): MFPos reports a card error and the screen closes
		assertTrue(AppHost.waitUntil(byBlue::isFinishing, 20000));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo);
		assertEquals("刷卡错误,请重试\n错误码:2005", toast.getText().toString());
		assertNull(shadowOf(byBlue).getNextStartedActivity());
		assertTrue(server.store().payments.isEmpty());
	}
}
