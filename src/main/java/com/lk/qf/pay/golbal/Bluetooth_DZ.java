/*
 * Runs a Bluetooth card reader for a payment flow, on behalf of a BluetoothConnection whose
 * context, activity, connection flags and current callback it reads and updates. connect opens the
 * link; on success it runs checkUpdate, which posts message 3 to the handler so that next()
 * follows, or it calls next() directly. next reads the reader's serial number and calls afterCon.
 * doTrade waits for a card, fills allData according to the kind of card found, and sendCarData
 * copies that data into the shared PosData singleton before going to goToNext or to PIN entry in
 * inputPassword. The key methods load keys into the reader's encryption module, and failures are
 * shown through Toasts and the callback's onError.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.topwise.mposusdk.bluetooth.BLEConnectBinder;
import com.android.topwise.mposusdk.bluetooth.BLEConnectResult;
import com.android.topwise.mposusdk.cardmag.CardmagEncryptResult;
import com.android.topwise.mposusdk.cardmag.CardmagResult;
import com.android.topwise.mposusdk.cardmag.MagCardBinder;
import com.android.topwise.mposusdk.device.DeviceInfoResult;
import com.android.topwise.mposusdk.device.DeviceManagerBinder;
import com.android.topwise.mposusdk.device.MposUpdateListener;
import com.android.topwise.mposusdk.emv.EMVBinder;
import com.android.topwise.mposusdk.emv.EmvFlowForYIResult;
import com.android.topwise.mposusdk.encrypt.EncryptBinder;
import com.android.topwise.mposusdk.encrypt.LoadKeyResult;
import com.android.topwise.mposusdk.pinpad.InputPinResult;
import com.android.topwise.mposusdk.pinpad.PinpadBinder;
import com.android.topwise.mposusdk.utils.ConvertUtil;
import com.lk.qf.pay.activity.DeviceUpdateActivity;
import com.lk.qf.pay.activity.swing.DeviceUpdateByBlueActivity;
import com.lk.qf.pay.activity.swing.SwingCardByBlueActivity;
import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.T;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.LoadWorkKeyResult;

import java.io.File;

/**
 * The card-status flags below are public and stay set between trades. doTrade clears icStatusFlag
 * and magStatusFlag before each card search but does not clear fgStatusFlag, and sendCarData and
 * inputPassword check them in the order chip, magnetic, tap.
 */
public class Bluetooth_DZ {

	/**
	 * Reader link handle taken once in the constructor and used by disConnect; the other methods
	 * fetch the same singleton again through BLEConnectBinder.getInstance(context).
	 */
	private BLEConnectBinder ble;
	/**
	 * Encryption handle used by loadPIN, loadMAC and loadTDK; updateWorkKey and the card branches
	 * of doTrade call EncryptBinder.getInstance again instead.
	 */
	private EncryptBinder enc;
	private Context context;
	/**
	 * Collects the data of one card read; the constructor fixes its device type at "01", next adds
	 * the serial number, and doTrade adds the amount, order number and card fields that
	 * sendCarData later copies into PosData.
	 */
	public BlueDeviceAllData allData;
	boolean isRunning = false;
	/**
	 * Result of the latest card search; doTrade branches on its search, EMV-transaction and
	 * EMV-data result codes.
	 */
	private EmvFlowForYIResult emvFlowForYIResult;
	private LoadWorkKeyResult result;
	private byte[] workKey;
	private boolean isloadpinkey = false;
	private boolean isloadmackey = false;
	private boolean isloadtrakey = false;
	/*
	 * 1-磁条卡，2-芯片卡
	 */
	private final String MAG_CARD = "01";
	/**
	 * IC_CARD and fg_CARD carry the same media type "02", so sendCarData cannot tell chip from tap
	 * by allData's card type and relies on the status flags instead.
	 */
	private final String IC_CARD = "02";
	private final String fg_CARD = "02";
	// 记录挥卡读卡状态
	public boolean fgStatusFlag = false;
	// 记录芯片读卡状态
	public boolean icStatusFlag = false;
	// 记录磁条卡读卡状态
	public boolean magStatusFlag = false;
	// 记录芯片卡是否已经拔出
	public boolean removeICFlag = false;
	/**
	 * Owner object; it must already hold a context, because the constructor reads it, and the
	 * other methods use its activity, flags and callback.
	 */
	BluetoothConnection blueCon;

	public Bluetooth_DZ(BluetoothConnection instance) {
		super();
		blueCon = instance;
		allData = new BlueDeviceAllData();
		allData.setDeviceType("01");
		context = blueCon.context;
		ble = BLEConnectBinder.getInstance(context); // 蓝牙库接口
		enc = EncryptBinder.getInstance(context); // 加密接口
	}

	/**
	 * Refreshes the flags first, so that isConn shows the live link state before deciding whether
	 * to disconnect, and refreshes them again afterwards so they match the result.
	 */
	public void disConnect () {
		checkConnectStaus();
		if(blueCon.isConn){
			
			boolean disconn = ble.disConnect();
			if (disconn) {
				Logger.d("断开连接成功");
			} else {
				Logger.d("断开连接失败");
			}
			checkConnectStaus();
		}
	}
	/**
	 * Both flags are cleared first, so exactly one or neither ends up true. For example, state 2
	 * gives isConn=true and isConnecting=false, state 1 gives the reverse, and state 0 or any
	 * other value leaves both false.
	 */
	public void checkConnectStaus(){
		blueCon.isConn =false;
		blueCon.isConnecting =false;
		switch (BLEConnectBinder.getInstance(context).getBluetoothState()) {
		case 2:
			blueCon.isConn =true;
			break;
			case 1:
				blueCon.isConnecting =true;
				break;
		case 0:

			break;
		}
		Log.i("jin", "blueCon.isConn++"+blueCon.isConn+"blueCon.isConnecting++"+blueCon.isConnecting+"getBluetoothState++"+BLEConnectBinder.getInstance(context).getBluetoothState());
	}
	/**
	 * Exceptions from the cancel call are printed and swallowed, so a caller gets no sign that it
	 * failed.
	 */
	public void cancel() {
		try {
			Controler.CancelComm();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Starts the link with connectBleDirectly. The outcome comes back through the callback below,
	 * and if starting the link throws, disConnect is called at once.
	 */
	public void connect(BluetoothDevice device) {
		try {
			Log.i("aa", "ssssssssssssssssaddress"+device.getAddress());
			BLEConnectBinder.getInstance(context).connectBleDirectly(device, new BLEConnectResult() {

				@Override
				public void onSuccess() {
					Logger.i("jin", "连接成功");
					try {
						checkConnectStaus();
						// The static flag on the swipe screen decides whether a firmware check
						// runs before next(); in both cases next() runs in the end, either
						// directly or through the handler's message 3.
						if(SwingCardByBlueActivity.ischeckupdate) {
							checkUpdate();
						}else {
							next();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onConnectFail() {
					Logger.i("jin", "连接失败");
					// The failure is reported only when the reader state reads 0 (disconnected);
					// otherwise the callback only logs. The UI work is posted to the activity
					// thread because the callback may arrive on another thread.
					if(BLEConnectBinder.getInstance(context).getBluetoothState() == 0){
						try {
							blueCon.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									checkConnectStaus();
									if(blueCon.getCurrentCallback() != null) {
										blueCon.getCurrentCallback().showMessage("连接设备失败，请确认设备并重新搜索", 0);
										blueCon.getCurrentCallback().showConnectView(true);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}

				@Override
				public void BoundFail() {
					Logger.i("jin", "BoundFail");
					// Same rule as onConnectFail: pairing failure reaches the UI only when the
					// state reads 0.
					if(BLEConnectBinder.getInstance(context).getBluetoothState() == 0){
						try {
							blueCon.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									checkConnectStaus();
									if(blueCon.getCurrentCallback() != null) {
										blueCon.getCurrentCallback().showMessage("匹配设备失败，请确认设备并重新搜索", 0);
										blueCon.getCurrentCallback().showConnectView(true);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}

				@Override
				public void onConnectTimeout() {
					// A timeout is only logged; the flags and the UI stay as they were.
					Logger.i("jin", "onConnectTimeout");
					
				}

				@Override
				public void onDisconnect() {
					Logger.i("jin", "onDisconnect");
					// Resyncs the shared flags so that isConn turns false after the link drops.
					checkConnectStaus();
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
			disConnect();
		}
		
	}

	public void endReadCard() {
		EMVBinder.getInstance(context).endEmv();
	}

	/**
	 * Cancels any pending device-manager call and marks scanning done before asking the reader for
	 * its KSN. getDeviceInfo must return a non-null result, or the call to getKsn throws outside
	 * the try block.
	 */
	public void next() {
		DeviceManagerBinder.getInstance().cancel();
		blueCon.isScanning = false;
		checkConnectStaus();
		DeviceInfoResult deviceInfo = null;
		Logger.i("jin", "执行读卡操作");
		deviceInfo = DeviceManagerBinder.getInstance().getDeviceInfo();
		final String device_sn = deviceInfo.getKsn();
		try {
			blueCon.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// An empty KSN counts as an error except on the firmware-update screen, but
					// afterCon is still called in every case, after onError when that fires.
					if (!TextUtils.isEmpty(device_sn)) {
						allData.setDeviceSN(device_sn);
						blueCon.deviceSN = device_sn;
						blueCon.deviceType = allData.getDeviceType();
					} else {
						if (!(blueCon.activity instanceof DeviceUpdateByBlueActivity)) {
							blueCon.activity.showToast( "未取到SN号！");
							if(blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onError();
							}
						}
					}
					if(blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().afterCon();
					}
					
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	// 判断是否需要固件更新
	public static final String UPDATE_FILE_NAME = "P1803_1902S_APP_ELINK_V1.2.0_SEC_1073.bin";
	/** 蓝牙连接请求码 */
	public static final int REQUEST_BLUE = 0x01;
	/**
	 * Path of the firmware image in the cache directory; checkUpdate sets it on its worker thread,
	 * and updateDevice sets it itself when checkUpdate has not run.
	 */
	private String filePatch;

	/**
	 * Static result of the last check, mapped from checkUpdate's result: 0→1 (cannot update), 1→3
	 * (manual mode only), 2→2 (update by command), 3→0 (already latest); any other result leaves
	 * it unchanged.
	 */
	public static int isupdate = 0;

	/**
	 * Runs on a new thread because copying the asset and querying the reader block. The file-size
	 * check result is only logged, so a non-zero value does not stop the version check, and every
	 * branch of the switch sends message 3, so next() always follows.
	 */
	public void checkUpdate() {

		new Thread(
				new Runnable() {
					public void run() {
						DeviceManagerBinder.UpdateDeviceTool.copyAssetAndWrite(UPDATE_FILE_NAME, context);
						filePatch = context.getCacheDir() + File.separator + UPDATE_FILE_NAME;
						int resultFile = DeviceManagerBinder.UpdateDeviceTool.checkFileSizeAnd(filePatch);
						if (resultFile == 0) {
							Log.i("jin", "更新文件格式检查正确");
						}
						// 检查设备是否需要更新
						DeviceManagerBinder mposManager = DeviceManagerBinder.getInstance();
						int resultCheck = mposManager.checkUpdate(filePatch);
						switch (resultCheck) {
							case 0:
								Log.i("jin", "不能更新固件");
								isupdate = 1;
								handler.sendEmptyMessage(3);
								break;
							case 1:
								Log.i("jin", "仅支持手动进入更新模式");
								isupdate = 3;
								handler.sendEmptyMessage(3);
								break;
							case 2:
								Log.i("jin", "可支持指令进入更新模式");
								isupdate = 2;
								handler.sendEmptyMessage(3);
								break;
							case 3:
								Log.i("jin", "当前版本已是最新");
								isupdate = 0;
								handler.sendEmptyMessage(3);
								break;
							default:
								handler.sendEmptyMessage(3);
								break;
						}
					}
				}).start();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates this object. Message 1 carries progress, message 2 carries a status string from
	 * updateDevice, and message 3 runs next().
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				DeviceUpdateActivity.setProgess((Integer) msg.obj, "正在更新");
			} else if (msg.what == 2) {
				// The switch is on the status text itself; a message string not listed here leaves
				// the progress display unchanged.
				switch ((String) msg.obj) {
					case "device_connect_failed":
						DeviceUpdateActivity.setProgess(0, "更新过程蓝牙连接失败");

						break;
					case "file_update_start_failed":
						DeviceUpdateActivity.setProgess(0, "请确认设备是否进入升级界面");

						break;
					case "file_update_send_failed":
						DeviceUpdateActivity.setProgess(0, "更新过程数据交互失败");

						break;
					case "file_update_end_failed":
						DeviceUpdateActivity.setProgess(0, "通知更新结束失败");

						break;
					case "file_update_success":
						DeviceUpdateActivity.setProgess(100, "固件更新成功");

						break;

				}
			}else if(msg.what==3){
				next();
			}

		}

	};

	/**
	 * Does not copy the asset itself, so the image exists at filePatch only if checkUpdate (or
	 * earlier code) has put it in the cache directory. Progress and status come back through the
	 * handler as messages 1 and 2.
	 */
	public void updateDevice() {
		if (filePatch == null) {
			filePatch = context.getCacheDir() + File.separator + UPDATE_FILE_NAME;
		}
		new Thread(
				new Runnable() {
					public void run() {
						DeviceManagerBinder mposManager = DeviceManagerBinder.getInstance();
						mposManager.updateFirmware(filePatch, new MposUpdateListener() {
							@Override
							public void updateFileStatus(byte uploadflag, String message) {
								Log.i("jin", message);
								Message me = Message.obtain();
								me.what = 2;
								me.obj = message;
								handler.sendMessage(me);
							}

							@Override
							public void updateFileLength(int updateLength) {
								// The updated length goes as message 1 and is passed straight to
								// setProgess as its value.
								Message me = Message.obtain();
								me.what = 1;
								me.obj = updateLength;
								handler.sendMessage(me);
							}
						});
					}
				}).start();
	}

	/**
	 * Posts the toast to the activity's UI thread, so callers on worker threads can use it.
	 */
	private void showOnUiThread(final String message) {
		blueCon.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				T.ss(message);
			}
		});

	}
	/**
	 * Loads the main key at index 0 with a key decoded from a hex string. The outcome is only
	 * logged and exceptions are swallowed, so callers cannot tell whether it worked.
	 */
	public void loadMainKey() {
		try {
			LoadKeyResult mpk = EncryptBinder.getInstance(context).loadMainkey(0, ConvertUtil.hexStringToBytes("MAIN_KEY_HEX_PLACEHOLDER"), null);
			if (mpk.getResultCode() == 0) {
				Logger.i("updateWorkKey", "下载minkey处理成功");
			}
			if (mpk.isSuccess()) {

				Logger.i("updateWorkKey", mpk.getResultCode() + "下装MainKey成功");
			} else {
				Logger.i("updateWorkKey", mpk.getResultCode() + "下装MainKey失败");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Runs only when the reader state is not 0. All three work keys and their check values are
	 * decoded from hex and loaded in one call; result 0 calls isActivate, and any other result, on
	 * the UI thread, shows a toast, sets "isdownworkkey" to "true" and calls onError.
	 */
	public void updateWorkKey(String pinkey,String zpincv,String trackkey,String ztrackcv,String mackey,String zmakcv) {
		if(BLEConnectBinder.getInstance(context).getBluetoothState() != 0){
		try {
			EncryptBinder encryptBinder = EncryptBinder.getInstance(context);
			byte iswk = encryptBinder.loadEncryptWorkKeys(0, 0, ConvertUtil.hexStringToBytes(pinkey),
					ConvertUtil.hexStringToBytes(zpincv), 0, ConvertUtil.hexStringToBytes(mackey),
					ConvertUtil.hexStringToBytes(zmakcv), 0, ConvertUtil.hexStringToBytes(trackkey),
					ConvertUtil.hexStringToBytes(ztrackcv));
			//判断是否成功,并将状态更改为已经激活
			if (iswk == 0) {//成功
				if(blueCon.getCurrentCallback() != null) {
					Log.i("jin", "工作秘钥下载成功");
					blueCon.getCurrentCallback().isActivate();
				}
			} else {//失败
				blueCon.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toasts("下载工作秘钥失败");
						Log.i("jin", "工作秘钥下载失败");
						MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey","true");
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().onError();
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	}
	/**
	 * loadPIN, loadMAC and loadTDK differ only in the first loadWorkKey argument (4, 5 and 6) and
	 * their log text. Each returns isSuccess(); a result code of 0 is only logged, and an
	 * exception shows a toast, calls onError and returns false.
	 */
	public boolean loadPIN(String pinkey,String zpincv) {
		Logger.i("updateWorkKey","loadPIN");
		boolean ispin = false;
		try {
			LoadKeyResult pk = enc.loadWorkKey(4, 0, 0, ConvertUtil.hexStringToBytes(pinkey),
					ConvertUtil.hexStringToBytes(zpincv));
			if (pk.getResultCode() == 0) {
				Logger.i("updateWorkKey", "下载pinkey处理成功");
			}
			if (pk.isSuccess()) {
				Logger.i("updateWorkKey", "pinkey下载成功");
				ispin = true;
			} else {

				Logger.i("updateWorkKey", "pinkey下载失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toasts("下载工作秘钥失败");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
		}
		return ispin;
		
	}
	/**
	 * Same pattern as loadPIN, with the first loadWorkKey argument set to 5.
	 */
	public boolean loadMAC(String mackey,String zmakcv) {
		Logger.i("updateWorkKey","下载mackey方法");
		boolean ismac = false;
		try {

			LoadKeyResult mk = enc.loadWorkKey(5, 0, 0, ConvertUtil.hexStringToBytes(mackey),
					ConvertUtil.hexStringToBytes(zmakcv));
			if (mk.getResultCode() == 0) {
				Logger.i("updateWorkKey", "下载mackey处理成功");
			}
			if (mk.isSuccess()) {

				Logger.i("updateWorkKey", "mackey下载成功");
				ismac = true;
			} else {

				Logger.i("updateWorkKey", "mackey下载失败");

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toasts("下载工作秘钥失败");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
		}
		return ismac;
	}
	/**
	 * Same pattern as loadPIN, with the first loadWorkKey argument set to 6.
	 */
	public boolean loadTDK(String trackkey,String ztrackcv) {
		Logger.i("updateWorkKey","loadTDK");
		boolean istdk = false;
		try {

			LoadKeyResult tk = enc.loadWorkKey(6, 0, 0, ConvertUtil.hexStringToBytes(trackkey),
					ConvertUtil.hexStringToBytes(ztrackcv));
			if (tk.getResultCode() == 0) {
				Logger.i("updateWorkKey", "下载trackkey处理成功");
			}
			if (tk.isSuccess()) {

				Logger.i("updateWorkKey", "trackkey下载成功");
				istdk = true;
			} else {

				Logger.i("updateWorkKey", "trackkey下载失败");

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toasts("下载工作秘钥失败");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
		}
		return istdk;
		
	}
	/**
	 * 交易开始，刷卡。包括磁条和芯片
	 * @param amount 支付金额
	 * @param transactionType 支付类型
	 */
	public void doTrade(String amount, String transactionType) {
		// searchCardAsyncForYi returns a result object that holds the search code, and for chip
		// and tap also the EMV codes and data; the branches below read it straight away. Any
		// exception reaches the outer catch and is only printed, so parsing "12.00" as the amount
		// ends the trade silently, with no onError.
		try {
			//此处设置卡类型、超时时间、交易类型
			if(!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype"))&&MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")){
				emvFlowForYIResult = EMVBinder.getInstance(context).searchCardAsyncForYi(4, 80, Integer.parseInt(transactionType),
						Integer.valueOf(amount), 0);
			}else{
				emvFlowForYIResult = EMVBinder.getInstance(context).searchCardAsyncForYi(135, 80, Integer.parseInt(transactionType),
						Integer.valueOf(amount), 0);
			}
			// The amount stored for the trade is taken from PosData, not from the amount
			// parameter, which is only passed to the search.
			allData.setPayAmt(PosData.getPosData().getPayAmt());
			allData.setPrdordNo(PosData.getPosData().getPrdordNo());
			// 是否读卡交易的flag
			icStatusFlag = false;
			magStatusFlag = false;
			if(blueCon.blueadapter.isEnabled()) {
				// Each card branch also needs blueCon.isConn; a card result while the flag is
				// false falls to the final else and is reported as a search failure.
				if (emvFlowForYIResult.getSearchCardResult() == -62&&blueCon.isConn) {
					// 磁条卡。
					Logger.i("磁条卡");
					// The limit applies only to "T+0" trades with "iscash" equal to "true". The
					// amount is compared with 3000000 while the message shows 30000, a factor of
					// 100. Over the limit, the card is not read and onError is not called.
					if(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("T+0")&&MApplication.getInstance().getMySharedPref().getSharePrefString("iscash").equals("true")&&Integer.parseInt(PosData.getPosData().getPayAmt())>3000000) {
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("磁条卡秒到额度最高为30000，请重新输入收款金额！", 1);
							}
					}else {
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("检测到刷磁卡...", 1);
						}
						

						magStatusFlag = true;
						Thread.sleep(100);
						
						// The plain read gives the card number and expiry date, and the encrypted
						// read gives the track 2 and track 3 data that sendCarData sends.
						// sendCarData runs only when both reads return code 0.
						CardmagResult cmr = MagCardBinder.getmInstance(context).readData(6);
						if (cmr.getResultCode() == 0) {
							Logger.i("Response Code:", "通讯成功");
							allData.setCarType(MAG_CARD);
							allData.setMagPan(cmr.getTrackData().getCardno());
							allData.setMagExpDate(cmr.getTrackData().getExpiryDate());
							CardmagEncryptResult cer = MagCardBinder.getmInstance(context).readEncryptData(5, 0);
							if (cer.getResultCode() == 0) {
								Logger.i("通讯成功");
								Logger.i("获取磁条卡明文数据： " + (cer.isReadSuccess() ? "成功" : "失败"));
								Logger.i("一磁道加密数据： " + cer.getTrack1EncryptData());
								Logger.i("二磁道加密数据： " + cer.getTrack2EncryptData());
								Logger.i("三磁道加密数据： " + cer.getTrack3EncryptData());
								allData.setMagTrack2Data(cer.getTrack2EncryptData());
								allData.setMagTrack3Data(cer.getTrack3EncryptData());
								sendCarData();
							} else {
								Logger.i("。错误码：" + String.valueOf(cmr.getResultCode()));
								Logger.i("Response Code:", "通讯失败");
								if(emvFlowForYIResult.getSearchCardResult() == 64){
									Toasts("无连接");
								}else if(emvFlowForYIResult.getSearchCardResult() == -95){
									Toasts("超时");
								}else{
									MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey","true");
									Toasts("读卡错误");
								}
								if(blueCon.getCurrentCallback() != null) {
									blueCon.getCurrentCallback().onError();
								}
								
							}
						} else {
							Logger.i("。错误码：" + String.valueOf(cmr.getResultCode()));
							Logger.i("Response Code:", "通讯失败");
							if(emvFlowForYIResult.getSearchCardResult() == 64){
								Toasts("无连接");
							}else if(emvFlowForYIResult.getSearchCardResult() == -95){
								Toasts("超时");
							}else{
								Toasts("读卡错误");
							}
							if(blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onError();
							}
							
						}
					}
				} else if (emvFlowForYIResult.getSearchCardResult() == -64&&blueCon.isConn) {
					// 芯片卡。
					Logger.i("芯片卡。emvFlowForYIResult.getSearchCardResult()++"+emvFlowForYIResult.getSearchCardResult());
					// On a YSF trade an inserted chip card starts a new search that asks the user
					// to tap instead. The current chip result is not processed after that call
					// returns.
					if(!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype"))&&MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")){
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("云闪付交易，请挥卡！", 1);
						}
						doTrade(amount, transactionType);
						return;
					}
					// Set for chip reads only; nothing in this class reads removeICFlag.
					removeICFlag = true;
					icStatusFlag = true;
					allData.setCarType(IC_CARD);
					if(blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().showMessage("芯片卡读取中,请勿拔卡...", 1);
						blueCon.getCurrentCallback().readingCard();
					}
					
					// Only an EMV transaction result of -46 goes on to reading card data; any
					// other code takes the failure path below.
					if(emvFlowForYIResult.getEmvTransactResult()==-46){
						if (emvFlowForYIResult.getGetEmvDataResult() == 0) {
							Logger.i("序列号： " + emvFlowForYIResult.getIcSequenceNum());
							allData.setIcPan(emvFlowForYIResult.getIcPan());
							allData.setIcSequenceNum(emvFlowForYIResult.getIcSequenceNum());
							allData.setIcField55(emvFlowForYIResult.getIcField55());
							try {
								// Track 2 is encrypted before it is stored. If this throws, the
								// message shown says the key is missing, "isdownworkkey" is set to
								// "true", and onError is called.
								String encryIC = EncryptBinder.getInstance(context)
										.encryptTrackForYi(0, emvFlowForYIResult.getIcTrack2Data());
								allData.setIcEncryptedTrack2Data(encryIC);
								allData.setIcExpDate(emvFlowForYIResult.getIcExpDate());
								isRunning = false;
								sendCarData();
							} catch (Exception e) {

								e.printStackTrace();
								Toasts("秘钥为空");
								MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey","true");
								if(blueCon.getCurrentCallback() != null) {
									blueCon.getCurrentCallback().onError();
								}
							}
						} else {
							Logger.i("获取EMV数据失败。");
							Logger.i("。错误码：" + String.valueOf(emvFlowForYIResult.getGetEmvDataResult()));
							if(emvFlowForYIResult.getSearchCardResult() == 64){
								Toasts("无连接");
							}else if(emvFlowForYIResult.getSearchCardResult() == -95){
								Toasts("超时");
							}else{
								Toasts("读卡错误");
							}
							if(blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onError();
							}
							
						}
					}else {
						Logger.i("EMV交易失败。");
						Logger.i("。错误码：" + String.valueOf(emvFlowForYIResult.getEmvTransactResult()));
						Toasts("读卡错误");
							MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey","true");
						// On -44 the whole search is restarted so the card can be inserted or
						// tapped again, and onError is not called afterwards.
						if(emvFlowForYIResult.getEmvTransactResult() == -44) {
							if(blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().showMessage("读卡错误，请重新插卡或挥卡", 1);
							}
							doTrade(amount, transactionType);
							return;
						}
						
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().onError();
						}
						
					}
				} else if (emvFlowForYIResult.getSearchCardResult() == -63&&blueCon.isConn) {
					// 挥卡。
					Logger.i("挥卡。");
					// Follows the chip branch with these differences: no redirect for YSF, no
					// readingCard prompt, no retry on -44, and "isdownworkkey" is not set when the
					// EMV transaction fails.
					fgStatusFlag = true;
					allData.setCarType(fg_CARD);
					if(emvFlowForYIResult.getEmvTransactResult()==-46){
						if (emvFlowForYIResult.getGetEmvDataResult() == 0) {
							Logger.i("序列号： " + emvFlowForYIResult.getIcSequenceNum());
							allData.setIcPan(emvFlowForYIResult.getIcPan());
							allData.setIcSequenceNum(emvFlowForYIResult.getIcSequenceNum());
							allData.setIcField55(emvFlowForYIResult.getIcField55());
							try {
								String encryIC = EncryptBinder.getInstance(context)
										.encryptTrackForYi(0, emvFlowForYIResult.getIcTrack2Data());
								allData.setIcEncryptedTrack2Data(encryIC);
								allData.setIcExpDate(emvFlowForYIResult.getIcExpDate());
								isRunning = false;
								sendCarData();
							} catch (Exception e) {

								e.printStackTrace();
								Toasts("秘钥为空");
								MApplication.getInstance().getMySharedPref().putSharePrefString("isdownworkkey","true");
								if(blueCon.getCurrentCallback() != null) {
									blueCon.getCurrentCallback().onError();
								}
							}
						} else {
							Logger.i("获取EMV数据失败。");
							Logger.i("。错误码：" + String.valueOf(emvFlowForYIResult.getGetEmvDataResult()));
							if(emvFlowForYIResult.getSearchCardResult() == 64){
								Toasts("无连接");
							}else if(emvFlowForYIResult.getSearchCardResult() == -95){
								Toasts("超时");
							}else{
								Toasts("读卡错误");
							}
							if(blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onError();
							}
							
						}
					} else {
						Logger.i("EMV交易失败。");
						Logger.i("。错误码：" + String.valueOf(emvFlowForYIResult.getEmvTransactResult()));
						Toasts("读卡错误");
						if(blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().onError();
						}
						
					}
				} else if (emvFlowForYIResult.getSearchCardResult() == -58) {
					if(blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().showMessage("请插入芯片卡", 1);
					}
					doTrade(amount, transactionType);
				} else {
					Logger.i("寻卡失败。错误码：" + String.valueOf(emvFlowForYIResult.getSearchCardResult()));
					// -59 is shown as a user cancel and -60 as a timeout; any other code is shown
					// as a read error, and all of them end with onError.
					if(emvFlowForYIResult.getSearchCardResult() == -59) {
						Toasts("用户取消");
					}else if(emvFlowForYIResult.getSearchCardResult() == -60) {
						Toasts("超时");
					}else{
						Log.i("jin", "读卡错误");
						Toasts("读卡错误");
					}
					if(blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().onError();
					}
					
					
				}
			}else {
				// With Bluetooth off, the request to enable it is started, the flags are refreshed
				// and the activity is closed, so the trade has to be started again.
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				blueCon.activity.startActivityForResult(enableBtIntent, REQUEST_BLUE);
				checkConnectStaus();
				blueCon.activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// 保存读卡数据并进入下一步
	protected void sendCarData() {

		// Copies allData into PosData for the first status flag that is set: chip, then magnetic,
		// then tap. The expiry is cut to its first four characters, so "251231" gives "2512", and
		// an expiry shorter than four characters throws. Chip and tap tracks get a trailing "|"
		// with nothing after it, while magnetic tracks give "track2|track3".
		if (icStatusFlag) {
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0, 4));
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum());
			PosData.getPosData().setIcdata(allData.getIcField55());
			Logger.d("--------------ddddd---------------->>>" + PosData.getPosData().getIcdata());
		}else if(magStatusFlag){
			PosData.getPosData().setCardNo(allData.getMagPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getMagTrack2Data()+"|"+allData.getMagTrack3Data());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setTermNo(allData.getDeviceSN());

		}else if (fgStatusFlag) { // 挥卡
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0, 4));
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum());
			PosData.getPosData().setIcdata(allData.getIcField55());
			Logger.d("--------------ddddd---------------->>>" + PosData.getPosData().getIcdata());
		}
		// Ends the EMV session before any PIN prompt, whatever kind of card was read.
		EMVBinder.getInstance(context).endEmv();
		Log.i("jin", "是否正在读卡+"+ MApplication.getInstance().getMySharedPref().getSharePrefBoolean("isclose",false));
		// When "isclose" is true, the flow stops here and the flag is set back to false, so that
		// only this one result is dropped.
		if(!MApplication.getInstance().getMySharedPref().getSharePrefBoolean("isclose",false)){
			// YSF trades skip PIN entry: entry mode "072" and an empty PIN block are set before
			// goToNext.
			if(!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype"))&&MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")){
				PosData.getPosData().setServiceEntryMode("072");
				PosData.getPosData().setPinblock("");
				if(blueCon.getCurrentCallback() != null) {
					blueCon.getCurrentCallback().goToNext();
				}
			}else {
				inputPassword();
			}
		}else {
			MApplication.getInstance().getMySharedPref().putSharePrefBoolean("isclose",false);
		}

	}

	/**
	 * Fields kept between calls; when no status flag is set, cardtype keeps its previous value,
	 * and on the first call it is null, so the entry mode would read "null1".
	 */
	String cardtype ;
	String serviceEntryMode;
	/**
	 * Blocks on the reader's PIN pad, using the card number that sendCarData stored in PosData.
	 * The cancel and timeout checks each show a toast and call onError, and the PIN-block check
	 * below runs on its own after them.
	 */
	public void inputPassword() {

		if(blueCon.getCurrentCallback() != null) {
			blueCon.getCurrentCallback().showMessage("请在刷卡设备上输入密码", 1);
			blueCon.getCurrentCallback().inputPassword(0);
		}

		InputPinResult iper = PinpadBinder.getInstance(context).inputPinForYi(4, 0, 13, 80, 6, 6, PosData.getPosData().getCardNo());
		Logger.i("。错误码：" + String.valueOf(iper.getInputPinResultCode()));
		if (iper.getInputPinResultCode() == InputPinResult.USER_CANCEL) {
			Toasts("用户取消");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}

		}
		if (iper.getInputPinResultCode() == InputPinResult.INPUT_TIMEOUT) {
			Toasts("超时");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
			
		}

		// Entry mode is the card prefix (05 chip, 02 magnetic, 07 tap) plus "2" when the hex block
		// is "00" and "1" otherwise; a chip card with block "06AB12" gives "051" and a stored PIN
		// block of "AB12", because the first byte is dropped.
		if (iper.getPinBlock() != null) {
			String pinBlock = ConvertUtil.bytesToHexString(iper.getPinBlock());
			if(icStatusFlag) {
				cardtype = "05";
			}else if(magStatusFlag) {
				cardtype = "02";
			}else if (fgStatusFlag) {
				cardtype = "07";
			}
			if (pinBlock.equals("00")) {
				 serviceEntryMode = cardtype+"2";
			} else {
				serviceEntryMode = cardtype+"1";
			}
			PosData.getPosData().setServiceEntryMode(serviceEntryMode);
			PosData.getPosData().setPinblock(pinBlock.substring(2));
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().goToNext();
			}
			
		} else {
			Logger.i("加密后的PIN BLOCK： null");
			if(blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
			
		}

	}
	/**
	 * Shows the toast from a new thread that prepares its own Looper, so it works when called off
	 * the UI thread; Looper.loop() does not return, so that thread stays alive after the toast.
	 */
	private void Toasts(final String ss) {
		new Thread() {
			@Override
			public void run() {
				Log.i("log", "run");
				Looper.prepare();
				T.ss(context,ss);
				Looper.loop();
			}
		}.start();
	}
}
