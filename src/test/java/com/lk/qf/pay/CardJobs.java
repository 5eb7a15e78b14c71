package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;

import org.junit.After;
import org.robolectric.Robolectric;

import standin.reader.M1Reader;
import standin.server.PayServer;
import standin.server.Store;

/** A merchant with a bound M1 reader in range, and the steps of the card jobs, for the payment tests. */
public abstract class CardJobs {

	protected PayServer server;
	protected M1Reader reader;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String phone, password;

	/** a fresh stand-in server with the merchant, its reader bound, and the reader in range */
	protected void merchantWithReader(String phone, String password, String ksn, String masterKey, String readerName,
			String readerAddress, String readerSn) throws Exception {
		this.phone = phone;
		this.password = password;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(phone, "王五", password);
		server.addTerminal(ksn, masterKey, 1);
		server.bindTerminal(phone, ksn);
		reader = new M1Reader(readerName, readerAddress, readerSn, ksn, masterKey);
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

	protected MainTabActivity logIn() {
		return open(MainTabActivity.class, AppHost.logIn(phone, password));
	}

	protected static void assertScreen(Class<?> expected, Intent intent) {
		assertNotNull("no screen opened, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		// the card screens make the reader SDK's crash handler the default; keep the test runner's
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		return a;
	}

	/** the card read on the reader screen, its PIN entered on the reader; returns the confirm screen's intent */
	protected Intent swipe(Class<? extends Activity> byBlue, Intent intent, M1Reader.Card card) {
		reader.present(card);
		Activity read = open(byBlue, intent);
		Intent next = AppHost.waitForNext(read, 60000);
		assertNotNull("the reader screen opened nothing", next);
		return next;
	}

	/** confirm, then sign: returns the screen the signature pad opens */
	protected Intent confirmAndSign(Class<? extends Activity> confirmScreen, Intent confirmIntent, int type) {
		Activity confirm = open(confirmScreen, confirmIntent);
		AppHost.waitUntil(() -> false, 1500); // the rates arrive
		confirm.findViewById(R.id.balance_confirm_btn).performClick();
		Intent sign = AppHost.waitForNext(confirm, 10000);
		assertScreen(SignaturePadActivity.class, sign);
		assertEquals(type, sign.getIntExtra("type", -1));
		SignaturePadActivity pad = open(SignaturePadActivity.class, sign);
		pad.findViewById(R.id.save_button).performClick();
		return AppHost.waitForNext(pad, 20000);
	}

	/**
	 * the card read and its PIN entered on the reader screen (byBlue), the confirm screen confirmed and the payment
	 * signed (signature pad type): returns the intent of the result screen, checked to be resultScreen
	 */
	protected Intent payByCard(Class<? extends Activity> byBlue, Intent intent, M1Reader.Card card,
			Class<? extends Activity> confirmScreen, int type, Class<?> resultScreen) {
		Intent confirm = swipe(byBlue, intent, card);
		assertScreen(confirmScreen, confirm);
		Intent result = confirmAndSign(confirmScreen, confirm, type);
		assertScreen(resultScreen, result);
		return result;
	}

	/** the recorded payment of the given kind, or of the given order number */
	protected Store.Payment payment(String kindOrOrder) {
		for (Store.Payment p : server.store().payments) {
			if (kindOrOrder.equals(p.kind) || kindOrOrder.equals(p.prdordNo)) {
				return p;
			}
		}
		return null;
	}
}
