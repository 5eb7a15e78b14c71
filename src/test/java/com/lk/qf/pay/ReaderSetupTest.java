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
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.callatro.pay.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lk.qf.pay.activity.DeviceUpdateActivity;
import com.lk.qf.pay.activity.EquAddConfirmActivity;
import com.lk.qf.pay.activity.EquAddtypeActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.MoreActivity;
import com.lk.qf.pay.activity.SetDefaultDeviceActivity;
import com.lk.qf.pay.activity.swing.BoundBlueDeviceActivity;
import com.lk.qf.pay.activity.swing.DeviceUpdateByBlueActivity;
import com.lk.qf.pay.activity.swing.MoreUpdateByBlueActivity;
import com.lk.qf.pay.golbal.MApplication;
import com.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import standin.reader.M1Reader;
import standin.server.PayServer;

/** Binding a reader (typed SN, scanned SN, Bluetooth), the default reader type, and firmware updates. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSetupTest {

	private static final String PHONE = "13900000006", PASSWORD = "merchant66", OTHER = "13900000016";
	private static final String KSN = "65010000006321", MASTER_KEY = "5A1C3E7092B4D6F81A2B3C4D5E6F7081";
	private static final String OLD_FIRMWARE = "P1803_1902S_APP_ELINK_SEC_1.0.8", NEW_FIRMWARE = "P1803_1902S_APP_ELINK_SEC_1.2.0";

	private PayServer server;
	private M1Reader reader;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void setUp() throws Exception {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = AppHost.merchant(PHONE, "王五", PASSWORD);
		server.addUser(OTHER, "赵六", "merchant77", 8);
		server.addTerminal(KSN, MASTER_KEY, 1);
		reader = new M1Reader("M1-06321", "00:1B:35:0A:63:21", "P18030000006321", KSN, MASTER_KEY);
		ReaderRadio.place(reader);
	}

	@After
	public void tearDown() throws Exception {
		if (BLEConnectBinder.getInstance(null).getBluetoothState() == 2) {
			BLEConnectBinder.getInstance(null).disConnect();
		}
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		PayServer.start();
	}

	/** taps the home entry with this title; returns the intent it started */
	private static Intent tapHome(MainTabActivity main, String title) {
		ListView home = (ListView) main.findViewById(R.id.home_list);
		int position = -1;
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if (title.equals(home.getAdapter().getItem(i))) {
				position = i;
			}
		}
		assertTrue("no home entry " + title, position >= 0);
		home.performItemClick(null, position, position);
		Intent next = AppHost.waitForNext(main, 5000);
		assertNotNull(next);
		return next;
	}

	private EquAddtypeActivity openAddReader(MainTabActivity main) {
		Intent intent = tapHome(main, "添加设备");
		assertEquals(EquAddtypeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(EquAddtypeActivity.class, intent).setup().get();
	}

	/** opens a reader screen; it makes the reader SDK's crash handler the default, keep the test runner's */
	private <T extends Activity> T openReaderScreen(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		return activity;
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.all_status)).getText().toString();
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** confirms the SN on the confirm screen and waits for the server's answer: a dialog shown after the tap, not one still open */
	private static String confirmBinding(Intent intent) {
		assertEquals(EquAddConfirmActivity.class.getName(), intent.getComponent().getClassName());
		EquAddConfirmActivity confirm = Robolectric.buildActivity(EquAddConfirmActivity.class, intent).setup().get();
		assertTrue(((TextView) confirm.findViewById(R.id.tv_ksn)).getText().toString().contains(intent.getStringExtra("ksn")));
		AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.btn_confirm_bind).performClick();
		assertTrue(AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != open && dialogMessage() != null, 20000));
		return dialogMessage();
	}

	@Test
	public void aTypedSnIsBoundToTheUser() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		EquAddtypeActivity add = openAddReader(main);
		add.findViewById(R.id.equ_confirm_btn).performClick();
		((EditText) add.findViewById(R.id.et_ksn)).setText(KSN);
		add.findViewById(R.id.equ_type_go_btn).performClick();
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(KSN, next.getStringExtra("ksn"));
		assertTrue(add.isFinishing());

		assertEquals("绑定成功", confirmBinding(next));
		assertEquals(Arrays.asList(KSN), server.boundTerminals(PHONE));
	}

	@Test
	public void aScannedSnIsBoundToTheUser() throws Exception {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		EquAddtypeActivity add = openAddReader(main);
		add.findViewById(R.id.equ_confirm_btn).performClick();
		add.findViewById(R.id.imgbtn_scan_ksn).performClick();
		Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		shadowOf(MApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// the preview surface comes up, the camera starts and shows the code on the reader's back
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertNotNull(camera);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // nothing in view yet
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frameShowing(KSN, size.width, size.height));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent scanned = shadowOf(capture).getResultIntent();
		assertEquals(KSN, scanned.getStringExtra("QRCODE"));

		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, scanned);
		assertEquals(KSN, ((EditText) add.findViewById(R.id.et_ksn)).getText().toString());
		add.findViewById(R.id.equ_type_go_btn).performClick();
		assertEquals("绑定成功", confirmBinding(shadowOf(add).getNextStartedActivity()));
		assertEquals(Arrays.asList(KSN), server.boundTerminals(PHONE));
	}

	/** an NV21 camera frame showing a QR code with this text on white */
	private static byte[] frameShowing(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		int left = (width - side) / 2, top = (height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void anSnOfTheWrongLengthIsRefused() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		EquAddtypeActivity add = openAddReader(main);
		add.findViewById(R.id.equ_confirm_btn).performClick();
		((EditText) add.findViewById(R.id.et_ksn)).setText(KSN.substring(1));
		add.findViewById(R.id.equ_type_go_btn).performClick();
		assertTrue(dialogMessage().startsWith("输入的系列号不正确"));
		assertNull(shadowOf(add).getNextStartedActivity());
		assertFalse(add.isFinishing());
		assertTrue(server.boundTerminals(PHONE).isEmpty());
	}

	@Test
	public void aReaderFoundOverBluetoothIsBoundAndSignedIn() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		EquAddtypeActivity add = openAddReader(main);
		add.findViewById(R.id.equ_choose_confirm_btn).performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(BoundBlueDeviceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("Devtype", 0));

		BoundBlueDeviceActivity bound = openReaderScreen(BoundBlueDeviceActivity.class, intent);
		assertTrue("status: " + status(bound), AppHost.waitUntil(() -> status(bound).equals("此终端已经绑定,请用刷卡器刷卡/插卡..."), 40000));
		assertEquals(Arrays.asList(KSN), server.boundTerminals(PHONE));
		assertTrue(reader.workKey(4) != null && reader.workKey(6) != null);
	}

	@Test
	public void aReaderBoundToAnotherMerchantIsRefused() {
		server.bindTerminal(OTHER, KSN);
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		EquAddtypeActivity add = openAddReader(main);
		add.findViewById(R.id.equ_choose_confirm_btn).performClick();
		BoundBlueDeviceActivity bound = openReaderScreen(BoundBlueDeviceActivity.class, shadowOf(add).getNextStartedActivity());
		assertTrue(AppHost.waitUntil(() -> ("终端已被其他商户绑定\n错误码:030002").equals(dialogMessage()), 40000));
		assertEquals(Collections.emptyList(), server.boundTerminals(PHONE));

		// typed in, the same SN is refused too
		EquAddtypeActivity typed = Robolectric.buildActivity(EquAddtypeActivity.class, new Intent()).setup().get();
		typed.findViewById(R.id.equ_confirm_btn).performClick();
		((EditText) typed.findViewById(R.id.et_ksn)).setText(KSN);
		typed.findViewById(R.id.equ_type_go_btn).performClick();
		assertEquals("终端已被其他商户绑定\n错误码:030002", confirmBinding(shadowOf(typed).getNextStartedActivity()));
		assertEquals(Arrays.asList(KSN), server.boundTerminals(OTHER));
		assertFalse(bound.isDestroyed());
	}

	@Test
	public void theDefaultReaderTypeIsKeptAndUsedWhenAddingAReader() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		Intent intent = tapHome(main, "默认设备");
		assertEquals(SetDefaultDeviceActivity.class.getName(), intent.getComponent().getClassName());
		SetDefaultDeviceActivity set = Robolectric.buildActivity(SetDefaultDeviceActivity.class, intent).setup().get();
		((RadioButton) set.findViewById(R.id.type_radio2)).setChecked(true);
		set.findViewById(R.id.bt_set_default_device).performClick();
		assertTrue(set.isFinishing());

		SetDefaultDeviceActivity again = Robolectric.buildActivity(SetDefaultDeviceActivity.class, tapHome(main, "默认设备")).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.type_radio2)).isChecked());
		assertFalse(((RadioButton) again.findViewById(R.id.type_radio1)).isChecked());

		// adding a reader now goes straight to the Bluetooth binding for that type
		EquAddtypeActivity add = openAddReader(main);
		assertTrue(add.isFinishing());
		Intent bound = shadowOf(add).getNextStartedActivity();
		assertEquals(BoundBlueDeviceActivity.class.getName(), bound.getComponent().getClassName());
		assertEquals(2, bound.getIntExtra("Devtype", 0));
	}

	/** More → update the reader: scan, connect, ask the reader; returns the firmware screen's answer */
	private MoreUpdateByBlueActivity checkFirmware(MainTabActivity main) {
		main.findViewById(R.id.tab_more).performClick();
		Intent moreIntent = AppHost.waitForNext(main, 5000);
		assertEquals(MoreActivity.class.getName(), moreIntent.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
		more.findViewById(R.id.more_update_device_text).performClick();
		Intent check = AppHost.waitForNext(more, 5000);
		assertEquals(MoreUpdateByBlueActivity.class.getName(), check.getComponent().getClassName());
		MoreUpdateByBlueActivity checking = openReaderScreen(MoreUpdateByBlueActivity.class, check);
		assertTrue("status: " + status(checking), AppHost.waitUntil(() -> dialogMessage() != null && !dialogMessage().equals("加载中"), 40000));
		return checking;
	}

	/** confirms the update offer, then runs the update screen until its dialog reports the end */
	private String runUpdate(MoreUpdateByBlueActivity checking) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = AppHost.waitForNext(checking, 5000);
		assertEquals(DeviceUpdateActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(KSN, intent.getStringExtra("sn"));
		DeviceUpdateActivity update = openReaderScreen(DeviceUpdateActivity.class, intent);
		assertEquals(KSN, ((TextView) update.findViewById(R.id.tv_sn)).getText().toString());
		update.findViewById(R.id.ll_submit).performClick();
		Intent connect = shadowOf(update).getNextStartedActivityForResult().intent;
		assertEquals(DeviceUpdateByBlueActivity.class.getName(), connect.getComponent().getClassName());
		DeviceUpdateByBlueActivity connecting = openReaderScreen(DeviceUpdateByBlueActivity.class, connect);
		assertTrue("status: " + status(connecting), AppHost.waitUntil(connecting::isFinishing, 40000));
		assertEquals(Activity.RESULT_OK, shadowOf(connecting).getResultCode());
		shadowOf(update).receiveResult(connect, Activity.RESULT_OK, null);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		TextView state = (TextView) progress.findViewById(R.id.tv_status);
		assertTrue(AppHost.waitUntil(() -> state.getText().length() > 0, 40000));
		return state.getText().toString();
	}

	@Test
	public void theReaderTakesNewFirmwareFromTheMoreScreen() {
		reader.firmware = OLD_FIRMWARE;
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		MoreUpdateByBlueActivity checking = checkFirmware(main);
		assertEquals("设备需要更新固件，前往更新", dialogMessage());

		assertEquals("固件更新成功", runUpdate(checking));
		assertEquals(NEW_FIRMWARE, reader.firmware);
	}

	@Test
	public void aReaderOnTheNewestFirmwareNeedsNoUpdate() {
		reader.firmware = NEW_FIRMWARE;
		MoreUpdateByBlueActivity checking = checkFirmware(MainScreenTest.logInToMainScreen(PHONE, PASSWORD));
		assertEquals("当前版本已是最新，无需更新", dialogMessage());
	}

	@Test
	public void anUpdateIsRefused() {
		// a reader on old firmware cannot take updates at all
		reader.firmware = "ELINK_V1.0.4";
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		checkFirmware(main);
		assertEquals("当前版本不支持更新固件", dialogMessage());
	}

	@Test
	public void aReaderNotInItsUpdateScreenRefusesTheUpdate() {
		// 1.0.5 takes an update only after the holder opened the update screen on the reader
		reader.firmware = "P1803_1902S_APP_ELINK_SEC_1.0.5";
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		MoreUpdateByBlueActivity checking = checkFirmware(main);
		assertEquals("设备需要手动更新固件，前往更新", dialogMessage());

		assertEquals("请确认设备是否进入升级界面", runUpdate(checking));
		assertEquals("P1803_1902S_APP_ELINK_SEC_1.0.5", reader.firmware);
	}
}
