/*
 * Declares the operations of a card-reader device: connecting, querying device info, reading
 * cards, loading keys and EMV AID and CAPK parameters, producing PIN blocks, 3DES encryption,
 * reading date, time and charge, and disconnecting. Every operation except isConnected returns
 * void and takes a dedicated listener, so callers receive results through that callback rather
 * than a return value.
 */
package com.lk.qf.pay.mpos;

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

public interface YLMPOS {
	void connectMPos(String deviceName, ConnectListener listener);

	/**
	 * The only member that answers directly instead of through a listener.
	 */
	boolean isConnected();

	void getMPosInfo(GetMPosInfoListener listener);

	/**
	 * The timeout, type byte, three per-interface flags (ICC, MSC, RF) and panFormat are passed
	 * through unchanged; their accepted values are defined by implementations.
	 */
	void getCardInfo(int timeout, byte type, int flagICC, int flagMSC, int FlagRF, int panFormat, GetCardInfoListener listener);

	void cancelOperate(CancelOperateListener listener);

	void loadMainKey(int keyType, int keyIndex, int keyLength, String plainText, LoadMainKeyListener listener);

	void loadWorkKey(int keyType, int keyIndex, int tag, String plainText, LoadWorkKeyListener listener);

	void loadAWorkKey(int encryptType, int pinKeyIndex, String key, LoadAWorkKeyListener listener);

	void loadAid(String[] aidParameters, LoadAidListener listener);

	void loadCapk(String[] capkParameters, LoadCapkListener listener);

	void getPinblock(int keyIndex, int modeFlag, int pinLenMin, int pinLenMax, int timeout, String dataString, GetPinblockListener listener);

	void des3Encrypt(int flag, int keyIndex, String dataIn, Des3EncryptListener listener);

	void getMPosDateTime(GetMPosDateTimeListener listener);

	void getMPosElectricity(GetMPosElectricityListener listener);

	void disconnectMPos(DisconnectMPosListener listener);

}
