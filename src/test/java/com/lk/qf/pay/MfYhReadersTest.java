package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.Utils;
import com.mf.mpos.pub.Controler;
import com.yh200.yl.transport.Transport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.reader.M1Reader;
import standin.reader.YHReader;
import standin.server.PayServer;
import standin.server.Store;

/** Reading a card with the MF-protocol reader (MP, DevType 8) and the YH reader (DevType 7). */
@RunWith(RobolectricTestRunner.class)
public class MfYhReadersTest {

	private static final String PHONE = "13900000015", PASSWORD = "merchant15";
	private static final String SN = "65010000007315", MASTER_KEY = "5A1C3E7F9B2D4F6081A3C5E7092B4D6F";
	private static final String PAN = "6217000010012345678";

	private PayServer server;
	private Store.Terminal terminal;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = PayServer.start();
		server.reset();
		server.addUser(PHONE, "王五", PASSWORD, 8);
		terminal = server.addTerminal(SN, MASTER_KEY, 1);
		server.bindTerminal(PHONE, SN);
		MApplication.getInstance().getMySharedPref().putSharePrefString("OLD_VERSION", Utils.getVersion(MApplication.getInstance()));
		PosData.getPosData().clearPosData();
		ReaderRadio.clear();
		ReaderRadio.phoneBluetoothOn();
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
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(PHONE);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = AppHost.waitForNext(login, 20000);
		assertNotNull(next);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddCreditCardActivity.class, null).setup().get();
	}

	/** taps "read the card" on the add-credit-card screen, as the user does; returns the read screen */
	private ReadCardByBlueActivity startReading(AddCreditCardActivity add) {
		add.findViewById(R.id.cardButton).performClick();
		Intent intent;
		do { // passing over the screens the log-in opened
			intent = shadowOf(add).getNextStartedActivityForResult().intent;
		} while (intent.getComponent().getClassName().equals(MainTabActivity.class.getName()));
		assertEquals(ReadCardByBlueActivity.class.getName(), intent.getComponent().getClassName());
		ReadCardByBlueActivity read = Robolectric.buildActivity(ReadCardByBlueActivity.class, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler); // keep the test runner's, not the SDK's crash handler
		return read;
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

		assertEquals(PAN, readTo(add, startReading(add)));
		assertEquals(hex(terminal.pinKey), hex(reader.workKey(YHReader.PEK)));
		assertEquals(hex(terminal.trackKey), hex(reader.workKey(YHReader.TDK)));
		PosData pos = PosData.getPosData();
		assertEquals(SN, pos.getTermNo());
		// the track came back under the phone's RSA key and was decrypted there
		assertEquals(PAN + "D28091010000000000|", pos.getTrack());
	}

	@Test
	public void aYhCardAnswerWithABadChecksumIsDropped() {
		YHReader reader = new YHReader("YH-07315", "00:1B:35:0C:73:15", SN, MASTER_KEY);
		ReaderRadio.place(reader);
		AddCreditCardActivity add = logInAndAddACard();
		ReadCardByBlueActivity read = startReading(add);
		assertTrue(AppHost.waitUntil(reader::isSearching, 40000));
		reader.garbleNextAnswer = true;
		reader.present(new M1Reader.Card(PAN, "2809", "Wang Wu", "135790"));
		assertTrue(AppHost.waitUntil(() -> !reader.isSearching(), 10000));
		// the garbled card answer never reaches the screen: it keeps waiting, no card taken
		assertFalse(AppHost.waitUntil(read::isFinishing, 3000));
		assertNull(PosData.getPosData().getCardNo());
	}
}
