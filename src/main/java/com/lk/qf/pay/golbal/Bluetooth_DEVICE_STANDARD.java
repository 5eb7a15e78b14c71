/*
 * Drives a card payment through a Bluetooth card reader behind the YLMPOS interface: connect and
 * read the serial number, load working keys, read a card, then either collect a PIN or skip it.
 * Device results come back through listeners, which write into allData and the shared PosData
 * singleton and report to blueCon's current callback, switching to the UI thread with
 * runOnUiThread or the main-looper handler. The expected order is connect, then updateWorkKey,
 * then doTrade, which calls sendCarData and, when a PIN is needed, inputPassword. The three status
 * flags set in doTrade carry the card kind from the read step into sendCarData and the PIN step.
 */
package com.lk.qf.pay.golbal;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.mpos.YLMPOS;
import com.lk.qf.pay.standard.CardInfo;
import com.lk.qf.pay.standard.MPosInfo;
import com.lk.qf.pay.tool.Logger;
import com.mf.mpos.sxyl.MFPos;
import com.yh200.yl.controller.YHPosManager;

/**
 * 操作蓝牙设备类
 */
public class Bluetooth_DEVICE_STANDARD {
	/**
	 * Set in the constructor from the device type; every device request in this class goes through
	 * it.
	 */
	private YLMPOS mPosManager;
	private String amounts;
	/**
	 * Message code the key-load success listener posts to handler; handleMessage reacts only to
	 * this value.
	 */
	public static final int LOAD_WORK_KEY = 2;
	/**
	 * Gathers data across steps: deviceType in the constructor, deviceSN after connecting, and
	 * card fields in doTrade; sendCarData then copies it into PosData.
	 */
	public BlueDeviceAllData allData;
	BluetoothConnection blueCon;
	/**
	 * Last keys passed to updateWorkKey, stored before the device call so they hold the new values
	 * even if loading fails.
	 */
	public String mackeys;
	public String pinkeys;
	public String trackkeys;
	/**
	 * All three are cleared at the start of doTrade and at most one is set per card read.
	 */
	public boolean icStatusFlag = false;// ic卡状态
	public boolean magStatusFlag = false;// 磁条卡状态
	public boolean sfStatusFlag = false;// 银联闪付状态
	private final String MAG_CARD = "01"; // 磁条卡
	private final String IC_CARD = "02"; // ic卡
	/**
	 * Bound to the main looper so handleMessage runs on the UI thread; the key-load success
	 * listener posts LOAD_WORK_KEY here to reach the callback's isActivate.
	 */
	private Handler handler = new Handler(MApplication.mApplicationContext.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_WORK_KEY) {
				Logger.i("handleMessage", "下载工作秘钥成功回调");
				// getCurrentCallback can return null, so it is checked before each use, here and
				// throughout the class.
				if (blueCon.getCurrentCallback() != null) {// 回调
					blueCon.getCurrentCallback().isActivate();

				}
			}
		}
	};
	/**
	 * PIN-step trade type; starts at 1 and is replaced by the tradeType given to doTrade, then
	 * passed to getPinblock.
	 */
	int tradetypes = 1;
	/**
	 * Both are built in the PIN success listener: cardtype comes from the status flag, and
	 * serviceEntryMode adds one digit for PIN presence.
	 */
	String serviceEntryMode;
	String cardtype;

	/**
	 * The type picks the device manager: 7 creates a shared instance with a disconnect listener, 8
	 * one from the context alone, and any other value leaves mPosManager unset. deviceType is "01"
	 * whatever the type.
	 */
	public Bluetooth_DEVICE_STANDARD(BluetoothConnection blueCon, int type) {
		Logger.i("Bluetooth_DEVICE_STANDARD", "初始化操作类");
		this.blueCon = blueCon;
		allData = new BlueDeviceAllData();
		allData.setDeviceType("01");
		DisconnectMPosListener listener;
		switch (type) {
			case 7:
				// Given to the manager when it is created; its failures show the device message as
				// a toast and signal onError on the UI thread, the same way disConnect's own
				// listener does.
				listener = new DisconnectMPosListener() {

					//接口调用失败回调
					@Override
					public void onError(int i, String s) {
						Logger.i("sharedInstance", "断开连接失败," + s + "code=" + i);
						final String error = s;
						Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
								if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
									Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
								}
							}
						});
					}
					//接口调用成功回调
					@Override
					public void onSuccess() {
						Logger.i("sharedInstance", "断开连接成功");
					}
				};
				mPosManager = YHPosManager.sharedInstance(Bluetooth_DEVICE_STANDARD.this.blueCon.context, listener);
				break;
			case 8:
				mPosManager = MFPos.sharedInstance(this.blueCon.context);
				break;
		}
	}

	/**
	 * 断开设备
	 *
	 */
	public void disConnect() {
		Logger.i("disconnectMPos", "断开连接");
		// Success is only logged; only a failure reaches the UI, as a toast plus the callback's
		// onError.
		mPosManager.disconnectMPos(new DisconnectMPosListener() {
			@Override
			public void onSuccess() {
				Logger.i("disconnectMPos", "断开连接成功");
			}

			@Override
			public void onError(int i, String s) {
				Logger.i("disconnectMPos", "断开连接失败," + s + "code=" + i);
				final String error = s;
				//断开连接失败的异常处理
				Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
						if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
							Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
						}
					}
				});
			}
		});
	}

	/**
	 * 关闭交易
	 *
	 */
	public void cancel() {
		Logger.i("cancelOperate", "关闭交易");
		// Cancels the pending device operation; as with disconnecting, only a failure reaches the
		// UI.
		mPosManager.cancelOperate(new CancelOperateListener() {

			@Override
			public void onSuccess() {
				Logger.i("cancelOperate", "关闭交易成功");

			}

			@Override
			public void onError(int i, String s) {
				Logger.i("cancelOperate", "关闭交易失败," + s + "code=" + i);
				final String error = s;
				Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
						if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
							Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
						}
					}
				});
			}
		});
	}

	/**
	 * 连接设备
	 *
	 * @param address
	 */
	public void connect(String address) {
		Logger.i("connectMPos", "蓝牙设备连接");
		try {
			// The connect listener chains a second request: once the link is up it queries device
			// info for the serial number, and only a non-empty serial reaches afterCon.
			mPosManager.connectMPos(address, new ConnectListener() {
				@Override
				public void onSuccess() {
					Logger.i("connectMPos", "蓝牙设备连接成功,获取sn号");
					// The connection flags on blueCon are updated before the info request, so they
					// show the open link even if reading the serial fails.
					Bluetooth_DEVICE_STANDARD.this.blueCon.isScanning = false;
					Bluetooth_DEVICE_STANDARD.this.blueCon.isConn = true;//标记是否连接上刷卡设备
					Bluetooth_DEVICE_STANDARD.this.blueCon.isConnecting = false;
					try {
						mPosManager.getMPosInfo(new GetMPosInfoListener() {
							@Override
							public void onError(int i, String s) {
								try {
									Logger.i("getMPosInfo", "获取设备信息失败," + s + "code=" + i);
									final String error = s;
									//获取设备信息失败对异常情况进行处理
									Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
											if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
												Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onSuccess(MPosInfo mPosInfo) {
								// A null info object ends the flow here with no toast and no
								// callback.
								if (mPosInfo != null) {
									try {
										final String device_sn = mPosInfo.getClientSN();
										Logger.i("getMPosInfo", "获取sn号成功，sn号+" + device_sn);
										Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// An empty serial stops with a toast, so afterCon is
												// not called and deviceSN keeps its earlier value.
												if (!TextUtils.isEmpty(device_sn)) {
													Bluetooth_DEVICE_STANDARD.this.allData.setDeviceSN(device_sn);
													Bluetooth_DEVICE_STANDARD.this.blueCon.deviceSN=device_sn;
													// deviceType comes from allData, which the
													// constructor set to "01".
													Bluetooth_DEVICE_STANDARD.this.blueCon.deviceType=Bluetooth_DEVICE_STANDARD.this.allData.getDeviceType();
													if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
														Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().afterCon();
													}
												} else {
													Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast("未取到SN号！");
												}
											}
										});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int i, String s) {
					Logger.i("connectMPos", "蓝牙设备连接失败," + s + ",code+" + i);
					try {
						//连接设备失败回调
						Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On failure isConnecting is cleared on the UI thread; on success
								// it is cleared directly in the listener.
								Bluetooth_DEVICE_STANDARD.this.blueCon.isConnecting = false;
								if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
									Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().showMessage("连接设备失败，请确认设备并重新搜索", 0);
									Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().showConnectView(true);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载工作密钥
	 *
	 */
	public void updateWorkKey(String pinkeys, String trackkeys, String mackeys) {
		Logger.i("updateWorkKey", "下载工作秘钥");
		// The keys are saved on the instance first, so they hold the new values whatever the
		// device answers.
		this.pinkeys = pinkeys;
		this.trackkeys = trackkeys;
		this.mackeys = mackeys;
		try {
			// The three keys are sent as one string in pin, track, mac order, e.g. "A", "B", "C"
			// are sent as "ABC". Success goes through handler so isActivate runs on the main
			// thread.
			mPosManager.loadAWorkKey(0, 0, pinkeys + trackkeys + mackeys, new LoadAWorkKeyListener() {
				@Override
				public void onError(int i, String s) {
					Logger.i("updateWorkKey", "updateWorkKey下载失败," + s + "code=" + i);
					final String error = s;
					//下载秘钥失败处理
					Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
							if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
								Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
							}
						}
					});
				}

				@Override
				public void onSuccess() {
					Logger.i("updateWorkKey", "updateWorkKey下载成功");
					handler.sendEmptyMessage(LOAD_WORK_KEY);
				}
			});
		} catch (Exception e) {
			// A throw from the call itself goes straight to the callback's onError, with no toast
			// and no thread switch.
			e.printStackTrace();
			if (blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().onError();
			}
		}
	}
	/**
	 * 获取卡信息
	 *
	 * @param amount
	 */
	public void doTrade(String amount, final int tradeType) {
		Logger.i("doTrade", "调起读卡");
		// tradeType is kept in tradetypes because inputPassword passes it to getPinblock later.
		this.amounts = amount;
		this.tradetypes = tradeType;
		try {
			// Cleared first so a card from an earlier read cannot steer sendCarData or the PIN
			// step.
			icStatusFlag = false;
			magStatusFlag = false;
			sfStatusFlag = false;
			int tradetype;
			//给定交易类型 tradetype 小额免密取值为 1，普通交易取值为 7
			if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype"))&&MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
				tradetype = 1;
			} else {
				tradetype = 7;
			}
			Logger.i("doTrade", "交易类型，tradetype=" + tradetype + "---1,是小额免密；7是普通交易");
			// amount must parse as an int: "12.50" throws NumberFormatException, which the outer
			// catch only prints, so no callback fires. The local tradetype and the caller's
			// tradeType are passed as separate arguments.
			mPosManager.getCardInfo(0, (byte) 1, tradetype, tradeType, Integer.valueOf(amount), 60, new GetCardInfoListener() {
				@Override
				public void onError(int i, String s) {
					Logger.i("getCardInfo", "刷卡失败," + s + "code=" + i);
					// The error code is appended, e.g. message "timeout" with code 3 shows
					// "timeout,请重试\n错误码:3".
					final String error = s + ",请重试\n错误码:" + i;
					Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
							if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
								Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
							}
						}
					});
				}

				@Override
				public void onSuccess(CardInfo cardInfo) {
					Logger.i("getCardInfo", "获取卡信息成功");
					//卡类型   刷卡：00， EMV插卡：01， 银联闪付：02
					if (cardInfo.getCardType() == 0) {
						Logger.i("getCardInfo", "检测到刷卡");
						magStatusFlag = true;
						// The limit applies only to magnetic cards when the tradetype preference
						// is "T+0" and iscash is "true". A PayAmt of 3000001 shows the limit
						// message and returns before sendCarData, so the trade stops; 3000000
						// passes.
						if (MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("T+0") && MApplication.getInstance().getMySharedPref().getSharePrefString("iscash").equals("true")) {
							if (Integer.parseInt(PosData.getPosData().getPayAmt()) > 3000000) {
								if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
									Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().showMessage("磁条卡秒到额度最高为30000，请重新输入收款金额！", 1);
								}
								return;
							}

						}
						if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
							Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().showMessage("检测到刷磁卡...", 1);
						}
						allData.setCarType("01");
						allData.setPayAmt(PosData.getPosData().getPayAmt());
						allData.setPrdordNo(PosData.getPosData().getPrdordNo());
						allData.setMagPan(cardInfo.getCardNo());
						allData.setMagTrack2Data(cardInfo.getTrack2());
						// A missing track 3 is stored as an empty string, so the "track2|track3"
						// value built in sendCarData never contains "null".
						if (cardInfo.getTrack3() == null) {

							allData.setMagTrack3Data("");
						} else {
							allData.setMagTrack3Data(cardInfo.getTrack3());
						}
						allData.setMagExpDate(cardInfo.getCardExp());
						// Card numbers are logged only through maskCardNo.
						Logger.i("magStatusFlag", "卡号+" + maskCardNo(cardInfo.getCardNo()));
							Logger.i("magStatusFlag", "交易金额+" + PosData.getPosData().getPayAmt());
						Logger.i("magStatusFlag", "订单号+" + PosData.getPosData().getPrdordNo());
					} else if (cardInfo.getCardType() == 1) {
						Logger.i("getCardInfo", "检测到插卡");
						icStatusFlag = true;
						allData.setCarType("02");
						allData.setPayAmt(PosData.getPosData().getPayAmt());
						allData.setPrdordNo(PosData.getPosData().getPrdordNo());
						allData.setIcPan(cardInfo.getCardNo());
						allData.setIcSequenceNum(cardInfo.getPanSerial());
						allData.setIcField55(cardInfo.getIcData());
						allData.setIcEncryptedTrack2Data(cardInfo.getTrack2());
						allData.setIcExpDate(cardInfo.getCardExp());
						Logger.i("icStatusFlag", "卡号+" + maskCardNo(cardInfo.getCardNo()));
							Logger.i("icStatusFlag", "交易金额+" + PosData.getPosData().getPayAmt());
						Logger.i("icStatusFlag", "订单号+" + PosData.getPosData().getPrdordNo());
						Logger.i("icStatusFlag", "卡序列号+" + cardInfo.getPanSerial());
					} else if (cardInfo.getCardType() == 2) {
						Logger.i("getCardInfo", "检测到挥卡");
						sfStatusFlag = true;
						allData.setCarType("02");
						allData.setPayAmt(PosData.getPosData().getPayAmt());
						allData.setPrdordNo(PosData.getPosData().getPrdordNo());
						allData.setIcPan(cardInfo.getCardNo());
						allData.setIcSequenceNum(cardInfo.getPanSerial());
						allData.setIcField55(cardInfo.getIcData());
						allData.setIcEncryptedTrack2Data(cardInfo.getTrack2());
						allData.setIcExpDate(cardInfo.getCardExp());
						Logger.i("sfStatusFlag", "卡号+" + maskCardNo(cardInfo.getCardNo()));
							Logger.i("sfStatusFlag", "交易金额+" + PosData.getPosData().getPayAmt());
						Logger.i("sfStatusFlag", "订单号+" + PosData.getPosData().getPrdordNo());
						Logger.i("sfStatusFlag", "卡序列号+" + cardInfo.getPanSerial());
					}
					// Runs after any card type, once the flags above are set, because sendCarData
					// branches on them.
					sendCarData();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存卡信息
	 *
	 *
	 */
	protected void sendCarData() {
		Logger.i("getCardInfo", "保存卡数据");
		// Copies the card just read into the PosData singleton. The IC and contactless branches
		// are identical; the magnetic one sets no rate, period, sequence number or IC data, so
		// those keep whatever PosData already held.
		if (icStatusFlag) {
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			// The IC track is followed by "|" with nothing after it, giving the same two-part
			// shape as the magnetic "track2|track3" value.
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			// The first four characters of the trimmed expiry become the period, e.g. "2512" gives
			// "2512" and "251231" gives "2512"; a null or shorter expiry throws here.
			String year = allData.getIcExpDate().trim().substring(0, 4);
			PosData.getPosData().setPeriod(year);
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum()); //IC 卡序列号
			PosData.getPosData().setIcdata(allData.getIcField55()); //IC 卡 55 域数据
		} else if (magStatusFlag) {
			PosData.getPosData().setCardNo(allData.getMagPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getMagTrack2Data() + "|" + allData.getMagTrack3Data());
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setTermNo(allData.getDeviceSN());
		} else if (sfStatusFlag) {
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data() + "|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			String year = allData.getIcExpDate().trim().substring(0, 4);
			PosData.getPosData().setPeriod(year);
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum()); //IC 卡序列号
			PosData.getPosData().setIcdata(allData.getIcField55()); //IC 卡 55 域数据
		}
		// Trade type 3 on the connection skips the PIN step. Otherwise the "YSF" preference also
		// skips it, but it sets entry mode "072" and an empty PIN block; every other case goes on
		// to inputPassword.
		if (blueCon.tradeType == 3) {
			//无需密码，直接跳转下一步
			if (blueCon.getCurrentCallback() != null) {
				blueCon.getCurrentCallback().goToNext();
			}
		} else {
			if (!TextUtils.isEmpty(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype"))&&MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype").equals("YSF")) {
				Logger.i("getCardInfo", "小额免密交易");
				PosData.getPosData().setServiceEntryMode("072");
				PosData.getPosData().setPinblock("");
				if (blueCon.getCurrentCallback() != null) {
					blueCon.getCurrentCallback().goToNext();
				}
			} else {
				inputPassword();

			}
		}
	}

	/**
	 * 提示刷卡设备输入密码
	 *
	 */
	public void inputPassword() {
		Logger.i("getCardInfo", "调起密码键盘");
		// The UI shows the prompt before the device request, so the user knows to enter the PIN on
		// the reader.
		if (blueCon.getCurrentCallback() != null) {
			blueCon.getCurrentCallback().showMessage("请在刷卡设备上输入密码", 1);
			blueCon.getCurrentCallback().inputPassword(0);
		}
		Logger.i("getCardPin", "tradeType++" + tradetypes + "卡号" + maskCardNo(PosData.getPosData().getCardNo()));
		// Uses the card number that sendCarData copied into PosData, and the tradetypes saved by
		// the last doTrade; calling this before a card read sends whatever number PosData already
		// holds.
		mPosManager.getPinblock(0, 60, 6, 6, tradetypes, PosData.getPosData().getCardNo(), new GetPinblockListener() {
			@Override
			public void onError(int i, String s) {
				Logger.i("getPinblock", "获取密码失败" + s + "code=" + i);
				//获取密码失败异常处理
				final String error = s;
				Bluetooth_DEVICE_STANDARD.this.blueCon.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bluetooth_DEVICE_STANDARD.this.blueCon.activity.showToast(error);
						if (Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback() != null) {
							Bluetooth_DEVICE_STANDARD.this.blueCon.getCurrentCallback().onError();
						}
					}
				});
			}

			@Override
			public void onSuccess(String s) {
				Logger.i("getPinblock", "获取密码成功");
				// Card-type codes are IC "05", magnetic "02" and contactless "07". If no flag is
				// set, cardtype keeps its previous value, which is null before the first trade.
				if (icStatusFlag) {
					cardtype = "05";
				} else if (magStatusFlag) {
					cardtype = "02";
				} else if (sfStatusFlag) {
					cardtype = "07";
				}
				// An empty PIN block appends "2", otherwise "1"; e.g. an IC card with a PIN block
				// gives "051", and a magnetic card without one gives "022".
				if (TextUtils.isEmpty(s)) {

					serviceEntryMode = cardtype + "2";
				} else {

					serviceEntryMode = cardtype + "1";
				}
				PosData.getPosData().setServiceEntryMode(serviceEntryMode);
				PosData.getPosData().setPinblock(s);
				Logger.i("getPinblock", "服务码+" + serviceEntryMode);
				if (blueCon.getCurrentCallback() != null) {
					blueCon.getCurrentCallback().goToNext();
				}
			}
		});
	}

	/**
	 * Keeps the first six and last four characters, so "1234567890123456" becomes
	 * "123456****3456". Null input, or input of ten characters or fewer such as "1234567890",
	 * returns just "****", so short numbers are never partly shown.
	 */
	private static String maskCardNo(String cardNo) {
		if (cardNo == null || cardNo.length() <= 10) {
			return "****";
		}
		return cardNo.substring(0, 6) + "****" + cardNo.substring(cardNo.length() - 4);
	}

}
