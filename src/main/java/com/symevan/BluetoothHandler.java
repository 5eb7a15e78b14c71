package com.symevan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.symevan.ble.BleHandler;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.BluetoothType;
import com.symevan.spp.SppHandler;
import com.symevan.spp.SppListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds readers over Bluetooth and connects to one, on SPP (RFCOMM) or BLE as its name says.
 * A scan runs an LE scan for the scan period, then classic discovery for another period
 * (BleScanStopTask, SppScanStopTask); each device found is reported to the listeners as a
 * BluetoothBean. Once connected, the link's SppHandler or BleHandler and its Settings are handed
 * out with shareSppInstance, shareBleInstance and shareSettingsInstance.
 */
@SuppressLint("NewApi")
public class BluetoothHandler {

	static final String TAG = "BluetoothHandler";
	private static final String PREFS = "BluetoothHandler";

	/**
	 * Only one SPP link exists at a time, whichever handler opened it.
	 */
	static SppHandler _spp = null;

	private BleHandler _ble = null;
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	List listeners = new ArrayList();
	BluetoothBean _bean = null;

	long SCAN_PERIOD = 10000;
	boolean mScanning = false;
	boolean isScaning = false;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothAdapter.LeScanCallback mLeScanCallback = new BleScanCallback(this);
	SppDiscoveryReceiver _receiver;

	private final SppListener sppEventRelay = new SppEventRelay(this);
	private final BleEventRelay bleEventRelay = new BleEventRelay(this);
	private final BleScanStopTask bleScanStopTask = new BleScanStopTask(this);

	private String sppPrefix = "";
	private String blePrefix = "";

	public BluetoothHandler(Context context) {
		this.context = context;
		this.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		this._receiver = new SppDiscoveryReceiver(context, mBluetoothAdapter, new SppDiscoveryRelay(this));
	}

	public void addBluetoothListener(BluetoothListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Names starting with this prefix are taken as SPP readers.
	 */
	public void setSppPrefix(String prefix) {
		this.sppPrefix = prefix == null ? "" : prefix;
	}

	public String getSppPrefix() {
		return sppPrefix;
	}

	/**
	 * Names starting with this prefix are taken as BLE readers, before any SPP rule.
	 */
	public void setBlePrefix(String prefix) {
		this.blePrefix = prefix == null ? "" : prefix;
	}

	/**
	 * @param period length of each of the two scan phases, in milliseconds
	 */
	public void setScanTime(long period) {
		this.SCAN_PERIOD = period;
	}

	/**
	 * Starts a scan: LE first where the phone has BLE, then classic discovery.
	 */
	public void startDiscovery() {
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Log.e(TAG, "Bluetooth is off or missing");
			for (BluetoothListener listener : (List<BluetoothListener>) listeners) {
				listener.finishedDiscovery();
			}
			return;
		}
		stopScan();
		for (BluetoothListener listener : (List<BluetoothListener>) listeners) {
			listener.startedDiscovery();
		}
		if (hasBle()) {
			Log.e(TAG, "BLE扫描开始...");
			isScaning = true;
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mainHandler.postDelayed(bleScanStopTask, SCAN_PERIOD);
		} else {
			sppScan();
		}
	}

	/**
	 * Starts classic discovery and a task that ends it after the scan period.
	 */
	void sppScan() {
		Log.e(TAG, "SPP扫描开始...");
		_receiver.start();
		new Thread(new SppScanStopTask(this)).start();
	}

	private boolean hasBle() {
		return Build.VERSION.SDK_INT >= 18
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Ends both scan phases without telling the listeners.
	 */
	private void stopScan() {
		mainHandler.removeCallbacks(bleScanStopTask);
		if (mScanning) {
			mScanning = false;
			isScaning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		if (_receiver.isDiscovery()) {
			_receiver.stop();
		}
	}

	/**
	 * Stops any scan, then connects to the reader with this address. An address that is not a
	 * Bluetooth address only stops the scan. SPP connects on the calling thread; BLE connects in
	 * the background. Listeners hear connected(type) once the link is up.
	 */
	public void connect(String address) {
		stopScan();
		if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		BluetoothType type = typeOf(device);
		_bean = new BluetoothBean(device, type);
		if (type == BluetoothType.SPP) {
			if (_spp != null && _spp.isConnected()) {
				_spp.close();
			}
			_spp = new SppHandler(context);
			_spp.addSppListener(sppEventRelay);
			if (!_spp.connect(device)) {
				Log.e(TAG, "SPP connect failed: " + address);
			}
		} else {
			if (_ble == null) {
				BleHandler ble = new BleHandler(context);
				ble.setAutoScan(false);
				ble.addBleListener(bleEventRelay);
				BleInitStatus status = ble.init();
				if (status != BleInitStatus.SUCCESS) {
					Log.e(TAG, "BLE init failed: " + status);
					return;
				}
				_ble = ble;
			}
			_ble.connect(address);
		}
	}

	/**
	 * Same naming rules as the scan callbacks, with the BLE prefix checked first.
	 */
	private BluetoothType typeOf(BluetoothDevice device) {
		String name = device.getName();
		if (name == null) {
			return BluetoothType.BLE;
		}
		if (!blePrefix.equals("") && name.startsWith(blePrefix)) {
			return BluetoothType.BLE;
		}
		if (name.startsWith("DB") || name.startsWith("SZZCS") || name.startsWith("Dual") || name.startsWith("db")
				|| name.startsWith("XN2") || name.startsWith("D")
				|| (!sppPrefix.equals("") && name.startsWith(sppPrefix))) {
			return BluetoothType.SPP;
		}
		return BluetoothType.BLE;
	}

	public boolean isConnected() {
		return (_spp != null && _spp.isConnected()) || (_ble != null && _ble.isConnected());
	}

	/**
	 * Remembers the last connected reader.
	 */
	void commitPreferences(BluetoothBean bean) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("address", bean.getDevice().getAddress());
		editor.putString("name", bean.getDevice().getName());
		editor.putString("type", bean.getType().name());
		editor.commit();
	}

	public SppHandler shareSppInstance() {
		return _spp;
	}

	public BleHandler shareBleInstance() {
		return _ble;
	}

	/**
	 * @return the Settings of the connected link (BLE first), or null without a link
	 */
	public Settings shareSettingsInstance() {
		if (_ble != null && _ble.isConnected()) {
			return _ble.settings;
		}
		if (_spp != null) {
			return _spp.settings;
		}
		return _ble != null ? _ble.settings : null;
	}

	/**
	 * Stops scanning and closes both links.
	 */
	public void onDestory() {
		stopScan();
		_receiver.unregister();
		if (_spp != null) {
			_spp.onDestroy();
			_spp = null;
		}
		if (_ble != null) {
			_ble.onDestroy();
			_ble = null;
		}
	}

	/**
	 * Classic discovery: registers for the discovery broadcasts while a discovery it started is
	 * running and passes them to its SPP listener.
	 */
	static final class SppDiscoveryReceiver extends BroadcastReceiver {

		private final Context context;
		private final BluetoothAdapter adapter;
		private final SppListener listener;
		private boolean registered = false;
		private volatile boolean discovery = false;

		SppDiscoveryReceiver(Context context, BluetoothAdapter adapter, SppListener listener) {
			this.context = context;
			this.adapter = adapter;
			this.listener = listener;
		}

		final synchronized void start() {
			if (adapter == null) {
				return;
			}
			if (!registered) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				context.registerReceiver(this, filter);
				registered = true;
			}
			if (adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
			discovery = adapter.startDiscovery();
		}

		/**
		 * True from start() until stop(), even if the system ended the discovery earlier.
		 */
		final boolean isDiscovery() {
			return discovery;
		}

		final synchronized void stop() {
			discovery = false;
			if (adapter != null && adapter.isDiscovering()) {
				adapter.cancelDiscovery();
			}
		}

		final synchronized void unregister() {
			stop();
			if (registered) {
				try {
					context.unregisterReceiver(this);
				} catch (Exception e) {
					Log.d(TAG, "receiver: " + e.getMessage());
				}
				registered = false;
			}
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (!discovery) {
				return;
			}
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					listener.onFindReader(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				listener.onStartedDiscovery();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				listener.onFinishedDiscovery();
			}
		}
	}
}
