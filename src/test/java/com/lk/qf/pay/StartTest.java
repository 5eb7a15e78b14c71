package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.SplashActivity;
import com.lk.qf.pay.activity.YinDaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallShowsGuideThenLaterStartShowsLogin() {
		Intent first = AppHost.startAndWaitForNext(SplashActivity.class, null, 20000);
		assertEquals(YinDaoActivity.class.getName(), first.getComponent().getClassName());

		YinDaoActivity guide = Robolectric.buildActivity(YinDaoActivity.class, first).setup().get();
		guide.findViewById(R.id.okButton).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// no server listens at the configured address: the ad request fails and the start goes on to log in
		Intent later = AppHost.startAndWaitForNext(SplashActivity.class, null, 30000);
		assertEquals(LoginActivity.class.getName(), later.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, later).setup().get();
		assertTrue(AppHost.texts(login).contains("忘记密码"));
	}
}
