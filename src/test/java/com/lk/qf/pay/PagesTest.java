package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.ActiveHqjkbIntroActivity;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.CashinHelpActivity;
import com.lk.qf.pay.activity.HelpActivity;
import com.lk.qf.pay.activity.IntroActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MarketDynamicsActivity;
import com.lk.qf.pay.activity.MobileVerifyActivity;
import com.lk.qf.pay.activity.MoreActivity;
import com.lk.qf.pay.activity.MoreServiceActivity;
import com.lk.qf.pay.activity.OpenAccountActivity;
import com.lk.qf.pay.activity.PhotoHelpActivity;
import com.lk.qf.pay.activity.ServiceDetailActivity;
import com.lk.qf.pay.activity.ServiceTypeActivity;
import com.lk.qf.pay.activity.ServiceWebViewActivity;
import com.lk.qf.pay.activity.TradeduActivity;
import com.lk.qf.pay.activity.WebViewActivity;
import com.lk.qf.pay.activity.YiminbaoActivity;
import com.lk.qf.pay.activity.webview.MyWebViewClient;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.golbal.Urls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayServer;

/** The web, help and service pages, 易民宝 account opening, and the WeChat callback screens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private static final String PHONE = "13800000017";
	private static final String PASSWORD = "pages123";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		// type 3: the app reads the real name (GET_SIYAOSU) at login
		server.addUser(PHONE, "李四", PASSWORD, 3);
	}

	/** taps the home list entry with this title and opens the screen it starts */
	private static <T extends Activity> T openFromHome(MainTabActivity main, String title, Class<T> screen) {
		ListView home = (ListView) main.findViewById(R.id.home_list);
		int position = -1;
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (title.equals(home.getAdapter().getItem(i))) {
				position = i;
			}
		}
		assertTrue("no home entry " + title, position >= 0);
		home.performItemClick(null, position, position);
		return open(main, screen);
	}

	/** the screen the activity started last, opened */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = AppHost.waitForNext(from, 5000);
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null && toast.getView().findViewById(R.id.TextViewInfo) != null) {
			return ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		return read(con);
	}

	private static String read(HttpURLConnection con) throws Exception {
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void staticPagesOpenFromTheHomeList() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);

		MarketDynamicsActivity market = openFromHome(main, "市场动态", MarketDynamicsActivity.class);
		assertEquals("市场动态", text(market, R.id.common_title_name));
		market.findViewById(R.id.common_title_tv_btnback_des).performClick();
		assertTrue(market.isFinishing());

		TradeduActivity tradedu = openFromHome(main, "交易额度", TradeduActivity.class);
		assertTrue(AppHost.texts(tradedu).contains("交易额度"));
		assertTrue(String.join("\n", AppHost.texts(tradedu)).contains("单笔交易额度"));

		CashinHelpActivity cashin = openFromHome(main, "收款帮助", CashinHelpActivity.class);
		assertEquals("收款帮助", text(cashin, R.id.common_title_name));
		assertEquals("收款帮助", text(cashin, R.id.tv_tv));
		cashin.findViewById(R.id.common_title_back).performClick();
		assertTrue(cashin.isFinishing());

		PhotoHelpActivity photo = openFromHome(main, "拍照帮助", PhotoHelpActivity.class);
		assertEquals("拍照帮助", text(photo, R.id.common_title_name));
		assertTrue(AppHost.texts(photo).size() > 2);

		ActiveHqjkbIntroActivity jkb = openFromHome(main, "获取金卡包", ActiveHqjkbIntroActivity.class);
		assertEquals("获取金卡包", text(jkb, R.id.top_title));
		jkb.findViewById(R.id.top_back).performClick();
		assertTrue(jkb.isFinishing());

		ServiceWebViewActivity service = openFromHome(main, "服务网页", ServiceWebViewActivity.class);
		WebView web = (WebView) service.findViewById(R.id.sdzm_webView);
		assertEquals("www.baidu.com", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		service.findViewById(R.id.sback_btn).performClick();
		assertTrue(service.isFinishing());
	}

	@Test
	public void helpAnswersOpenInTheIntroPage() {
		MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_help_text).performClick();
		HelpActivity help = open(more, HelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.helpList);
		list.performItemClick(null, 2, 2);
		IntroActivity intro = open(help, IntroActivity.class);
		assertEquals("如何收款？", text(intro, R.id.titleText));
		assertTrue(text(intro, R.id.contentText).startsWith("在首页点击收款"));
		intro.findViewById(R.id.okButton).performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void serviceDetailRecordsTheApplication() {
		MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_service_text).performClick();
		MoreServiceActivity services = open(more, MoreServiceActivity.class);
		ListView list = (ListView) services.findViewById(R.id.serviceList);
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		ServiceDetailActivity detail = open(services, ServiceDetailActivity.class);
		assertEquals("手机充值", text(detail, R.id.top_title));
		assertEquals("随手交手机费，无需专门去各大营业厅排队办理.", text(detail, R.id.contentText));
		Button apply = (Button) detail.findViewById(R.id.btn_kt);
		assertTrue(apply.isEnabled());

		apply.performClick();
		assertEquals("申请已受理，审核中，请稍候", lastToast());
		assertTrue(MApplication.getInstance().getMySharedPref().getSharePrefBoolean("kt3", false));
		assertFalse(MApplication.getInstance().getMySharedPref().getSharePrefBoolean("kt2", false));

		list.performItemClick(null, 2, 2);
		ServiceDetailActivity again = open(services, ServiceDetailActivity.class);
		assertFalse(again.findViewById(R.id.btn_kt).isEnabled());
		list.performItemClick(null, 1, 1);
		ServiceDetailActivity other = open(services, ServiceDetailActivity.class);
		assertEquals("违章缴费", text(other, R.id.titleText));
		assertTrue(other.findViewById(R.id.btn_kt).isEnabled());
	}

	@Test
	public void userTypeGoesOnToPhoneVerification() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		ServiceTypeActivity types = openFromHome(main, "用户类型", ServiceTypeActivity.class);
		ExpandableListView groups = (ExpandableListView) types.findViewById(R.id.regist_el);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		List<String> texts = AppHost.texts(types);
		assertTrue(texts.toString(), texts.contains("用户类型"));
		assertTrue(texts.contains("商业用户"));
		assertTrue(texts.contains("网贷用户"));

		types.findViewById(R.id.btn_service_type_next).performClick();
		Intent next = AppHost.waitForNext(types, 5000);
		assertEquals(MobileVerifyActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("type"));
		assertEquals(1, next.getIntExtra("usertype", 0));
	}

	/** logs in with a real name on record and a bound card, as the card binding screen leaves the user */
	private MainTabActivity logInWithCard() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		BankCardItem card = new BankCardItem();
		card.setCardNo("6222020200112233445");
		card.setCardName("李四");
		card.setBank("工商银行");
		MApplication.getInstance().getUser_2().cardInfo = card;
		return main;
	}

	private OpenAccountActivity openAccountScreen(MainTabActivity main) {
		YiminbaoActivity yiminbao = openFromHome(main, "易民宝", YiminbaoActivity.class);
		yiminbao.findViewById(R.id.openAccountButton).performClick();
		return open(yiminbao, OpenAccountActivity.class);
	}

	/** taps OK until the screen answers, as the opening link comes from the server */
	private static Intent tapOk(OpenAccountActivity screen, String toast) {
		Intent[] next = new Intent[1];
		AppHost.waitUntil(() -> {
			screen.findViewById(R.id.btn_ok).performClick();
			next[0] = shadowOf(screen).getNextStartedActivity();
			return next[0] != null || (toast != null && toast.equals(lastToast()));
		}, 10000);
		return next[0];
	}

	@Test
	public void openAccountShowsTheOpeningPageAndAgreement() throws Exception {
		server.account(PHONE).idNo = "11010119900307001X";
		MainTabActivity main = logInWithCard();
		OpenAccountActivity screen = openAccountScreen(main);
		assertEquals("李四", text(screen, R.id.nameText));
		assertEquals(PHONE, text(screen, R.id.phoneText));
		assertEquals("11010119900307001X", text(screen, R.id.idNumText));
		assertEquals("6222020200112233445", text(screen, R.id.cardNumText));

		// the agreement link
		screen.findViewById(R.id.xieyi).performClick();
		WebViewActivity agreement = open(screen, WebViewActivity.class);
		assertEquals("协议", text(agreement, R.id.top_title));
		String agreementUrl = shadowOf((WebView) agreement.findViewById(R.id.dzm_webView)).getLastLoadedUrl();
		assertEquals(Urls.address("http://203.0.113.10:42777/cmbcymb/protocol.html"), agreementUrl);
		assertTrue(fetch(agreementUrl).contains("易民宝账户服务协议"));

		// OK needs the box ticked
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals("请勾选选择框！", lastToast());
		((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
		Intent next = tapOk(screen, null);
		assertNotNull(next);
		assertEquals("开户", next.getStringExtra("title"));
		String link = next.getStringExtra("url");
		assertTrue(link, link.startsWith("http://203.0.113.20:9923/elproject/dl.php/account/open?token="));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		WebView web = (WebView) page.findViewById(R.id.dzm_webView);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertEquals(Urls.address(link), loaded);
		String html = fetch(loaded);
		assertTrue(html, html.contains("李四") && html.contains(PHONE));

		// the page submits, and its script calls Android.showToast and goes on to the marker url
		HttpURLConnection submit = (HttpURLConnection) new URL(loaded).openConnection();
		submit.setDoOutput(true);
		try (OutputStream out = submit.getOutputStream()) {
			out.write("submit=1".getBytes(StandardCharsets.UTF_8));
		}
		String done = read(submit);
		assertTrue(done, done.contains("Android.showToast('开户成功')") && done.contains(MyWebViewClient.EMB_NEXT_URL));

		Object android = shadowOf(web).getJavascriptInterface("Android");
		assertNotNull(android);
		Method showToast = android.getClass().getMethod("showToast", String.class);
		assertNotNull("JS can call only annotated methods", showToast.getAnnotation(JavascriptInterface.class));
		showToast.invoke(android, "开户成功");
		assertEquals("开户成功", ShadowToast.getTextOfLatestToast());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MyWebViewClient.EMB_NEXT_URL));
		Intent bind = shadowOf(page).getNextStartedActivity();
		assertEquals(BindBankCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("变更银行卡", bind.getAction());
		assertTrue(page.isFinishing());
		assertTrue(fetch(loaded).contains("您已开户"));
	}

	@Test
	public void openAccountWithoutRealNameShowsTheServersMessage() {
		server.account(PHONE).idNo = "11010119900307001X";
		MainTabActivity main = logInWithCard();
		// the real name is withdrawn on the server after the app has read it
		server.account(PHONE).idNo = null;
		OpenAccountActivity screen = openAccountScreen(main);
		((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
		assertEquals(null, tapOk(screen, "请先完成实名认证"));
		assertEquals("请先完成实名认证", lastToast());
	}

	@Test
	public void openAccountWithoutACardClosesAtOnce() {
		server.account(PHONE).idNo = "11010119900307001X";
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		OpenAccountActivity screen = openAccountScreen(main);
		assertEquals("缺少数据", lastToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wechatCallbackScreensAreRegisteredAndClose() throws Exception {
		for (String name : new String[] { "com.lk.qf.pay.wxapi.WXEntryActivity", "com.callatro.ylhb.wxapi.WXEntryActivity" }) {
			ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), name);
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
			assertTrue(name, info.exported);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
			Activity callback = Robolectric.buildActivity(cls, new Intent().setComponent(component)).setup().get();
			assertTrue(name, callback.isFinishing());
		}
	}

	@Test
	public void frescoTestScreenIsRegisteredAndOpens() throws Exception {
		ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), "com.callatro.testfresco.MainActivity");
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0));
		Activity screen = Robolectric.buildActivity(com.callatro.testfresco.MainActivity.class,
				new Intent().setComponent(component)).setup().get();
		assertFalse(screen.isFinishing());
		assertNotNull(screen.getWindow().getDecorView());
	}
}
