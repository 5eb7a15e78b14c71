package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.CaptureResultActivity;
import com.lk.qf.pay.activity.IllegalPaymentActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.WZJFHistoryActivity;
import com.lk.qf.pay.activity.WZJFOrderActivity;
import com.lk.qf.pay.activity.WZJFOrderConfirmActivity;
import com.lk.qf.pay.activity.swing.WZJFByBlueActivity;
import com.lk.qf.pay.activity.swing.WZJFConfirmActivity;
import com.lk.qf.pay.activity.PayResultActivity;
import com.lk.qf.pay.activity.PhoneRechargeActivity;
import com.lk.qf.pay.activity.PhoneRechargeHistoryActivity;
import com.lk.qf.pay.activity.PhoneRechargeOrderActivity;
import com.lk.qf.pay.activity.swing.PhoneRechargeByBlueActivity;
import com.lk.qf.pay.activity.swing.PhoneRechargeConfirmActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.swing.QrcodeByBlueActivity;
import com.lk.qf.pay.activity.swing.QrcodeConfirmActivity;
import com.lk.qf.pay.beans.PosData;
import com.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.reader.M1Reader;
import standin.server.Store;

/** Card payments II: QR payment, phone recharge, traffic fines, transfer and repayment, through the M1 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends CardJobs {

	private static final String PHONE = "13900000008", PASSWORD = "merchant88";
	private static final String KSN = "65010000008001", MASTER_KEY = "5A1C3E7F9B2D4068A1C3E5F7092B4D6E";
	private static final String PAN = "6222020200998877665";

	@Before
	public void setUp() throws Exception {
		merchantWithReader(PHONE, PASSWORD, KSN, MASTER_KEY, "M1-08001", "00:1B:35:0A:80:01", "P18030000008001");
		server.store().cardAccounts().addCard(PAN, "Wang Wu", 100000);
		server.store().cardAccounts().setPin(PAN, "135790");
	}

	/** the app's database outlives a test (a singleton on one path): the user's cached orders go with it */
	@After
	public void dropCachedOrders() {
		com.lk.qf.pay.db.DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.delete(com.lk.qf.pay.db.OrderManager.TABLE, "phone=?", new String[] { PHONE });
	}

	/** logs in and taps a home-screen entry: returns the screen it opens */
	private Intent fromHome(String title) {
		return AppHost.tapHome(logIn(), title);
	}

	private static String toastText() {
		AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	private static String dialogMessage() {
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static Intent scanned(String prdordNo, String amount) {
		return new Intent().putExtra("ercode", "{\"prdordNo\":\"" + prdordNo + "\",\"merchantNo\":\"856100000000123\","
				+ "\"orderAmt\":\"" + amount + "\",\"merchantName\":\"街角书店\"}");
	}

	@Test
	public void paysAScannedOrderWithTheCard() {
		MainTabActivity main = logIn();
		Intent scan = AppHost.tapHome(main, "扫码付款");
		assertScreen(CaptureActivity.class, scan);
		// the capture screen's result as it returns a decoded code
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("QRCODE", scanned("QR20261213001", "2590").getStringExtra("ercode")));
		Intent details = shadowOf(main).getNextStartedActivity();
		assertScreen(CaptureResultActivity.class, details);
		CaptureResultActivity capture = open(CaptureResultActivity.class, details);
		capture.findViewById(R.id.btn_ok).performClick();
		Intent byBlue = AppHost.waitForNext(capture, 20000);
		assertScreen(QrcodeByBlueActivity.class, byBlue);
		assertEquals("856100000000123", byBlue.getStringExtra("merchantNo"));
		assertEquals("submitted", payment("QR20261213001").status);

		Intent result = payByCard(QrcodeByBlueActivity.class, byBlue, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"),
				QrcodeConfirmActivity.class, 4, ShowMsgActivity.class);
		assertEquals("ACTION_SMZF", result.getAction());
		assertTrue(result.getBooleanExtra("code", false));

		Store.Payment p = payment("QR20261213001");
		assertEquals("paid", p.status);
		assertEquals(2590, p.amount);
		assertEquals(KSN, p.termNo);
		assertEquals(PHONE, p.phone);
		assertEquals(100000 - 2590, server.store().cardAccounts().balance(PAN));
	}

	@Test
	public void aScannedOrderWithoutAnAmountIsRefused() {
		logIn();
		CaptureResultActivity capture = open(CaptureResultActivity.class, scanned("QR20261213002", "0"));
		capture.findViewById(R.id.btn_ok).performClick();
		assertEquals("消费金额不正确", dialogMessage());
		assertEquals(null, payment("QR20261213002"));
	}

	private Store.Payment onlyBill() {
		Store.Payment found = null;
		for (Store.Payment p : server.store().payments) {
			if ("JF".equals(p.kind) && p.payNo != null) {
				assertEquals("one order only", null, found);
				found = p;
			}
		}
		return found;
	}

	@Test
	public void rechargesAPhoneAndListsTheOrder() {
		Intent intent = fromHome("手机充值");
		assertScreen(PhoneRechargeActivity.class, intent);
		PhoneRechargeActivity recharge = open(PhoneRechargeActivity.class, intent);
		((EditText) recharge.findViewById(R.id.phoneEdit)).setText("13812345678");
		GridView grid = (GridView) recharge.findViewById(R.id.gridView);
		grid.performItemClick(null, 0, 0); // 50元, 49.50 to pay
		Intent byBlue = AppHost.waitForNext(recharge, 20000);
		assertScreen(PhoneRechargeByBlueActivity.class, byBlue);
		assertEquals("4950", PosData.getPosData().getPayAmt());

		Intent result = payByCard(PhoneRechargeByBlueActivity.class, byBlue, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"),
				PhoneRechargeConfirmActivity.class, 3, PayResultActivity.class);
		assertEquals("ACTION_SJCZ", result.getAction());
		assertTrue(result.getBooleanExtra("code", false));
		PayResultActivity done = open(PayResultActivity.class, result);
		assertEquals("手机充值扣款成功", ((TextView) done.findViewById(R.id.tip1Text)).getText().toString());
		done.findViewById(R.id.btn_history).performClick();
		assertScreen(PhoneRechargeOrderActivity.class, shadowOf(done).getNextStartedActivity());
		assertTrue(done.isFinishing());

		Store.Payment p = onlyBill();
		assertEquals("paid", p.status);
		assertEquals(4950, p.amount);
		assertTrue(p.details.get("lines").contains("13812345678"));
		assertEquals(100000 - 4950, server.store().cardAccounts().balance(PAN));

		// the history: the order list, then the order's detail
		recharge.findViewById(R.id.common_title_more).performClick();
		Intent orders = shadowOf(recharge).getNextStartedActivity();
		assertScreen(PhoneRechargeOrderActivity.class, orders);
		PhoneRechargeOrderActivity list = open(PhoneRechargeOrderActivity.class, orders);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertTrue(AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertScreen(PhoneRechargeHistoryActivity.class, detail);
		assertEquals(p.prdordNo, detail.getStringExtra("orderNo"));
		PhoneRechargeHistoryActivity history = open(PhoneRechargeHistoryActivity.class, detail);
		assertTrue(AppHost.waitUntil(() -> "13812345678".equals(((TextView) history.findViewById(R.id.phoneText)).getText().toString()), 10000));
	}

	@Test
	public void aRechargeWithoutANumberIsRefused() {
		PhoneRechargeActivity recharge = open(PhoneRechargeActivity.class, fromHome("手机充值"));
		((GridView) recharge.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		assertEquals("请输入手机号", toastText());
		((EditText) recharge.findViewById(R.id.phoneEdit)).setText("1381234");
		((GridView) recharge.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		assertEquals("手机号输入不正确", toastText());
		AppHost.waitUntil(() -> false, 500);
		assertEquals(null, shadowOf(recharge).getNextStartedActivity());
		assertEquals(null, onlyBill());
	}

	/** fills the fines form: plate and frame, one ticket with its fine and late fee */
	private IllegalPaymentActivity finesForm(String plate, String frame, String ticket, String fine, String lateFee) {
		Intent intent = fromHome("违章缴费");
		assertScreen(IllegalPaymentActivity.class, intent);
		IllegalPaymentActivity form = open(IllegalPaymentActivity.class, intent);
		((EditText) form.findViewById(R.id.carNumEdit)).setText(plate);
		((EditText) form.findViewById(R.id.frameEdit)).setText(frame);
		ListView tickets = (ListView) form.findViewById(R.id.payInfoList);
		// lay the ticket list out on a screen-sized area, as the window would
		tickets.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(1200, android.view.View.MeasureSpec.EXACTLY));
		tickets.layout(0, 0, 1080, 1200);
		android.view.View row = tickets.getChildAt(0);
		((EditText) row.findViewById(R.id.numEdit)).setText(ticket);
		((EditText) row.findViewById(R.id.fineEdit)).setText(fine);
		((EditText) row.findViewById(R.id.lateFeeEdit)).setText(lateFee);
		return form;
	}

	@Test
	public void paysATrafficFine() {
		IllegalPaymentActivity form = finesForm("a12345", "654321", "4401000012345678", "200", "15.5");
		form.findViewById(R.id.okbutton).performClick();
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertScreen(WZJFOrderConfirmActivity.class, intent);
		WZJFOrderConfirmActivity order = open(WZJFOrderConfirmActivity.class, intent);
		assertEquals("215.50", ((TextView) order.findViewById(R.id.totalText)).getText().toString());
		order.findViewById(R.id.okbutton).performClick();
		Intent byBlue = AppHost.waitForNext(order, 20000);
		assertScreen(WZJFByBlueActivity.class, byBlue);

		Intent result = payByCard(WZJFByBlueActivity.class, byBlue, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"),
				WZJFConfirmActivity.class, 2, PayResultActivity.class);
		assertEquals("ACTION_WZJF", result.getAction());
		assertTrue(result.getBooleanExtra("code", false));

		Store.Payment p = onlyBill();
		assertEquals("paid", p.status);
		assertEquals(21550, p.amount);
		assertTrue(p.details.get("carNo").endsWith("A12345"));
		assertEquals("654321", p.details.get("carSerailNo"));
		assertTrue(p.details.get("lines").contains("4401000012345678"));
		assertEquals(100000 - 21550, server.store().cardAccounts().balance(PAN));

		// the result's history link: the fines paid
		PayResultActivity done = open(PayResultActivity.class, result);
		assertEquals("缴费扣款成功", ((TextView) done.findViewById(R.id.tip1Text)).getText().toString());
		done.findViewById(R.id.btn_history).performClick();
		Intent orders = shadowOf(done).getNextStartedActivity();
		assertScreen(WZJFOrderActivity.class, orders);
		WZJFOrderActivity list = open(WZJFOrderActivity.class, orders);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertTrue(AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
		// the order's detail from the server: its ticket, paid
		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertScreen(WZJFHistoryActivity.class, detail);
		ListView tickets = (ListView) open(WZJFHistoryActivity.class, detail).findViewById(R.id.list);
		assertTrue(AppHost.waitUntil(() -> tickets.getAdapter() != null, 10000));
		android.view.View ticket = tickets.getAdapter().getView(0, null, tickets);
		assertEquals("4401000012345678", ((TextView) ticket.findViewById(R.id.numText)).getText().toString());
		assertEquals("缴费成功", ((TextView) ticket.findViewById(R.id.stateText)).getText().toString());
	}

	@Test
	public void aFineFormWithoutPlateOrOverTheLimitIsRefused() {
		IllegalPaymentActivity form = finesForm("", "654321", "4401000012345678", "200", "0");
		form.findViewById(R.id.okbutton).performClick();
		assertEquals("车牌号不能为空！", toastText());
		((EditText) form.findViewById(R.id.carNumEdit)).setText("A12345");
		((EditText) ((ListView) form.findViewById(R.id.payInfoList)).getChildAt(0).findViewById(R.id.fineEdit)).setText("5000.01");
		form.findViewById(R.id.okbutton).performClick();
		assertEquals("罚款金额不能大于5000！", toastText());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aServerRefusalOfTheOrderIsShown() {
		logIn();
		// the merchant's order was already paid: the server refuses it a second time
		Store.Payment paid = new Store.Payment();
		paid.kind = "JF";
		paid.phone = PHONE;
		paid.prdordNo = "QR20261213003";
		paid.payNo = "PQR20261213003";
		paid.status = "paid";
		server.store().payments.add(paid);
		CaptureResultActivity capture = open(CaptureResultActivity.class, scanned("QR20261213003", "990"));
		capture.findViewById(R.id.btn_ok).performClick();
		assertEquals("订单已支付\n错误码:040002", dialogMessage());
		assertEquals(null, shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void aDeclinedRechargeOffersToRechargeAgainOrCall() {
		String poor = "6222020200112233445";
		server.store().cardAccounts().addCard(poor, "Wang Wu", 1000);
		server.store().cardAccounts().setPin(poor, "135790");
		PhoneRechargeActivity recharge = open(PhoneRechargeActivity.class, fromHome("手机充值"));
		((EditText) recharge.findViewById(R.id.phoneEdit)).setText("13812345678");
		((GridView) recharge.findViewById(R.id.gridView)).performItemClick(null, 0, 0); // 49.50 to pay
		Intent byBlue = AppHost.waitForNext(recharge, 20000);
		Intent confirm = swipe(PhoneRechargeByBlueActivity.class, byBlue, new M1Reader.Card(poor, "2711", "Wang Wu", "135790"));
		Intent result = confirmAndSign(PhoneRechargeConfirmActivity.class, confirm, 3);
		assertScreen(PayResultActivity.class, result);
		assertTrue(!result.getBooleanExtra("code", true));

		PayResultActivity failed = open(PayResultActivity.class, result);
		assertEquals("手机充值扣款失败", ((TextView) failed.findViewById(R.id.tip2Text)).getText().toString());
		assertEquals("交易失败,余额不足", ((TextView) failed.findViewById(R.id.reasonText)).getText().toString());
		android.widget.Button again = (android.widget.Button) failed.findViewById(R.id.btn_repay);
		assertEquals("重新充值", again.getText().toString());
		again.performClick();
		assertTrue(failed.isFinishing());
		assertTrue(!recharge.isFinishing()); // back to the form
		assertEquals(1000, server.store().cardAccounts().balance(poor));

		// the service line: the form is closed and the call placed
		PayResultActivity call = open(PayResultActivity.class, result);
		call.findViewById(R.id.btn_kf).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());
		assertTrue(recharge.isFinishing());
	}
}
