package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AccountInfoActivity;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.ChooseMerchantActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MerchantDataActivity;
import com.lk.qf.pay.activity.MerchantDataListActivity;
import com.lk.qf.pay.activity.MerchantListActivity;
import com.lk.qf.pay.activity.MerchantNameActivity;
import com.lk.qf.pay.activity.OtherDataActivity;
import com.lk.qf.pay.activity.QianGouDanActivity;
import com.lk.qf.pay.activity.SalesSlipActivity;
import com.lk.qf.pay.activity.SalesSlipOneActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TradeHuiZongActivity;
import com.lk.qf.pay.activity.TradeListActivity;
import com.lk.qf.pay.activity.TradeListNewActivity;
import com.lk.qf.pay.activity.WebViewActivity;
import com.lk.qf.pay.activity.WithdrawDepositActivity;
import com.lk.qf.pay.beans.TradeListData;
import com.lk.qf.pay.wedget.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.PayServer;
import standin.server.Records;
import standin.server.Store;

/** Trade records, withdrawal, account and bank card, merchants, from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private static final String PHONE = "13800000010";
	private static final String CARD = "6222021234567890123";
	private PayServer server;
	private int orders;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		server.addUser(PHONE, "张三", "records123", 8);
	}

	/** a paid collection, recorded as the collection's payment module records one: daysAgo days back */
	private Store.Payment collect(String merchantNo, long fen, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		Store.Payment p = new Store.Payment();
		p.phone = PHONE;
		p.merchantNo = merchantNo;
		p.kind = "SK";
		p.prdordNo = "SK" + (1000 + ++orders);
		p.payNo = String.format("%011d", orders);
		p.termNo = "T0001";
		p.cardNo = CARD;
		p.status = "paid";
		p.amount = fen;
		p.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(c.getTime());
		server.store().payments.add(p);
		return p;
	}

	private static Activity open(MainTabActivity main, String title, Class<? extends Activity> screen) {
		ListView home = (ListView) main.findViewById(R.id.home_list);
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (title.equals(home.getAdapter().getItem(i))) {
				home.performItemClick(null, i, i);
				Intent next = shadowOf(main).getNextStartedActivity();
				assertEquals(screen.getName(), next.getComponent().getClassName());
				return Robolectric.buildActivity(screen, next).setup().get();
			}
		}
		throw new AssertionError("no home entry " + title);
	}

	private static Activity follow(Activity from, Class<? extends Activity> screen) {
		Intent next = AppHost.waitForNext(from, 10000);
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static int count(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void tapDialog(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(which).performClick();
	}

	@Test
	public void tradeRecordsListTheRangeTheTotalsAndTheSlip() {
		collect(null, 1234, 0);
		collect(null, 500, 5);
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		TradeListNewActivity records = (TradeListNewActivity) open(main, "交易记录", TradeListNewActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listview_reade_records);
		assertTrue(AppHost.waitUntil(() -> count(list) == 1, 10000));

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12.34 元", ((TextView) row.findViewById(R.id.tv_deal_record_amount)).getText().toString());
		assertEquals("成功", ((TextView) row.findViewById(R.id.tv_deal_record_status)).getText().toString());
		row.performClick();
		Intent slip = shadowOf(records).getNextStartedActivity();
		assertEquals(QianGouDanActivity.class.getName(), slip.getComponent().getClassName());
		assertEquals("622202*********0123", ((TradeListData) slip.getSerializableExtra("data")).getCardNo());
		QianGouDanActivity receipt = Robolectric.buildActivity(QianGouDanActivity.class, slip).setup().get();
		assertTrue(AppHost.waitUntil(() -> AppHost.texts(receipt).contains("12.34"), 5000));

		records.findViewById(R.id.ll_huizong).performClick();
		TradeHuiZongActivity totals = (TradeHuiZongActivity) Robolectric
				.buildActivity(TradeHuiZongActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		assertTrue(AppHost.waitUntil(() -> "1".equals(((TextView) totals.findViewById(R.id.tv_ljjybs)).getText().toString()), 10000));
		assertEquals("12.34", ((TextView) totals.findViewById(R.id.tv_ljjye)).getText().toString());

		// a wider range through the range picker: a week back to today
		records.findViewById(R.id.ll_right).performClick();
		Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
		OtherDataActivity picker = Robolectric.buildActivity(OtherDataActivity.class, pick).setup().get();
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, -7);
		((DatePicker) picker.findViewById(R.id.datePickerDay)).updateDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH),
				week.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.ll_right).performClick();
		assertTrue(picker.isFinishing());
		records.onActivityResult(2, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(AppHost.waitUntil(() -> count(list) == 2, 10000));
	}

	@Test
	public void anEndBeforeTheStartIsRefusedAndAnEmptyRangeShowsNoRecords() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		TradeListNewActivity records = (TradeListNewActivity) open(main, "交易记录", TradeListNewActivity.class);
		assertTrue(AppHost.waitUntil(() -> records.findViewById(R.id.ll_zwsj).getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, records.findViewById(R.id.ll).getVisibility());

		records.findViewById(R.id.ll_right).performClick();
		OtherDataActivity picker = Robolectric
				.buildActivity(OtherDataActivity.class, shadowOf(records).getNextStartedActivityForResult().intent).setup().get();
		picker.findViewById(R.id.dayText2).performClick();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DATE, -3);
		((DatePicker) picker.findViewById(R.id.datePickerDay)).updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH),
				before.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.ll_right).performClick();
		assertFalse(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
	}

	@Test
	public void merchantTradesTakeT0AndWithdrawals() {
		Records.Merchant t0 = server.store().records.addApprovedMerchant(PHONE, "张三便利店", "上海", "T+0");
		Records.Merchant t1 = server.store().records.addApprovedMerchant(PHONE, "张三茶馆", "上海", "T+1");
		Store.Payment fast = collect(t0.get("mno"), 1234, 0);
		Store.Payment slow = collect(t1.get("mno"), 20000, 1);
		Records.Card card = new Records.Card();
		card.cardNo = "6217001234567890";
		card.custName = "张三";
		card.issnam = "建设银行";
		server.store().records.bindCard(PHONE, card);
		server.account(PHONE).cardBundingStatus = 1;
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");

		// the merchant list loads the user's merchants into the app
		MerchantListActivity merchants = (MerchantListActivity) open(main, "商户列表", MerchantListActivity.class);
		ListView mlist = (ListView) merchants.findViewById(R.id.merchantList);
		assertTrue(AppHost.waitUntil(() -> count(mlist) == 2, 10000));

		// a T+0 merchant's collection: T0 withdrawal
		TradeListActivity trades = merchantTrades(main, t0.get("mno"));
		ListView tlist = (ListView) trades.findViewById(R.id.lv_trade_list);
		View row = tlist.getAdapter().getView(tlist.getHeaderViewsCount(), null, tlist);
		row.findViewById(R.id.btn_my_fee_withdraw).performClick();
		assertTrue(AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals("提现手续费：0.03元", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		row.findViewById(R.id.btn_my_account_withdraw).performClick();
		assertTrue(AppHost.waitUntil(() -> "01".equals(fast.details.get("casstatus")), 10000));
		// the list reloads: the row is now withdrawn and offers no second withdrawal
		assertTrue(AppHost.waitUntil(() -> tlist.getAdapter().getView(tlist.getHeaderViewsCount(), null, tlist)
				.findViewById(R.id.btn_my_account_withdraw).getVisibility() == View.GONE, 10000));

		// a T+1 merchant's collection: the card is not cleared yet, so the photos screen opens
		TradeListActivity slowTrades = merchantTrades(main, t1.get("mno"));
		ListView slist = (ListView) slowTrades.findViewById(R.id.lv_trade_list);
		View slowRow = slist.getAdapter().getView(slist.getHeaderViewsCount(), null, slist);
		assertEquals(View.VISIBLE, slowRow.findViewById(R.id.btn_my_account_withdraw).getVisibility());
		slowRow.findViewById(R.id.btn_my_account_withdraw).performClick();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent photos = AppHost.waitForNext(slowTrades, 10000);
		assertEquals(WithdrawDepositActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(slow.prdordNo, photos.getStringExtra("PrdOrdNO"));
		assertEquals("200.00", photos.getStringExtra("TranAmt"));
		Robolectric.buildActivity(WithdrawDepositActivity.class, photos).setup();
		assertEquals(null, slow.details.get("casstatus"));

		// once the card is cleared, the withdrawal goes straight through
		server.store().records.clearForWithdrawal("622202FFFFFFFFF0123");
		slowRow.findViewById(R.id.btn_my_account_withdraw).performClick();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent done = AppHost.waitForNext(slowTrades, 10000);
		assertEquals(ShowMsgActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("10", slow.details.get("casstatus"));
	}

	/** 商户交易记录 → the merchant with this number → its trades, loaded */
	private TradeListActivity merchantTrades(MainTabActivity main, String mno) {
		ChooseMerchantActivity choose = (ChooseMerchantActivity) open(main, "商户交易记录", ChooseMerchantActivity.class);
		ListView clist = (ListView) choose.findViewById(R.id.merchantList);
		for (int i = clist.getHeaderViewsCount(); i < clist.getAdapter().getCount(); i++) {
			if (mno.equals(((com.lk.qf.pay.db.entity.MerchantInfo) clist.getAdapter().getItem(i)).mno)) {
				clist.performItemClick(null, i, i);
				TradeListActivity trades = (TradeListActivity) follow(choose, TradeListActivity.class);
				ListView tlist = (ListView) trades.findViewById(R.id.lv_trade_list);
				assertTrue(AppHost.waitUntil(() -> count(tlist) == 1, 10000));
				return trades;
			}
		}
		throw new AssertionError("no merchant " + mno);
	}

	@Test
	public void aMerchantTradeOpensItsSlipAndTheSignatureItWasSignedWith() {
		Records.Merchant shop = server.store().records.addApprovedMerchant(PHONE, "张三便利店", "上海", "T+1");
		Store.Payment signed = collect(shop.get("mno"), 8800, 0);
		// the signature as the signing pad uploads it (UPLOAD_SIGNTURE's content)
		signed.signature = com.lk.qf.pay.utils.BitmapUtil.Bitmap2String(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		MerchantListActivity merchants = (MerchantListActivity) open(main, "商户列表", MerchantListActivity.class);
		assertTrue(AppHost.waitUntil(() -> count((ListView) merchants.findViewById(R.id.merchantList)) == 1, 10000));

		TradeListActivity trades = merchantTrades(main, shop.get("mno"));
		ListView tlist = (ListView) trades.findViewById(R.id.lv_trade_list);
		int first = tlist.getHeaderViewsCount();
		tlist.performItemClick(null, first, first);
		SalesSlipActivity slip = (SalesSlipActivity) follow(trades, SalesSlipActivity.class);
		assertEquals("张三便利店", ((TextView) slip.findViewById(R.id.slip_merchant_name)).getText().toString());
		assertEquals(signed.prdordNo, ((TextView) slip.findViewById(R.id.slip_ord_id)).getText().toString());
		assertEquals("622202*********0123", ((TextView) slip.findViewById(R.id.slip_card_no)).getText().toString());
		assertEquals("88.00元", ((TextView) slip.findViewById(R.id.slip_ord_amt)).getText().toString());
		slip.findViewById(R.id.btn_next).performClick();
		Intent page = shadowOf(slip).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://203.0.113.10:8021/mpcctp/sign/" + signed.prdordNo + ".png", page.getStringExtra("url"));

		// a long press shows the signature itself, loaded from the main server
		tlist.getOnItemLongClickListener().onItemLongClick(tlist, null, first, first);
		SalesSlipOneActivity sign = (SalesSlipOneActivity) follow(trades, SalesSlipOneActivity.class);
		android.widget.ImageView image = (android.widget.ImageView) sign.findViewById(R.id.image);
		assertTrue(AppHost.waitUntil(() -> image.getDrawable() != null, 10000));
		assertEquals(8, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anUnsignedTradeHasNoSignatureToShow() {
		Records.Merchant shop = server.store().records.addApprovedMerchant(PHONE, "张三便利店", "上海", "T+1");
		collect(shop.get("mno"), 8800, 0);
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		MerchantListActivity merchants = (MerchantListActivity) open(main, "商户列表", MerchantListActivity.class);
		assertTrue(AppHost.waitUntil(() -> count((ListView) merchants.findViewById(R.id.merchantList)) == 1, 10000));

		TradeListActivity trades = merchantTrades(main, shop.get("mno"));
		ListView tlist = (ListView) trades.findViewById(R.id.lv_trade_list);
		int first = tlist.getHeaderViewsCount();
		tlist.performItemClick(null, first, first);
		SalesSlipActivity slip = (SalesSlipActivity) follow(trades, SalesSlipActivity.class);
		assertEquals(View.GONE, slip.findViewById(R.id.btn_next).getVisibility());

		tlist.getOnItemLongClickListener().onItemLongClick(tlist, null, first, first);
		SalesSlipOneActivity sign = (SalesSlipOneActivity) follow(trades, SalesSlipOneActivity.class);
		android.widget.ImageView image = (android.widget.ImageView) sign.findViewById(R.id.image);
		assertFalse(AppHost.waitUntil(() -> image.getDrawable() != null, 3000));
	}

	@Test
	public void bindingACardShowsInTheAccountWithTheBalance() {
		collect(null, 1234, 0);
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		BindBankCardActivity bind = (BindBankCardActivity) open(main, "绑定银行卡", BindBankCardActivity.class);
		((EditText) bind.findViewById(R.id.et_card_no)).setText("12345");
		((EditText) bind.findViewById(R.id.et_bank_name)).setText("建设银行");
		bind.findViewById(R.id.btn_bind_card).performClick();
		assertFalse(bind.isFinishing());

		((EditText) bind.findViewById(R.id.et_card_no)).setText("6217001234567890");
		((EditText) bind.findViewById(R.id.et_sub_branch)).setText("上海分行");
		// the holder must be the real-name user: with the record under another name the server refuses
		server.account(PHONE).name = "李四";
		bind.findViewById(R.id.btn_bind_card).performClick();
		assertFalse(AppHost.waitUntil(bind::isFinishing, 3000));
		assertEquals(0, server.account(PHONE).cardBundingStatus);

		server.account(PHONE).name = "张三";
		bind.findViewById(R.id.btn_bind_card).performClick();
		assertTrue(AppHost.waitUntil(bind::isFinishing, 10000));
		assertEquals(1, server.account(PHONE).cardBundingStatus);

		AccountInfoActivity info = (AccountInfoActivity) open(main, "账户信息", AccountInfoActivity.class);
		assertTrue(AppHost.waitUntil(() -> "建设银行".equals(((TextView) info.findViewById(R.id.tv_info_bank_name)).getText().toString()), 10000));
		assertTrue(AppHost.waitUntil(() -> "12.34".equals(((TextView) info.findViewById(R.id.balanceText)).getText().toString()), 10000));
		assertEquals("12.34", ((TextView) info.findViewById(R.id.notsettledText)).getText().toString());
	}

	@Test
	public void merchantsAreCreatedEditedAndTheirPapersShown() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, "records123");
		MerchantListActivity merchants = (MerchantListActivity) open(main, "商户列表", MerchantListActivity.class);
		ListView mlist = (ListView) merchants.findViewById(R.id.merchantList);
		assertTrue(AppHost.waitUntil(() -> count(mlist) == 0, 10000));

		((CommonTitleBar) merchants.findViewById(R.id.titlebar_banklist)).tv_more.performClick();
		MerchantNameActivity create = (MerchantNameActivity) follow(merchants, MerchantNameActivity.class);
		((EditText) create.findViewById(R.id.merchantNameEdit)).setText("张三小吃");
		((EditText) create.findViewById(R.id.cityEdit)).setText("杭州");
		create.findViewById(R.id.okbutton).performClick();
		assertTrue(AppHost.waitUntil(create::isFinishing, 10000));
		assertEquals(1, server.store().records.merchants(PHONE).size());
		Records.Merchant created = server.store().records.merchants(PHONE).get(0);
		assertEquals("3", created.get("shstatus"));

		// pending review: it cannot be opened; once approved it opens for editing
		merchants.checkMerchantAuth();
		assertTrue(AppHost.waitUntil(() -> count(mlist) == 1, 10000));
		mlist.performItemClick(null, 1, 1);
		assertNull(shadowOf(merchants).getNextStartedActivity());
		created.fields.put("shstatus", "4");
		String licence = com.lk.qf.pay.utils.BitmapUtil.Bitmap3String(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
		created.attachments.put("pic_yyzz", licence);
		merchants.checkMerchantAuth();
		assertTrue(AppHost.waitUntil(() -> {
			mlist.performItemClick(null, 1, 1);
			return shadowOf(merchants).peekNextStartedActivity() != null;
		}, 10000));
		MerchantNameActivity edit = (MerchantNameActivity) follow(merchants, MerchantNameActivity.class);
		assertEquals(created.get("mno"), ((TextView) edit.findViewById(R.id.mnoText)).getText().toString());

		MerchantDataListActivity papers = (MerchantDataListActivity) open(main, "商户资料", MerchantDataListActivity.class);
		ListView plist = (ListView) papers.findViewById(R.id.merchantList);
		assertEquals(1, count(plist));
		plist.performItemClick(null, 1, 1);
		MerchantDataActivity data = (MerchantDataActivity) follow(papers, MerchantDataActivity.class);
		android.widget.ImageView photo = (android.widget.ImageView) data.findViewById(R.id.btn_photo1);
		assertTrue(AppHost.waitUntil(() -> photo.getDrawable() != null, 10000));

		// sending the papers again stores them with the merchant's details
		((EditText) data.findViewById(R.id.nameEdit)).setText("张三");
		((EditText) data.findViewById(R.id.addressEdit)).setText("杭州市西湖区");
		created.attachments.clear();
		data.findViewById(R.id.okbutton).performClick();
		assertTrue(AppHost.waitUntil(() -> created.attachments.containsKey("pic_yyzz"), 10000));
	}
}
