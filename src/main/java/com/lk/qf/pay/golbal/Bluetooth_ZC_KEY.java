/*
 * Connects a card-reader SDK's Bluetooth callbacks to the app's BluetoothConnection. It registers
 * itself as the listener on a BluetoothHandler, and on connect it takes the BLE or SPP handler
 * plus a Settings instance, then reads the device serial. Card events start either an EMV chip
 * read on a background thread or a magstripe read. Both fill a BlueDeviceAllData, and sendCarData
 * copies that into the PosData singleton. From there the callback's goToNext runs directly, or the
 * device PIN pad opens and pinPad waits for a six-key ENTER. The flags, keyLength and the handlers
 * are shared across these callbacks, and _settings stays null until connected has run.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.symevan.BluetoothBean;
import com.symevan.BluetoothHandler;
import com.symevan.BluetoothListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.SwipeHandler;
import com.symevan.ble.BleHandler;
import com.symevan.emv.EMVConfigure;
import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.KeyPadModel;
import com.symevan.enums.PayCompany;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppHandler;
import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.tool.T;

import java.util.HashMap;

public class Bluetooth_ZC_KEY implements BluetoothListener {

	static String TAG = "Bluetooth_ZC_KEY";
	public static final int REQUEST_BLUE = 1;
	public BlueDeviceAllData allData;
	BluetoothConnection blueCon;
	public BluetoothHandler _blue;
	public BleHandler _ble;
	public SppHandler _spp;
	public BluetoothType _type;
	public Settings _settings;
	/**
	 * sendCarData chooses its branch from these two flags, and icStatusFlag is checked first, so
	 * it wins if both are true.
	 */
	public boolean icStatusFlag = false;
	private final String MAG_CARD = "01";
	private final String IC_CARD = "02";
	public boolean magStatusFlag = false;
	/**
	 * Set when a chip card is inserted and cleared on REMOVED; emv only sends the card data while
	 * this is still true.
	 */
	public boolean removeICFlag = false;
	/**
	 * Re-entry guard for emv. It is cleared after a completed read and on REMOVED, but not on the
	 * reset-failure path.
	 */
	boolean isRunning = false;
	/**
	 * Counts KEY events since the PIN pad was last opened; pinPad accepts ENTER only when this
	 * equals 6.
	 */
	int keyLength=0;
	/**
	 * Only setAmount writes this; the ICCHIP branch sends this last stored value to the device
	 * again.
	 */
	int amount=0;
	public Bluetooth_ZC_KEY(BluetoothConnection that) {
		blueCon = that;
		allData = new BlueDeviceAllData();
		allData.setDeviceType("01");
		// initZC creates _blue, so it must run before the name prefixes are set below.
		initZC();
		//设置名字前缀 添加自定义前缀后在搜索设备时
		// 就只能搜到以自定义前缀开头的蓝牙设备，避免搜到很多其它的蓝牙设备。
		_blue.setSppPrefix("ZCPB");
		_blue.setBlePrefix("ZCPA");
	}

	public void initZC(){
		_blue = new BluetoothHandler(blueCon.context);
		_blue.addBluetoothListener(this);
	}
	
	/**
	 * Synchronized, so reads started by cardDetected and dealInsertIc run one at a time; a call
	 * made while isRunning is still true only prompts the user to reinsert.
	 */
	private synchronized void emv(SwipeHandler _handler) {
		if (isRunning) {
			if(blueCon.activity!=null)
			blueCon.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					blueCon.activity.showToast("请确认已正确插卡！");
				}
			});
			if (blueCon.getCurrentCallback() != null)
				blueCon.getCurrentCallback().showMessage("请重新插入IC卡或刷卡...",1);
			return;
		}
		isRunning = true;
		// A null ATR, or one starting with "ff3f", is treated as a reset failure and falls to the
		// else branch.
		final String atr = _settings.icReset();
		if (atr != null && !atr.startsWith("ff3f")) {
			_handler.setOnlineGAC(true);
			EMVConfigure config = new EMVConfigure(1000);
			_handler.emvProcess(config.getEmvConfig());
			// The card results are read only after icOff, once emvProcess has finished.
			_handler.icOff();
			allData.setIcPan(_handler.getIcPan());
			allData.setIcSequenceNum(_handler.getIcSeq());
			allData.setIcTrack2Data(_handler.getICTrack2Data());
			allData.setIcField55(_handler.getIcField55());
			allData.setIcEncryptedField55(_handler.getICEncryptedField55(PayCompany.XMPAY));
			allData.setIcEncryptedTrack2Data(_handler.getICEncryptedTrack2Data(PayCompany.XMPAY));
			allData.setRandom(_handler.getICRandom());
			allData.setIcExpDate(_handler.getIcExpDate());

			allData.setIcEffDate(_handler.getIcEffDate());
			
			isRunning = false;
			// If any required field is empty, or the sequence number is the literal "0null", the
			// read counts as failed and onError is posted to the UI thread.
			if (TextUtils.isEmpty(allData.getIcPan()) || TextUtils.isEmpty(allData.getDeviceSN())
					|| TextUtils.isEmpty(allData.getIcEncryptedField55())
					|| TextUtils.isEmpty(allData.getIcEncryptedTrack2Data())
					|| TextUtils.isEmpty(allData.getRandom()) || TextUtils.isEmpty(allData.getIcExpDate())
					|| "0null".equals(allData.getIcSequenceNum())) {

				if (blueCon.getCurrentCallback() != null)
					blueCon.getCurrentCallback().showMessage("IC卡读卡错误，请重新读卡...",1);
				if (blueCon.activity != null)
				blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("onDisconnect", "zc_key_errMsg");
						if (blueCon.getCurrentCallback() != null)
							blueCon.getCurrentCallback().onError();
					}
				});
				return;
			}

			// removeICFlag is false if a REMOVED event arrived during the read, so only a prompt
			// is shown.
			if (removeICFlag)
				sendCarData();
			else {
				if (blueCon.getCurrentCallback() != null)
					blueCon.getCurrentCallback().showMessage("请重新插入IC卡或刷卡...",1);
			}
		}else{
			if (blueCon.getCurrentCallback() != null)
				blueCon.getCurrentCallback().showMessage("IC卡复位失败..",1);
			if (blueCon.activity != null)
				blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("onDisconnect", "zc_key_errMsg");
						if (blueCon.getCurrentCallback() != null)
							blueCon.getCurrentCallback().onError();
					}
				});
		}
		
	}

	
	/**
	 * Unlike the chip path, this runs on whatever thread delivered cardDetected.
	 */
	private void magInfo(SwipeHandler handler) {
		allData.setMagPan(handler.getMagPan());
		allData.setMagTrack1Data(handler.getTrack1Data());
		allData.setMagTrack2Data(handler.getTrack2Data());
		allData.setMagTrack3Data(handler.getTrack3Data());
		allData.setMagExpDate(handler.getMagExpDate());
		allData.setRandom(handler.getTrackRandom());
		
		Logger.i("Bluetooth_DH", "magnetic card data received");
		
		sendCarData();
	}

	/**
	 * The IC branch needs icExpDate to be at least four characters after trimming. For example,
	 * "251231" gives period "2512", while a shorter value throws StringIndexOutOfBoundsException.
	 */
	protected void sendCarData() {
		if(icStatusFlag){
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType(IC_CARD);
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			// Chip track is the encrypted track 2 followed by "|" and nothing after it; the
			// magstripe branch sends track2 + "|" + track3.
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data()+"|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0,4));
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum());
			PosData.getPosData().setIcdata(allData.getIcEncryptedField55());
			Logger.d("--------------ddddd---------------->>> ic data set");
		} else if(magStatusFlag){
			PosData.getPosData().setCardNo(allData.getMagPan());
			PosData.getPosData().setPayType(IC_CARD);
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getMagTrack2Data()+"|"+allData.getMagTrack3Data());
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setTermNo(allData.getDeviceSN());
		}
		//交易类型为3时不需要输入密码
		if(blueCon.tradeType==3){
			if(blueCon.activity!=null)
				blueCon.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						if(blueCon.getCurrentCallback()!=null)
							blueCon.getCurrentCallback().goToNext();
					}
				});
		}else {
			inputPassword();
		}
		
		
	}

	public void disConnect() {
		if (_spp != null) {
			_spp.close();
		}

		if (_ble != null) {
			_ble.cancelConnect();
		}
	}

	/**
	 * Needs _settings, so it is only usable after connected. The amount is also stored as a
	 * decimal string, so 1500 becomes "1500".
	 */
	public void setAmount(int a){
		amount=a;
		_settings.setAmount(amount);
		allData.setPayAmt(amount+"");
	}

	/**
	 * keyLength is reset after the pad opens, so key counting starts fresh each time the pad is
	 * reopened.
	 */
	public void inputPassword(){
		if(blueCon.getCurrentCallback()!=null){
			blueCon.getCurrentCallback().showMessage("请在刷卡设备上输入密码",1);
			blueCon.getCurrentCallback().inputPassword(0);
		}
		_settings.blePinOpen(KeyPadModel.ZCS02, "");
		keyLength=0;
	}
	
	/**
	 * Does the same as the INSERTED branch of cardDetected, but is triggered by the app and also
	 * requires isConn. If the adapter is disabled, it requests enabling and finishes the activity,
	 * which it assumes is non-null.
	 */
	public void dealInsertIc(){
		//判断是否已打开蓝牙设备,没有打开，请求用户打开蓝牙设备
		if (blueCon.blueadapter.isEnabled()) {
			//判断是否已绑定蓝牙设备
			if (blueCon.alreadyBoundFlag) {
				if(!blueCon.isNeedInsertCard)
					return;
				if(!blueCon.isConn)
					return;
				allData.setPayAmt(PosData.getPosData().getPayAmt());
				allData.setPrdordNo(PosData.getPosData().getPrdordNo());
				icStatusFlag=false;
				magStatusFlag=false;
				removeICFlag = true;
				// The net effect of these lines is IC mode: magStatusFlag is false and
				// icStatusFlag is true.
				icStatusFlag=true;
				allData.setCarType(IC_CARD);
				//检测到插卡，进行emv过程
				if (blueCon.getCurrentCallback() != null)
					blueCon.getCurrentCallback().showMessage("芯片卡读取中,请勿拔卡...",1);

					new Thread(new Runnable() {
						@Override
						public void run() {
							 try {
								if(_type == BluetoothType.BLE){
									emv(_ble);
								}else{
									emv(_spp);
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
			}
		}else {
			Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			blueCon.activity.startActivityForResult(intent1, REQUEST_BLUE);
			blueCon.isConn = false;
			blueCon.activity.finish();
		}
	}
	
	/**
	 * Returns _settings.isCardHere() and logs the result.
	 */
	public boolean isInsertIc(){
		boolean inserted = false;
		
		if(_settings.isCardHere()){
			Log.i("isInsertIc","isCardHere:"+"true");
			inserted = true;
		}else{
			Log.i("isInsertIc","isCardHere:"+"false");
			 inserted = false;
		}
		return inserted;
	}
	
	/**
	 * Cancels on the handler that matches _type and only prints any exception.
	 */
	public void cancel() {
		try{
			if(this._type==BluetoothType.BLE){
				if (this._ble != null) {
					this._ble.cancel();
				}
			}else {
				if (this._spp != null) {
					this._spp.cancel();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void findReader(BluetoothBean rb) {
		blueCon.dealFindDevice(rb.getDevice());
	}

	@Override
	public void disconnect() {
		Log.i("onDisconnect", "zc_key_disconnect");
		blueCon.onDisconnect();
	}

	@Override
	public void connected(BluetoothType type) {
		Logger.d("连接成功");
		blueCon.isConn = true;
		blueCon.isConnecting=false;
		this._type = type;
		try {
			if(this._type== BluetoothType.BLE){
				_ble = _blue.shareBleInstance();
				_ble.setShowAPDU(true);
				_ble.setCommandTimer(10);
			}

			if (this._type == BluetoothType.SPP) {
				_spp = _blue.shareSppInstance();
				_spp.setShowAPDU(true);
			}
			_settings = _blue.shareSettingsInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 200 ms on a background thread before querying the serial. A serial of
					// 14 or more characters is cut to its first 14, while a shorter or null one
					// leaves deviceSN unchanged.
					Thread.sleep(200);
					String device_sn = _settings.getSN();
					Logger.d("device_sn:" + device_sn);
					if (device_sn != null && device_sn.length() >=14) {
						device_sn = device_sn.substring(0,14);
						allData.setDeviceSN(device_sn);
						blueCon.deviceSN = device_sn;
						blueCon.deviceType = allData.getDeviceType();
					}

					if(blueCon.activity!=null)
						blueCon.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								blueCon.activity.dismissLoadingDialog();//关闭加载框
								String battery = _settings.getBattery();// 如果电量不足提示用户
								// A toast warns the user when the reported battery value is in
								// Constant.BATTERY_LOW.
								if (Constant.BATTERY_LOW.contains(battery)) {
									blueCon.activity.showToast("刷卡器电量低，请尽快充电，否则可能影响使用！");
								}
								if(blueCon.getCurrentCallback()!=null)
									blueCon.getCurrentCallback().afterCon();
							}
						});

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void startedDiscovery() {
		blueCon.isFind = false;
	}

	@Override
	public void finishedDiscovery() {
		if (blueCon.getCurrentCallback() != null)
			blueCon.getCurrentCallback().endDiscovery();

		blueCon.onFinishedDiscovery();
	}

	@Override
	public void parseData(String atr) {
		// A payload ending in this fixed hex suffix only triggers the swipe-error prompt, and only
		// when a callback exists.
		if (atr.trim().endsWith("4d4147455252")
				&& blueCon.getCurrentCallback() != null) {
			blueCon.getCurrentCallback().showMessage("刷卡错误，请重新刷卡...",1);
		}
	}

	@Override
	public void cardDetected(CardDetected paramCardDetected) {
		// Events are ignored unless the device is bound and an insert is expected; both card flags
		// are cleared before branching.
		if(!blueCon.alreadyBoundFlag)
			return;
		if(!blueCon.isNeedInsertCard)
			return;
		allData.setPayAmt(PosData.getPosData().getPayAmt());
		allData.setPrdordNo(PosData.getPosData().getPrdordNo());
		icStatusFlag=false;
		magStatusFlag=false;
		if(paramCardDetected==CardDetected.INSERTED){
			removeICFlag = true;
			icStatusFlag=true;
			allData.setCarType(IC_CARD);
			//检测到插卡，进行emv过程
			if (blueCon.getCurrentCallback() != null){
				blueCon.getCurrentCallback().showMessage("芯片卡读取中,请勿拔卡...",1);
				blueCon.getCurrentCallback().readingCard();//读取中
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if(_type == BluetoothType.BLE){
							emv(_ble);
						}else{
							emv(_spp);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}else if(paramCardDetected==CardDetected.REMOVED){
			removeICFlag = false;
			isRunning = false;
			if (blueCon.getCurrentCallback() != null)
				blueCon.getCurrentCallback().showMessage("检测到芯片卡拔出...",1);
			icStatusFlag=false;
		}else if(paramCardDetected==CardDetected.SWIPED){
			// A swipe is rejected when the trade type is "T+0", iscash is "true" and the amount is
			// over 3000000. For example, "3000001" is rejected and "3000000" passes. parseInt
			// throws if the amount is not numeric.
			if(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("T+0") && MApplication.getInstance().getMySharedPref().getSharePrefString("iscash").equals("true") && Integer.parseInt(PosData.getPosData().getPayAmt())>3000000){
				if (blueCon.getCurrentCallback() != null)
					blueCon.getCurrentCallback().showMessage("磁条卡秒到额度最高为30000，请重新输入收款金额！",1);
			}else {
				if (blueCon.getCurrentCallback() != null)
					blueCon.getCurrentCallback().showMessage("检测到刷磁卡...",1);
				magStatusFlag = true;
				allData.setCarType(MAG_CARD);
				if (_type == BluetoothType.BLE) {
					magInfo(_ble);
				} else {
					magInfo(_spp);
				}
			}
		} else if (paramCardDetected == CardDetected.ICCHIP) {
			// The stored amount is sent to the device again, on a new thread, only when a callback
			// exists.
			if (blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().showMessage("请插入芯片卡...",1);
				Log.i("cardDetected","PosData.getPosData().getPayAmt()"+PosData.getPosData().getPayAmt());
				new Thread(new Runnable() {
					@Override
					public void run() {
						setAmount(amount);
					}
				}).start();
			}

		}
	}

	@Override
	public void pinPad(PinPadEvent event) {
		// ENTER after, say, 4 keys shows a toast and reopens the pad, which resets the count.
		// After exactly 6 keys, the PIN block from the active handler goes to onGetPassword.
		if(event==PinPadEvent.ENTER){
			Log.i(TAG,"PINBlock received");
			if(keyLength!=6){
				if(blueCon.activity!=null)
					blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						blueCon.activity.showToast("密码位数应为6位！请重新输入");
						}
					});
				inputPassword();
			}else{
				if(blueCon.activity!=null)
					blueCon.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onGetPassword((_type == BluetoothType.BLE ? _ble : _spp).getPINBlock());
							}
						}
					});

				keyLength=0;
			}
		}else if(event==PinPadEvent.KEY){
			Log.i(TAG,"检测到KEY输入...");
			keyLength++;
		}else if(event==PinPadEvent.CANCEL){
			Log.i(TAG,"检测到取消");
			keyLength=0;
			if(blueCon.activity!=null)
			blueCon.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					blueCon.activity.showToast("交易取消！");
					if (blueCon.getCurrentCallback() != null)
						blueCon.getCurrentCallback().onError();
				}
			});
		}else if(event==PinPadEvent.EXIT){
			Log.i(TAG,"退出键盘输入模块...");
			keyLength=0;
			if(blueCon.activity!=null)
			blueCon.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					blueCon.activity.showToast("交易取消！");
					if (blueCon.getCurrentCallback() != null)
						blueCon.getCurrentCallback().onError();
				}
			});
		}else if(event==PinPadEvent.MAX){
			Log.i(TAG,"达到输入最大长度...");
		}
	}

	@Override
	public void errMsg(final ErrMsg em) {
		Logger.i("ErrMsg","code:"+ em.getCode() + " mes:"+em.getMsg());
		// Errors are only logged while not connected. Code 1015 adds a toast and a T.sl message,
		// and every code that gets past this check reaches onError.
		if (!blueCon.isConn)
			return;
		if(blueCon.activity!=null)
			blueCon.activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.i("onDisconnect", "zc_key_errMsg");
					if(em.getCode() == 1015){
						blueCon.activity.showToast("蓝牙刷卡设备异常，请重启");
						T.sl("蓝牙刷卡设备异常，请重启");
					}
					
					if (blueCon.getCurrentCallback() != null)
						blueCon.getCurrentCallback().onError();
				}
			});

	}

	/**
	 * Card info returned by the SDK is ignored.
	 */
	@Override
	public void returnCardInfo(HashMap paramHashMap) {
		
	}
}
