package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.CreditCardListActivity;
import com.lk.qf.pay.activity.CreditCardPaymentActivity;
import com.lk.qf.pay.activity.CreditCardRecordActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.ManageCreditCardActivity;
import com.lk.qf.pay.activity.OpenCreditCardActivity;
import com.lk.qf.pay.activity.PayResultActivity;
import com.lk.qf.pay.activity.ShowMsgActivity;
import com.lk.qf.pay.activity.TransferActivity;
import com.lk.qf.pay.activity.TransferHistoryActivity;
import com.lk.qf.pay.activity.TransferHistoryDetailActivity;
import com.lk.qf.pay.activity.AddBankAccountActivity;
import com.lk.qf.pay.activity.CreditCardEntryActivity;
import com.lk.qf.pay.activity.CreditCardEntryShowActivity;
import com.lk.qf.pay.activity.OpenCreditCardIntroActivity;
import com.lk.qf.pay.activity.OtherAccountActivity;
import com.lk.qf.pay.activity.WebViewActivity;
import com.lk.qf.pay.activity.TransferStep2Activity;
import com.lk.qf.pay.activity.swing.CreditCardByBlueActivity;
import com.lk.qf.pay.activity.swing.CreditCardConfirmActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.activity.swing.TransferByBlueActivity;
import com.lk.qf.pay.activity.swing.TransferConfirmActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.db.BankAccountManager;
import com.lk.qf.pay.db.TransferHistoryManager;
import com.lk.qf.pay.db.entity.BankAccount;
import com.lk.qf.pay.db.entity.TransferHistory;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.reader.M1Reader;
import standin.server.Store;

/** Card payments II: same-name transfer and credit card repayment, from the main screen through the M1 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferCreditTest extends CardJobs {

	private static final String PHONE = "13900000018", PASSWORD = "transfer18";
	private static final String KSN = "65010000018001", MASTER_KEY = "5A1C3E7F9B2D4068A1C3E5F7092B4D6E";
	/** the card read (debit), the payee's card, the settlement card, the credit card to repay */
	private static final String PAN = "6222020200998877665", PAYEE = "6225880011223344",
			SETTLEMENT = "6217001234567890", CREDIT = "6225760012345678";

	@Before
	public void setUp() throws Exception {
		merchantWithReader(PHONE, PASSWORD, KSN, MASTER_KEY, "M1-18001", "00:1B:35:0A:81:01", "P18030000018001");
		server.store().cardAccounts().addCard(PAN, "王五", 100000);
		server.store().cardAccounts().setPin(PAN, "135790");
		server.store().cardAccounts().setBank(PAN, "工商银行");
		server.store().cardAccounts().addCard(PAYEE, "王五", 0);
		server.store().cardAccounts().setBank(PAYEE, "招商银行");
		server.store().cardAccounts().addCard(SETTLEMENT, "王五", 0);
		server.store().cardAccounts().setBank(SETTLEMENT, "建设银行");
	}

	/** the app's database outlives a test (a singleton on one path): the user's local rows go with it */
	@After
	public void dropLocalRows() {
		BankAccountManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll(PHONE);
		TransferHistoryManager.getInstance(RuntimeEnvironment.getApplication()).deleteAll(PHONE);
	}

	/** binds the settlement card, as the transfer's bank-account rows need it */
	private void bindSettlementCard(MainTabActivity main) {
		BindBankCardActivity bind = open(BindBankCardActivity.class, AppHost.tapHome(main, "绑定银行卡"));
		((EditText) bind.findViewById(R.id.et_card_no)).setText(SETTLEMENT);
		((EditText) bind.findViewById(R.id.et_bank_name)).setText("建设银行");
		((EditText) bind.findViewById(R.id.et_sub_branch)).setText("上海分行");
		bind.findViewById(R.id.btn_bind_card).performClick();
		assertTrue(AppHost.waitUntil(bind::isFinishing, 10000));
	}

	/** the transfer's first two steps to the reader screen */
	private Intent transferTo(MainTabActivity main, String cardNo, String bank, String amount, String total) {
		Intent intent = AppHost.tapHome(main, "同名转账");
		assertScreen(TransferActivity.class, intent);
		TransferActivity first = open(TransferActivity.class, intent);
		((EditText) first.findViewById(R.id.nameEdit)).setText("王五");
		((EditText) first.findViewById(R.id.cardNumEdit)).setText(cardNo);
		((EditText) first.findViewById(R.id.amountEdit)).setText(amount);
		first.findViewById(R.id.nextButton).performClick();
		Intent step2 = AppHost.waitForNext(first, 20000);
		assertScreen(TransferStep2Activity.class, step2);
		assertEquals("2.00", step2.getStringExtra("countfee"));
		TransferStep2Activity second = open(TransferStep2Activity.class, step2);
		assertEquals(bank + "(" + cardNo.substring(cardNo.length() - 4) + ")", ((TextView) second.findViewById(R.id.bankText)).getText().toString());
		assertEquals("￥" + total, ((TextView) second.findViewById(R.id.amountText)).getText().toString());
		second.findViewById(R.id.nextButton).performClick();
		Intent byBlue = AppHost.waitForNext(second, 20000);
		assertScreen(TransferByBlueActivity.class, byBlue);
		return byBlue;
	}

	@Test
	public void transfersToAnotherCardOfTheSameName() {
		MainTabActivity main = logIn();
		bindSettlementCard(main);
		Intent byBlue = transferTo(main, PAYEE, "招商银行", "100", "102.00");
		assertEquals("10200", PosData.getPosData().getPayAmt());

		Intent result = payByCard(TransferByBlueActivity.class, byBlue, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"),
				TransferConfirmActivity.class, 1, ShowMsgActivity.class);
		assertEquals("ACTION_TRANSFER", result.getAction());
		assertTrue(result.getBooleanExtra("code", false));

		Store.Payment p = payment("ZZ");
		assertEquals("paid", p.status);
		assertEquals(10200, p.amount);
		assertEquals(PAYEE, p.details.get("crdInNum"));
		assertEquals(100000 - 10200, server.store().cardAccounts().balance(PAN));
		assertEquals(10000, server.store().cardAccounts().balance(PAYEE));

		// the local rows: the transfer, and the card it came from with its bank
		List<TransferHistory> history = TransferHistoryManager.getInstance(main).queryAll(PHONE);
		assertEquals(1, history.size());
		assertEquals(PAYEE, history.get(0).inCardNum);
		assertEquals(p.prdordNo, history.get(0).orderNo);
		List<BankAccount> accounts = BankAccountManager.getInstance(main).queryAll(PHONE);
		assertEquals(1, accounts.size());
		assertEquals(PAN, accounts.get(0).relateCard);
		assertEquals(SETTLEMENT, accounts.get(0).mainCard);
		assertEquals("工商银行", accounts.get(0).bankName);

		// the transfer screen's record: the transfer, then its detail with both cards
		TransferActivity again = open(TransferActivity.class, AppHost.tapHome(main, "同名转账"));
		again.findViewById(R.id.historyButton).performClick();
		Intent historyIntent = shadowOf(again).getNextStartedActivity();
		assertScreen(TransferHistoryActivity.class, historyIntent);
		TransferHistoryActivity records = open(TransferHistoryActivity.class, historyIntent);
		ListView rows = (ListView) records.findViewById(R.id.listView);
		assertTrue(AppHost.waitUntil(() -> rows.getAdapter().getCount() == 1, 10000));
		assertEquals("-102.00", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.amountText)).getText().toString());
		rows.performItemClick(null, 0, 0);
		Intent detailIntent = shadowOf(records).getNextStartedActivity();
		assertScreen(TransferHistoryDetailActivity.class, detailIntent);
		TransferHistoryDetailActivity detail = open(TransferHistoryDetailActivity.class, detailIntent);
		assertEquals("成功", ((TextView) detail.findViewById(R.id.stateText)).getText().toString());
		assertEquals("102.00", ((TextView) detail.findViewById(R.id.amountText)).getText().toString());
		assertEquals(com.lk.qf.pay.utils.Utils.hiddenCardNo(PAN), ((TextView) detail.findViewById(R.id.outCardNumText)).getText().toString());
		assertEquals(com.lk.qf.pay.utils.Utils.hiddenCardNo(PAYEE), ((TextView) detail.findViewById(R.id.inCardNumText)).getText().toString());
	}

	@Test
	public void aTransferToTheCardReadIsRefused() {
		MainTabActivity main = logIn();
		Intent byBlue = transferTo(main, PAN, "工商银行", "50", "52.00");
		reader.present(new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		TransferByBlueActivity read = open(TransferByBlueActivity.class, byBlue);
		assertTrue(AppHost.waitUntil(read::isFinishing, 60000));
		AppHost.waitUntil(() -> ShadowToast.getLatestToast() != null, 5000);
		assertEquals("转出卡号应该与转入卡号不一致",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString());
		assertEquals(null, shadowOf(read).getNextStartedActivity());
		assertEquals(null, payment("ZZ"));
		assertEquals(100000, server.store().cardAccounts().balance(PAN));
	}

	@Test
	public void repaysACreditCard() {
		String mno = server.store().records.addApprovedMerchant(PHONE, "王五商行", "上海", "T1").get("mno");
		Store.CreditCard card = new Store.CreditCard();
		card.phone = PHONE;
		card.accountName = "王五";
		card.bankname = "招商银行";
		card.accountNo = CREDIT;
		card.mno = mno;
		server.store().creditCards.add(card);
		server.store().cardAccounts().addCard(CREDIT, "王五", 0);

		MainTabActivity main = logIn();
		Intent intent = AppHost.tapHome(main, "信用卡还款");
		assertScreen(OpenCreditCardActivity.class, intent);
		OpenCreditCardActivity open = open(OpenCreditCardActivity.class, intent);
		((CheckBox) open.findViewById(R.id.checkBox)).setChecked(true);
		open.findViewById(R.id.btn_ok).performClick();
		Intent listIntent = AppHost.waitForNext(open, 20000);
		assertScreen(CreditCardListActivity.class, listIntent);
		CreditCardListActivity list = open(CreditCardListActivity.class, listIntent);
		ListView cards = (ListView) list.findViewById(R.id.listView);
		assertTrue(AppHost.waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, 10000));
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.repayButton).performClick();
		Intent payIntent = shadowOf(list).getNextStartedActivity();
		assertScreen(CreditCardPaymentActivity.class, payIntent);

		CreditCardPaymentActivity pay = open(CreditCardPaymentActivity.class, payIntent);
		((EditText) pay.findViewById(R.id.amountEdit)).setText("100000.00"); // an amount with its decimals
		pay.findViewById(R.id.btn_ok).performClick();
		assertEquals("转账金额不能超过十万",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString());
		((EditText) pay.findViewById(R.id.amountEdit)).setText("500");
		pay.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().isShowing(), 10000));
		android.app.Dialog quote = ShadowAlertDialog.getLatestDialog();
		assertEquals("2.00", ((TextView) quote.findViewById(R.id.feeText)).getText().toString());
		assertEquals("502.00", ((TextView) quote.findViewById(R.id.totalText)).getText().toString());
		quote.findViewById(R.id.okButton).performClick();
		Intent byBlue = shadowOf(pay).getNextStartedActivity();
		assertScreen(CreditCardByBlueActivity.class, byBlue);

		Intent result = payByCard(CreditCardByBlueActivity.class, byBlue, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"),
				CreditCardConfirmActivity.class, 5, PayResultActivity.class);
		assertEquals("ACTION_HK", result.getAction());
		assertTrue(result.getBooleanExtra("code", false));

		Store.Payment p = payment("HK");
		assertEquals("paid", p.status);
		assertEquals(50200, p.amount);
		assertEquals(200, p.fee);
		assertEquals(mno, p.merchantNo);
		assertEquals(100000 - 50200, server.store().cardAccounts().balance(PAN));
		assertEquals(50000, server.store().cardAccounts().balance(CREDIT));

		// the result's history link: the card's repayments
		PayResultActivity done = open(PayResultActivity.class, result);
		done.findViewById(R.id.btn_history).performClick();
		Intent records = shadowOf(done).getNextStartedActivity();
		assertScreen(CreditCardRecordActivity.class, records);
		CreditCardRecordActivity record = open(CreditCardRecordActivity.class, records);
		ListView rows = (ListView) record.findViewById(R.id.recordList);
		assertTrue(AppHost.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000));
	}

	/** the credit card a user adds: a 招商银行 credit card of 王五, and the ID number on record */
	private static final String NEW_CREDIT = "6225760098765432", ID_NO = "11010119900307001X";

	/** opens the merchant list, which loads the user's merchants into the app, as adding a card needs */
	private void loadMerchants(MainTabActivity main) {
		Intent intent = AppHost.tapHome(main, "商户列表");
		assertScreen(com.lk.qf.pay.activity.MerchantListActivity.class, intent);
		ListView merchants = (ListView) open(com.lk.qf.pay.activity.MerchantListActivity.class, intent).findViewById(R.id.merchantList);
		assertTrue(AppHost.waitUntil(() -> merchants.getAdapter() != null && merchants.getAdapter().getCount() > 0, 10000));
	}

	/** the repayment entry to the credit card list, once the cards have arrived */
	private CreditCardListActivity openCardList(MainTabActivity main, int count) {
		OpenCreditCardActivity open = open(OpenCreditCardActivity.class, AppHost.tapHome(main, "信用卡还款"));
		((CheckBox) open.findViewById(R.id.checkBox)).setChecked(true);
		open.findViewById(R.id.btn_ok).performClick();
		Intent listIntent = AppHost.waitForNext(open, 20000);
		assertScreen(CreditCardListActivity.class, listIntent);
		CreditCardListActivity list = open(CreditCardListActivity.class, listIntent);
		ListView cards = (ListView) list.findViewById(R.id.listView);
		AppHost.waitUntil(() -> count == 0 ? false : cards.getAdapter() != null && cards.getAdapter().getCount() == count,
				count == 0 ? 1500 : 10000);
		return list;
	}

	/** the add screen from the list's add button, a card read into it on the M1 reader */
	/** the issuer's credit card NEW_CREDIT of the holder, at 招商银行 */
	private void issuedCreditCard(String holder) {
		server.store().cardAccounts().addCard(NEW_CREDIT, holder, 0);
		server.store().cardAccounts().setBank(NEW_CREDIT, "招商银行");
		server.store().cardAccounts().setCredit(NEW_CREDIT);
	}

	/**
	 * an approved merchant with an ID number (user type 3: the log-in then fetches the ID number, which the card
	 * checks need), logged in, its settlement card bound and its merchants loaded: the empty credit card list
	 */
	private CreditCardListActivity cardListOfACheckedMerchant() {
		server.store().records.addApprovedMerchant(PHONE, "王五商行", "上海", "T1");
		server.account(PHONE).idNo = ID_NO;
		server.account(PHONE).userType = 3;
		MainTabActivity main = logIn();
		bindSettlementCard(main);
		loadMerchants(main);
		return openCardList(main, 0);
	}

	private AddCreditCardActivity addScreenWithCardRead(CreditCardListActivity list, M1Reader.Card card) {
		list.findViewById(R.id.addButton).performClick();
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		assertScreen(AddCreditCardActivity.class, addIntent);
		AddCreditCardActivity add = open(AddCreditCardActivity.class, addIntent);
		reader.present(card);
		add.findViewById(R.id.cardButton).performClick();
		Intent readIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		assertScreen(ReadCardByBlueActivity.class, readIntent);
		ReadCardByBlueActivity read = open(ReadCardByBlueActivity.class, readIntent);
		assertTrue(AppHost.waitUntil(read::isFinishing, 40000));
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		shadowOf(add).receiveResult(readIntent, Activity.RESULT_OK, null);
		assertEquals(card.pan, ((TextView) add.findViewById(R.id.cardNumText)).getText().toString());
		return add;
	}

	/** the latest toast's text, shown in the app's own toast view or plain */
	private static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		if (t == null || t.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((TextView) t.getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	@Test
	public void addsACreditCardReadOnTheReader() {
		issuedCreditCard("王五");
		CreditCardListActivity list = cardListOfACheckedMerchant();
		AddCreditCardActivity add = addScreenWithCardRead(list, new M1Reader.Card(NEW_CREDIT, "2811", "Wang Wu", "246810"));
		TextView bank = (TextView) add.findViewById(R.id.bankNameText);
		assertTrue(AppHost.waitUntil(() -> "招商银行".equals(bank.getText().toString()), 10000));
		add.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitUntil(add::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		Store.CreditCard card = server.store().creditCards.get(0);
		assertEquals(NEW_CREDIT, card.accountNo);
		assertEquals("王五", card.accountName);
		assertEquals("3", card.shstatus);

		// back on the list: the card, still under review
		shadowOf(list).receiveResult(new Intent(list, AddCreditCardActivity.class), Activity.RESULT_OK, null);
		ListView cards = (ListView) list.findViewById(R.id.listView);
		assertTrue(AppHost.waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1, 10000));
		android.view.View row = cards.getAdapter().getView(0, null, cards);
		assertEquals("招商银行", ((TextView) row.findViewById(R.id.bankNameText)).getText().toString());
		assertEquals("5432", ((TextView) row.findViewById(R.id.tailText)).getText().toString());
		row.performClick();
		assertEquals("信用卡正在审核中，暂时不能操作", toast());
	}

	@Test
	public void aDebitCardIsNotAddedAsACreditCard() {
		CreditCardListActivity list = cardListOfACheckedMerchant();
		AddCreditCardActivity add = addScreenWithCardRead(list, new M1Reader.Card(PAN, "2711", "Wang Wu", "135790"));
		AppHost.waitUntil(() -> false, 1500); // the bank information arrives
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals("该卡非信用卡，请刷信用卡！", toast());
		assertTrue(server.store().creditCards.isEmpty());
	}

	@Test
	public void deletesACreditCardFromTheManageScreen() {
		String mno = server.store().records.addApprovedMerchant(PHONE, "王五商行", "上海", "T1").get("mno");
		Store.CreditCard card = new Store.CreditCard();
		card.phone = PHONE;
		card.accountName = "王五";
		card.bankname = "招商银行";
		card.accountNo = CREDIT;
		card.mno = mno;
		server.store().creditCards.add(card);

		MainTabActivity main = logIn();
		bindSettlementCard(main);
		CreditCardListActivity list = openCardList(main, 1);
		ListView cards = (ListView) list.findViewById(R.id.listView);
		cards.getAdapter().getView(0, null, cards).performClick();
		Intent manageIntent = shadowOf(list).getNextStartedActivity();
		assertScreen(ManageCreditCardActivity.class, manageIntent);
		ManageCreditCardActivity manage = open(ManageCreditCardActivity.class, manageIntent);
		assertEquals("5678", ((TextView) manage.findViewById(R.id.tailText)).getText().toString());
		manage.findViewById(R.id.deleteButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitUntil(manage::isFinishing, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		assertTrue(server.store().creditCards.isEmpty());
	}

	@Test
	public void aCardOfAnotherIdNumberIsRefused() {
		issuedCreditCard("王六");
		CreditCardListActivity list = cardListOfACheckedMerchant();
		AddCreditCardActivity add = addScreenWithCardRead(list, new M1Reader.Card(NEW_CREDIT, "2811", "Wang Liu", "246810"));
		TextView bank = (TextView) add.findViewById(R.id.bankNameText);
		assertTrue(AppHost.waitUntil(() -> "招商银行".equals(bank.getText().toString()), 10000));
		add.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppHost.waitUntil(() -> "信用卡信息验证不一致".equals(toast()), 10000));
		assertTrue(server.store().creditCards.isEmpty());
	}

	/** a card of the card-auth server's own bank (山西省农村信用社), 王五's */
	private static final String RURAL = "6229001122334455";

	/** the transfer screen's 其他账户, a result screen: the screen started for its answer */
	private ActivityController<OtherAccountActivity> otherAccounts(TransferActivity transfer) {
		transfer.findViewById(R.id.otherAccountButton).performClick();
		Intent intent = shadowOf(transfer).getNextStartedActivityForResult().intent;
		assertScreen(OtherAccountActivity.class, intent);
		return Robolectric.buildActivity(OtherAccountActivity.class, intent).setup();
	}

	/** the add screen from the other accounts' add button, name and card typed, saved */
	private AddBankAccountActivity addAccount(OtherAccountActivity others, String cardNo) {
		others.findViewById(R.id.addButton).performClick();
		Intent intent = shadowOf(others).getNextStartedActivity();
		assertScreen(AddBankAccountActivity.class, intent);
		AddBankAccountActivity add = open(AddBankAccountActivity.class, intent);
		assertEquals(SETTLEMENT, ((EditText) add.findViewById(R.id.cardNumEdit)).getText().toString());
		((EditText) add.findViewById(R.id.nameEdit)).setText("王五");
		((EditText) add.findViewById(R.id.cardNumEdit)).setText(cardNo);
		add.findViewById(R.id.saveButton).performClick();
		return add;
	}

	@Test
	public void addsAnOtherAccountAndPicksItAsThePayee() {
		server.store().cardAccounts().addCard(RURAL, "王五", 0);
		server.store().cardAccounts().setBank(RURAL, "山西省农村信用社");
		MainTabActivity main = logIn();
		bindSettlementCard(main);
		TransferActivity transfer = open(TransferActivity.class, AppHost.tapHome(main, "同名转账"));
		ActivityController<OtherAccountActivity> list = otherAccounts(transfer);
		OtherAccountActivity others = list.get();
		assertEquals(SETTLEMENT, ((TextView) others.findViewById(R.id.cardNumText)).getText().toString());
		assertEquals(0, others.listView.getCount());

		AddBankAccountActivity add = addAccount(others, RURAL);
		assertTrue(AppHost.waitUntil(add::isFinishing, 10000));
		assertEquals("保存成功", toast());

		// back on the list, it holds the account at once; picking it fills the payee
		list.pause().resume();
		ListView rows = (ListView) others.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(RURAL, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cardNumText)).getText().toString());
		rows.performItemClick(null, 0, 0);
		assertTrue(others.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(others).getResultCode());
		shadowOf(transfer).receiveResult(new Intent(transfer, OtherAccountActivity.class), Activity.RESULT_OK, shadowOf(others).getResultIntent());
		assertEquals("王五", ((EditText) transfer.findViewById(R.id.nameEdit)).getText().toString());
		assertEquals(RURAL, ((EditText) transfer.findViewById(R.id.cardNumEdit)).getText().toString());
	}

	@Test
	public void anAccountOfAnotherBankOrAShortNumberIsNotAdded() {
		MainTabActivity main = logIn();
		bindSettlementCard(main);
		OtherAccountActivity others = otherAccounts(open(TransferActivity.class, AppHost.tapHome(main, "同名转账"))).get();
		AddBankAccountActivity add = addAccount(others, "622900112233");
		assertEquals("卡号应为16-19位数字", toast());
		((EditText) add.findViewById(R.id.cardNumEdit)).setText(PAYEE); // 招商银行
		add.findViewById(R.id.saveButton).performClick();
		assertTrue(AppHost.waitUntil(() -> "不是山西省农村信用社的银行卡，无法添加".equals(toast()), 10000));
		assertTrue(!add.isFinishing());
		assertTrue(BankAccountManager.getInstance(main).queryAll(PHONE).isEmpty());
	}

	@Test
	public void showsTheRepaymentIntroFromTheCardList() {
		MainTabActivity main = logIn();
		CreditCardListActivity list = openCardList(main, 0);
		list.findViewById(R.id.common_title_more).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertScreen(OpenCreditCardIntroActivity.class, intent);
		OpenCreditCardIntroActivity intro = open(OpenCreditCardIntroActivity.class, intent);
		assertTrue(((TextView) intro.findViewById(R.id.contentText)).getText().toString().startsWith("1.暂只支持与金卡包绑定账户同名信用卡还款"));
		assertEquals(android.view.View.GONE, intro.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(android.view.View.GONE, intro.findViewById(R.id.layout1).getVisibility());
	}

	@Test
	public void showsTheCreditCardApplicationPages() {
		MainTabActivity main = logIn();
		Intent intent = AppHost.tapHome(main, "申请信用卡");
		assertScreen(CreditCardEntryActivity.class, intent);
		CreditCardEntryActivity banks = open(CreditCardEntryActivity.class, intent);
		ListView rows = (ListView) banks.findViewById(R.id.listView_bank);
		assertEquals(9, rows.getAdapter().getCount());
		assertEquals("浦发银行", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.nameText)).getText().toString());
		rows.performItemClick(null, 1, 1);
		Intent page = shadowOf(banks).getNextStartedActivity();
		assertScreen(WebViewActivity.class, page);
		assertEquals("信用卡申请", page.getStringExtra("title"));

		Intent show = AppHost.tapHome(main, "信用卡办理");
		assertScreen(CreditCardEntryShowActivity.class, show);
		CreditCardEntryShowActivity web = open(CreditCardEntryShowActivity.class, show);
		assertEquals("http://www.baidu.com", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_entry)).getLastLoadedUrl());
	}
}
