package com.lk.qf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mf.mpos.flm.SwiperController;
import com.mf.mpos.flm.SwiperControllerListener;
import com.mf.mpos.jf.CMFSwiperController;
import com.mf.mpos.jf.CMFSwiperStateChangedListener;
import com.mf.mpos.kszf.Api;
import com.mf.mpos.ktc.IApi;
import com.mf.mpos.ktc.MoreFun;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.ryx.BLECommandController;
import com.mf.mpos.ryx.CommunicationListener;
import com.mf.mpos.zfzf.MFPosManager;
import com.mf.mpos.zfzf.PosManagerDelegate;
import com.mf.mpos.zfzf.entity.CardInfoEntity;
import com.mf.mpos.zfzf.entity.CardReadEntity;
import com.mf.mpos.zfzf.entity.DeviceInfoEntity;
import com.mf.mpos.zhzf.MF60DeviceImpl;
import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.ConnectDeviceListener;
import com.cnepay.cnepayinterfacelib.FetchDevInfo;
import com.cnepay.cnepayinterfacelib.FetchDevInfoListener;
import com.cnepay.cnepayinterfacelib.ReadCipherListener;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.WaitCardListener;
import com.symevan.CommandCodes;
import com.symevan.Settings;
import com.symevan.emv.EMVConfigure;
import com.symevan.emv.EMVConstants;
import com.symevan.enums.KeyPadModel;
import com.symevan.enums.PayCompany;
import com.symevan.enums.TrackEncryptedMode;
import com.symevan.SwipeEvent;
import com.symevan.SwipeHandler;
import com.symevan.SwipeListener;
import com.symevan.usb.USBConstants;
import com.symevan.usb.UsbHandler;
import com.symevan.utils.AudioUtils;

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

import standin.reader.AudioJackReader;
import standin.reader.M1Reader;
import standin.reader.MfFrameReader;
import standin.reader.SymevanReader;
import standin.reader.SymevanUsbReader;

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
		for (UsbHandler h : usbHandlers) { // a handler left polling would take the next test's reports
			h.close();
		}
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
	public void zfzfManagerReportsAReadCard() {
		MFPosManager m = zfzf();
		reader.present(card());
		CardReadEntity read = new CardReadEntity();
		read.setAmount("1600");
		read.setTradeType(1);
		m.readCard(read);
		assertTrue(called("onGetReadCardInfo"));
		m.getCardNumber(0);
		assertEquals(PAN, calls.get("onGetCardNumber")[0]);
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

	// ---- zhzf.MF60DeviceImpl: connect, device info, wait for a card and read its magnetic data

	/** The interface's listeners share method names: records each call under prefix + name. */
	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type, String prefix) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
			}
			calls.put(prefix + method.getName(), args == null ? new Object[0] : args);
			return null;
		});
	}

	private MF60DeviceImpl zhzf() {
		MF60DeviceImpl d = MF60DeviceImpl.getInstance(context);
		d.initSDK(context);
		return d;
	}

	private static SwipeCardBean swipe(String amount, long timeout) {
		SwipeCardBean b = new SwipeCardBean();
		b.supportPayType = 1;
		b.amount = amount;
		b.timeout = timeout;
		return b;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void zhzfDeviceReadsASwipedCard() throws Exception {
		MF60DeviceImpl d = zhzf();
		d.connectDevice("MF60-0016", reader.address, recorder(ConnectDeviceListener.class, "connect."));
		assertTrue(called("connect.openSucc"));
		d.getDeviceInfo(recorder(FetchDevInfoListener.class, "info."));
		assertTrue(called("info.onSuccess"));
		FetchDevInfo info = (FetchDevInfo) calls.get("info.onSuccess")[0];
		assertEquals("MF6016000016", info.ksn);
		assertEquals(reader.address, info.mac);

		reader.present(card());
		d.startWaitingCard(swipe("1600", 20), recorder(WaitCardListener.class, "wait."));
		assertTrue(called("wait.onSuccess"));
		assertEquals(1, calls.get("wait.onSuccess")[0]); // magnetic stripe
		d.startPBOCReadCipherData(recorder(ReadCipherListener.class, "read."));
		assertTrue(called("read.onSuccess"));
		CardInfo ci = (CardInfo) calls.get("read.onSuccess")[0];
		assertEquals(PAN, field(ci, "cardNo"));
	}

	@Test
	public void zhzfDeviceWaitEndsInAnErrorWithoutACard() {
		MF60DeviceImpl d = zhzf();
		d.connectDevice("MF60-0016", reader.address, recorder(ConnectDeviceListener.class, "connect."));
		assertTrue(called("connect.openSucc"));
		d.startWaitingCard(swipe("1600", 1), recorder(WaitCardListener.class, "wait."));
		assertTrue(called("wait.onError"));
		// the reader answers the wait with its TIMEOVER card type, which the task maps to "card type error"
		assertEquals(-2, calls.get("wait.onError")[0]);
		assertFalse(calls.containsKey("wait.onSuccess"));
	}

	@Test
	public void zhzfDeviceReportsAFailedConnect() {
		reader.reachable = false;
		MF60DeviceImpl d = zhzf();
		d.connectDevice("MF60-0016", reader.address, recorder(ConnectDeviceListener.class, "connect."));
		assertTrue(called("connect.openFail"));
	}

	// ---- jf.CMFSwiperController: connect, KSN, then a swiped card decoded

	private CMFSwiperController jf() {
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);
		CMFSwiperController c = new CMFSwiperController(context, recorder(CMFSwiperStateChangedListener.class));
		assertTrue(c.connectBluetoothDevice(10, reader.address));
		c.setAmount("1600", "sale", "156", CommEnum.TRANSTYPE.FUNC_SALE);
		return c;
	}

	@Test
	public void jfControllerDecodesASwipedCard() {
		CMFSwiperController c = jf();
		assertEquals("12345678901234567890PSAM000000000016", c.getCSwiperKsn());
		reader.present(card());
		c.startCSwiper(0, M1Reader.hex("000000001600"), M1Reader.hex("0016"), 20);
		assertTrue(calls.containsKey("onDecodeCompleted"));
		Object[] a = calls.get("onDecodeCompleted");
		assertEquals("12345678901234567890PSAM000000000016", a[1]);
		assertEquals(PAN, a[7]);
		assertEquals("2812", a[8]);
		assertEquals(false, a[13]);
		c.releaseCSwiper();
	}

	@Test
	public void jfControllerReportsAFailedMacInsteadOfTheCard() {
		reader.firmware = "M60M-READER_V1.0"; // the one-step card read, then a MAC, with no MAC key loaded
		CMFSwiperController c = jf();
		reader.present(card());
		c.startCSwiper(0, M1Reader.hex("000000001600"), M1Reader.hex("0016"), 20);
		assertTrue(calls.containsKey("onError"));
		assertFalse(calls.containsKey("onDecodeCompleted"));
	}

	@Test
	public void jfControllerReportsATimeoutWithoutACard() {
		CMFSwiperController c = jf();
		c.startCSwiper(0, M1Reader.hex("000000001600"), M1Reader.hex("0016"), 1);
		assertTrue(calls.containsKey("onTimeout"));
		assertFalse(calls.containsKey("onDecodeCompleted"));
	}

	@Test
	public void jfControllerDecodesAChipCard() {
		CMFSwiperController c = jf();
		M1Reader.Card chip = card();
		chip.presented = "insert";
		reader.present(chip);
		c.startCSwiper(0, M1Reader.hex("000000001600"), M1Reader.hex("0016"), 20);
		assertTrue(calls.containsKey("onDetectIcc"));
		Object[] a = calls.get("onDecodeCompleted");
		assertNotNull(a);
		assertEquals(PAN, a[7]);
		assertEquals(true, a[13]);
		assertTrue(((String) a[12]).contains("9F0206000000001600")); // the amount in the chip data
	}

	// ---- ktc.MoreFun: the reader's function channel (key and hash stores, SHA-256)

	@SuppressWarnings("unchecked")
	private static Map<String, String> data(Map<String, Object> ret) {
		return (Map<String, String>) ret.get("respData");
	}

	@Test
	public void ktcMoreFunKeepsAKekAndHashes() {
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);
		assertTrue(Controler.connectPos(reader.address).bConnected);
		MoreFun.api = null;
		IApi api = MoreFun.getInstance(context);
		assertEquals("000000", api.ktcSave1kRawKek("00112233445566778899AABBCCDDEEFF").get("respCode"));
		Map<String, Object> kek = api.ktcRead1kRawKek();
		assertEquals("000000", kek.get("respCode"));
		assertEquals("0", data(kek).get("return"));
		assertEquals("00112233445566778899AABBCCDDEEFF", data(kek).get("ucpDestKek").toUpperCase());
		Map<String, Object> sha = api.ktcSHA256Encrpyt("616263"); // "abc"
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
				data(sha).get("sha256").toUpperCase());
	}

	@Test
	public void ktcMoreFunReportsMissingKeysAndAnAbsentReader() {
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);
		assertTrue(Controler.connectPos(reader.address).bConnected);
		MoreFun.api = null;
		IApi api = MoreFun.getInstance(context);
		assertEquals("1", data(api.ktcRead1kRawKek()).get("return"));
		assertEquals("1", data(api.ktcCheckKeyIntegrity()).get("return"));
		Controler.disconnectPos();
		Map<String, Object> gone = api.ktcCheckKeyIntegrity();
		assertEquals("999999", gone.get("respCode"));
		assertFalse(gone.containsKey("respData"));
	}

	// ---- symevan usb.UsbHandler: the USB reader opened, its serial number read, a card swiped

	private static final String SYMEVAN_SN = "88001600001616";

	private static SymevanReader symevan() {
		return new SymevanReader("ZC-0016", "00:00:00:00:00:16", SYMEVAN_SN); // no radio: name and address unused
	}

	private final List<UsbHandler> usbHandlers = new java.util.ArrayList<UsbHandler>();

	private UsbHandler usbHandler() {
		UsbHandler h = new UsbHandler(context);
		usbHandlers.add(h);
		h.addSwipeListener(recorder(SwipeListener.class));
		assertEquals(USBConstants.USB_STATUS_OK, h.connect());
		assertTrue(calls.containsKey("onConnected"));
		return h;
	}

	@Test
	public void usbHandlerReadsTheReaderAndASwipedCard() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbCable.plugIn(usb, true);
		UsbHandler h = usbHandler();
		assertEquals(SYMEVAN_SN, h.settings.getSN());
		calls.remove("onParseData");
		usb.reader.swipe(card());
		assertTrue(called("onParseData"));
		String report = ((SwipeEvent) calls.get("onParseData")[0]).getValue();
		assertTrue(report.contains(M1Reader.hex((";" + PAN + "=2812").getBytes()).toLowerCase()));
		h.onDestroy();
	}

	@Test
	public void usbHandlerIsRefusedWithoutPermission() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbCable.plugIn(usb, false);
		UsbHandler h = new UsbHandler(context);
		assertEquals(USBConstants.USB_STATUS_ERR, h.connect());
		assertEquals(0, UsbHandler.getClaimState(h));
		assertEquals(0, usb.blocksReceived);
		h.onDestroy();
	}

	@Test
	public void usbHandlerDisconnectsWhenTheCableIsPulled() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbCable.plugIn(usb, true);
		UsbHandler h = usbHandler();
		UsbCable.pull();
		assertTrue(called("onDisconnected"));
		assertFalse(h.isConnected());
		assertNull(h.settings.getSN());
		h.onDestroy();
	}

	// ---- symevan SwipeHandler on the audio jack: the reader powered by the tone, its serial number, a swipe

	private SwipeHandler audioReaderPoweredOn(AudioJackReader jack) {
		SwipeHandler h = new SwipeHandler(context);
		h.addSwipeListener(recorder(SwipeListener.class));
		AudioJack.plugIn(jack);
		assertTrue(called("onConnected"));
		h.powerOn(8000, AudioUtils.CHANNEL_LEFT, (short) -32768, (short) 32767, 8000);
		assertTrue(h.isPowerOn());
		assertTrue(AppHost.waitUntil(() -> "SYM-A16 V1.6".equals(h.getReaderVersion()), 5000));
		return h;
	}

	@Test
	public void audioJackReaderAnswersAndReadsASwipedCard() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_LEFT);
		SwipeHandler h = audioReaderPoweredOn(jack);
		String sn = h.getDataWithCipherCode(CommandCodes.command0103);
		assertNotNull(sn);
		assertTrue(sn, sn.replace(" ", "").startsWith(SYMEVAN_SN));
		jack.reader.swipe(card());
		assertTrue(AppHost.waitUntil(() -> PAN.equals(h.getMagPan()), 5000));
		assertEquals("2812", h.getMagExpDate());
		h.onDestroy();
	}

	@Test
	public void audioJackReaderPulledOutStopsTheHandler() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_LEFT);
		SwipeHandler h = audioReaderPoweredOn(jack);
		AudioJack.pull();
		assertTrue(called("onDisconnected"));
		assertFalse(h.isPowerOn());
		assertFalse(jack.isPowered());
		assertNull(h.getDataWithCipherCode(CommandCodes.command0103));
		h.onDestroy();
	}

	@Test
	public void audioJackTestFindsTheReadersChannel() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_RIGHT);
		SwipeHandler h = new SwipeHandler(context);
		h.addSwipeListener(recorder(SwipeListener.class));
		AudioJack.plugIn(jack);
		assertTrue(called("onConnected"));
		assertTrue(h.testDevice());
		assertEquals(AudioUtils.CHANNEL_RIGHT, h.getPowerChannel());
		assertTrue(h.isReadable() && h.isWritable());
		h.powerOn();
		assertEquals("50", h.getDataWithCipherCode(CommandCodes.command02070a)); // battery 80 %
		h.onDestroy();
	}

	// ---- symevan Settings' commands on the USB reader: identity, keys and a MAC, the chip slot

	private UsbHandler usbHandlerFor(SymevanUsbReader usb) {
		UsbCable.plugIn(usb, true);
		return usbHandler();
	}

	@Test
	public void settingsReadTheReadersIdentity() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		assertEquals(SYMEVAN_SN, h.settings.getDeviceID());
		assertEquals("50", h.settings.getBattery()); // 80 %
		assertEquals(SYMEVAN_SN + "000000", h.settings.getKSN()); // no PIN block made yet
		h.onDestroy();
	}

	/** the sign-in data: PIN key and MAC key under the master key, each with its check value */
	private static String signIn(byte[] tmk, byte[] pinKey, byte[] macKey) {
		return M1Reader.hex(M1Reader.des3(tmk, pinKey, true)) + SymevanReader.checkValue(pinKey)
				+ M1Reader.hex(M1Reader.des3(tmk, macKey, true)) + SymevanReader.checkValue(macKey);
	}

	@Test
	public void settingsLoadKeysEncryptAPinAndCalculateAMac() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		byte[] tmk = M1Reader.hex("00112233445566778899AABBCCDDEEFF");
		byte[] pinKey = M1Reader.hex("0123456789ABCDEFFEDCBA9876543210");
		byte[] macKey = M1Reader.hex("1A2B3C4D5E6F70818192A3B4C5D6E7F8");
		assertTrue(h.settings.writeTMK(PayCompany.DEFAULT, M1Reader.hex(tmk)));
		assertTrue(h.settings.writeSignIn(PayCompany.DEFAULT, signIn(tmk, pinKey, macKey)));
		assertEquals(M1Reader.hex(pinKey), M1Reader.hex(usb.reader.pinKey));
		// the data zero-padded to 16 bytes, CBC under the MAC key
		byte[] data = M1Reader.hex("02003000000000125000160000000000");
		byte[] mac = M1Reader.des3(macKey, java.util.Arrays.copyOf(data, 8), true);
		for (int i = 0; i < 8; i++) {
			mac[i] ^= data[8 + i];
		}
		mac = M1Reader.des3(macKey, mac, true);
		assertEquals(M1Reader.hex(mac).toLowerCase(), h.settings.getMacBlock(PayCompany.DEFAULT, "0200300000000012500016"));
		// the PIN block under the PIN key, counted in the KSN
		assertEquals(M1Reader.hex(M1Reader.des3(pinKey, SymevanReader.pinBlock("123456", PAN), true)).toLowerCase(),
				h.settings.getEncryptedPIN(PayCompany.DEFAULT, PAN, "123456"));
		assertEquals(SYMEVAN_SN + "000001", h.settings.getKSN());
		byte[] trackKey = M1Reader.hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
		assertTrue(h.settings.writeTDK(PayCompany.DEFAULT, M1Reader.hex(M1Reader.des3(tmk, trackKey, true))));
		assertEquals(M1Reader.hex(trackKey), M1Reader.hex(usb.reader.trackKey));
		h.onDestroy();
	}

	@Test
	public void settingsSignInIsRefusedWithAWrongCheckValue() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		byte[] tmk = M1Reader.hex("00112233445566778899AABBCCDDEEFF");
		assertTrue(h.settings.writeTMK(PayCompany.DEFAULT, M1Reader.hex(tmk)));
		String keys = signIn(tmk, M1Reader.hex("0123456789ABCDEFFEDCBA9876543210"), M1Reader.hex("1A2B3C4D5E6F70818192A3B4C5D6E7F8"));
		assertFalse(h.settings.writeSignIn(PayCompany.DEFAULT, keys.substring(0, 32) + "00000000" + keys.substring(40)));
		assertNull(usb.reader.pinKey);
		// no MAC key: the reader refuses (323f), which UsbReader drops, so no answer comes
		h.setTimeout(500);
		assertNull(h.settings.getMacBlock(PayCompany.DEFAULT, "0200300000000012500016"));
		assertFalse(h.settings.writeTMK(PayCompany.DEFAULT, "123")); // odd length: not sent
		h.onDestroy();
	}

	@Test
	public void settingsWorkTheChipSlot() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		assertFalse(h.settings.isCardHere());
		usb.reader.insert(card());
		assertTrue(called("onICDetected"));
		assertTrue(h.settings.isCardHere());
		assertTrue(h.settings.icReset().startsWith("3b")); // the card's answer to reset
		String pse = M1Reader.hex("1PAY.SYS.DDF01".getBytes()).toLowerCase();
		String fci = h.settings.getDataWithAPDU("00 a4 04 00 0e " + pse.replaceAll("..", "$0 ").trim());
		assertTrue(fci, fci.contains(pse) && fci.endsWith("9000"));
		String random = h.settings.icRandom(); // length, 8 random bytes, 9000
		assertEquals(random, 22, random.length());
		assertTrue(random.startsWith("08") && random.endsWith("9000"));
		assertEquals("00", h.settings.icOff());
		h.onDestroy();
	}

	@Test
	public void settingsSetTheAmountEncryptDataAndOpenThePad() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		byte[] trackKey = M1Reader.hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
		usb.reader.trackKey = trackKey;
		UsbHandler h = usbHandlerFor(usb);
		assertTrue(h.settings.setAmount(1600).startsWith("00"));
		assertEquals(1600L, usb.reader.amount);
		// a random, then the data with the eight bytes before its last one under the track key
		byte[] data = M1Reader.hex("6222021234567890123D28121010000000000F");
		String enc = h.settings.getEncryptedData(PayCompany.XMPAY, M1Reader.hex(data));
		byte[] block = M1Reader.des3(trackKey, java.util.Arrays.copyOfRange(data, data.length - 9, data.length - 1), true);
		System.arraycopy(block, 0, data, data.length - 9, 8);
		assertEquals(M1Reader.hex(data).toLowerCase(), enc.substring(16));
		assertNull(h.settings.getEncryptedData(PayCompany.XMPAY, "")); // nothing to encrypt: not sent
		assertTrue(h.settings.blePinOpen(KeyPadModel.ZCS02, null).startsWith("00"));
		assertTrue(usb.reader.isAskingPin());
		h.onDestroy();
	}

	@Test
	public void settingsRefuseCommandsWithoutAReader() {
		UsbHandler h = new UsbHandler(context); // not connected
		assertNull(h.settings.getSN());
		assertNull(h.settings.getDeviceID());
		assertNull(h.settings.icReset());
		assertFalse(h.settings.writeTMK(PayCompany.DEFAULT, "00112233445566778899AABBCCDDEEFF"));
		assertFalse(h.settings.writeSignIn(PayCompany.DEFAULT, "00"));
		h.onDestroy();
	}

	// ---- symevan usb.UsbHandler's chip-card path: the EMV kernel reads the inserted card through the reader

	@Test
	public void usbHandlerReadsAChipCardThroughTheKernel() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		h.setAutoRead(true);
		usb.reader.insert(card());
		assertTrue(called("onICDetected"));
		assertTrue(h.settings.icReset().startsWith("3b"));
		int result = h.emvProcess(new EMVConfigure(1600).getEmvConfig());
		h.icOff();
		assertTrue("emv: " + result, result >= EMVConstants.STATUS_OK);
		assertEquals(PAN, h.getIcPan());
		assertEquals("001", h.getIcSeq());
		assertTrue(h.getICTrack2Data().toUpperCase().startsWith(PAN + "D2812"));
		assertTrue(h.getIcField55().startsWith("9f26"));
		h.onDestroy();
	}

	@Test
	public void usbChipReadEndsWhenTheCardIsPulledOut() {
		SymevanUsbReader usb = new SymevanUsbReader(symevan());
		UsbHandler h = usbHandlerFor(usb);
		h.setAutoRead(true);
		usb.reader.pullOutWhileRead = true;
		usb.reader.insert(card());
		assertTrue(called("onICDetected"));
		int result = h.emvProcess(new EMVConfigure(1600).getEmvConfig());
		assertTrue("emv: " + result, result < EMVConstants.STATUS_OK);
		assertFalse(usb.reader.hasCardInSlot());
		assertNull(h.getIcPan());
		h.onDestroy();
	}

	@Test
	public void settingsReadAPinTypedOnTheReadersPad() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_LEFT);
		SwipeHandler h = audioReaderPoweredOn(jack);
		Settings settings = new Settings(h);
		jack.reader.swipe(card());
		assertTrue(AppHost.waitUntil(() -> PAN.equals(h.getMagPan()), 5000));
		assertEquals("00", settings.pinOpen(Settings.PIN_TYPE_PLAIN_TEXT));
		jack.reader.enterPin();
		assertTrue(AppHost.waitUntil(() -> settings.getPinCount() == 6, 10000));
		assertEquals("123456", settings.getPinData());
		settings.clearPinData();
		assertEquals(0, settings.getPinCount());
		settings.pinClose();
		assertNull(settings.getPinData()); // the pad is closed: nothing to read
		h.onDestroy();
	}

	@Test
	public void settingsDetectAChipCardOnTheAudioReader() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_LEFT);
		SwipeHandler h = audioReaderPoweredOn(jack);
		Settings settings = new Settings(h);
		assertFalse(settings.writeICDetect(false)); // no card: 33 3f
		jack.reader.insert(card());
		assertTrue(settings.writeICDetect(false));
		assertTrue(settings.writeICDetect(true));
		h.onDestroy();
	}

	// ---- symevan ReaderSettings: the audio reader's tuning found once, kept for the next handler

	@Test
	public void readerSettingsKeepTheTestedChannelForTheNextHandler() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_RIGHT);
		SwipeHandler first = new SwipeHandler(context);
		first.addSwipeListener(recorder(SwipeListener.class));
		AudioJack.plugIn(jack);
		assertTrue(called("onConnected"));
		assertTrue(first.testDevice());
		first.powerOn();
		assertTrue(first.isPowerOn());
		first.powerOff(); // saves the readable environment
		first.onDestroy();

		SwipeHandler next = new SwipeHandler(context);
		assertEquals(AudioUtils.CHANNEL_RIGHT, next.getPowerChannel());
		assertEquals(first.getPowerFrequency(), next.getPowerFrequency());
		assertTrue(next.isReadable());
		next.onDestroy();
	}

	// ---- symevan SwipeHandler on the audio jack: tracks in the encrypted "?MAGE" report

	@Test
	public void audioJackReaderReportsEncryptedTracks() {
		AudioJackReader jack = new AudioJackReader(symevan(), "SYM-A16 V1.6", AudioJackReader.CHANNEL_LEFT);
		byte[] trackKey = M1Reader.hex("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
		jack.reader.trackKey = trackKey;
		SwipeHandler h = audioReaderPoweredOn(jack);
		assertTrue(new Settings(h).setTrackEncryptedMode(TrackEncryptedMode.TRACK_UNION_PAY));
		jack.reader.swipe(card());
		assertTrue(AppHost.waitUntil(() -> PAN.equals(h.getMagPan()), 5000));
		String track2 = M1Reader.hex(M1Reader.des3(trackKey, M1Reader.hex(h.getTrack2Data()), false)); // 37 digits, F-padded
		assertEquals(card().track2().replace('=', 'D') + "FFFFFFFFFFF", track2);
		h.onDestroy();
	}
}
