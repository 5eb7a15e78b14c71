package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.GgActivity;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MobileVerifyActivity;
import com.lk.qf.pay.activity.MoreActivity;
import com.lk.qf.pay.activity.PwdReviseActivity;
import com.lk.qf.pay.activity.SplashActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.PayServer;

/** The sign-in jobs, each from the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private static final String PARTNER = "13800000001", PHONE = "13900000002";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		server.addUser(PARTNER, "张三", "partner123", 8);
		// a start after the guide was seen
		MApplication.getInstance().getMySharedPref().putSharePrefString("OLD_VERSION", Utils.getVersion(MApplication.getInstance()));
	}

	@After
	public void tearDown() throws Exception {
		PayServer.start();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Intent next(Activity a) {
		Intent next = AppHost.waitForNext(a, 20000);
		assertNotNull("no screen opened from " + a.getClass().getSimpleName(), next);
		return next;
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static String dialogText() {
		AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** asks for the SMS code and waits, as a person does, until the screen says it was sent */
	private static void codeSent(Activity a, int button) {
		click(a, button);
		assertTrue(AppHost.waitUntil(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()), 20000));
	}

	private LoginActivity logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", "1"));
		type(login, R.id.et_login_username, phone);
		type(login, R.id.et_login_pwd, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void startAdIsShownSkippableAndOpensItsPage() {
		String content = "<p>新商户费率优惠</p><img src=\"upload/advert/rate.png\">";
		server.store().addAdvert("upload/advert/welcome.png", "", content);
		SplashActivity splash = open(SplashActivity.class, null);
		View pass = splash.findViewById(R.id.passLayout);
		assertTrue(AppHost.waitUntil(() -> pass.getVisibility() == View.VISIBLE, 20000));
		click(splash, R.id.iv);
		Intent page = next(splash);
		assertOpens(GgActivity.class, page);
		assertEquals(content, page.getStringExtra("content"));
		GgActivity ad = open(GgActivity.class, page);
		assertTrue(shadowOf((WebView) ad.findViewById(R.id.dzm_webView)).getLastLoadDataWithBaseURL().data.contains(content));

		SplashActivity again = open(SplashActivity.class, null);
		assertTrue(AppHost.waitUntil(() -> again.findViewById(R.id.passLayout).getVisibility() == View.VISIBLE, 20000));
		click(again, R.id.passLayout);
		assertOpens(LoginActivity.class, next(again));
	}

	@Test
	public void registerWithRecommenderAndSmsCodeThenLogsIn() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", "1"));
		click(login, R.id.ll_zc);
		type(login, R.id.et_login_username, PHONE);
		type(login, R.id.tjr_phone, PARTNER);
		codeSent(login, R.id.btn_mobile_verify_getverify);
		type(login, R.id.yzm, server.smsCode(PHONE));
		type(login, R.id.et_login_pwd, "secret88");
		click(login, R.id.btn_login);
		assertOpens(MainTabActivity.class, next(login));
		assertEquals(PARTNER, server.account(PHONE).recommender);
		assertEquals(PHONE, MApplication.getInstance().getUser_2().uAccount);
	}

	@Test
	public void registerChecksRecommenderAndCode() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", "1"));
		click(login, R.id.ll_zc);
		type(login, R.id.et_login_username, PHONE);
		type(login, R.id.tjr_phone, "13700000000");
		click(login, R.id.btn_login);
		assertTrue(AppHost.waitUntil(() -> "推荐人不存在".equals(ShadowToast.getTextOfLatestToast()), 20000));

		type(login, R.id.tjr_phone, PARTNER);
		codeSent(login, R.id.btn_mobile_verify_getverify);
		type(login, R.id.yzm, server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
		type(login, R.id.et_login_pwd, "secret88");
		click(login, R.id.btn_login);
		assertTrue(AppHost.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(null, server.account(PHONE));
	}

	@Test
	public void logInChecksFieldsAndPassword() {
		LoginActivity login = logIn("", "partner123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login = logIn(PARTNER, "wrong-pass");
		assertTrue(dialogText().contains("用户名或密码错误"));
		login = logIn(PARTNER, "partner123");
		assertOpens(MainTabActivity.class, next(login));
		assertEquals(8, MApplication.getInstance().getUser_2().usertype);
	}

	@Test
	public void laterStartLogsInWithSavedToken() {
		assertOpens(MainTabActivity.class, next(logIn(PARTNER, "partner123")));
		assertTrue(MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN").length() >= 20);
		MApplication.getInstance().setUser(null);
		SplashActivity splash = open(SplashActivity.class, null);
		assertOpens(MainTabActivity.class, next(splash));
		assertEquals(1, MApplication.getInstance().getUser_2().loginState);
		assertTrue(splash.isFinishing()); // back from the main screen does not return to the start screen
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("flag", "1"));
		click(login, R.id.tv_forget_pwd);
		Intent verifyIntent = next(login);
		assertOpens(MobileVerifyActivity.class, verifyIntent);
		MobileVerifyActivity verify = open(MobileVerifyActivity.class, verifyIntent);
		assertFalse(verify.findViewById(R.id.et_mobile_verify_pwd).isShown()); // the new password is set on the next screen
		type(verify, R.id.et_mobile_verify_phone, PARTNER);
		codeSent(verify, R.id.btn_mobile_verify_getverify);
		type(verify, R.id.et_mobile_verify_code, server.smsCode(PARTNER));
		click(verify, R.id.btn_mobile_verify_next);
		Intent reviseIntent = next(verify);
		assertOpens(PwdReviseActivity.class, reviseIntent);
		PwdReviseActivity revise = open(PwdReviseActivity.class, reviseIntent);
		assertFalse(revise.findViewById(R.id.et_pwd_revise_old).isShown());
		type(revise, R.id.et_pwd_revise_new, "newpass99");
		type(revise, R.id.et_pwd_revise_confirm, "newpass99");
		click(revise, R.id.btn_pwd_revise_submit);
		assertTrue(AppHost.waitUntil(revise::isFinishing, 20000));

		assertOpens(MainTabActivity.class, next(logIn(PARTNER, "newpass99")));
	}

	@Test
	public void logOutClearsTheSavedLogin() {
		assertOpens(MainTabActivity.class, next(logIn(PARTNER, "partner123")));
		MoreActivity more = open(MoreActivity.class, null);
		click(more, R.id.btn_exit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertOpens(LoginActivity.class, next(more));
		assertEquals("", MApplication.getInstance().getMySharedPref().getSharePrefString("TOKEN"));
		assertEquals(0, MApplication.getInstance().getUser_2().loginState);
	}

	@Test
	public void unreachableServerIsReported() {
		PayServer.stop();
		logIn(PARTNER, "partner123");
		assertTrue(dialogText().contains("连接服务器失败"));
	}
}
