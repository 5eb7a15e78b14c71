package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.callatro.pay.R;
import com.elvetia.idcard_demo.act.FaceVerifyAct;
import com.elvetia.idcard_demo.act.HomeAct;
import com.elvetia.idcard_demo.act.TimeOutAct;
import com.elvetia.idcard_demo.act.UserInfoAct;
import com.elvetia.lib.ui.view.CameraPreview;
import com.lk.qf.pay.activity.BindBankCardActivity;
import com.lk.qf.pay.activity.HuoTiActivity;
import com.lk.qf.pay.activity.MainTabActivity;
import com.lk.qf.pay.activity.RealNameAuthenticationActivity;
import com.lk.qf.pay.activity.RealNameAuthenticationBeforeActivity;
import com.lk.qf.pay.activity.ResultActivity;
import com.lk.qf.pay.golbal.MApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.server.PayServer;

/**
 * The real-name check: the face screens (com.elvetia: HomeAct → UserInfoAct → FaceVerifyAct, camera and
 * face engine (ShadowFaceNativeEngine, set for all tests in robolectric.properties), upload to the face-auth
 * service), the face-check SDK's two ways and the manual review
 * from the main screen's real-name entry (HuoTiActivity), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	private static final String PHONE = "13800000012", PASSWORD = "face1234";
	private static final String NAME = "张三", ID_NO = "11010519491231002X", OTHER_ID = "110105194912310021";
	/** the camera frames: the merchant's face, and somebody else's */
	private static final byte[] FACE = "face of 张三".getBytes(), OTHER_FACE = "face of 李四".getBytes();
	private static final String PHOTO_HOST = "http://idsafe.authreal.example:8058/front/4.0/photo/";

	private PayServer server;
	private Camera camera;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start();
		server.reset();
		server.addUser(PHONE, "", PASSWORD, 8);
		AuthBuilder.leave();
		ShadowFaceNativeEngine.faceInView(false);
	}

	@After
	public void tearDown() {
		ShadowFaceNativeEngine.faceInView(false);
	}

	// ---- the face screens (com.elvetia)

	@Test
	public void faceCheckFromTheDemoScreensVerifiesTheMerchant() {
		server.store().addCitizen(ID_NO, NAME, FACE);
		FaceVerifyAct face = openFaceCheck(ID_NO);
		ShadowFaceNativeEngine.faceInView(true);
		Dialog ensure = lookIntoCamera(face, FACE, R.id.layout_dialog_verify_ok_tv_ok);
		assertEquals("认证通过", ((TextView) ensure.findViewById(R.id.layout_dialog_verify_ok_tv_msg)).getText().toString());

		ensure.findViewById(R.id.layout_dialog_verify_ok_tv_ok).performClick();
		assertEquals(MainTabActivity.class.getName(), AppHost.waitForNext(face, 10000).getComponent().getClassName());
		assertEquals(2, server.account(PHONE).custStatus);
		assertEquals(ID_NO, server.account(PHONE).idNo);
		assertEquals(2, MApplication.getInstance().getUser_2().uStatus);
	}

	@Test
	public void aFaceThatIsNotTheHoldersIsRefused() {
		server.store().addCitizen(ID_NO, NAME, FACE);
		FaceVerifyAct face = openFaceCheck(ID_NO);
		ShadowFaceNativeEngine.faceInView(true);
		Dialog tip = lookIntoCamera(face, OTHER_FACE, R.id.layout_dialog_small_tv_ok);
		assertEquals("人脸比对不通过, 非本人", ((TextView) tip.findViewById(R.id.layout_dialog_small_tv_msg)).getText().toString());

		tip.findViewById(R.id.layout_dialog_small_tv_ok).performClick();
		assertTrue(face.isFinishing());
		assertNull(shadowOf(face).getNextStartedActivity());
		assertEquals(0, server.account(PHONE).custStatus);
	}

	@Test
	public void noFaceWithinTenSecondsTimesOutAndRetryOpensTheCameraAgain() {
		FaceVerifyAct face = openFaceCheck(ID_NO);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent timeout = shadowOf(face).getNextStartedActivity();
		assertEquals(TimeOutAct.class.getName(), timeout.getComponent().getClassName());

		TimeOutAct act = Robolectric.buildActivity(TimeOutAct.class, timeout).setup().get();
		act.findViewById(R.id.act_timeout_btn_retry).performClick();
		Intent retry = shadowOf(act).getNextStartedActivity();
		assertEquals(FaceVerifyAct.class.getName(), retry.getComponent().getClassName());
		assertEquals(NAME, retry.getStringExtra("id_holder"));
		assertEquals(ID_NO, retry.getStringExtra("id_card"));
	}

	@Test
	public void aWrongIdNumberStaysOnTheInputScreen() {
		UserInfoAct info = startUserInfo();
		((EditText) info.findViewById(R.id.act_user_info_et_name)).setText(NAME);
		((EditText) info.findViewById(R.id.act_user_info_et_id)).setText(OTHER_ID);
		info.findViewById(R.id.act_user_info_btn_next).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_id_error), ShadowToast.getTextOfLatestToast());
	}

	// ---- the main screen's real-name entry (HuoTiActivity)

	@Test
	public void faceCheckWithTheScannedIdCardLeadsToBindingTheBankCard() throws Exception {
		String front = photoUrl("20170718120000_front_01.jpg"), back = photoUrl("20170718120000_back_001.jpg");
		server.store().putCardPhoto(front.substring(front.indexOf("/front/")), jpeg());
		server.store().putCardPhoto(back.substring(back.indexOf("/front/")), jpeg());
		AuthBuilder.present(NAME, ID_NO, "T", 0.93f, front, back);
		HuoTiActivity huoti = openHuoTi();
		huoti.findViewById(R.id.iv_huoti).performClick();
		ResultActivity result = result(huoti);
		assertTrue(AppHost.texts(result).contains("认证成功"));
		assertTrue(AppHost.waitUntil(() -> MApplication.getInstance().getUser_2().uStatus == 2, 10000));
		assertEquals(NAME, server.account(PHONE).name);
		assertEquals(ID_NO, server.account(PHONE).idNo);

		result.findViewById(R.id.btn_user_info).performClick();
		Intent bind = shadowOf(result).getNextStartedActivity();
		assertEquals(BindBankCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("绑定银行卡", bind.getAction());
	}

	@Test
	public void aRefusedSimpleFaceCheckCannotBindACard() {
		AuthBuilder.present(NAME, ID_NO, "F", 0.2f, null, null);
		HuoTiActivity huoti = openHuoTi();
		huoti.findViewById(R.id.ll_huoti_sfz_no).performClick();
		ResultActivity result = result(huoti);
		assertTrue(AppHost.texts(result).contains("认证失败"));
		assertEquals("0%", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());

		result.findViewById(R.id.btn_user_info).performClick();
		assertNull(shadowOf(result).getNextStartedActivity());
		assertEquals("认证失败，无法绑卡", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.account(PHONE).custStatus);
	}

	@Test
	public void leavingTheFaceCheckSdkStaysOnTheRealNameScreen() {
		HuoTiActivity huoti = openHuoTi();
		huoti.findViewById(R.id.iv_huoti).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(huoti).getNextStartedActivity());
		assertTrue(!huoti.isFinishing());
	}

	@Test
	public void manualReviewSendsTheIdCardPhotos() throws Exception {
		HuoTiActivity huoti = openHuoTi();
		huoti.findViewById(R.id.ll_huoti_rgsh).performClick();
		RealNameAuthenticationBeforeActivity before = Robolectric
				.buildActivity(RealNameAuthenticationBeforeActivity.class, next(huoti, RealNameAuthenticationBeforeActivity.class))
				.setup().get();
		Intent review = enterNameAndId(before, NAME, ID_NO);
		assertEquals(NAME, review.getStringExtra("custname"));
		assertEquals(ID_NO, review.getStringExtra("textid"));

		RealNameAuthenticationActivity act = Robolectric.buildActivity(RealNameAuthenticationActivity.class, review).setup().get();
		act.findViewById(R.id.btn_real_submit).performClick();
		assertEquals("请拍摄手持身份证照片", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] { R.id.iv_card_handheld, R.id.iv_card_front, R.id.iv_card_back }) {
			act.findViewById(id).performClick();
			Intent capture = shadowOf(act).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
				file.write(jpeg());
			}
			shadowOf(act).receiveResult(capture, Activity.RESULT_OK, null);
			assertEquals(capture, shadowOf(act).getNextStartedActivity());
		}
		act.findViewById(R.id.btn_real_submit).performClick();
		assertEquals(MainTabActivity.class.getName(), AppHost.waitForNext(act, 10000).getComponent().getClassName());
		assertEquals(1, server.account(PHONE).custStatus);
		assertEquals(ID_NO, server.account(PHONE).idNo);
	}

	@Test
	public void manualReviewRefusesAWrongIdNumber() {
		HuoTiActivity huoti = openHuoTi();
		huoti.findViewById(R.id.ll_huoti_rgsh).performClick();
		RealNameAuthenticationBeforeActivity before = Robolectric
				.buildActivity(RealNameAuthenticationBeforeActivity.class, next(huoti, RealNameAuthenticationBeforeActivity.class))
				.setup().get();
		assertNull(enterNameAndId(before, NAME, OTHER_ID));
		assertEquals("身份证号码无效", ShadowToast.getTextOfLatestToast());
		assertNull(enterNameAndId(before, "Zhang San", ID_NO));
		assertEquals("姓名必须为中文汉字!", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	private HuoTiActivity openHuoTi() {
		MainTabActivity main = MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		ListView home = (ListView) main.findViewById(R.id.home_list);
		int entry = -1;
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			if ("实名认证".equals(home.getAdapter().getItem(i))) {
				entry = i;
			}
		}
		home.performItemClick(null, entry, entry);
		return Robolectric.buildActivity(HuoTiActivity.class, next(main, HuoTiActivity.class)).setup().get();
	}

	private static ResultActivity result(HuoTiActivity huoti) {
		Intent next = AppHost.waitForNext(huoti, 5000);
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(huoti.isFinishing());
		return Robolectric.buildActivity(ResultActivity.class, next).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Intent enterNameAndId(RealNameAuthenticationBeforeActivity before, String name, String id) {
		((EditText) before.findViewById(R.id.et_name)).setText(name);
		((EditText) before.findViewById(R.id.editTxtID)).setText(id);
		before.findViewById(R.id.btn_real_next).performClick();
		return shadowOf(before).getNextStartedActivity();
	}

	/** logs in, enters the merchant's name and ID number on the real-name screen, opens the demo's input screen */
	private UserInfoAct startUserInfo() {
		MainScreenTest.logInToMainScreen(PHONE, PASSWORD);
		RealNameAuthenticationBeforeActivity before = Robolectric.buildActivity(RealNameAuthenticationBeforeActivity.class).setup().get();
		assertNotNull(enterNameAndId(before, NAME, ID_NO));
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
		home.findViewById(R.id.act_home_btn_start).performClick();
		return Robolectric.buildActivity(UserInfoAct.class, next(home, UserInfoAct.class)).setup().get();
	}

	/** through HomeAct and UserInfoAct to the camera screen, with a front camera and the position sensors */
	private FaceVerifyAct openFaceCheck(String idNo) {
		UserInfoAct info = startUserInfo();
		((EditText) info.findViewById(R.id.act_user_info_et_name)).setText(NAME);
		((EditText) info.findViewById(R.id.act_user_info_et_id)).setText(idNo);
		info.findViewById(R.id.act_user_info_btn_next).performClick();
		Intent verify = next(info, FaceVerifyAct.class);
		assertEquals(NAME, verify.getStringExtra("id_holder"));
		assertEquals(idNo, verify.getStringExtra("id_card"));

		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, front);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		// the preview surface is laid out before the screen resumes and opens the camera
		ActivityController<FaceVerifyAct> controller = Robolectric.buildActivity(FaceVerifyAct.class, verify).create().start();
		FaceVerifyAct face = controller.get();
		CameraPreview preview = (CameraPreview) face.findViewById(R.id.camera_view);
		preview.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 720, 1280);
		controller.postCreate(null).resume().visible();
		assertTrue("camera preview", AppHost.waitUntil(() -> (camera = ReflectionHelpers.getField(preview, "camera")) != null
				&& shadowOf(camera).isPreviewing(), 5000));
		return face;
	}

	/**
	 * holds the phone upright and the face in the camera (frames of the given face) until the screen
	 * shows the dialog with the given button
	 */
	private Dialog lookIntoCamera(FaceVerifyAct face, byte[] frame, int button) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Dialog[] shown = new Dialog[1];
		assertTrue("dialog", AppHost.waitUntil(() -> {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0f, 9.81f, 0f }).build());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] { 0f, 20f, -40f }).build());
			shadowOf(camera).invokePreviewCallback(frame);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && (d.findViewById(R.id.layout_dialog_small_tv_ok) != null
					|| d.findViewById(R.id.layout_dialog_verify_ok_tv_ok) != null)) {
				shown[0] = d;
			}
			return shown[0] != null;
		}, 20000));
		View msg = shown[0].findViewById(R.id.layout_dialog_small_tv_msg);
		assertNotNull(msg == null ? "" : ((TextView) msg).getText().toString(), shown[0].findViewById(button));
		return shown[0];
	}

	private static String photoUrl(String name) {
		StringBuilder url = new StringBuilder(PHOTO_HOST);
		while (url.length() < 81) {
			url.append('0');
		}
		return url.append(name).toString();
	}

	private static byte[] jpeg() throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
