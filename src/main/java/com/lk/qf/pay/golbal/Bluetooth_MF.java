/*
 * Drives a Bluetooth card reader through the Controler library and reports back through a shared
 * BluetoothConnection. The constructor initialises the library and registers an unplug listener.
 * connect then checkConnect resets the reader and reads its serial number and battery.
 * updateWorkKey loads session keys, and doTrade waits for a card, copies its data into allData,
 * and passes it to the PosData singleton through sendCarData. Results reach the UI through the
 * connection's current callback, often posted to the activity's UI thread, and the card flags set
 * in doTrade pick the branch sendCarData takes.
 */
package com.lk.qf.pay.golbal;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lk.qf.pay.beans.BlueDeviceAllData;
import com.lk.qf.pay.beans.PosData;
import com.lk.qf.pay.tool.Logger;
import com.lk.qf.pay.utils.StringUtils;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.pub.swiper.SwiperInfo;
import com.mf.mpos.util.Misc;

public class Bluetooth_MF {
	// 检测状态标志
	public boolean icStatusFlag = false;
	/**
	 * Both card flags are cleared at the start of each successful swipe and at most one is then
	 * set, which selects the branch in sendCarData.
	 */
	public boolean magStatusFlag = false;
	/**
	 * Set when a chip card is read; nothing in this class clears it.
	 */
	public boolean removeICFlag = false;
	public static final int REQUEST_BLUE = 1;
	/**
	 * Holds the status text from the last updateWorkKey and is read later by a posted Runnable,
	 * which is why it is a field and not a local.
	 */
	String msg;
	private LoadWorkKeyResult result;
	private byte[] workKey;

	/**
	 * The constructor always sets the device type to MAG_CARD; the card type in allData becomes
	 * one of these two codes in doTrade.
	 */
	private final String MAG_CARD = "01";
	private final String IC_CARD = "02";
	boolean isRunning = false;
	BluetoothConnection blueCon;
	public BlueDeviceAllData allData;

	/**
	 * The connection's context must already be set, since initMF reads it straight away.
	 */
	public Bluetooth_MF(BluetoothConnection blueConnection) {
		blueCon = blueConnection;
		allData = new BlueDeviceAllData();
		allData.setDeviceType(MAG_CARD);
		initMF();
	}

	public void initMF() {
		// Runs on every construction and replaces the static Controler.listener each time, so only
		// the latest instance receives plug events.
		com.mf.mpos.pub.Controler.Init(blueCon.context, CommEnum.CONNECTMODE.BLUETOOTH, 0);

		Controler.listener = new Controler.IControlerListener() {
			@Override
			public void device_Plugin(String address) {
				Logger.i("listener","listener device_Plugin "+address);

			}

			@Override
			public void device_Plugout(String address) {
				// The connection is reset first, and onError is posted only if isConn is still
				// true after onDisconnect.
				Logger.i("listener","listener device_Plugout "+address);
				blueCon.onDisconnect();
				if (blueCon.isConn) {
					blueCon.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().onError();
							}
						}
					});
				}
			}
		};

	}
	public void disConnect() {
		if(Controler.posConnected()){
			Controler.disconnectPos();
		}
	}
	/**
	 * Exceptions from cancelling are printed and swallowed, so callers get no sign of failure.
	 */
	public void cancel(){
		try {
			Controler.CancelComm();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reports no outcome; callers learn it from checkConnect. If an exception occurs, a half-open
	 * link is closed.
	 */
	public void connect(String address) {
		try {
			Log.i("aa","ssssssssssssssssaddress"+address);
			Controler.connectPos(address);
		} catch (Exception e) {
			e.printStackTrace();
			if (Controler.posConnected()) {
				Controler.disconnectPos();
			}
		}
	}
	
	/**
	 * Called after connect. With no link it posts a failure message and shows the connect view.
	 * Otherwise it resets the reader, marks the connection as connected, and reads the serial
	 * number and battery on the calling thread before posting the results.
	 */
	public void checkConnect(){
		if(!Controler.posConnected()){
			blueCon.activity.runOnUiThread(new Runnable() {
				public void run(){
					blueCon.isConnecting = false;
					if (blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().showMessage("连接设备失败，请确认设备并重新搜索", Toast.LENGTH_SHORT);
						blueCon.getCurrentCallback().showConnectView(true);
					}
				}
			});
		} else {
			Logger.i("jin", "执行复位操作");
			Controler.ResetPos();
		blueCon.isScanning = false;
		blueCon.isConn = true;
		blueCon.isConnecting = false;
		Logger.i("jin", "执行读卡操作");
		// 发送读取sn和电量命令
		ReadPosInfoResult result = Controler.ReadPosInfo();
		final String device_sn = result.sn;
		Logger.i("device_sn", device_sn);
		// A battery value of 0 or 1 raises the low-battery toast; an empty serial number shows an
		// error instead and skips afterCon.
		final byte battery = result.btype;
		blueCon.activity.runOnUiThread(new Runnable() {
			public void run(){
				if (!TextUtils.isEmpty(device_sn)) {
					allData.setDeviceSN(device_sn);
					blueCon.deviceSN = device_sn;
					blueCon.deviceType = allData.getDeviceType();
					// 电量为0或1时提示电量低
					if (battery == 0 || battery == 1) {
						blueCon.activity.showToast("刷卡器电量低，请尽快充电，否则可能影响使用！");
					}
					if (blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().afterCon();
					}
				} else {
					blueCon.activity.showToast("未取到SN号！");
				}

			}
		});
		}
}
	/**
	 * 下载工作密钥
	 */

	public void updateWorkKey(String pinkey, String trackkey, String mackey) {
		// Returns silently when no reader is connected, so no callback fires in that case.
		if (!Controler.posConnected()) {
			return;
		}
		byte[] pinKey = string2hex(pinkey);
		byte[] macKey = string2hex(mackey);
		byte[] trackKey = string2hex(trackkey);
		// Keys are joined as pin, then mac, then track, whatever the parameter order; three
		// 32-character hex keys give 16 bytes each and a 48-byte buffer.
		workKey = new byte[pinKey.length + macKey.length + trackKey.length];
		int copyedLen = 0;

		System.arraycopy(pinKey, 0, workKey, copyedLen, pinKey.length);
		copyedLen += pinKey.length;
		System.arraycopy(macKey, 0, workKey, copyedLen, macKey.length);
		copyedLen += macKey.length;
		System.arraycopy(trackKey, 0, workKey, copyedLen, trackKey.length);
		copyedLen += trackKey.length;
		Log.i("work", workKey.length + "");
		result = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLEMAG, workKey, workKey.length);
		msg = result.commResult.toDisplayName();

		Log.i("result", "result.commResult=" + result.commResult);
		if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			// On success isActivate runs directly on the current thread, while both failure paths
			// post onError to the UI thread.
			if (result.loadResult) {
				msg = "下载成功";
				if (blueCon.getCurrentCallback() != null) {
					blueCon.getCurrentCallback().isActivate();
				}
			} else {
				msg = "下载失败";
				blueCon.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().onError();
						}
					}
				});
			}
		} else {
			// For a communication error the toast shows the library's display name for the result,
			// taken from msg.
			blueCon.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					blueCon.activity.showToast(msg);
					if (blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().onError();
					}
				}
			});
		}
		Logger.i("updateWorkKey", msg);
	}
	/**
	 * Packs two hex digits per byte and pads an odd-length key with a trailing 0, so "A1B" becomes
	 * "A1B0" and yields 0xA1, 0xB0. A pair that fails to parse is logged and left as 0 in the
	 * output.
	 */
	public static byte[] string2hex(String key) {
		byte[] bcdByte;

		int keyLen = key.length();

		if (keyLen % 2 == 1)
			key += "0";

		keyLen = key.length();
		// keyLen is even here, so this equals keyLen / 2.
		int bcdLen = (keyLen + 1) / 2;
		bcdByte = new byte[bcdLen];
		for (int i = 0; i < keyLen; i += 2) {
			try {
				bcdByte[i / 2] = (byte) Integer.decode(
						"0x" + key.substring(i, i + 2)).intValue();
			} catch (Exception e) {

				Logger.v("asc2hex error");
			}
		}
		return bcdByte;
	}
	
	/**
	 * 启动刷卡，读取磁条卡或芯片卡数据
	 * @param amount 交易金额
	 * @param transactionType 交易类型
	 */
	public void doTrade(String amount,CommEnum.TRANSTYPE transactionType){

		// If amount does not parse as a long, the method returns with no callback.
		final long amountL;
		try {
			amountL = Long.valueOf(amount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		try {
			ISwiper isw =  Controler.getISwiper(new ISwiperMsg() {

				@Override
				public void onShowMsg(String message) {
					Logger.i("ISwiper", message);
				}
			});

			// Returns once the reader reports a result, with 120 passed as the timeout argument.
			SwiperInfo sinfo = isw.StartCSwiper(amountL,transactionType,120, true);
			Log.i("info","sinfo"+sinfo.result);
			if(sinfo.result == com.mf.mpos.pub.swiper.Error.NOERROR){
				// The amount and order number copied into allData come from PosData, not from the
				// amount argument.
				allData.setPayAmt(PosData.getPosData().getPayAmt());
				allData.setPrdordNo(PosData.getPosData().getPrdordNo());
				icStatusFlag = false;
				magStatusFlag = false;
				// If Bluetooth is on but no branch below matches, for example when isConn is
				// false, the method ends without any callback.
				if (blueCon.blueadapter.isEnabled()) {// 判断是否打开蓝牙
					// 检测芯片卡
					if (sinfo.isIcCard&& blueCon.isConn) {
						Logger.i("ic卡", sinfo.isIcCard + "");
						removeICFlag = true;
						icStatusFlag = true;
						allData.setCarType(IC_CARD);
						if (blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("芯片卡读取中,请勿拔卡...", Toast.LENGTH_LONG);
							blueCon.getCurrentCallback().readingCard();
						}
						if (!isRunning) {
							isRunning = true;
							String cardSquNo=sinfo.pansn;
							// Pads the sequence number on the left, so "1" becomes "001".
							String cardSquNo_new = StringUtils.addZeroLeftTotal(cardSquNo,3);
							allData.setIcPan(sinfo.sPan);// 卡号
							allData.setIcSequenceNum(cardSquNo_new);// 卡片序列号，左补0至3位
							allData.setIcField55(Misc.hex2asc(sinfo.tlvData));
							allData.setIcEncryptedTrack2Data(sinfo.sTrack2);
							allData.setRandom(Misc.hex2asc(sinfo.randomdata));
							allData.setIcExpDate(sinfo.sExpData);// 有效期
							isRunning = false;
							sendCarData();
						}
					} else if (sinfo.isMag && blueCon.isConn) {
						 // T+0秒到时，磁条卡收款金额不能超过30000元
						if(MApplication.getInstance().getMySharedPref().getSharePrefString("tradetype")
								.equals("T+0")
								&& MApplication.getInstance().getMySharedPref()
								.getSharePrefString("iscash").equals("true")
								&& Integer.parseInt(PosData.getPosData().getPayAmt()) > 3000000){
							// Reached when the stored trade type is T+0, iscash is true and
							// PosData's amount is above 3000000. A non-numeric amount throws here
							// and ends in the outer catch.
							if (blueCon.getCurrentCallback() != null) {
								blueCon.getCurrentCallback().showMessage("磁条卡秒到额度最高为30000，请重新输入收款金额！",
										Toast.LENGTH_LONG);
							}
						// The swipe restarts recursively with the same arguments, adding a stack
						// frame for each rejected card until a usable one arrives.
						doTrade(amount,transactionType);
						}else{
						if (blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("检测到刷磁卡...", Toast.LENGTH_LONG);
						}
						magStatusFlag = true;
						allData.setCarType(MAG_CARD);
						allData.setMagPan(sinfo.sPan);// 卡号
						allData.setMagTrack2Data(sinfo.sTrack2);
						allData.setMagTrack3Data(sinfo.sTrack3);///track3
						allData.setMagExpDate(sinfo.sExpData);///MagExpDate卡有效期
						allData.setRandom(Misc.hex2asc(sinfo.randomdata));
						sendCarData();
						}
					} else if (sinfo.isForceic && blueCon.isConn){
						// When isForceic is reported, the user is asked to insert a chip card and
						// the swipe restarts recursively.
						if (blueCon.getCurrentCallback() != null) {
							blueCon.getCurrentCallback().showMessage("请插入芯片卡...", Toast.LENGTH_LONG);
						}
						doTrade(amount,transactionType);
					}
				} else {
					// With Bluetooth off, it requests enabling, marks the link down and finishes
					// the activity.
					Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					blueCon.activity.startActivityForResult(enabler, REQUEST_BLUE);
					blueCon.isConn = false;
					blueCon.activity.finish();
				}
			}else {
				Logger.i("doTrade", sinfo.result.toDisplayName());

				sinfo.result.toDisplayName();
				
				// A swipe error records iserror=true and rechecks the link. If the reader is still
				// connected, checkConnect resets it and re-reads its info, which can call afterCon
				// again.
				MApplication.getInstance().getMySharedPref().putSharePrefString("iserror", "true");
				checkConnect();
				blueCon.activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
		} catch (Exception e) {
			// Any exception, including one thrown from sendCarData, ends with onError posted to
			// the UI thread.
			e.printStackTrace();
			blueCon.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (blueCon.getCurrentCallback() != null) {
						blueCon.getCurrentCallback().onError();
					}
				}
			});
		}
	}

	/**
	 * Copies the card data gathered by doTrade into the PosData singleton, then calls goToNext on
	 * the current thread, even when neither flag is set.
	 */
	protected void sendCarData() {
		if (icStatusFlag) {
			PosData.getPosData().setCardNo(allData.getIcPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(allData.getDeviceSN());
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());////交易金额
			// The chip track is the track 2 data followed by an empty part after "|", matching the
			// stripe layout of track2|track3.
			PosData.getPosData().setTrack(allData.getIcEncryptedTrack2Data()+"|");
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());//////01磁条卡，02ic卡
			// Keeps the first four characters of the trimmed expiry. A shorter value throws, and
			// doTrade's catch turns that into onError.
			PosData.getPosData().setPeriod(allData.getIcExpDate().trim().substring(0, 4));///IC卡有效期
			PosData.getPosData().setCrdnum(allData.getIcSequenceNum());///IC卡序列号
			PosData.getPosData().setIcdata(allData.getIcField55());///EMV数据
			Logger.d("--------------ddddd---------------->>>"+PosData.getPosData().getIcdata());

		} else if (magStatusFlag) {
			// Unlike the chip branch, rate, period, sequence number and IC data are not set here,
			// so PosData keeps whatever values it held before.
			PosData.getPosData().setCardNo(allData.getMagPan());
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setTermType(allData.getDeviceType());
			PosData.getPosData().setPayAmt(allData.getPayAmt());////交易金额
			PosData.getPosData().setTrack(allData.getMagTrack2Data()+"|"+allData.getMagTrack3Data());
			PosData.getPosData().setRandom(allData.getRandom());
			PosData.getPosData().setMediaType(allData.getCarType());
			PosData.getPosData().setTermNo(allData.getDeviceSN());

		}
		if (blueCon.getCurrentCallback() != null) {
			blueCon.getCurrentCallback().goToNext();
		}

	}


}
