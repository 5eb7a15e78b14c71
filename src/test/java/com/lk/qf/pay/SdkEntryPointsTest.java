package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mf.mpos.flm.SwiperController;
import com.mf.mpos.flm.SwiperControllerListener;
import com.mf.mpos.kszf.Api;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.ryx.BLECommandController;
import com.mf.mpos.ryx.CommunicationListener;
import com.mf.mpos.zfzf.MFPosManager;
import com.mf.mpos.zfzf.PosManagerDelegate;
import com.mf.mpos.zfzf.entity.CardInfoEntity;
import com.mf.mpos.zfzf.entity.DeviceInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.reader.M1Reader;
import standin.reader.MfFrameReader;

/** The mf SDK's own entry points (library jobs the app does not call), against the MF reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryPointsTest {

	private static final String MAIN_KEY = "11223344556677888877665544332211";
	private static final String PAN = "6222021234567890123";

	private MfFrameReader reader;
	private Context context;
	/** callbacks the entry points made: method name -> arguments */
	private final Map<String, Object[]> calls = new ConcurrentHashMap<String, Object[]>();

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ReaderRadio.clear();
		ReaderRadio.phoneBluetoothOn();
		reader = new MfFrameReader("MF60-0016", "00:11:22:33:44:16", "MF6016000016", "12345678901234567890",
				"PSAM000000000016", MAIN_KEY);
		ReaderRadio.place(reader);
	}

	@After
	public void tearDown() {
		if (Controler.posConnected()) {
			Controler.disconnectPos();
		}
	}

	/** A listener of the given interface that records each call. */
	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
			}
			calls.put(method.getName(), args == null ? new Object[0] : args);
			return null;
		});
	}

	private boolean called(String name) {
		return AppHost.waitUntil(() -> calls.containsKey(name), 15000);
	}

	private static M1Reader.Card card() {
		return new M1Reader.Card(PAN, "2812", "Li Si", "123456");
	}

	/** work keys as the zfzf string carries them: PIN key + check value, the MAC key's first half (used for both halves), filler, MAC check value */
	private static String zfzfWorkKeys(byte[] pinKey, byte[] macHalf) {
		byte[] main = M1Reader.hex(MAIN_KEY);
		byte[] mac = new byte[16];
		System.arraycopy(macHalf, 0, mac, 0, 8);
		System.arraycopy(macHalf, 0, mac, 8, 8);
		return M1Reader.hex(M1Reader.des3(main, pinKey, true)) + M1Reader.hex(kcv(pinKey))
				+ M1Reader.hex(M1Reader.des3(main, macHalf, true)) + "0000000000000000" + M1Reader.hex(kcv(mac));
	}

	private static byte[] kcv(byte[] key) {
		byte[] c = M1Reader.des3(key, new byte[8], true);
		return java.util.Arrays.copyOf(c, 4);
	}

	// ---- flm.SwiperController: connect, then a card read for a payment

	@SuppressWarnings("unchecked")
	@Test
	public void flmSwiperControllerReadsASwipedCard() {
		SwiperController sc = new SwiperController(context);
		sc.setSwiperControllerListener(recorder(SwiperControllerListener.class));
		sc.startScanDevice(1);
		assertTrue(called("onFindDevices"));
		BluetoothDevice found = ((List<BluetoothDevice>) calls.get("onFindDevices")[0]).get(0);
		assertEquals(reader.address, found.getAddress());
		sc.conectDevice(found);
		assertTrue(called("onDeviceConnected"));
		assertEquals("12345678901234567890", sc.getDeviceInfo().terminalId);
		assertEquals("75", sc.getDeviceInfo().batteryPercentage);

		reader.present(card());
		sc.startPOS("ORDER16", "000016", 1250, CommEnum.TRANSTYPE.FUNC_SALE, 20);
		assertTrue(called("onGetTrackData"));
		Object[] a = calls.get("onGetTrackData");
		assertEquals(PAN, a[0]);
		assertNotNull(a[1]); // field 59 data
		assertTrue(((String) a[2]).startsWith("FB00"));
		sc.releaseDevice();
	}

	@Test
	public void flmSwiperControllerReportsAReaderOutOfReach() {
		reader.reachable = false;
		SwiperController sc = new SwiperController(context);
		sc.setSwiperControllerListener(recorder(SwiperControllerListener.class));
		sc.conectDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address));
		assertTrue(called("onDeviceConnectTimeout"));
		assertFalse(calls.containsKey("onDeviceConnected"));
	}

	@Test
	public void flmSwiperControllerReportsACancelOnTheReader() {
		SwiperController sc = new SwiperController(context);
		sc.setSwiperControllerListener(recorder(SwiperControllerListener.class));
		sc.conectDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address));
		assertTrue(called("onDeviceConnected"));
		sc.startGetCardNo();
		assertTrue(AppHost.waitUntil(reader::isSearching, 5000));
		reader.pressCancel();
		assertTrue(called("onSwipeCardCancel"));
	}

	// ---- kszf.Api: connect and read a card

	@Test
	public void kszfApiReadsACard() {
		Api api = Api.getInstance(context);
		assertTrue(api.connect(reader.address));
		assertEquals("MF6016000016", api.getDeviceInfo().get("sn"));
		assertEquals("12345678", api.getDeviceInfo().get("DeviceParamTrmnlNo"));
		reader.present(card());
		ReadCardParam p = new ReadCardParam();
		p.setAmount(500);
		p.setCardTimeout((byte) 10);
		ReadCardResult r = api.readCard(p);
		assertTrue(r.isSucc());
		assertEquals(PAN, r.pan);
		assertEquals("2812", r.expData);
		assertEquals(6, r.pinLen);
		api.disconnect();
	}

	@Test
	public void kszfApiReadTimesOutWithoutACard() {
		Api api = Api.getInstance(context);
		assertTrue(api.connect(reader.address));
		ReadCardParam p = new ReadCardParam();
		p.setCardTimeout((byte) 1);
		ReadCardResult r = api.readCard(p);
		assertFalse(r.isSucc());
		assertEquals(5, r.cardType);
	}

	// ---- ryx.BLECommandController: open the device (connect, KSN, device info)

	@Test
	public void ryxControllerOpensTheDevice() {
		CommunicationListener l = recorder(CommunicationListener.class);
		BLECommandController c = new BLECommandController(context, l);
		assertEquals(0, c.openDevice(reader.address));
		assertTrue(calls.containsKey("OnConnectSuccess"));
		assertTrue(Controler.posConnected());
		c.release();
		assertFalse(Controler.posConnected());
	}

	@Test
	public void ryxControllerReportsAFailedOpen() {
		reader.reachable = false;
		BLECommandController c = new BLECommandController(context, recorder(CommunicationListener.class));
		assertEquals(1, c.openDevice(reader.address));
		assertTrue(calls.containsKey("OnConnectErr"));
	}

	// ---- zfzf.MFPosManager: connect, keys, card read, MAC, QR code

	private MFPosManager zfzf() {
		MFPosManager.pos = null;
		MFPosManager m = MFPosManager.sharedInstance(context, recorder(PosManagerDelegate.class));
		m.connectBluetoothDevice(reader.address);
		assertTrue(called("onDeviceConnected"));
		return m;
	}

	@Test
	public void zfzfManagerLoadsKeysAndCalculatesAMac() {
		MFPosManager m = zfzf();
		byte[] pinKey = M1Reader.hex("0123456789ABCDEFFEDCBA9876543210");
		byte[] macHalf = M1Reader.hex("1A2B3C4D5E6F7081");
		m.updateWorkingKey(zfzfWorkKeys(pinKey, macHalf));
		assertTrue(called("onUpdateWorkingKeySuccess"));
		m.calculateMac("0200300000000012500016");
		assertTrue(called("onGetCalcMacResult"));
		String mac = (String) calls.get("onGetCalcMacResult")[0];
		assertEquals(16, mac.length());
		m.generateQRCode(60, "https://pay.example/q/16");
		assertTrue(called("onGenerateQRCodeSuccess"));
		assertEquals("https://pay.example/q/16", reader.qrText);
	}

	@Test
	public void zfzfManagerRejectsWorkKeysWithAWrongCheckValue() {
		MFPosManager m = zfzf();
		String keys = zfzfWorkKeys(M1Reader.hex("0123456789ABCDEFFEDCBA9876543210"), M1Reader.hex("1A2B3C4D5E6F7081"));
		m.updateWorkingKey(keys.substring(0, 32) + "00000000" + keys.substring(40));
		assertTrue(called("onReceiveErrorCode"));
		assertEquals(8, calls.get("onReceiveErrorCode")[0]);
		assertFalse(calls.containsKey("onUpdateWorkingKeySuccess"));
	}

	@Test
	public void zfzfManagerMacFailsWithoutAMacKey() {
		MFPosManager m = zfzf();
		m.calculateMac("0200300000000012500016");
		assertTrue(called("onReceiveErrorCode"));
		assertEquals(18, calls.get("onReceiveErrorCode")[0]);
	}
}
