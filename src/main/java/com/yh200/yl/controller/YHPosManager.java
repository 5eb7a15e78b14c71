/*
 * Implements the YLMPOS device interface over a shared Transport. Command methods store their
 * listener in a CallbackRegistry, pack their arguments as numbered fields with PacketCodec, wrap
 * them in a command frame and hand it to CommandSender; connect, disconnect and isConnected go
 * straight to the Transport. sharedInstance must run first, because it builds the static registry,
 * the transport wiring, the AID/CAPK progress counters and the RSA key pair that the other methods
 * use. Batch AID and CAPK loads send only the first entry here and pass an AddAidCallback or
 * AddCapkCallback, which sends the rest reply by reply.
 */
package com.yh200.yl.controller;

import android.content.Context;

import com.lk.qf.pay.callback.CancelOperateListener;
import com.lk.qf.pay.callback.ConnectListener;
import com.lk.qf.pay.callback.Des3EncryptListener;
import com.lk.qf.pay.callback.DisconnectMPosListener;
import com.lk.qf.pay.callback.GetCardInfoListener;
import com.lk.qf.pay.callback.GetMPosDateTimeListener;
import com.lk.qf.pay.callback.GetMPosElectricityListener;
import com.lk.qf.pay.callback.GetMPosInfoListener;
import com.lk.qf.pay.callback.GetPinblockListener;
import com.lk.qf.pay.callback.LoadAWorkKeyListener;
import com.lk.qf.pay.callback.LoadAidListener;
import com.lk.qf.pay.callback.LoadCapkListener;
import com.lk.qf.pay.callback.LoadMainKeyListener;
import com.lk.qf.pay.callback.LoadWorkKeyListener;
import com.lk.qf.pay.mpos.YLMPOS;
import com.yh200.yl.YHEnum.YHCOnstantEnum;
import com.yh200.yl.util.HexCodec;
import com.yh200.yl.transport.Transport;
import com.yh200.yl.comm.CallbackRegistry;
import com.yh200.yl.comm.PacketCodec;
import com.yh200.yl.comm.RsaKeyPair;
import com.yh200.yl.comm.TripleDesCipher;
import com.yh200.yl.response.CommandHandler;
import com.yh200.yl.response.CommandSender;

public class YHPosManager implements YLMPOS {

	static {
		YHPosManager.class.getCanonicalName();
	}

	/**
	 * Kept from the first sharedInstance call only; contexts passed on later calls are not stored.
	 */
	private static Context appContext;

	/**
	 * Package-visible so the AID and CAPK callbacks can send follow-up frames on the same link.
	 */
	static Transport connection;

	/**
	 * Holds the batch progress (total count, index last sent, ready mark) shared by loadAid,
	 * loadCapk and their callbacks, so starting one batch resets the counters of the other.
	 */
	static PacketCodec aidState;

	/**
	 * Key pair generated once at startup; its encoded public key is sent in every getCardInfo
	 * request as field 7.
	 */
	private static RsaKeyPair terminalInfo;
	/**
	 * Volatile so that the double-checked locking in sharedInstance publishes a fully built
	 * instance.
	 */
	private static volatile YHPosManager instance = null;
	private static CallbackRegistry callbackRouter;

	private YHPosManager() {
	}

	/**
	 * Only the first call builds everything, inside the lock. Every call, first or later, replaces
	 * the disconnect listener, while contexts passed on later calls are ignored. Calling any other
	 * method before this one reads null statics and throws NullPointerException.
	 */
	public static YHPosManager sharedInstance(Context context,
			DisconnectMPosListener disconnectMPosListener) {
		if (null == instance) {
			synchronized (YHPosManager.class) {
				if (null == instance) {
					callbackRouter = new CallbackRegistry();
					instance = new YHPosManager();
					appContext = context;
					connection = Transport.getInstance();
					// The same registry is handed to the transport, HexCodec and CommandHandler,
					// so all three share one set of listeners.
					connection.setCallbacks(callbackRouter);

					HexCodec codec = new HexCodec(appContext);
					codec.init(callbackRouter, connection);
					aidState = new PacketCodec();
					terminalInfo = new RsaKeyPair();
					// Keys are generated before the registry receives them and before any
					// getCardInfo can read the public key.
					terminalInfo.generateKeys();
					callbackRouter.setRsaKeys(terminalInfo);
					CommandHandler.getInstance().setCallbacks(callbackRouter);
				}
			}
		}
		callbackRouter.setDisconnectMPosListener(disconnectMPosListener);

		return instance;
	}

	/**
	 * 取消POS当前交易
	 * Object: 用于注册回调信息
	 */
	@Override
	public void cancelOperate(CancelOperateListener listener) {
		// Each command method registers its listener before sending, so the listener is already
		// set when the frame goes out; the send itself gets a null callback.
		callbackRouter.setCancelOperateListener(listener);
		
		byte[] result = PacketCodec
				.buildCommandFrame(null, YHCOnstantEnum.CANCEL_TRADE);
		CommandSender.getInstance().send(result, connection, null);
	}

	/**
	 * 连接POS设备
	 */
	@Override
	public void connectMPos(String address, ConnectListener connectListener) {
		callbackRouter.setConnectListener(connectListener);
		connection.connect(address);
	}

	/**
	 * 3des加解密接口
	 */
	@Override
	public void des3Encrypt(int type, int keyIndex, String data,
			Des3EncryptListener listener) {
		callbackRouter.setDes3EncryptListener(listener);

		// Maps type 2 to 0, type 3 to 1 and every other value to 2; for example, type 4 sends 2.
		int realType = (2 == type) ? 0 : ((3 == type) ? 1 : 2);
		byte[] typeBuffer = PacketCodec.concatBytes(PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(realType), 1, (byte) 1), null);

		byte[] index = PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(keyIndex), 1, (byte) 2);
		byte[] buffer = PacketCodec.concatBytes(index, typeBuffer);

		byte[] srcBuffer = HexCodec.hexToBytes(data);
		// A null result from hexToBytes is sent as field 3 with length 0.
		int len = null != srcBuffer ? srcBuffer.length : 0;
		byte[] combineResult = PacketCodec.concatBytes(PacketCodec.buildHeaderFrame(srcBuffer, len, (byte) 3), buffer);

		byte[] result = PacketCodec.buildCommandFrame(combineResult,
				YHCOnstantEnum.DES3_ENCRYPT);
		CommandSender.getInstance().send(result, connection, null);

	}

	/**
	 * 断开POS设备的连接
	 */
	@Override
	public void disconnectMPos(DisconnectMPosListener disconnectListener) {
		callbackRouter.setDisconnectMPosListener(disconnectListener);
		connection.disconnect();
	}

	/**
	 * 获取刷卡交易信息
	 * Object: 用于注册回调信息
	 */
	@Override
	public void getCardInfo(int amountType, byte tradeType,
			int exchangRate, int keyIndex, int timeOut, int pinEncryptType,
			GetCardInfoListener cardInfoListener) {
		callbackRouter.setCardInfoListener(cardInfoListener);

		// Fields are numbered 1 to 7 by the third argument, and each concatBytes call joins the
		// new field with everything built so far.
		byte[] type = PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(amountType), 1, (byte) 1);
		byte[] typeBuffer = PacketCodec.concatBytes(type, null);

		byte[] trade = PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(tradeType), 1, (byte) 2);
		byte[] tempForOnes = PacketCodec.concatBytes(trade, typeBuffer);

		byte[] order = PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(exchangRate), 1, (byte) 3);
		byte[] tempForTwos = PacketCodec.concatBytes(order, tempForOnes);

		byte[] buffered = PacketCodec.buildHeaderFrame(PacketCodec
				.encodeByte(keyIndex), 1, (byte) 4);
		byte[] tempForFours = PacketCodec.concatBytes(buffered, tempForTwos);

		// Only pinEncryptType is encoded as two bytes; the other numeric fields are single bytes.
		byte[] refernece = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeShort(pinEncryptType), 2, (byte) 5);
		byte[] buffers = PacketCodec.concatBytes(refernece, tempForFours);

		// The timeout goes as decimal text, so 60 becomes the two characters 6 and 0, unlike
		// getPinblock, which sends it as one encoded byte.
		String i = String.valueOf(timeOut);
		byte[] buffer = i.getBytes();
		byte[] base = PacketCodec.concatBytes(PacketCodec
				.buildHeaderFrame(buffer, buffer.length, (byte) 6),
				buffers);

		byte[] key = terminalInfo.getEncodedPublicKey();
		byte[] indexOrder = PacketCodec
				.concatBytes(PacketCodec.buildHeaderFrame(key, key.length,
						(byte) 7), base);

		byte[] result = PacketCodec.buildCommandFrame(indexOrder,
				YHCOnstantEnum.CARD_INFO);
		CommandSender.getInstance().send(result, connection, null);
	}

	/**
	 * 获取POS内部时间
	 * Object: 用于注册回调信息
	 */
	@Override
	public void getMPosDateTime(GetMPosDateTimeListener listener) {
		callbackRouter.setMPosDateTimeListener(listener);
		byte[] result = PacketCodec
				.buildCommandFrame(null, YHCOnstantEnum.DATE_TIME);
		CommandSender.getInstance().send(result, connection, null);
	}

	/**
	 * 获取POS当前电量信息
	 * Object: 用于注册回调信息
	 */
	@Override
	public void getMPosElectricity(GetMPosElectricityListener listener) {
		callbackRouter.setMPosElectricityListener(listener);
		byte[] result = PacketCodec
				.buildCommandFrame(null,YHCOnstantEnum.CURRENT_BATTERY_STATUS);
		CommandSender.getInstance().send(result, connection, null);
	}

	/**
	 * 获取POS设备相关信息
	 * Object: 用于注册回调信息
	 */
	@Override
	public void getMPosInfo(GetMPosInfoListener listener) {
		callbackRouter.setMPosInfoListener(listener);
		byte[] result = PacketCodec
				.buildCommandFrame(null, YHCOnstantEnum.MPOS_INFO);
		CommandSender.getInstance().send(result, connection, null);		
	}
	
	/**
	 * 获取Pinblock
	 */
	@Override
	public void getPinblock(int amountHasYuanBool, int amount,
			int pinEncryptType, int keyIndex, int timeOut, String primaryId,
			GetPinblockListener pinblockListener) {
		callbackRouter.setPinblockListener(pinblockListener);
		
		byte[] yuanBool = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(amountHasYuanBool), 1, (byte) 1);
		byte[] yuanBuffer = PacketCodec.concatBytes(yuanBool, null);
		
		// The amount is field 2 and takes two bytes, while the flag, encryption type, key index
		// and timeout take one byte each.
		byte[] pinAmount = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeShort(amount), 2, (byte) 2);
		byte[] tempForOnes = PacketCodec.concatBytes(pinAmount, yuanBuffer);
		byte[] style = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(pinEncryptType), 1, (byte) 3);
		byte[] result = PacketCodec
				.concatBytes(style, tempForOnes);
		byte[] time = PacketCodec.buildHeaderFrame(PacketCodec.encodeByte(keyIndex), 1,
				(byte) 4);

		byte[] forBytes = PacketCodec
				.concatBytes(time, result);
		byte[] timeOutBytes = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(timeOut), 1, (byte) 5);
		byte[] forTimeOut = PacketCodec.concatBytes(timeOutBytes, forBytes);
		// A null primaryId gives field 6 with no data and length 0; otherwise the field holds its
		// bytes in the platform default charset.
		byte[] sources = primaryId == null ? null : primaryId.getBytes();
		byte[] dest = PacketCodec.buildHeaderFrame(sources,
				primaryId == null ? 0 : primaryId.getBytes().length,
				(byte) 6);
		byte[] forFour = PacketCodec.concatBytes(dest,
				forTimeOut);

		byte[] commands = PacketCodec.buildCommandFrame(forFour,
				YHCOnstantEnum.PINB_LOCK);
		CommandSender.getInstance().send(commands, connection, null);
	}

	/**
	 * 查询设备是否已连接
	 */
	@Override
	public boolean isConnected() {
		return connection.isConnected();
	}

	/**
	 * Describe: 加载工作密钥
	 * Object: 用于注册返回信息
	 */
	@Override
	public void loadAWorkKey(int amountType, int workkeyUseType, String data, LoadAWorkKeyListener listener) {
		callbackRouter.setAWorkKeyListener(listener);

		// Field 1 is always 3 here, whatever amountType is. amountType moves to field 2, and this
		// request shares the LOAD_WORK_KEY command with loadWorkKey.
		byte[] typeBytes = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(3), 1, (byte) 1);
		byte[] forIndex = PacketCodec
				.concatBytes(typeBytes, null);

		byte[] typeIndex = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(amountType), 1, (byte) 2);
		byte[] tempForIndex = PacketCodec.concatBytes(
				typeIndex, forIndex);

		byte[] workKeyUse = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(workkeyUseType), 1, (byte) 3);
		byte[] accord = PacketCodec.concatBytes(
				workKeyUse, tempForIndex);

		// A null result from hexToBytes is sent as field 4 with length 0.
		byte[] name = HexCodec.hexToBytes(data);
		byte[] pri = PacketCodec.buildHeaderFrame(name,
				null == name ? 0 : name.length, (byte) 4);
		byte[] sign = PacketCodec.concatBytes(pri,
				accord);

		byte[] sources = PacketCodec.buildCommandFrame(
				sign, YHCOnstantEnum.LOAD_WORK_KEY);
		CommandSender.getInstance().send(sources, connection, null);
	}

	/**
	 * 批量导入AID，默认是导入所有的AID参数，不做筛选。APP如有需求，可在本函数中加入对应逻辑
	 * 回调函数值误:1004添加Aid错误
	 */
	@Override
	public void loadAid(String[] aidArray, LoadAidListener aidListener) {
		// Arms the shared counters: total = array length, index last sent = 0. The array must be
		// non-empty, because entry 0 is read at once; an empty array throws
		// ArrayIndexOutOfBoundsException.
		aidState.setSequence(aidArray.length);
		aidState.setFlags(0);
		aidState.markReady();

		byte[] aid = HexCodec.hexToBytes(aidArray[aidState.getFlags()]);
		byte[] index = PacketCodec.buildHeaderFrame(aid, aid.length, (byte) 1);
		byte[] indexs = PacketCodec.concatBytes(index, null);
		byte[] commands = PacketCodec.buildCommandFrame(indexs,
				YHCOnstantEnum.ADD_AID);

		// Unlike the other commands, this one puts no listener in the registry; the AddAidCallback
		// passed here carries the listener and the array needed to continue the batch.
		CommandSender.getInstance().send(commands, connection,
				new AddAidCallback(aidListener, aidArray));
	}

	/**
	 * 批量导入CAPK，默认是导入所有的CAPK参数，不做筛选。APP如有需求，可在本函数中加入对应逻辑
	 * 回调函数值误:1005添加Rid错误
	 */
	@Override
	public void loadCapk(String[] capkArray, LoadCapkListener capkListener) {
		// Resets the same counters that loadAid uses. Entry 0 is sent now and the rest by
		// AddCapkCallback, which reports error 1005 on a non-zero reply.
		aidState.setSequence(capkArray.length);
		aidState.setFlags(0);
		aidState.markReady();

		byte[] aid = HexCodec.hexToBytes(capkArray[aidState.getFlags()]);
		byte[] index = PacketCodec.buildHeaderFrame(aid, aid.length,
				(byte) 1);
		byte[] input = PacketCodec.concatBytes(index, null);
		byte[] sources = PacketCodec.buildCommandFrame(input,
				YHCOnstantEnum.ADD_PUBLIC_KEY);
		CommandSender.getInstance().send(sources, connection,
				new AddCapkCallback(capkListener, capkArray));
	}

	/**
	 * Describe: 加载主密钥
	 * Object: 用于注册返回信息
	 */
	@Override
	public void loadMainKey(int amountType, int mainKeyUseType, int keyIndex, String encData, LoadMainKeyListener listener) {
		callbackRouter.setMainKeyListener(listener);
		// Only amountType 1 maps to key type 1; every other value sends 0.
		int keyType = amountType == 1 ? 1 : 0;
		byte[] typeKeyByte = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(keyType), 1, (byte) 1);
		byte[] mType = PacketCodec.concatBytes(
				typeKeyByte, null);

		byte[] lengthByte = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(mainKeyUseType), 1, (byte) 2);
		byte[] dest = PacketCodec.concatBytes(lengthByte, mType);

		byte[] orderByte = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(keyIndex), 1, (byte) 3);
		byte[] orders = PacketCodec.concatBytes(orderByte,
				dest);
		
		// Field 4 carries the decoded key after TripleDesCipher.encrypt. If decoding or encryption
		// throws, the exception is swallowed and the frame is sent with fields 1, 2, 3 and 5 only.
		try {
			byte[] n17tleKey = HexCodec
					.hexToBytes(encData);

			byte[] forOnes = TripleDesCipher
					.encrypt(n17tleKey);
			byte[] sign = PacketCodec.buildHeaderFrame(
					forOnes, null == forOnes ? 0 : forOnes.length,
					(byte) 4);

			orders = PacketCodec.concatBytes(sign, orders);
		} catch (Exception e) {
		}
		
		// Field 5 is the key's byte count taken from its hex length, so 32 hex characters give 16.
		// encData must be non-null, because length() is called outside the try.
		byte[] keyResult = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(encData.length() / 2), 1, (byte) 5);
		byte[] finalData = PacketCodec.concatBytes(keyResult,
				orders);

		byte[] command = PacketCodec
				.buildCommandFrame(finalData, YHCOnstantEnum.LOAD_MAIN_KEY);
		CommandSender.getInstance().send(command, connection, null);
	}

	/**
	 * Describe: 加载工作密钥
	 * Object: 用于注册返回信息
	 */
	@Override
	public void loadWorkKey(int amountType, int workkeyUseType, int keyIndex, String data, LoadWorkKeyListener listener) {
		// amountType 2, 3 and 4 select one of three listener slots; any other value registers
		// nothing, yet the frame is still sent.
		switch (amountType) {
		case 2:
			callbackRouter.setWorkKeyListener(listener);
			break;
		case 3:
			callbackRouter.setWorkKeyListener2(listener);
			break;
		case 4:
			callbackRouter.setWorkKeyListener3(listener);
			break;
		}

		// Field 1 maps amountType 2 to 0, 3 to 1 and anything else to 2; for example, amountType 4
		// uses the third slot and sends 2.
		byte[] typeBytes = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte((amountType == 2 ? 0 : ((3 == amountType) ? 1 : 2))),
				1, (byte) 1);
		byte[] forIndex = PacketCodec
				.concatBytes(typeBytes, null);
		byte[] typeIndex = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(workkeyUseType), 1, (byte) 2);
		byte[] tempForIndex = PacketCodec.concatBytes(
				typeIndex, forIndex);

		byte[] workKeyUse = PacketCodec.buildHeaderFrame(
				PacketCodec.encodeByte(keyIndex), 1, (byte) 3);
		byte[] accord = PacketCodec.concatBytes(
				workKeyUse, tempForIndex);

		byte[] name = HexCodec.hexToBytes(data);
		byte[] pri = PacketCodec.buildHeaderFrame(name,
				null == name ? 0 : name.length, (byte) 4);
		byte[] sign = PacketCodec.concatBytes(pri,
				accord);

		// Shares LOAD_WORK_KEY with loadAWorkKey but with a different layout: here field 2 is
		// workkeyUseType and field 3 is keyIndex.
		byte[] sources = PacketCodec.buildCommandFrame(
				sign, YHCOnstantEnum.LOAD_WORK_KEY);
		CommandSender.getInstance().send(sources, connection, null);
	}
}
