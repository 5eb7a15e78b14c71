package com.lk.qf.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.callatro.pay.R;
import com.lk.qf.pay.activity.AddCreditCardActivity;
import com.lk.qf.pay.activity.LoginActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.swing.ReadCardByBlueActivity;
import com.lk.qf.pay.activity.swing.SignaturePadActivity;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.beans.BankCardItem;
import com.lk.qf.pay.db.entity.MerchantInfo;
import com.lk.qf.pay.db.MerchantInfoManager;
import com.lk.qf.pay.golbal.MApplication;
import com.lk.qf.pay.utils.Utils;

import org.junit.Assert;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.PayServer;

/** Runs the app's screens as Android would, for the tests and the launcher. */
public final class AppHost {

	private AppHost() {
	}

	/** Starts an activity and runs the main looper until it starts another one (or the time runs out). */
	public static Intent startAndWaitForNext(Class<? extends Activity> screen, Intent intent, long millis) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		return waitForNext(activity, millis);
	}

	public static Intent waitForNext(Activity activity, long millis) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/**
	 * A fresh stand-in server with the merchant (user type 8); the app past its first-run screens, no reader of an
	 * earlier test paired, the phone's Bluetooth on.
	 */
	public static PayServer merchant(String phone, String name, String password) throws IOException {
		PayServer server = PayServer.start();
		server.reset();
		server.addUser(phone, name, password, 8);
		MApplication.getInstance().getMySharedPref().putSharePrefString("OLD_VERSION", Utils.getVersion(MApplication.getInstance()));
		PosData.getPosData().clearPosData();
		ReaderRadio.clear();
		ReaderRadio.phoneBluetoothOn();
		return server;
	}

	/** Logs the user in on the log-in screen: the main screen it opens. */
	public static Intent logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = waitForNext(login, 20000);
		Assert.assertNotNull(next);
		Assert.assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Taps "read the card" on the add-credit-card screen, as the user does: the read screen. The screen makes the
	 * reader SDK's crash handler the default, which ends the process; the test runner's (handler) is kept.
	 */
	public static ReadCardByBlueActivity startReading(AddCreditCardActivity add, Thread.UncaughtExceptionHandler handler) {
		add.findViewById(R.id.cardButton).performClick();
		Intent intent;
		do { // passing over the screens the log-in opened
			intent = shadowOf(add).getNextStartedActivityForResult().intent;
		} while (intent.getComponent().getClassName().equals(MainTabActivity.class.getName()));
		Assert.assertEquals(ReadCardByBlueActivity.class.getName(), intent.getComponent().getClassName());
		ReadCardByBlueActivity read = Robolectric.buildActivity(ReadCardByBlueActivity.class, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return read;
	}

	/** Taps a home-screen entry: the screen it opens. */
	public static Intent tapHome(MainTabActivity main, String title) {
		ListView home = (ListView) main.findViewById(R.id.home_list);
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (title.equals(home.getAdapter().getItem(i))) {
				home.performItemClick(null, i, i);
				return next(main, null);
			}
		}
		throw new AssertionError("no home entry " + title);
	}

	/** The next screen the activity starts (of the expected class, unless null), passing over the main screen the log-in opened. */
	public static Intent next(Activity a, Class<?> expected) {
		Intent intent;
		do {
			intent = waitForNext(a, 30000);
			Assert.assertNotNull("nothing started by " + a.getClass().getSimpleName(), intent);
		} while (intent.getComponent().getClassName().equals(MainTabActivity.class.getName()));
		if (expected != null) {
			Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/** The logged-in user's merchant and settlement card, as the app keeps them from earlier sessions. */
	public static void merchantAndCard(MainTabActivity main, String phone, String merchantNo, String cardNo) {
		MerchantInfo m = new MerchantInfo();
		m.phone = phone;
		m.mno = merchantNo;
		m.mname = "王五便利店";
		m.mtype = "1";
		m.canUse = 1;
		MerchantInfoManager.getInstance(main).insertOne(m);
		BankCardItem card = new BankCardItem();
		card.setCardNo(cardNo);
		card.setCardName("王五");
		card.setBank("建设银行");
		MApplication.getInstance().getUser_2().cardInfo = card;
	}

	/** Runs the main looper until the condition holds (or the time runs out). */
	public static boolean waitUntil(java.util.function.BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The visible texts of a screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint() == null ? "" : tv.getHint());
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** a signature drawn on the pad, then saved */
	static void sign(SignaturePadActivity pad) {
		View v = pad.findViewById(R.id.signature_pad);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 45, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 110, 30, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 140, 60, 0));
		pad.findViewById(R.id.save_button).performClick();
	}
}
