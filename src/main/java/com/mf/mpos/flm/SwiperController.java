/*
 * Wraps the Controler card-reader SDK in one shared controller for a Bluetooth card reader, which
 * finds nearby Bluetooth devices, connects to one, and reads a card either for a payment or only
 * for its number. Outcomes reach a SwiperControllerListener. Discovery results arrive through a
 * broadcast receiver registered in the constructor, and a delayed Runnable reports a scan timeout.
 * Connection and card-reading work is handed to an ApiExecutorService built around the inner
 * LongTask, whose methods call Controler, use its returned result directly and post the callback
 * through mainhandler. A listener must be set before scanning or connecting, and releaseDevice
 * tears everything down and clears the shared instance.
 */
package com.mf.mpos.flm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {

	private static final String TAG = "SwiperController";

	/**
	 * Shared instance returned by getControllerInstance; releaseDevice resets it to null so the
	 * next call builds and initialises a fresh controller.
	 */
	static SwiperController api = null;

	/**
	 * Handler on the main looper through which scan timeouts, found devices and LongTask results
	 * reach the listener, so those callbacks run on the UI thread even when the work ran
	 * elsewhere.
	 */
	private Handler mainhandler = null;

	/**
	 * Posted with a delay by startScanDevice and removed again when a new scan starts or
	 * conectDevice is called, so onDeviceScanTimeout fires only if neither happens within the
	 * requested number of seconds.
	 */
	private final Runnable scanTimeoutTask = new Runnable() {

		@Override
		public void run() {
			listener.onDeviceScanTimeout();
		}
	};

	/**
	 * Filled by LongTask.conectDevice right after a successful connection and read by
	 * getDeviceInfo; both stay null until a connection succeeds.
	 */
	protected GetCSwiperKsnResult ksnret = null;
	protected ReadPosInfoResult posinforet = null;
	/**
	 * Devices found by discovery, kept unique by address; nothing in this class clears it, so
	 * devices from earlier scans stay in the list.
	 */
	List<BluetoothDevice> devs = null;

	// 初始化获取蓝牙适配器
	private final BluetoothAdapter btAdapter = BluetoothAdapter
		.getDefaultAdapter();

	/**
	 * Builds the single controller lazily from the application context, so holding it does not
	 * keep an Activity alive; Controler.openlog(true) runs only at that first creation.
	 */
	public static SwiperController getControllerInstance(Context context) {
		// 获取实例，必须需要上下文的参数
		if (api == null) {
			Controler.openlog(true);
			api = new SwiperController(context.getApplicationContext());
		}
		return api;
	}

	Context context;

	/**
	 * BluetoothAdapter.enable() only requests that Bluetooth turn on and returns before the
	 * adapter is ready; Controler.Init runs last, after the handler, receiver and executor exist.
	 */
	public SwiperController(Context context) {

		devs = new ArrayList<BluetoothDevice>();
		if (!btAdapter.isEnabled()) {
			btAdapter.enable();
		}
		this.context = context;
		// 初始化主线程
		mainhandler = new Handler(this.context.getMainLooper());
		// 注册广播监听蓝牙
		registerReceiver();

		// 长时间运行的异步任务,在consturct中处理耗时的蓝牙连接
		apiExecutor = new ApiExecutorService(new LongTask(), context);
		// 初始化刷卡器的设置
		Controler.Init(this.context, CommEnum.CONNECTMODE.BLUETOOTH, 0x12);
	}

	private void showmsg(String str) {
		Log.v(TAG, str);
	}

	/** 注册接受蓝牙信号的广播 */
	private BluetoothReceiver bluetoothReceiver;

	/**
	 * Registers on the application context, the same context unregisterReceiver uses, so the
	 * receiver is not tied to any single Activity; only ACTION_FOUND is acted on.
	 */
	private void registerReceiver() {
		try {
			bluetoothReceiver = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			context.getApplicationContext().registerReceiver(bluetoothReceiver,
				filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 蓝牙接收器 */
	class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// 找到设备
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

					BluetoothDevice btDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (btDevice != null) {
						showmsg("找到蓝牙设备 " + btDevice.getName() + " "
							+ btDevice.getAddress());

						// A matching address replaces the stored device and breaks with i below
						// the size; no match leaves i equal to the size, so the device is
						// appended. Example: with two stored devices and a new address, i ends at
						// 2 and the list grows to three.
						int i = 0;
						for (i = 0; i < devs.size(); i++) {
							BluetoothDevice d = devs.get(i);
							if (d.getAddress().equals(btDevice.getAddress())) {
								devs.set(i, btDevice);
								break;
							}
						}

						if (i >= devs.size()) {
							devs.add(btDevice);
						}

						// The whole shared list, not just the new device, is handed to
						// onFindDevices, so the listener sees the accumulated results each time.
						mainhandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onFindDevices(devs);
							}
						});
					}
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
					.equals(intent.getAction())) {
				}
			} catch (Exception e) {
			}
		}
	}

	void unregisterReceiver() {
		try {
			// 取消蓝牙设备获取
			context.getApplicationContext().unregisterReceiver(bluetoothReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SwiperControllerListener listener;

	/**
	 * Also installs a Controler-wide listener that turns an SDK plug-out into
	 * onDeviceDisConnected, called directly rather than through mainhandler. Set this before
	 * scanning or connecting, since the other callbacks use listener without a null check.
	 */
	public void setSwiperControllerListener(SwiperControllerListener listener) {
		this.listener = listener;

		Controler.listener = new Controler.IControlerListener() {

			@Override
			public void device_Plugout(String DevPath) {
				Log.i(TAG, "listener device_Plugout " + DevPath);
				SwiperController.this.listener.onDeviceDisConnected();
			}

			@Override
			public void device_Plugin(String DevPath) {
			}
		};
	}

	// 开始扫描设备，参数单位为秒
	public void startScanDevice(int paramInt) {
		// Drops any current reader connection before scanning; cancelling discovery first restarts
		// a scan that is already running.
		Controler.disconnectPos();
		showmsg("正在搜索设备.");

		btAdapter.cancelDiscovery();
		btAdapter.startDiscovery();

		// 通过广播

		// 设定了时间超时之后会调用后面的Runnable
		// 异步的方式调用
		mainhandler.removeCallbacks(scanTimeoutTask);
		// paramInt is in seconds, so 10 gives a 10000 ms timeout; removing the old callback first
		// keeps only one timeout pending across repeated scans.
		mainhandler.postDelayed(scanTimeoutTask, paramInt * 1000);
	}

	// 停止扫描

	public void stopSearch() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		btAdapter.cancelDiscovery();
	}

	/*******************************************************************
	 * // connect to device
	 * 
	 * @param device
	 * 
	 *            *******************************************************************/
	public void conectDevice(BluetoothDevice device) {
		// 每次连接应该停止设备搜索
		stopSearch();
		// Cancels the scan timeout so onDeviceScanTimeout cannot fire while the connection attempt
		// is in progress; the work goes to apiExecutor, whose LongTask has the matching
		// conectDevice that posts onDeviceConnected or onDeviceConnectTimeout.
		mainhandler.removeCallbacks(scanTimeoutTask);
		apiExecutor.run(device);
	}

	/*******************************************************************
	 * returen device information
	 * 
	 * @return
	 * 
	 *         *******************************************************************/
	public Device getDeviceInfo() {
		// Valid only after a successful connection has filled posinforet and ksnret. Battery is
		// btype times 25 (100 / 4 in integer arithmetic), so btype 3 gives "75".
		Device dret = new Device();

		dret.batteryPercentage = Integer.toString(posinforet.btype * (100 / 4));
		dret.terminalId = ksnret.sn;
		dret.psamNo = ksnret.padid;
		dret.softVersion = posinforet.posVer;
		return dret;
	}

	/*******************************************************************
	 * Finish device initialization
	 * 
	 * @params terminalId,merchant,merchantName
	 * 
	 * @return
	 * 
	 *         *******************************************************************/
	public int finishInitDevice(String terminalId, String merchant,
		String merhantName) {
		return 0;
	}

	/*******************************************************************
	 * Set Master Key
	 * 
	 * @params mastkey
	 * 
	 * @return 0 OK
	 * 
	 *         *******************************************************************/
	public int reSetMasterkey(String mastkey) {
		return 0;
	}

	/*******************************************************************
	 * POS Entry Start
	 * 
	 * @param orderId
	 *            ,transLogo,cash,transType, timeout
	 * 
	 * @return
	 * 
	 *         *******************************************************************/
	public int startPOS(String orderId, String transLogo, long cash,
		CommEnum.TRANSTYPE transType, int timeout) {
		// Returns 0 whatever the read's outcome; the result and any card data arrive through the
		// listener from LongTask.startPOS.
		apiExecutor.run(orderId, transLogo, cash, transType, timeout);
		return 0;
	}

	/*******************************************************************
	 * 取消等待刷卡
	 *******************************************************************/
	public void cancelWaitForCard() {
		Controler.CancelComm();
	}

	/*******************************************************************
	 * 
	 * @params done
	 *            ,ICScript73,field55
	 *******************************************************************/
	public void sendPayResult(boolean done, String ICScript73,
		byte[] field55) {

	}

	/*******************************************************************
	 * 获取api版本号
	 * 
	 * @return
	 *******************************************************************/
	public String getApiVersion() {
		return Controler.SDKVer();
	}

	/*******************************************************************
	 * 显示字符串
	 * 
	 * @param col
	 * @param line
	 * @param data
	 *            *******************************************************************/
	public void LcdString(int col, int line, String data) {

	}

	/*******************************************************************
	 * 释放设备连接
	 *******************************************************************/
	public void releaseDevice() {

		// Disconnect comes before Destory; the Bluetooth receiver is unregistered here.
		Controler.disconnectPos();
		Controler.Destory();
		unregisterReceiver();
		// Clears the shared instance only when it is this object, so releasing an older controller
		// does not discard a newer one.
		if (api == this) {
			api = null;
		}
	}

	/*******************************************************************
	 * 获取读取到的卡的卡号
	 * 
	 *******************************************************************/
	public void startGetCardNo() {
		// Reads only the card number; LongTask.startGetCardNo delivers the PAN through
		// onBackCardNo.
		apiExecutor.run();
	}

	/**
	 * Each method calls Controler, waits for its returned result, then posts the matching listener
	 * callback through mainhandler.
	 */
	private class LongTask {

		public void conectDevice(BluetoothDevice device) {
			// On success the KSN and device info are read at once over the new connection, before
			// onDeviceConnected is posted, so getDeviceInfo already works inside that callback.
			ConnectPosResult ret = Controler.connectPos(device.getAddress());
			if (ret.bConnected) {
				ksnret = Controler.GetCSwiperKsn();
				posinforet = Controler.ReadPosInfo2();

				mainhandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onDeviceConnected();
					}
				});
			} else {
				mainhandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onDeviceConnectTimeout();
					}
				});
			}
		}

		/**
		 * Builds the hex string sent upstream; it is empty when the read failed or no PIN block was
		 * returned, and a MAC is
		 * computed over the card data.
		 */
		public String ResulttoString(final ReadCardResult ret, String orderId) {

			StringBuilder sb = new StringBuilder();
			if (ret.isSucc()) {

				String pinBlock;
                // No data is built when the reader returns no PIN block.
                if (ret.pinblock == null)
                {
                    return "";
                } else {
                    pinBlock = ret.pinblock;
                }

				if (ret.cardType == 1) {
					// 磁条卡
					String encTracks = ret.track2;
					if (ret.track3 != null) {
						encTracks += ret.track3;
					}
					int example_trackInforFalg=0;
					 if(ret.track2Len>0) {
						 // 24 is written as "18" when track 2 data is present; otherwise the flag
						 // stays "00".
						 example_trackInforFalg = 24;
					 }
					// Counts the hex characters past the first 48 and halves them into bytes:
					// encTracks of 80 characters gives (80-48)/2 = 16, written as "10".
					int example_track3Length=(encTracks.length()-48)/2;
					int example_decodeKeyLength=4;
					int example_deviceNoLength=ret.ksn.length()/2;
					int example_pan = ret.pan.length();
					
					
					// Header of six one-byte fields, each two uppercase hex digits: a leading
					// zero, track flag, track-3 length, decode key length 4, KSN length in bytes
					// and PAN length in characters.
					sb.append(String.format("%02X", 0));
					sb.append(String.format("%02X", example_trackInforFalg));
					sb.append(String.format("%02X", example_track3Length));
					sb.append(String.format("%02X", example_decodeKeyLength));
					sb.append(String.format("%02X", example_deviceNoLength));
					sb.append(String.format("%02X", example_pan));
					sb.append(encTracks).append(ret.randomdata);
					sb.append(ret.ksn);
					sb.append(Misc.hex2asc(ret.pan.getBytes()));
					sb.append("0C");
					sb.append(pinBlock).append(ret.randomdata);
					sb.append(Misc.hex2asc(ret.expData.getBytes()));
					
					// MAC input is track data, random data, PIN block, random data again and KSN,
					// followed by orderId's bytes passed through Misc.hex2asc; it mirrors the
					// order those parts take in the message.
					String macdata = encTracks + ret.randomdata + pinBlock
							+ ret.randomdata + ret.ksn;

					macdata += Misc.hex2asc(orderId.getBytes());

					Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());

					byte[] msg = Misc.asc2hex(macdata, macdata.length(), 0);
					CalMacResult macret = Controler.CalMac(
							CommEnum.MACALG.ENCRYPTION_MAC_X99, msg, msg.length);
					// The MAC value and its random data are stored on ret as well as appended, so
					// ret still carries them after this method returns.
					ret.mac = new String(macret.macvalue);
					ret.macrandom = new String(macret.macrandom);

					sb.append(ret.mac);
					sb.append(ret.macrandom);
					// The prefix counts the body in bytes before the prefix itself is inserted: a
					// 200-character body gives "FB000064".
					sb.insert(0, String.format("FB00%04X", sb.toString().length() / 2));
					
				} else {
					// IC卡
					sb.append(String.format("%04X", ret.icData.length() / 2));
					sb.append(String.format("%02X", 4));
					sb.append(String.format("%02X", 4));
					sb.append(String.format("%02X", ret.ksn.length() / 2));
					sb.append(String.format("%02X", ret.encPAN.length() / 2));
					sb.append(ret.icData).append(ret.randomdata);
					sb.append(ret.ksn);
					sb.append(ret.encPAN).append(ret.randomdata);
					sb.append("30"+Misc.hex2asc(ret.pansn.getBytes()));
					sb.append("0C");
					sb.append(pinBlock).append(ret.randomdata);
					sb.append(Misc.hex2asc(ret.expData.getBytes()));

					String macdata = ret.icData + ret.randomdata + pinBlock
							+ ret.randomdata + ret.ksn;
					macdata += Misc.hex2asc(orderId.getBytes());

					Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());

					byte[] msg = Misc.asc2hex(macdata, macdata.length(), 0);
					CalMacResult macret = Controler.CalMac(
							CommEnum.MACALG.ENCRYPTION_MAC_X99, msg, msg.length);
					ret.mac = new String(macret.macvalue);
					ret.macrandom = new String(macret.macrandom);
					sb.append(ret.mac);
					sb.append(ret.macrandom);

					// cardType 2 gets the FA00 prefix and any other type that is not 1 gets DA00,
					// each followed by the body length in bytes.
					if(ret.cardType==2){
						sb.insert(0,String.format("FA00%04X", sb.toString().length() / 2));
					}else{
						sb.insert(0,String.format("DA00%04X", sb.toString().length() / 2));
					}
				}

			}
			return sb.toString();
		}
		/**
		 * 
		 * @param orderId
		 * @param transLogo
		 * @param cash
		 * @param transType
		 * @param timeout
		 *            超时时间 秒
		 */
		public int startPOS(String orderId, String transLogo, long cash,
				CommEnum.TRANSTYPE transType, int timeout) {
			final ReadCardParam param = new ReadCardParam();
			param.setAmount(cash);
			param.setTransType(transType);
			// The timeout is narrowed to a byte, so only 0 to 127 seconds pass through unchanged;
			// the PIN maximum length is set to 12.
			param.setCardTimeout((byte) timeout);
			param.setOrderid(orderId);
			param.setLsh(transLogo);
			param.setPinMaxLen((byte) 12);
			final ReadCardResult ret = Controler.ReadCard(param);

			// The upstream string is built before posting, and Get59dataPI is asked only after a
			// successful read, leaving encSN null otherwise.
			final String data = ResulttoString(ret, orderId);
			String encSN = null;
			if (ret.isSucc()) {
				encSN = Controler.Get59dataPI(ret.pan);
			}

			// A final copy is needed because encSN is assigned twice and so cannot be captured by
			// the anonymous Runnable.
			final String encSN1 = encSN;
			mainhandler.post(new Runnable() {

				@Override
				public void run() {

					// Order matters: a disconnect is checked before the card-type test, so it is
					// reported as such even if cardType is also 0; a failed read with cardType 0
					// means cancel, anything else an error with code -1.
					if (ret.isSucc()) {
						Log.w(TAG, "startPOS: card data received");
						listener.onGetTrackData(ret.pan, encSN1, data);
					} else if (ret.commResult == CommEnum.COMMRET.CONNDISCONNECT) {
						listener.onDeviceDisConnected();
					} else if (ret.cardType == 0) {
						listener.onSwipeCardCancel();
					} else {
						listener.onYJEMVError(-1, ret.getCartTypeName());
					}
				}
			});
			return 0;
		}

		public void startGetCardNo() {
			// Fixed request: sale type, 60-second timeout, zero amount, no PIN entry and a
			// constant serial; only the PAN is used from the result.
			final ReadCardParam rp = new ReadCardParam();
			rp.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
			rp.setCardTimeout((byte) 60);
			rp.setAmount(0);
			rp.setPinInput(false);
			rp.setLsh("111111");

			final ReadCardResult ret = Controler.ReadCard(rp);
			mainhandler.post(new Runnable() {

				@Override
				public void run() {
					// Unlike startPOS there is no disconnect branch, so a failed read goes to
					// onSwipeCardCancel when cardType is 0 and to onYJEMVError otherwise.
					if (ret.isSucc()) {
						listener.onBackCardNo(ret.pan);
					} else if (ret.cardType == 0) {
						listener.onSwipeCardCancel();
					} else
						listener.onYJEMVError(-1, ret.getCartTypeName());
				}
			});
		}
	}

	/**
	 * Created in the constructor with a LongTask; conectDevice, startPOS and startGetCardNo all
	 * hand their work to it.
	 */
	private final ApiExecutorService apiExecutor;
}
