package com.mf.mpos.zfzf;

import android.bluetooth.BluetoothDevice;

import com.mf.mpos.zfzf.entity.CardInfoEntity;
import com.mf.mpos.zfzf.entity.DeviceInfoEntity;

/**
 * Results of MFPosManager. Results of the reader operations come on the main thread; connect and
 * disconnect events may come on a worker thread.
 */
public interface PosManagerDelegate {
	void onScannerResult(BluetoothDevice device);

	void onDeviceConnected();

	void onDeviceDisConnected();

	void onGetDeviceInfo(DeviceInfoEntity info);

	/** The transport key encrypted with the RSA key (hex), followed by its check value. */
	void onGetTransportSessionKey(String encryptedKey);

	void onUpdateMasterKeySuccess();

	void onUpdateWorkingKeySuccess();

	void onAddAidSuccess();

	void onAddRidSuccess();

	void onGetCardNumber(String pan);

	void onGetReadCardInfo(CardInfoEntity info);

	void onCancelReadCard();

	/** Whether the card accepted the host's answer. */
	void onGetICCardWriteback(boolean success);

	/** The MAC as hex. */
	void onGetCalcMacResult(String mac);

	/** Share of the firmware image sent, 0 to 1. */
	void onUpdateFirmwareProcess(float percent);

	void onUpdateFirmwareSuccess();

	void onGenerateQRCodeSuccess();

	/**
	 * An operation failed: 2 connect, 5 device information, 6 transport key, 7 main key, 8 work
	 * keys, 9 AID, 10 public key, 13 card read, 16 IC write-back, 18 MAC, 19 firmware file, 20 QR
	 * code; with a text to show.
	 */
	void onReceiveErrorCode(int code, String message);
}
