package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.callatro.pay.R;
import com.callatro.payembed.StartActivity;
import com.galvevik.LoginActivity2;
import com.galvevik.QrcodeByBlueActivity2;
import com.galvevik.QrcodeConfirmActivity2;
import com.galvevik.ShowMsgActivity2;
import com.galvevik.SignaturePadActivity2;
import com.lk.qf.pay.activity.CheckLoginActivity;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.YMDSTradeActivity;
import com.lk.qf.pay.golbal.MApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.M1Reader;
import standin.server.CallbackApi;
import standin.server.Store;

/** The external cashier: another app starts CheckLoginActivity with a signed order, the merchant pays it with the card, the caller gets the result and its notify URL the signed result. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest extends CardJobs {

	private static final String PHONE = "13900000013", PASSWORD = "cashier13";
	private static final String KSN = "65010000013001", MASTER_KEY = "3B5D7F91A2C4E6081A3C5E7092B4D6F8";
	private static final String PAN = "6222020200131313131";
	private static final String CALLBACK = "http://shop.example:9000/notify/ymds";

	@Before
	public void setUp() throws Exception {
		merchantWithReader(PHONE, PASSWORD, KSN, MASTER_KEY, "M1-13001", "00:1B:35:0A:13:01", "P18030000013001");
		server.store().cardAccounts().addCard(PAN, "Zhao Liu", 50000);
		server.store().cardAccounts().setPin(PAN, "246813");
		MApplication.getInstance().getMySharedPref().putSharePrefString("TOKEN", "");
	}

	/** the calling app's order, signed as the cashier expects (MD5 of the fields and its key, upper case) */
	private static Intent order(String prdordNo, String amount, String privateData, boolean goodSign) throws Exception {
		String signed = "prdordNo=" + prdordNo + "&merchantNo=856100000000456&merchantName=街角书店&orderAmt=" + amount
				+ "&callBack=" + CALLBACK + "&privateData=" + privateData + "&key=YOUR_YMDS_SIGN_KEY";
		String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
		return new Intent().setFlags(101).putExtra("prdordNo", prdordNo).putExtra("merchantNo", "856100000000456")
				.putExtra("merchantName", "街角书店").putExtra("orderAmt", goodSign ? amount : amount + "0")
				.putExtra("callBack", CALLBACK).putExtra("sign", sign).putExtra("privateData", privateData);
	}

	private void logInOnce() {
		logIn();
	}

	@Test
	public void paysAnOrderFromAnotherAppAndReportsTheResult() throws Exception {
		logInOnce(); // the token a weak login uses
		CheckLoginActivity check = open(CheckLoginActivity.class, order("YM20261213001", "1880", "cart=7", true));
		Intent trade = AppHost.waitForNext(check, 20000);
		assertScreen(YMDSTradeActivity.class, trade);

		YMDSTradeActivity tradeScreen = open(YMDSTradeActivity.class, trade);
		tradeScreen.findViewById(R.id.btn_ok).performClick();
		Intent byBlue = AppHost.waitForNext(tradeScreen, 20000);
		assertScreen(QrcodeByBlueActivity2.class, byBlue);
		assertEquals("856100000000456", byBlue.getStringExtra("merchantNo"));
		assertEquals("submitted", payment("YM20261213001").status);

		reader.present(new M1Reader.Card(PAN, "2812", "Zhao Liu", "246813"));
		Activity read = open(QrcodeByBlueActivity2.class, byBlue);
		Intent confirm = AppHost.waitForNext(read, 60000);
		assertScreen(QrcodeConfirmActivity2.class, confirm);

		Activity confirmScreen = open(QrcodeConfirmActivity2.class, confirm);
		AppHost.waitUntil(() -> false, 1500);
		confirmScreen.findViewById(R.id.balance_confirm_btn).performClick();
		Intent sign = AppHost.waitForNext(confirmScreen, 10000);
		assertScreen(SignaturePadActivity2.class, sign);
		assertEquals(4, sign.getIntExtra("type", -1));
		Activity pad = open(SignaturePadActivity2.class, sign);
		pad.findViewById(R.id.save_button).performClick();
		Intent shown = AppHost.waitForNext(pad, 30000);
		assertScreen(ShowMsgActivity2.class, shown);
		assertTrue(shown.getBooleanExtra("code", false));

		Store.Payment p = payment("YM20261213001");
		assertEquals("paid", p.status);
		assertEquals(1880, p.amount);
		assertEquals(50000 - 1880, server.store().cardAccounts().balance(PAN));

		// the calling app's notify URL got the signed result
		assertEquals(1, server.store().callbacks.size());
		CallbackApi.Notice n = server.store().callbacks.get(0);
		assertEquals("/notify/ymds", n.path);
		assertTrue("signature", n.signValid);
		assertEquals("YM20261213001", n.fields.get("order"));
		assertEquals("1880", n.fields.get("amount"));
		assertEquals("0", n.fields.get("result"));
		assertEquals("856100000000456", n.fields.get("merch"));
		assertEquals("街角书店", n.fields.get("merchantName"));
		assertEquals("cart=7", n.fields.get("privateData"));

		// closing the result screen returns the result to the calling app
		ShowMsgActivity2 msg = open(ShowMsgActivity2.class, shown);
		msg.findViewById(R.id.btn_show_msg_confirm).performClick();
		AppHost.waitUntil(check::isFinishing, 5000);
		assertTrue(check.isFinishing());
		assertEquals(CheckLoginActivity.YMDS_RESULTCODE, shadowOf(check).getResultCode());
		Intent result = shadowOf(check).getResultIntent();
		assertEquals(0, result.getIntExtra("result", -9));
		assertEquals("cart=7", result.getStringExtra("privateData"));
	}

	@Test
	public void withoutATokenTheCashierAsksForTheLoginAndThenShowsTheOrder() throws Exception {
		CheckLoginActivity check = open(CheckLoginActivity.class, order("YM20261213002", "990", "", true));
		Intent login = shadowOf(check).getNextStartedActivity();
		assertScreen(LoginActivity2.class, login);
		LoginActivity2 loginScreen = open(LoginActivity2.class, login);
		((EditText) loginScreen.findViewById(R.id.et_login_username)).setText(PHONE);
		((EditText) loginScreen.findViewById(R.id.et_login_pwd)).setText(PASSWORD);
		loginScreen.findViewById(R.id.btn_login).performClick();
		assertScreen(YMDSTradeActivity.class, AppHost.waitForNext(loginScreen, 20000));
		assertFalse(check.isFinishing());
	}

	@Test
	public void aWronglySignedOrderIsRefused() throws Exception {
		logInOnce();
		CheckLoginActivity check = open(CheckLoginActivity.class, order("YM20261213003", "1880", "cart=8", false));
		assertTrue(check.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
		assertEquals(CheckLoginActivity.YMDS_RESULTCODE, shadowOf(check).getResultCode());
		assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("result", -9));
		assertEquals("交易数据不正确", shadowOf(check).getResultIntent().getStringExtra("msg"));
		assertNull(payment("YM20261213003"));
	}

	@Test
	public void anOrderMissingItsDataIsRefused() throws Exception {
		Intent order = order("YM20261213004", "1880", "", true);
		order.removeExtra("callBack");
		CheckLoginActivity check = open(CheckLoginActivity.class, order);
		assertTrue(check.isFinishing());
		assertNull(shadowOf(check).getNextStartedActivity());
		assertEquals("交易数据不足", shadowOf(check).getResultIntent().getStringExtra("msg"));
	}

	@Test
	public void theEmbeddedStartScreenOpensTheLogin() {
		StartActivity start = open(StartActivity.class, new Intent().putExtra("phone", PHONE).putExtra("pwd", PASSWORD));
		assertScreen(LoginActivity.class, shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}
}
