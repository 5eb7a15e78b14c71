package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MoreActivity;
import com.lk.qf.pay.activity.UpdateActivity;
import com.lk.qf.pay.tool.UpdateMessageFIR;
import com.lk.qf.pay.tool.UpdateServiceFIR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.PayServer;

/** The main screen after login: its tabs, and the More screen's version check against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String PHONE = "13800000001";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		server.addUser(PHONE, "张三", "partner123", 8);
	}

	static MainTabActivity logInToMainScreen(String phone, String password) {
		return Robolectric.buildActivity(MainTabActivity.class, AppHost.logIn(phone, password)).setup().get();
	}

	@Test
	public void eachTabShowsItsOwnContent() {
		MainTabActivity main = logInToMainScreen(PHONE, "partner123");
		ListView home = (ListView) main.findViewById(R.id.home_list);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertTrue(home.getAdapter().getCount() > 0);

		main.findViewById(R.id.tab_shop).performClick();
		AppHost.waitUntil(() -> main.findViewById(R.id.scrollview1) != null, 5000);
		assertEquals("shop", MainTabActivity.currentFName);
		assertEquals(View.GONE, home.getVisibility());
		assertNotNull(main.findViewById(R.id.scrollview1));

		main.findViewById(R.id.tab_notify).performClick();
		AppHost.waitUntil(() -> main.findViewById(R.id.lv_all) != null, 5000);
		assertEquals("notify", MainTabActivity.currentFName);
		assertNotNull(main.findViewById(R.id.lv_all));

		main.findViewById(R.id.tab_more).performClick();
		assertEquals(MoreActivity.class.getName(), AppHost.waitForNext(main, 5000).getComponent().getClassName());
	}

	/** taps the More screen's version line and runs the check service it starts */
	private static Intent checkVersion(MoreActivity more) {
		more.findViewById(R.id.more_version_layout).performClick();
		Intent service;
		while ((service = shadowOf(more).getNextStartedService()) != null
				&& service.getBooleanExtra(UpdateServiceFIR.IS_AUTOMATIC_UPDATE, true)) {
			// the automatic checks each screen starts on resume
		}
		assertNotNull(service);
		Robolectric.buildService(UpdateServiceFIR.class, service).create().startCommand(0, 1);
		return AppHost.waitForNext(more, 5000);
	}

	@Test
	public void versionCheckReportsANewerReleaseOnly() {
		logInToMainScreen(PHONE, "partner123");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

		server.store().setRelease("Callatro Pay", 44, "4.4.0", "当前版本");
		assertNull(checkVersion(more));

		server.store().setRelease("Callatro Pay", 45, "4.5.0", "修复问题");
		Intent update = checkVersion(more);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		UpdateMessageFIR message = (UpdateMessageFIR) update.getSerializableExtra(UpdateServiceFIR.UPDATE);
		assertEquals("4.5.0", message.versionShort);
		assertTrue(update.getStringExtra(UpdateServiceFIR.UPDATE_DOWN_URL).endsWith("/fir/download/4.5.0.apk"));
	}
}
