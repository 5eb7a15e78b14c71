/*
 * Connects an app to a Bluetooth card terminal. Public request methods pass their arguments and a
 * result callback to an ApiExecutorService built over the inner LongTask. The LongTask operations
 * with matching names talk to the terminal through Controler, and the callbacks cast the results
 * and forward them to the PosManagerDelegate. Failures inside LongTask become numbered error codes
 * posted to the main thread, and success callbacks fire only when the result shows success. Device
 * discovery runs separately through a broadcast receiver registered at construction. The card
 * number from the last successful read is kept in span, so readCard must succeed before
 * getCardNumber has a value.
 */
package com.mf.mpos.zfzf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.IUpdatePosProc;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.UpdatePosResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;
import com.mf.mpos.yj.IApiReturn;
import com.mf.mpos.zfzf.entity.CardInfoEntity;
import com.mf.mpos.zfzf.entity.CardReadEntity;
import com.mf.mpos.zfzf.entity.DeviceInfoEntity;
import com.mf.mpos.zfzf.entity.EMVOnlineData;
import com.mf.mpos.zfzf.entity.InputInfoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 功能: 该类用于SDK与APP间的连接层
 */
public class MFPosManager implements PosManager {

	public static final String TAG = "MFPosManager";
	/**
	 * Shared instance set by sharedInstance.
	 */
	public static MFPosManager pos = null;
	private final Context mcontext;
	private final PosManagerDelegate mlistener;
	private Handler mainhandler = null;
	/**
	 * PAN of the last successful card read, written by LongTask.readCard and holding its initial
	 * value until then.
	 */
	private String span = "";
	/**
	 * Runs the LongTask operations; each public request method hands its arguments and result
	 * callback here.
	 */
	private final ApiExecutorService apr;

	public MFPosManager(Context context, PosManagerDelegate listener) {
		// Controler is put into Bluetooth mode first, before anything else here talks to the
		// terminal.
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH);

		mcontext = context;
		mlistener = listener;
		// Main-looper handler used to deliver scan results, error codes and firmware progress to
		// the delegate on the UI thread.
		mainhandler = new Handler(mcontext.getMainLooper());

		registerReceiver();

		apr = new ApiExecutorService(new LongTask(), context);
		// Replaces Controler's static listener, so the most recently built manager gets plug
		// events; a plug-out reaches the delegate as a disconnect, while a plug-in is only logged.
		Controler.listener = new Controler.IControlerListener() {
			@Override
			public void device_Plugin(String macAddress) {
				Log.i(TAG, "listener device_Plugin " + macAddress);

			}

			@Override
			public void device_Plugout(String macAddress) {
				Log.i(TAG, "listener device_Plugout " + macAddress);
				listener.onDeviceDisConnected();
			}
		};
	}

	/**
	 * Creates the manager only on the first call; later calls return that same object, and their
	 * context and listener are not used.
	 */
	public static MFPosManager sharedInstance(Context context, PosManagerDelegate listener) {
		if (pos == null) {
			pos = new MFPosManager(context, listener);
		}
		return pos;
	}

	/**
	 * 输出调试日志
	 * 
	 * @param msg
	 */
	private void showmsg(final String msg) {
		Log.v(TAG, msg);
	}

	/**
	 * Registers on the application context so the receiver does not depend on one activity; a
	 * failure is only printed, and found devices are then never reported.
	 */
	private void registerReceiver() {
		try {
			br = new BluetoothReceiver();
			IntentFilter filter = new IntentFilter();
			// 注册蓝牙搜索广播接收者，接收并处理搜索结果
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			mcontext.getApplicationContext().registerReceiver(br, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters br from the application context it was registered on; errors, such as it never
	 * having been registered, are only printed.
	 */
	void unregisterReceiver() {
		try {
			mcontext.getApplicationContext().unregisterReceiver(br);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private BluetoothReceiver br;

	/**
	 * Turns discovery broadcasts into delegate callbacks; a found-device broadcast without a
	 * device extra is ignored, and exceptions are swallowed.
	 */
	class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
					final BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (btDevice == null)
						return;
					showmsg("找到蓝牙设备 " + btDevice.getName() + " " + btDevice.getAddress());
					mainhandler.post(new Runnable() {

						@Override
						public void run() {
							mlistener.onScannerResult(btDevice);
						}
					});

				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Enables the adapter if it is off, drops any terminal connection, restarts discovery and
	 * schedules stopScan after delay seconds, so a delay of 10 stops discovery 10000 ms later;
	 * found devices arrive through BluetoothReceiver.
	 */
	@Override
	public void scanBlueDevice(int delay) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!btAdapter.isEnabled()) {
			btAdapter.enable();
		}
		Controler.disconnectPos();
		showmsg("正在搜索设备.");

		// 取消搜索状态
		btAdapter.cancelDiscovery();
		// 开始搜索
		btAdapter.startDiscovery();
		mainhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				stopScan();
			}
		}, delay * 1000);

	}

	@Override
	public void stopScan() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		btAdapter.cancelDiscovery();
	}

	@Override
	public void connectBluetoothDevice(String macAddress) {
		// Discovery is cancelled first because an ongoing Bluetooth scan slows or disrupts
		// connection setup on Android.
		stopScan();
		apr.run(macAddress);
	}

	@Override
	public boolean isConnected() {
		return Controler.posConnected();
	}

	@Override
	public void disconnectDevice() {
		// No arguments are passed; the matching no-argument LongTask.disconnectDevice disconnects
		// and tells the delegate.
		apr.run();
	}

	@Override
	public void getDeviceInfo() {
		apr.run(new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// A null entity means the terminal read failed, and error 5 has then already been
				// posted, so nothing more is sent.
				DeviceInfoEntity obj = (DeviceInfoEntity) objparam;
				if (obj != null) {
					mlistener.onGetDeviceInfo(obj);
				}
			}
		});

	}

	@Override
	public void getCurrentBatteryStatus() {

	}

	@Override
	public void getTransportSessionKey(String modulus) {
		apr.run(modulus, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// The matching LongTask method returns an empty string on every failure after
				// posting error 6, so only a real key string reaches the delegate.
				String objresult = objparam.toString();
				if (objresult.length() > 0) {
					mlistener.onGetTransportSessionKey(objparam.toString());
				}
			}
		});
	}

	@Override
	public void updateMasterKey(String keyData) {
		apr.run(keyData, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// False means the load failed and error 7 was already posted; only true triggers
				// the success callback.
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onUpdateMasterKeySuccess();
				}
			}
		});
	}

	@Override
	public void updateWorkingKey(String keyData) {
		apr.run(keyData, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// False comes back after error 8 was posted; only true reports success.
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onUpdateWorkingKeySuccess();
				}
			}
		});

	}

	@Override
	public void addAid(String aid) {
		apr.run(aid, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onAddAidSuccess();
				}
			}
		});
	}

	@Override
	public void addRid(String rid) {
		apr.run(rid, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onAddRidSuccess();
				}
			}
		});
	}

	@Override
	public void setTransactionInfo(String transInfo) {

	}

	@Override
	public void getTransactionInfo() {

	}

	@Override
	public void getCardNumber(int delay) {
		// Answers synchronously with the PAN saved by the last successful readCard; delay is not
		// used.
		mlistener.onGetCardNumber(span);
	}

	@Override
	public void displayTextOnScreen(int timeout, String displayInfo) {

	}

	@Override
	public void readCard(CardReadEntity cardreadentity) {
		apr.run(cardreadentity, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// A non-null entity marks success; the card number is not inside it but kept in
				// span for getCardNumber.
				CardInfoEntity obj = (CardInfoEntity) objparam;
				if (obj != null)
					mlistener.onGetReadCardInfo(obj);
			}
		});
	}

	@Override
	public void getInputInfoFromKB(InputInfoEntity inputinfoentity) {

	}

	@Override
	public void icCardWriteback(EMVOnlineData emvonlinedata) {
		apr.run(emvonlinedata, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// Both true and false are forwarded here, so the delegate also learns of a
				// write-back that failed or was declined.
				boolean obj = (boolean) objparam;
				mlistener.onGetICCardWriteback(obj);
			}
		});

	}

	@Override
	public void cancelTrade() {
		// Asks Controler to abort the exchange in progress directly, without going through the
		// executor.
		Controler.CancelComm();
	}

	@Override
	public void calculateMac(String macData) {

		apr.run(macData, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				// Null comes back when the terminal call failed, after error 18 was posted.
				String objresult = (String) objparam;
				if (objresult != null) {
					mlistener.onGetCalcMacResult(objresult);
				}
			}
		});

	}

	@Override
	public void updateFirmware(String filePath) {
		apr.run(filePath, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onUpdateFirmwareSuccess();
				}
			}
		});
	}

	@Override
	public void generateQRCode(int timeout, String displayInfo) {
		// The timeout becomes the QR expiry, which LongTask.generateQRCode sends as a single byte.
		apr.run(timeout, displayInfo, new IApiReturn() {

			@Override
			public void OnReturn(Object objparam) {
				boolean objresult = (boolean) objparam;
				if (objresult) {
					mlistener.onGenerateQRCodeSuccess();
				}
			}
		});

	}

	private class LongTask {

		/**
		 * Delivers an error code on the main thread; most failure paths below go through here,
		 * each operation with its own fixed code.
		 */
		public void postonReceiveErrorCode(final int i, final String s) {
			mainhandler.post(new Runnable() {

				@Override
				public void run() {
					mlistener.onReceiveErrorCode(i, s);
				}
			});
		}

		/**
		 * Connects synchronously and then checks the link; the outcome goes straight to the
		 * delegate on the calling thread, not through mainhandler, with code 2 for failure.
		 */
		public void connectBluetoothDevice(String macAddress) {
			Controler.connectPos(macAddress);
			if (Controler.posConnected()) {
				mlistener.onDeviceConnected();
			} else {
				mlistener.onReceiveErrorCode(2, "连接设备错误");
			}
		}

		public void disconnectDevice() {
			Controler.disconnectPos();
			mlistener.onDeviceDisConnected();
		}

		// 设备信息
		public DeviceInfoEntity getDeviceInfo() {
			// ReadPosInfo2 supplies the serial number, the battery field and the firmware version;
			// deviceType is set to 0 on every success.
			ReadPosInfoResult ret = Controler.ReadPosInfo2();
			DeviceInfoEntity entity = null;
			if (ret.commResult == CommEnum.COMMRET.NOERROR) {
				entity = new DeviceInfoEntity();
				entity.setDeviceType(0);
				entity.setKsn(ret.sn);
				entity.setCurrentElePer(ret.btype);// 电池电量
				entity.setFirmwareVer(ret.posVer);
			} else {
				postonReceiveErrorCode(5, "获取设备信息错误");
			}
			return entity;
		}

		/**
		 * Uses the provider's default RSA transformation; any exception is printed and the method
		 * returns null.
		 */
		public byte[] encryptData(byte[] data, PublicKey pkrsa) {
			try {
				Cipher cipher;
				cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.ENCRYPT_MODE, pkrsa);
				return cipher.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * 将公钥文本MODULE转换为二进制MODULE
		 * 
		 * @return
		 * @throws java.security.NoSuchAlgorithmException
		 * @throws java.security.spec.InvalidKeySpecException
		 */
		public PublicKey getPublicKey(final String pubRSADataN) throws NoSuchAlgorithmException, InvalidKeySpecException {
			// The public exponent is fixed at 65537 (hex 010001), so only the hex modulus comes
			// from the caller; a modulus that is not hex throws NumberFormatException, which the
			// caller turns into error 6.
			final BigInteger e = new BigInteger("010001", 16);
			final BigInteger n = new BigInteger(pubRSADataN, 16);
			final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(n, e);
			final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			final PublicKey pkrsa = keyFactory.generatePublic(keySpec);

			return pkrsa;
		}

		/**
		 * Makes a random 16-byte key, loads it into the terminal as a double KEK with a check
		 * value, then RSA-encrypts the key's hex text under the caller's modulus. The result is
		 * the hex ciphertext followed by 8 check-value characters; a 1024-bit modulus gives a
		 * 128-byte block before hex conversion. Any failure posts error 6 and returns the empty
		 * string.
		 */
		public String getTransportSessionKey(String modulus) {
			try {
				SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
				byte[] pinkey = new byte[16];
				sr.nextBytes(pinkey);

				// The check value is an 8-byte block of zeros encrypted under the new key; the
				// first 8 hex characters of the result are kept.
				byte[] skvcss = new byte[8];
				SecretKey deskey = new SecretKeySpec(pinkey, "DESede");
				Cipher l_cipher = Cipher.getInstance("DESede");
				l_cipher.init(Cipher.ENCRYPT_MODE, deskey);
				byte bksss[] = l_cipher.doFinal(skvcss);

				String skek = Misc.hex2asc(pinkey);
				String skvc = Misc.hex2asc(bksss).substring(0, 8);

				byte[] kek_1 = new byte[8];
				byte[] kek_2 = new byte[8];
				// kek_1 takes bytes 0 to 7 of the key and kek_2 takes bytes 8 to 15, the two
				// halves passed to the DOUBLE KEK load.
				Misc.memcpy(kek_1, pinkey, 8);
				Misc.memcpy(kek_2, 0, pinkey, 8, 8);
				byte[] kvc = Misc.asc2hex(skvc, skvc.length(), 0);

				LoadKekResult ret = Controler.LoadKek(CommEnum.KEKTYPE.DOUBLE, kek_1, kek_2, kvc);
				if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
					if (ret.loadResult) {
						PublicKey pk = getPublicKey(modulus);
						// The key's hex text, not its raw bytes, is what gets RSA-encrypted.
						byte[] data = encryptData(skek.getBytes(), pk);
						String endata = Misc.hex2asc(data);

						return endata + skvc;
					}
					postonReceiveErrorCode(6, "获取传输密钥错误");
				} else {
					postonReceiveErrorCode(6, ret.commResult.toDisplayName());
				}

			} catch (Exception ex) {
				postonReceiveErrorCode(6, ex.getMessage());
			}
			return "";
		}

		// 读取卡
		public CardInfoEntity readCard(CardReadEntity cardreadentity) {
			ReadCardParam param = new ReadCardParam();
			// The amount string must parse as a long; anything else throws NumberFormatException
			// out of this method.
			param.setAmount(Long.parseLong(cardreadentity.getAmount()));
			param.setAllowfallback(cardreadentity.isSupportFallback());
			// Trade type 1 selects a sale; every other value is sent as a balance inquiry.
			param.setTransType(cardreadentity.getTradeType() == 1 ? CommEnum.TRANSTYPE.FUNC_SALE : CommEnum.TRANSTYPE.FUNC_BALANCE);
			ReadCardResult ret = Controler.ReadCard(param);
			if (ret.isSucc()) {
				// The PAN is kept only in span; the returned empty entity serves as the success
				// marker.
				span = ret.pan;
				return new CardInfoEntity();
			} else if (!ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				postonReceiveErrorCode(13, "刷卡错误");
			} else {
				// With the link fine but no card read, cardType 0 is a user cancel reported
				// directly to the delegate, 6 posts error 13, and any other type returns null with
				// no callback.
				switch (ret.cardType) {
				case 0:
					mlistener.onCancelReadCard();
					break;
				case 6:
					postonReceiveErrorCode(13, "刷卡错误");
					break;
				}
			}

			return null;
		}

		// 添加AID
		public Boolean addAid(String aid) {
			// The text is converted to bytes before the ADD command; only the communication result
			// is checked, with code 9 on failure.
			byte[] data = Misc.asc2hex(aid, aid.length(), 0);
			ICAidResult res = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, data);
			if (res.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				return true;
			} else {
				postonReceiveErrorCode(9, res.commResult.toDisplayName());
			}
			return false;
		}

		// 添加RID
		public Boolean addRid(String rid) {
			byte[] data = Misc.asc2hex(rid, rid.length(), 0);
			ICPublicKeyResult res = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD, data);
			if (res.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				return true;
			} else {
				postonReceiveErrorCode(10, res.commResult.toDisplayName());
			}
			return false;
		}

		// 更新主密钥
		public Boolean updateMasterKey(String keyData) {
			// keyData is sliced at character offsets 0, 16 and 32 for the two key halves and the
			// check value, so at least 40 characters are read.
			byte[] kek_1 = Misc.asc2hex(keyData, 0, 16, 0);
			byte[] kek_2 = Misc.asc2hex(keyData, 16, 16, 0);
			byte[] kvc = Misc.asc2hex(keyData, 32, 8, 0);
			LoadMainKeyResult ret = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE, kek_1, kek_2, kvc);
			if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				if (ret.loadResult) {
					return true;
				}
				postonReceiveErrorCode(7, "更新主密钥错误");
			} else {
				postonReceiveErrorCode(7, ret.commResult.toDisplayName());
			}

			return false;
		}

		// 更新工作密钥
		public Boolean updateWorkingKey(String keyData) {
			// Builds a 40-byte block: 20 bytes of PIN key and check value from characters 0 to 39,
			// then the 8-byte MAC key from characters 40 to 55 written at offsets 20 and 28, then
			// 4 bytes of MAC check value from characters 72 to 79 at offset 36. Characters 56 to
			// 71 are not read.
			byte[] key = new byte[40];
			byte[] pinkeykvc = Misc.asc2hex(keyData, 0, 40, 0);
			Misc.memcpy(key, pinkeykvc, 20);
			byte[] mackey = Misc.asc2hex(keyData, 40, 16, 0);
			Misc.memcpy(key, 20, mackey, 0, 8);
			Misc.memcpy(key, 28, mackey, 0, 8);
			byte[] mackeykvc = Misc.asc2hex(keyData, 72, 8, 0);
			Misc.memcpy(key, 36, mackeykvc, 0, 4);

			LoadWorkKeyResult ret = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLE, key, 40);
			if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				if (ret.loadResult) {
					return true;
				}
				postonReceiveErrorCode(8, "更新工作密钥错误");
			} else {
				postonReceiveErrorCode(8, ret.commResult.toDisplayName());
			}
			return false;
		}

		// 回写卡信息
		public Boolean icCardWriteback(EMVOnlineData emvOnlineData) {
			String s = emvOnlineData.getOnlineData();
			byte[] tlvdata = Misc.asc2hex(s, s.length(), 0);
			// A response code of "00" is passed as approval; any other code is passed as not
			// approved.
			EmvDealOnlineRspResult ret = Controler.EmvDealOnlineRsp(emvOnlineData.getResponseCode().equals("00"), tlvdata, tlvdata.length);
			if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				// Success needs both a clean exchange and an authResult of SUCC; anything else
				// posts error 16.
				if (ret.authResult.equals(CommEnum.EMVDEALONLINERSP.SUCC)) {
					return true;
				}
				postonReceiveErrorCode(16, "回写IC卡信息错误");
			} else {
				postonReceiveErrorCode(16, ret.commResult.toDisplayName());
			}
			return false;
		}

		public String calculateMac(String s) {
			byte[] data = Misc.asc2hex(s, s.length(), 0);
			// The MAC is computed with the EBC option over the converted bytes and returned as hex
			// text, or null after error 18.
			CalMacResult ret = Controler.CalMac(CommEnum.MACALG.EBC, data, data.length);
			String s1 = null;
			if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				s1 = Misc.hex2asc(ret.macvalue);
			} else {
				postonReceiveErrorCode(18, ret.commResult.toDisplayName());
			}
			return s1;
		}

		public boolean generateQRCode(int expireTime, String content) {
			boolean b = false;
			// The command is built by hand: one byte of expiry, then the content added by AddLL.
			// The (byte) cast keeps only the low 8 bits, so an expiry of 300 is sent as 44.
			MessageSend send = new MessageSend(32780);
			send.Add((byte) expireTime);
			send.AddLL(content);
			MessageRecv ret = MessageComm.blue_comm_prc(send);
			CommEnum.COMMRET commret = ret.getCommRet();
			if (commret == CommEnum.COMMRET.NOERROR) {
				byte rspcode = ret.readByte();
				// A first response byte of 0 means success; any other value returns false without
				// posting an error.
				if (rspcode == 00) {
					b = true;
				}
			} else {
				postonReceiveErrorCode(20, commret.toDisplayName());
			}
			return b;
		}

		public Boolean updateFirmware(String filename) {
			FileInputStream fs = null;
			try {
				// Only opening the file decides whether the update starts; if opening fails, fs
				// stays null and error 19 is posted.
				fs = new FileInputStream(filename);
				fs.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (fs == null) {
				postonReceiveErrorCode(19, "文件打开失败:" + filename);
			} else {
				UpdatePosProc updateProc = new UpdatePosProc(fs);
				UpdatePosResult res = Controler.UpdatePos(updateProc);
				// An update that does not complete returns false without an error code.
				if (res.isComplete()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * The object Controler.UpdatePos reads firmware through; it streams from the opened file
		 * and posts progress to the main thread.
		 */
		public class UpdatePosProc implements IUpdatePosProc {

			InputStream fs = null;

			public UpdatePosProc(InputStream fs) {
				this.fs = fs;
			}

			@Override
			public void UpdateProcess(final int totalSize, final int alreadySize) {
				mainhandler.post(new Runnable() {

					@Override
					public void run() {
						// Progress is a fraction: 512 of 2048 bytes gives 0.25, and the float cast
						// keeps integer division from turning it into 0.
						mlistener.onUpdateFirmwareProcess(((float) alreadySize / totalSize));
					}
				});
			}

			@Override
			public int totalsize() throws IOException {
				// available() on a file stream counts the bytes still unread, so this equals the
				// file size only before any reading.
				return fs.available();
			}

			@Override
			public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
				return fs.read(buffer, byteOffset, byteCount);
			}
		}

	}
}
