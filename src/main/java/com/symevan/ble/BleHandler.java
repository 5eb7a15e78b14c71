/*
 * Drives a Bluetooth LE card reader and turns its notifications into card, PIN-pad and EMV events.
 * init() checks for BLE support, gets the adapter, creates a BluetoothLeClass, registers the
 * discovery, data and disconnect listeners and may start a timed scan. Once services are
 * discovered, setupGattServices picks the read and write characteristics, builds a SerialWriter
 * and starts a read loop. Outgoing commands are framed with a lead byte and an XOR checksum by
 * writeCipherCode, and getDataWithCipherCode polls lastResponse for the reply. handleReceivedData
 * assembles incoming chunks into frames, and parseCardData decodes those frames into track, PAN,
 * expiry and service-code fields or EMV TLV data, with events fanned out to every registered
 * BleListener.
 */
package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.symevan.AppContext;
import com.symevan.EmvSwipeControllerListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.CommandCodes;
import com.symevan.ServiceDiscoverListener;
import com.symevan.DisconnectListener;
import com.symevan.DataAvailableListener;
import com.symevan.LeScanCallbackImpl;
import com.symevan.ScanStartRunnable;
import com.symevan.ScanTimeoutRunnable;
import com.symevan.ReadLoopRunnable;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.tlv.Tlv;
import com.symevan.tlv.TlvUtils;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class BleHandler extends EMVHandler {

	private static String TAG = "BleHandler";
	/**
	 * Delay in milliseconds before ScanTimeoutRunnable is posted by setLeScan(true); 10000 ms
	 * gives each scan a 10 s window.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Single combined service; setupGattServices uses it in preference to the ffe0/ffd0 pair
	 * whenever both are advertised.
	 */
	private static final String UUID_SERVICE = "11112233-4455-6677-8899-aabbccddeeff";
	private static final String UUID_READ = "0000ffe2-0000-1000-8000-00805f9b34fb";
	private static final String UUID_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/**
	 * Same value as UUID_WRITE; the ffe0/ffd0 pair path matches the write characteristic through
	 * this constant.
	 */
	private static final String UUID_WRITE_1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_SERVICE_1 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private static final String UUID_SERVICE_2 = "0000ffd0-0000-1000-8000-00805f9b34fb";
	private static final String UUID_READ_1 = "0000ffd1-0000-1000-8000-00805f9b34fb";
	/**
	 * Concatenated with itself to form the key handed to MessageDigestUtils.decodeTripleDES for
	 * the MAGD and IC55 payloads.
	 */
	private static final String TRK_DEFAULT = "010031ff553faa78";
	public static String getTag() {
		return TAG;
	}
	private BluetoothLeClass mBLE;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by setLeScan(true); cleared by setLeScan(false), connect(String) and stopScanning.
	 */
	private boolean mScanning;

	public static BluetoothAdapter getBluetoothAdapter(BleHandler h) {
		return h.mBluetoothAdapter;
	}

	public static BluetoothLeClass getBLE(BleHandler h) {
		return h.mBLE;
	}

	/**
	 * Only clears the flag; it does not call stopLeScan on the adapter.
	 */
	public static void stopScanning(BleHandler h,boolean b) {
		h.mScanning = false;
	}
	
	public static boolean isScanning(BleHandler h) {
		return h.mScanning;
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so a BleHandler has
	 * to be created on a thread that has a Looper; scan start and timeout runnables run there.
	 */
	private Handler mHandler = new Handler();

	private BluetoothGattCharacteristic readCharacteristic = null;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	/**
	 * Null until setupGattServices finds both characteristics, and null again after close();
	 * writeCipherCode drops commands while it is null.
	 */
	private SerialWriter writer = null;

	/**
	 * Plain ArrayList walked by for-each in every notify method, so adding or removing a listener
	 * from inside a callback would throw ConcurrentModificationException.
	 */
	private List<BleListener> blelisteners = new ArrayList<BleListener>();
	public static List getBleListeners(BleHandler h) {
		return h.blelisteners;
	}

	/**
	 * Hex suffixes that parseCardData matches at the end of a frame payload to pick the decoding
	 * branch; each is copied into a matching _mag* / _pinK / _ic55field field.
	 */
	private static final String MAGP = "3f4d414750";
	private static final String MAGE = "3f4d414745";
	private static final String MAGF = "3f4d414746";
	private static final String MAGD = "3f4d414744";
	private static final String MAGERR = "254d4147455252";
	private static final String MAGH = "3f4d414748";
	private static final String MAGI = "3f4d414749";
	private static final String PINK = "3f50494e4b";
	private static final String IC55FIELD = "3f49433535";
	/**
	 * handleReceivedData reports card removal when a raw chunk ends with IN3f+IN37 or equals
	 * IN37+IN3f, and also when a whole assembled frame equals IN37.
	 */
	private static final String IN3f = "2503ff3f";
	private static final String IN37 = "2503373f";
	/**
	 * getDataWithCipherCode sends at most retryCount+1 times, so the default of 1 gives two
	 * attempts.
	 */
	private int retryCount = 1;
	/**
	 * Seconds to wait for each reply; polled in 5 ms steps, so 3 means up to 600 polls (3000 ms)
	 * per attempt.
	 */
	private int timeout = 3;
	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Written by onParseData and cleared before each send; getDataWithCipherCode stops polling
	 * once it is non-null.
	 */
	private String lastResponse = null;
	private boolean connected = false;
	/**
	 * Hex text of the frame being assembled; it always starts with "25" while non-empty.
	 */
	private StringBuffer data = new StringBuffer();
	/**
	 * Expected frame size in hex digits, taken from the length byte; -1 means not yet known.
	 */
	private int dataLen = -1;
	/**
	 * Swipe results; parseCardData resets all seven to "" before decoding a non-null payload.
	 */
	private String _pan = "";
	private String _serviceCode = "";
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _exp = "";
	private String _trackRandom = "";
	private String _magP = MAGP;
	private String _magE = MAGE;
	private String _magF = MAGF;
	private String _magD = MAGD;
	private String _magERR = MAGERR;
	private String _magH = MAGH;
	private String _magI = MAGI;

	public static String getMagErrCode(BleHandler h) {
		return h._magERR;
	}

	private String _pinK = PINK;
	private String _ic55field = IC55FIELD;
	private boolean _debug = false;
	private String _pin = "";
	private Context _context;
	/**
	 * Address last passed to connect(String); reConnect uses it, and "" means connect has not been
	 * called yet.
	 */
	private String mac = "";
	private boolean autoScan = true;
	private SharedPreferences _sp = null;
	public static boolean isLoaded(BleHandler h) {
		return h._loadFlag;
	}

	/**
	 * Read from the "hasLoad" preference in init(); saveLoadFlag stores true in preferences
	 * without changing this field, so the new value is seen on the next init().
	 */
	private boolean _loadFlag = false;
	private AppContext _app = null;
	public static AppContext getApp(BleHandler h) {
		return h._app;
	}

	public static boolean isManual(BleHandler h) {
		return h._isManual;
	}

	public void setIsManual(boolean b) {
		this._isManual = b;
	}

	/**
	 * Set true by cancelConnect, onStop and onDestroy; cleared by setConnected(true) and at the
	 * start of setupGattServices.
	 */
	private boolean _isManual = false;

	public void removeBleListener(BleListener l) {
		blelisteners.remove(l);
	}

	public void addBleListener(BleListener l) {
		blelisteners.add(l);
	}
	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Does nothing before a connection has created the writer.
	 */
	public void setCommandTimer(int interval) {
		if (writer != null) {
			writer.setTimer(interval);
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isDebug() {
		return _debug;
	}

	@Override
	public void setDebug(boolean b) {
		_debug = b;
	}
	
	public boolean isAutoScan(){
		return autoScan;
	}

	public void setAutoScan(boolean autoScan){
		this.autoScan = autoScan;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	/**
	 * Sends a command and blocks until a reply arrives. Each attempt returns null at once if
	 * disconnected, sleeps 20 ms, clears lastResponse, sends, then polls every 5 ms for up to
	 * timeout seconds. With the defaults the caller can block about 2 × (20 + 3000) = 6040 ms.
	 */
	@Override
	public String getDataWithCipherCode(String writeStr) {
		String response;
		for (int count = retryCount+1; count > 0; count--) {
			if (!isConnected()) {
				response = null;
				return response;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
			}
			lastResponse = null;
			writeCipherCode(writeStr);
			int wait = 0;
			while (lastResponse == null && wait < timeout * 1000) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e1) {
				}
				wait += 5;
			}
			// Replies starting with any of the three CommandCodes prefixes do not end the loop, so
			// another attempt is made; any other non-null reply ends it.
			if (lastResponse != null&& !lastResponse.startsWith(CommandCodes.commandff3f)&&!lastResponse.startsWith(CommandCodes.command333f)&&
			!lastResponse.startsWith(CommandCodes.command323f)) {
				response = lastResponse;
				break;
			}
		}
		// Once attempts run out, lastResponse is returned as is: either the last of those status
		// replies or null if every attempt timed out.
		response = lastResponse;
		return response;
	}

	/**
	 * Frames a hex command as "02" + command + XOR of all command bytes, e.g. "A1 B2" becomes
	 * "A1B2", 0xA1 ^ 0xB2 = 0x13, and "02A1B213" is sent. The leading 02 is not part of the
	 * checksum. The input must hold an even number of hex digits once spaces are removed, or
	 * substring throws; an empty command sends "0200".
	 */
	@Override
	public void writeCipherCode(String writeStr) {
		if (!isConnected()) {
			return;
		}
		if (writer == null) {
			return;
		}
		writeStr = writeStr.replaceAll(" ", "");
		String command = "02";
		// XOR checksum over all bytes of the command
		int xor = 0;
		int len = writeStr.length();
		for (int i = 0; i < len; i += 2) {
			if (i == 0) {
				xor = Integer.parseInt(writeStr.substring(i, i + 2), 16);
			} else {
				xor = xor ^ Integer.parseInt(writeStr.substring(i, i + 2), 16);
			}
		}
		// XOR of bytes never exceeds 0xff, so the checksum is padded to two lowercase hex digits,
		// e.g. 0x5 becomes "05".
		if (Integer.toHexString(xor).length() != 1) {
			writeStr = command + writeStr + Integer.toHexString(xor);
		} else {
			writeStr = command + writeStr + "0" + Integer.toHexString(xor);
		}

		writer.send(writeStr);
	}

	/**
	 * Storing lastResponse first is what ends the poll in getDataWithCipherCode; a null (sent for
	 * overlong frames) leaves that poll waiting.
	 */
	@Override
	public void onParseData(String data) {
		lastResponse = data;
		for (BleListener l : blelisteners) {
			l.onParseData(data);
		}
	}

	@Override
	public void onExceptionData(ErrMsg errMsg) {
		for (BleListener l : blelisteners) {
			l.onErrMsg(errMsg);
		}
	}

	public static void markConnected(BleHandler h,boolean b) {
		h.setConnected(true);
	}

	/**
	 * Only a true value notifies listeners; the failure paths in setupGattServices pass false,
	 * which just clears the flag and fires no onDisconnect.
	 */
	private void setConnected(boolean b) {
		this.connected = b;
		if (b) {
			_isManual = false;
			for (BleListener l : blelisteners) {
				l.onConnected();
			}
		}
	}

	/**
	 * Drops any half-assembled frame so the next connection starts with an empty buffer; the
	 * writer and characteristics are left in place.
	 */
	public static void onDisconnected2(BleHandler h) {
		h.connected = false;
		h.data.setLength(0);
		h.dataLen = -1;
		for (BleListener l : h.blelisteners) {
			l.onDisconnect();
		}
	}

	private void notifyCardDetected(CardDetected cd) {
		for (BleListener l : blelisteners) {
			l.onCardDetected(cd);
		}
	}

	private void notifyPinPad(PinPadEvent event) {
		for (BleListener l : blelisteners) {
			l.onPinPad(event);
		}
	}

	/**
	 * Stopping the scan through setLeScan(false) also fires onFinishedDiscovery. mBLE must exist,
	 * so this needs a successful init() and no close() since.
	 */
	public void cancelConnect() {
		if (mScanning) {
			setLeScan(false);
		}
		_isManual = true;
		mBLE.disconnect();
	}

	public void onStop() {
		_isManual = true;
		mBLE.close();
	}

	/**
	 * Preferences live in a private file named after TAG.
	 */
	public BleHandler(Context context) {
		super(context);
		this._context = context;
		_sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		_app = new AppContext(_context,this);
	}

	/**
	 * Returns UNSUPPORTED when the device lacks the BLE feature or has no adapter, and INITFAIL
	 * when BluetoothLeClass.initialize fails. Listeners are registered before any scan starts, and
	 * a new BluetoothLeClass is created on every call.
	 */
	@SuppressLint("NewApi")
	public BleInitStatus
								init() {
		if (!_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Log.d(TAG, "BLE is not supported...");
			return BleInitStatus.UNSUPPORTED;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) _context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			Log.d(TAG, "Bluetooth not supported...");
			return BleInitStatus.UNSUPPORTED;
		}
		// Only requests that the adapter be switched on; the call returns without waiting for it.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		
		mBLE = new BluetoothLeClass(_context);
		if (!mBLE.initialize()) {
			Log.e(TAG, "Unable to initialize Bluetooth...");
			return BleInitStatus.INITFAIL;
		}
		mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);

		mBLE.setOnDataAvailableListener(mOnDataAvailable);
		mBLE.setOnDisconnectListener(mDisconnect);
		if (autoScan){
			setLeScan(true);
		}
		_loadFlag = _sp.getBoolean("hasLoad", false);
		return BleInitStatus.SUCCESS;

	}

	/**
	 * These callback objects are created during construction with this instance, so init() only
	 * has to register them.
	 */
	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new ServiceDiscoverListener(
			this);

	private BluetoothLeClass.OnDisconnectListener mDisconnect = new DisconnectListener(
			this);

	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DataAvailableListener(
			this);

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new LeScanCallbackImpl(
			this);

	/**
	 * Enabling posts ScanStartRunnable right away and ScanTimeoutRunnable after SCAN_PERIOD, then
	 * starts the adapter scan; each enable queues another timeout. Disabling stops the scan and
	 * tells listeners discovery has finished.
	 */
	private void setLeScan(boolean enable) {
		if (enable) {
			mHandler.post(new ScanStartRunnable(this));
			mHandler.postDelayed(new ScanTimeoutRunnable(this), SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			for (BleListener l : blelisteners) {
				l.onFinishedDiscovery();
			}

		}
	}
	public void scanDevice() {
		setLeScan(true);
	}

	public synchronized void connect(BluetoothDevice device) {
		connect(device.getAddress());
	}

	/**
	 * Stops an active scan directly, so unlike setLeScan(false) no onFinishedDiscovery is sent.
	 */
	public synchronized void  connect(String mac) {
		if (mac == null) {
			Log.e(TAG, "mac address is null...");
			return;
		}
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
		this.mac = mac;
		// The connect call sits inside the log expression, so it must be kept if this log line
		// changes.
		Log.e(TAG, "mBLE.connect:" + mBLE.connect(mac) + ",MAC:" + mac);

	}

	/**
	 * Does nothing until connect(String) has stored an address.
	 */
	public synchronized void  reConnect() {
		if (!mac.equals("")) {
			Log.d(TAG, "call reConnect");
			mBLE.connect(mac);
		}

	}

	public static BluetoothAdapter.LeScanCallback getLeScanCallback(BleHandler h) {
		return h.mLeScanCallback;
	}

	// Looks up the reader's read/write characteristics, either on the single
	// combined service or on the ffe0/ffd0 service pair.
	public static void setupGattServices(BleHandler h, List<BluetoothGattService> gattServices,
			BluetoothGatt mBluetoothGatt) {

		// Cleared before any checks, so even a failed setup leaves the handler marked as not
		// manually stopped.
		h._isManual = false;
		if (gattServices == null || gattServices.size() <= 0) {
			Log.e(TAG, "gattServices is null...");
			h.setConnected(false);
			return;
		}
		BluetoothGattService famService1 = null;
		BluetoothGattService famService2 = null;
		BluetoothGattService famService = null;
		for (BluetoothGattService gattService : gattServices) {
			Log.d(TAG, "service UUID:" + gattService.getUuid().toString());
			if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE_1)) {
				famService1 = gattService;
			}
			if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE_2)) {
				famService2 = gattService;
			}
			if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE)) {
				famService = gattService;
			}
		}
		// Setup needs either the combined service or both halves of the ffe0/ffd0 pair; either
		// missing gives a not-connected state.
		if (famService == null && (famService1 == null || famService2 == null)) {
			Log.d(TAG, "do not find available service...");
			h.setConnected(false);
			return;
		}
		if (famService != null) {
			for (BluetoothGattCharacteristic gattCharacteristic : famService.getCharacteristics()) {
				Log.d(TAG, "chars UUID:" + gattCharacteristic.getUuid().toString());
				if (gattCharacteristic.getUuid().toString().equals(UUID_READ)) {
					h.readCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available readCharacteristic...");
					mBluetoothGatt.setCharacteristicNotification(h.readCharacteristic, true);

					// The first descriptor is taken as the notification config descriptor; writing
					// ENABLE_NOTIFICATION_VALUE to it makes the reader push data. A characteristic
					// without descriptors makes get(0) throw.
					BluetoothGattDescriptor descriptor = h.readCharacteristic.getDescriptors().get(0);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
				} else if (gattCharacteristic.getUuid().toString().equals(UUID_WRITE)) {
					h.writeCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available writeCharacteristic...");
				}

			}
		} else {
			// On the pair path ffe0 supplies the write characteristic and may match UUID_READ;
			// ffd0 is searched next, so a UUID_READ_1 match there replaces readCharacteristic.
			for (BluetoothGattCharacteristic gattCharacteristic : famService1.getCharacteristics()) {
				Log.d(TAG, "chars UUID:" + gattCharacteristic.getUuid().toString());
				if (gattCharacteristic.getUuid().toString().equals(UUID_READ)) {
					h.readCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available readCharacteristic...");
					mBluetoothGatt.setCharacteristicNotification(h.readCharacteristic, true);

					BluetoothGattDescriptor descriptor = h.readCharacteristic.getDescriptors().get(0);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
				} else if (gattCharacteristic.getUuid().toString().equals(UUID_WRITE_1)) {
					h.writeCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available writeCharacteristic...");
				}

			}

			for (BluetoothGattCharacteristic gattCharacteristic : famService2.getCharacteristics()) {
				Log.d(TAG, "chars UUID:" + gattCharacteristic.getUuid().toString());
				if (gattCharacteristic.getUuid().toString().equals(UUID_READ_1)) {
					h.readCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available readCharacteristic...");
					mBluetoothGatt.setCharacteristicNotification(h.readCharacteristic, true);

					BluetoothGattDescriptor descriptor = h.readCharacteristic.getDescriptors().get(0);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);
				} else if (gattCharacteristic.getUuid().toString().equals(UUID_WRITE_1)) {
					h.writeCharacteristic = gattCharacteristic;
					Log.e(TAG, "find available writeCharacteristic...");
				}

			}
		}
		// Both characteristics are required before a writer is built.
		if (h.readCharacteristic == null || h.writeCharacteristic == null) {
			Log.d(TAG, "do not find available readCharacteristic or writeCharacteristic");
			h.setConnected(false);
			return;
		}
		// The writer is created before the read loop starts; the scan is then stopped through
		// setLeScan(false), which notifies onFinishedDiscovery.
		h.writer = new SerialWriter(h.mBLE, h.writeCharacteristic, h);
		new Thread(new ReadLoopRunnable(h)).start();

		if (h.mScanning) {
			h.setLeScan(false);
		}
	}

	// Collects notification chunks into one "25 <len> ..." frame and dispatches it when complete.
	public static void handleReceivedData(BleHandler h, String hex) {
		// Removal is checked on the raw chunk before assembly; it discards any partial frame and
		// cancels a running EMV operation.
		if (hex.endsWith(IN3f + IN37) || hex.equals(IN37 + IN3f)) {
			h.notifyCardDetected(CardDetected.REMOVED);
			h.data.setLength(0);
			h.dataLen = -1;
			if (h.isRunning()) {
				h.cancel();
			}
		} else {
			// A frame can only begin with a "25" chunk on an empty buffer; other chunks join an
			// open frame or are logged and dropped.
			if ((hex.startsWith("25") && h.data.length() == 0)) {
				h.data.append(hex);
			} else if (h.data.length() > 0 && h.data.toString().startsWith("25")) {
				h.data.append(hex);
			} else {
				Log.e(TAG, "无效数据:" + hex);
				return;
			}

			// The length byte follows "25"; it counts itself plus the payload, e.g. "2503363f"
			// gives 3 × 2 = 6 digits, matched when length − 2 equals 6.
			if (h.dataLen <= 0 && h.data.length() >= 4) {
				h.dataLen = Integer.parseInt(h.data.substring(2, 4), 16);
				// 0xff marks an extended length: 255 plus the next byte, e.g. 0x10 gives (255 +
				// 16) × 2 = 542 digits, complete when the buffer holds 546.
				if (h.dataLen == 255) {
					h.dataLen += Integer.parseInt(h.data.substring(4, 6), 16);
				}
				h.dataLen *= 2;
			}
			// Short frame complete; the payload passed on drops the "25" and the length byte.
			if (h.dataLen > 0 && h.dataLen < 510 && h.dataLen == h.data.length() - 2) {
				// Exact-match checks come before the prefix and suffix checks, so the cancel frame
				// "250423fe23" is not reported as a key press.
				if (h.data.toString().equals("2503363f") || h.data.toString().equals("2503343f")) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					h.notifyCardDetected(CardDetected.INSERTED);
				} else if (h.data.toString().equals(IN37)) {
					h.notifyCardDetected(CardDetected.REMOVED);
				} else if (h.data.toString().endsWith(h._magERR)) {
					h.notifyCardDetected(CardDetected.MAGERR);
				} else if (h.data.toString().equals("250423fe23")) {
					h.notifyPinPad(PinPadEvent.CANCEL);
				} else if (h.data.toString().startsWith("250423") && h.data.toString().endsWith("23")) {
					h.notifyPinPad(PinPadEvent.KEY);
				} else if (h.data.toString().endsWith(h._pinK)) {
					h._pin = "";
					h._pin = h.data.toString().substring(4, 20);
					h.notifyPinPad(PinPadEvent.ENTER);
				} else {
					// Parsing runs before onParseData so the track and PAN getters already hold
					// the new values when listeners are told.
					h.parseCardData(h.data.substring(4));
					h.onParseData(h.data.substring(4));
				}
				h.data.setLength(0);
				h.dataLen = -1;
			} else if (h.dataLen > 0 && h.dataLen >= 510 && h.dataLen == h.data.length() - 4) {
				h.parseCardData(h.data.substring(6));
				h.onParseData(h.data.substring(6));
				h.data.setLength(0);
				h.dataLen = -1;
			} else if (h.dataLen > 0 && h.dataLen < 510 && h.data.length() - 2 > h.dataLen) {
				h.onParseData(null);
				h.data.setLength(0);
				h.dataLen = -1;
			} else if (h.dataLen > 0 && h.dataLen >= 510 && h.data.length() - 4 > h.dataLen) {
				h.onParseData(null);
				h.data.setLength(0);
				h.dataLen = -1;
			}
		}
	}

	/**
	 * Builds a TLV string from tag ids: each found tag is written as its hex tag, a length from
	 * value.length()/2 and the value, e.g. value "0123" gets length 2. Id 40743 is always written
	 * as the fixed entry 9f27 01 80; a missing 40707 becomes 9f03 with six zero bytes; any other
	 * missing tag is left out.
	 */
	private String buildEmvData(int[] tagList){
		StringBuffer sb = new StringBuffer();

		for(int id:tagList){
			if(id == 40743){
				sb.append("9f27");
				sb.append("01");
				sb.append("80");
				continue;
			}
			// getTLV looks up tags in uppercase, so the id's hex form is uppercased before the
			// lookup.
			Tlv tlv = getTLV(Settings.getHexString(id).toUpperCase());
			String value = tlv != null ? tlv.getValue() : null;
			if(value != null) {

				sb.append(Settings.getHexString(id));
				sb.append(Settings.getHexString(value.length() / 2));
				sb.append(value);
			}else{
				if(id == 40707){
					sb.append("9f03");
					sb.append("06");
					sb.append("000000000000");
				}
			}
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Chooses a decoding branch by the marker the payload ends with. Any exception is reported as
	 * ERR_1012 with the payload and message, and fields already set before the throw stay set.
	 */
	private void parseCardData(String content) {
		int i = 1;
		try {
			if (content != null) {
				_track1 = "";
				_track2 = "";
				_track3 = "";
				_pan = "";
				_exp = "";
				_serviceCode = "";
				_trackRandom = "";

				// ASCII layout: track 1 runs from the first "B" to the first "?", and the PAN lies
				// between "B" and "^", e.g. "B4111^NAME?" gives track 1 "B4111^NAME" and PAN
				// "4111".
				if (content.endsWith(_magP)) {
					String text = StringUtils.covertHexToASCII(content);
					int pos = text.indexOf("B");
					if (pos >= 0) {
						int pos1 = text.indexOf("?");
						int pos2 = text.indexOf("^");
						_track1 = text.substring(pos, pos1);
						_pan = text.substring(pos + 1, pos2);
					}
					// Track 2 starts at the first ";" unless that ";" opens ";99", which is
					// treated as track 3; without track 1 the PAN is taken up to "=".
					pos = text.indexOf(";");
					int pos3 = text.indexOf(";99");
					if (pos >= 0 && pos != pos3) {
						int pos1 = text.indexOf("?", pos);
						_track2 = text.substring(pos + 1, pos1);
						if (_pan.equals("")) {
							int pos2 = text.indexOf("=");
							_pan = text.substring(pos + 1, pos2);
						}
					}
					if (pos3 >= 0) {
						int pos1 = text.lastIndexOf("?");
						_track3 = text.substring(pos3 + 1, pos1 - 1);
					}
					notifyCardDetected(CardDetected.SWIPED);
				} else if (content.endsWith(_magD)) {
					content = content.substring(0, content.indexOf(MAGD));
					content = MessageDigestUtils.decodeTripleDES(content, TRK_DEFAULT+TRK_DEFAULT); 
					String text = StringUtils.covertHexToASCII(content);

					int pos = text.indexOf("B");
					if (pos >= 0) {
						int pos1 = text.indexOf("?");
						int pos2 = text.indexOf("^");
						_track1 = text.substring(pos, pos1);
						_pan = text.substring(pos + 1, pos2);
					}
					pos = text.indexOf(";");
					int pos3 = text.indexOf(";99");
					if (pos >= 0 && pos != pos3) {
						int pos1 = text.indexOf("?", pos);
						_track2 = text.substring(pos + 1, pos1);
						if (_pan.equals("")) {
							int pos2 = text.indexOf("=");
							_pan = text.substring(pos + 1, pos2);
							// Service code is the three characters after the four expiry digits,
							// e.g. "=2512101" gives expiry "2512" and code "101".
							_serviceCode = text.substring(pos2 + 5, pos2 + 8);
						}
						if (_serviceCode == "") {
							int p = _track2.indexOf("=");
							_serviceCode = _track2.substring(p + 5, p + 8);
						}
					} 
					if (pos3 >= 0) {
						int pos1 = text.lastIndexOf("?");
						_track3 = text.substring(pos3 + 1, pos1);
					}
					if (_serviceCode != null) {
						// service code 2xx/6xx: card has a chip
						if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
						
							notifyCardDetected(CardDetected.ICCHIP);
							notifyCardDetected(CardDetected.SWIPED);
							
							
							return;
						}
					}
					notifyCardDetected(CardDetected.SWIPED);
				} else if (content.endsWith(_magE)) {
					String data = content.substring(0, content.indexOf(_magE));
					data = data.replaceAll("..", "$0 ");

					StringBuffer sb = new StringBuffer();
					int len = 0;
					String[] ds = data.trim().split(" ");
					len = Integer.parseInt(ds[0],16);
					if (len > 0) {
						if (len % 2 == 0) {
							for (int n = 1; n <= len / 2; n++) {
								sb.append(ds[n]);
							}
							_track2 = sb.toString();
							i = 1 + len / 2;
						} else {
							for (int n = 1; n <= (len + 1) / 2; n++) {
								sb.append(ds[n]);
							}
							_track2 = sb.toString().substring(0, sb.toString().length() - 1);
							i = 1 + len / 2 + 1;
						}
					} else {
						i = 1;
					}

					sb.setLength(0);
					// The track-3 count at ds[i] is packed the same way; n then points at the PAN
					// length byte after it.
					len = Integer.parseInt(ds[i],16);
					if (len > 0) {
						if (len % 2 == 0) {
							for (int n = 1; n <= len / 2; n++) {
								sb.append(ds[i + n]);
							}
							_track3 = sb.toString();
						} else {
							for (int n = 1; n <= (len + 1) / 2; n++) {
								sb.append(ds[i + n]);
							}
							_track3 = sb.toString().substring(0, sb.toString().length() - 1);
						}
					}

					sb.setLength(0);
					int n = i + (len + 1) / 2 + 1;
					len = Integer.parseInt(ds[n],16);
					// high bits of the PAN length byte: 0xc0 masked with service code, 0x80 masked
					if ((len & 0xc0) == 0xc0) {
						len = len & 0x3f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[n + 1 + m],16) ^ 0x5a));
						}

						n = n + len + 1;
						// The three service-code bytes follow the PAN and are ASCII-converted; a
						// chip card returns here with only ICCHIP and no SWIPED.
						_serviceCode = StringUtils.covertHexToASCII(ds[n]) + StringUtils.covertHexToASCII(ds[n + 1])
								+ StringUtils.covertHexToASCII(ds[n + 2]);
						if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if ((len & 0x80) > 0) {
						len = len & 0x7f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[n + 1 + m],16) ^ 0x5a));
						}
					} else if (len > 0) {
						for (int m = 0; m < len; m++) {
							sb.append((char) Integer.parseInt(ds[n + 1 + m],16));
						}
					}
					_pan = sb.toString();
					notifyCardDetected(CardDetected.SWIPED);
				} else if (content.endsWith(_magF)) {
					String data = content.substring(0, content.indexOf(_magF));
					data = data.replaceAll("..", "$0 ");

					StringBuffer sb = new StringBuffer();
					int len = 0;
					String[] ds = data.trim().split(" ");
					len = Integer.valueOf(ds[0]);
					if (len > 0) {
						if (len % 2 == 0) {
							for (int n = 0; n <= len; n++) {
								sb.append(ds[n]);
							}
							_track2 = sb.toString();
						}
						i = len + 1;
					}

					sb.setLength(0);
					len = Integer.valueOf(ds[i]) * 100 + Integer.valueOf(ds[i + 1]);
					int n = i;
					if (len > 0) {
						if (len % 2 == 0) {
							for (n = 0; n <= len + 1; n++) {
								sb.append(ds[i + n]);
							}
							_track3 = sb.toString();
						}
						i += len + 2;
					} else {
						i += 2;
					}

					sb.setLength(0);
					len = Integer.parseInt(ds[i],16);
					i += 1;
					// Masked PAN: the service code follows, then an expiry length token and that
					// many ASCII bytes.
					if ((len & 0xc0) == 0xc0) {
						len = len & 0x3f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m], 16) ^ 0x5a));
						}
						_pan = sb.toString();
						n = len;
						_serviceCode = StringUtils.covertHexToASCII(ds[n + i]) + StringUtils.covertHexToASCII(ds[n + i + 1])
								+ StringUtils.covertHexToASCII(ds[n + i + 2]);
						if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
							
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
						len = Integer.parseInt(ds[n + i + 3], 16);
						sb.setLength(0);
						if (len > 0) {
							for (int m = 0; m < len; m++) {
								sb.append((char) Integer.parseInt(ds[n + i + 4 + m], 16));
							}
						}
						_exp = sb.toString();
					} else if ((len & 0x80) > 0) {
						len = len & 0x7f;
						for (int m = 0; m < len; m++) {
							sb.append((char) Integer.parseInt(ds[i + m], 16));
						}
						_pan = sb.toString();
					} else if (len > 0) {
						for (int m = 0; m < len; m++) {
							sb.append((char) Integer.parseInt(ds[i + m], 16));
						}
						_pan = sb.toString();
						sb.setLength(0);
						for (int m = 0; m < 4; m++) {
							sb.append((char) Integer.parseInt(ds[i + len + 1 + m], 16));
						}
						_exp = sb.toString();
					}
					notifyCardDetected(CardDetected.SWIPED);
				} else if (content.endsWith(_magH)) {
					String data = content.substring(0, content.indexOf(MAGH));

					String[] ds = data.replaceAll("..", "$0 ").trim().split(" ");

					StringBuffer sb = new StringBuffer();
					i = 0;
					_trackRandom = data.substring(0, 16);
					i += 8;
					_track2 = data.substring(i * 2, i * 2 + 48);
					i += 24;
					if (content.length() >= 176) {
						_track3 = data.substring(i * 2, i * 2 + 112);
						i += 56;
					}

					int len = Integer.parseInt(data.substring(i * 2, i * 2 + 2),16);
					i++;
					// The tests are strict, so a byte of exactly 0xc0 takes the 0x80 branch (count
					// 0x40) and exactly 0x80 takes the plain branch.
					if (len > 0xc0) {
						len = len & 0x3f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i+ m],16) ^ 0x5a));
						}
						_serviceCode = StringUtils.covertHexToASCII(ds[i + len]) + StringUtils.covertHexToASCII(ds[i + len + 1])
								+ StringUtils.covertHexToASCII(ds[i + len + 2]);
						if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
							
							
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if (len > 0x80) {

						len = len & 0x7f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m],16) ^ 0x5a));
						}
					} else if (len > 0) {
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m],16)));
						}
					}
					i += len;
					_pan = sb.toString();
					// In this layout the service code that replaces any earlier value is kept as
					// six raw hex digits, not ASCII.
					_serviceCode = data.substring(i * 2, i * 2 + 6);
					i += 3;
					// A one-byte expiry length follows, and that many bytes are converted to ASCII
					// characters.
					len = Integer.parseInt(data.substring(i * 2, i * 2 + 2),16);
					i += 1;
					_exp = data.substring(i * 2, i * 2 + len * 2);
					sb.setLength(0);
					for (int m = 0; m < len; m++) {
						sb.append((char) Integer.parseInt(_exp.substring(m * 2, m * 2 + 2),16));
					}
					_exp = sb.toString();
					notifyCardDetected(CardDetected.SWIPED);
				} else if (content.endsWith(_magI)) {

					String data = content.substring(0, content.indexOf(MAGI));

					String[] ds = data.replaceAll("..", "$0 ").trim().split(" ");

					StringBuffer sb = new StringBuffer();
					i = 0;
					_track2 = data.substring(0, 48);
					i += 24;
					if (content.length() >= 160) {
						_track3 = data.substring(i * 2, i * 2 + 112);
						i += 56;
					}

					int len = Integer.parseInt(data.substring(i * 2, i * 2 + 2),16);
					i++;
					if (len > 0xc0) {
						len = len & 0x3f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m],16) ^ 0x5a));
						}
						_serviceCode = StringUtils.covertHexToASCII(ds[i + len]) + StringUtils.covertHexToASCII(ds[i + len + 1])
								+ StringUtils.covertHexToASCII(ds[i + len + 2]);
						if (_serviceCode.startsWith("2") || _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if (len > 0x80) {

						len = len & 0x7f;
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m],16) ^ 0x5a));
						}
					} else if (len > 0) {
						for (int m = 0; m < len; m++) {
							sb.append((char) (Integer.parseInt(ds[i + m],16)));
						}
					}
					i += len;
					_pan = sb.toString();
					_serviceCode = data.substring(i * 2, i * 2 + 6);
					i += 3;
					len = Integer.parseInt(data.substring(i * 2, i * 2 + 2),16);
					i += 1;
					_exp = data.substring(i * 2, i * 2 + len * 2);
					sb.setLength(0);
					for (int m = 0; m < len; m++) {
						sb.append((char) Integer.parseInt(_exp.substring(m * 2, m * 2 + 2),16));
					}
					_exp = sb.toString();
					notifyCardDetected(CardDetected.SWIPED);
				} else if(content.endsWith(_ic55field)){
					if(mEmvSwipeListener != null) {
						content = content.substring(2, content.indexOf(_ic55field));
						content = MessageDigestUtils.decodeTripleDES(content, TRK_DEFAULT+TRK_DEFAULT);
						content = content.toUpperCase();
						if(content.startsWith("9F26")){
							// tlvData is shared with getTLV, so each EMV frame replaces the tag
							// set earlier frames used.
							tlvData = TlvUtils.builderTlvList(content);

							String emvData = buildEmvData(new int[] {40742, 40743, 40720, 40759, 40758, 149, 154, 156, 40706, 24362, 130, 40730, 40707, 40755, 40756, 40757, 40734, 132, 40713, 40769, 40803});
							mEmvSwipeListener.onReturnEmvCardDataResult(emvData);

							// Optional tags are reported only when present, and
							// onEmvProcessFinished follows in every case; a payload not starting
							// with 9F26 gets onEmvProcessFailed instead.
							Tlv 	tlv1 = getTLV("5F34");
							if(tlv1 != null)
							{
								mEmvSwipeListener.onReturnEmvCardSeqNumber(tlv1.getValue());
							}

							tlv1 = getTLV("5A");
							if(tlv1 != null)
							{
								mEmvSwipeListener.onReturnEmvCardPAN(tlv1.getValue());
							}

							tlv1 = getTLV("57");
							if(tlv1 != null)
							{
								mEmvSwipeListener.onReturnEmvCardTrack2Data(tlv1.getValue(),tlv1.getLength());
							}

							tlv1 = getTLV("5F24");
							if(tlv1 != null)
							{
								mEmvSwipeListener.onReturnEmvCardExpiryDate(tlv1.getValue());
							}

							tlv1 = getTLV("5F30");
							if(tlv1 != null)
							{
								mEmvSwipeListener.onReturnEmvCardServiceCode(tlv1.getValue());
							}

							mEmvSwipeListener.onEmvProcessFinished();
						} else {
							mEmvSwipeListener.onEmvProcessFailed();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			onExceptionData(new ErrMsg(ErrMsg.ERR_1012, content + ";" + e.getMessage()));
		}
	}

	@Override
	public String getMagPan() {
		return _pan;
	}

	@Override
	public String getTrack1Data() {
		return _track1;
	}

	@Override
	public String getTrack2Data() {
		return _track2;
	}

	@Override
	public String getTrack3Data() {
		return _track3;
	}

	/**
	 * The format depends on the branch: ASCII digits from MAGD, MAGE, MAGF and the masked
	 * MAGH/MAGI paths, but six raw hex digits from the final MAGH/MAGI assignment.
	 */
	public String getTrackServiceCode() {
		return _serviceCode;
	}

	/**
	 * Both PIN getters return the 16 hex digits captured from the last ENTER frame.
	 */
	public String getPadPIN() {
		return _pin;
	}

	@Override
	public String getPINBlock() {
		return _pin;
	}

	/**
	 * A parsed expiry is preferred; otherwise the four characters after "=" in track 2, e.g.
	 * "…=2512101" gives "2512"; null if neither exists.
	 */
	@Override
	public String getMagExpDate() {
		String ret = null;
		if(!_exp.equals("")){
			ret = _exp;
		}else if (!_track2.equals("")&& _track2!=null && _track2.contains("=")) {
			int pos = _track2.indexOf("=");
			ret = _track2.substring(pos + 1, pos + 5);
		}
		return ret;
	}

	/**
	 * Exceptions from stopping the writer or closing BLE are swallowed so both references are
	 * always nulled. Afterwards connect, cancelConnect and onStop need a fresh init() to have an
	 * mBLE again.
	 */
	public synchronized void close() {

		try {
			if (writer != null) {
				writer.stop();
			}
		} catch (Exception e) {

		}

		writer = null;
		try {
			if (mBLE != null) {
				mBLE.close();
			}
		} catch (Exception e) {

		}
		mBLE = null;
	}

	@Override
	public String getTrackRandom() {
		return _trackRandom;
	}

	/**
	 * commit() writes the preference synchronously before returning.
	 */
	public static void saveLoadFlag(BleHandler h) {
		SharedPreferences.Editor editor = h._sp.edit();
		editor.putBoolean("hasLoad", true);
		editor.commit();
	}
	@Override
	public void onDestroy() {
		_isManual = true;
		close();
	}
	
	private EmvSwipeControllerListener mEmvSwipeListener;
	public void setEmvSwipeListener(EmvSwipeControllerListener listener) {
		this.mEmvSwipeListener = listener;
	}
	/**
	 * Filled from the last IC55 frame; null before the first one, in which case getTLV returns
	 * null.
	 */
	private List tlvData;
	
	/**
	 * Linear search returning the first Tlv whose tag equals the uppercased query, or null; stored
	 * tags are compared exactly, so their case must match.
	 */
	public Tlv getTLV(String tag) {
		Tlv   mtlv_out = null;
		tag    = tag.toUpperCase();
		if(tlvData!=null && !tlvData.equals(""))
		{
			for (Iterator iterator = tlvData.iterator(); iterator.hasNext();) {
				
				Tlv tlvt = (Tlv) iterator.next();
				if(tlvt.getTag().equals(tag))
				{
					mtlv_out  = tlvt;
					break;
				}
			}
			
		}
		return mtlv_out;
	}
	
	
	
}
