package com.mf.mpos.zfzf;

import com.mf.mpos.zfzf.entity.CardReadEntity;
import com.mf.mpos.zfzf.entity.EMVOnlineData;
import com.mf.mpos.zfzf.entity.InputInfoEntity;

/**
 * The reader operations an app asks for. Calls return at once; results and errors come through
 * the PosManagerDelegate the manager was made with.
 */
public interface PosManager {
	/** Searches for Bluetooth readers for delay seconds; each one found goes to onScannerResult. */
	void scanBlueDevice(int delay);

	void stopScan();

	void connectBluetoothDevice(String macAddress);

	boolean isConnected();

	void disconnectDevice();

	void getDeviceInfo();

	void getCurrentBatteryStatus();

	/**
	 * Makes a new transport key, loads it into the reader and returns it encrypted with the RSA
	 * public key of the given modulus (hex), followed by its check value.
	 */
	void getTransportSessionKey(String modulus);

	/** Main key under the transport key: 32 hex digits of key, then 8 of check value. */
	void updateMasterKey(String keyData);

	/**
	 * Work keys under the main key: PIN key with its check value (40 hex digits), MAC key (16),
	 * then the MAC key's check value (digits 72 to 79).
	 */
	void updateWorkingKey(String keyData);

	/** One EMV application's parameters, TLV as hex. */
	void addAid(String aid);

	/** One CA public key, TLV as hex. */
	void addRid(String rid);

	void setTransactionInfo(String transInfo);

	void getTransactionInfo();

	/** The card number of the last card read. */
	void getCardNumber(int delay);

	void displayTextOnScreen(int timeout, String displayInfo);

	void readCard(CardReadEntity cardreadentity);

	void getInputInfoFromKB(InputInfoEntity inputinfoentity);

	/** Gives the host's answer to the chip card. */
	void icCardWriteback(EMVOnlineData emvonlinedata);

	/** Stops the operation in progress. */
	void cancelTrade();

	void calculateMac(String macData);

	/** Sends the firmware image in the file to the reader. */
	void updateFirmware(String filePath);

	/** Shows content as a QR code on the reader for timeout seconds. */
	void generateQRCode(int timeout, String displayInfo);
}
