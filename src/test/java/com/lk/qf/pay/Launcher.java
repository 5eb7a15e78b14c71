package com.lk.qf.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lk.qf.pay.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.PayServer;

/**
 * Starts the app as Android does (application class, then the launcher screen) with Robolectric as the host,
 * beside the server stand-in, follows the screens it opens and prints the texts of the screen it reaches. -Dlauncher.taps=id1,id2 taps
 * those views (by resource name), one on each screen reached, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		PayServer.start();
		String[] taps = System.getProperty("launcher.taps", "").split(",");
		int tap = 0;
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (true) {
			Intent next = AppHost.waitForNext(screen, 15000);
			if (next == null && tap < taps.length && taps[tap].length() > 0) {
				int id = screen.getResources().getIdentifier(taps[tap++], "id", screen.getPackageName());
				View view = screen.findViewById(id);
				if (view != null) {
					view.performClick();
					next = AppHost.waitForNext(screen, 15000);
				}
			}
			if (next == null) {
				break;
			}
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		for (String text : AppHost.texts(screen)) {
			System.out.println(text);
		}
	}
}
