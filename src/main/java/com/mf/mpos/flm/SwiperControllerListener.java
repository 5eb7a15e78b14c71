package com.mf.mpos.flm;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Events of SwiperController, all called on the main thread.
 */
public interface SwiperControllerListener {
	/** Every reader found by the scan so far, one entry an address (the same list each time). */
	void onFindDevices(List<BluetoothDevice> devices);

	/** The scan time given to startScanDevice has passed. */
	void onDeviceScanTimeout();

	/** conectDevice succeeded; getDeviceInfo can be read now. */
	void onDeviceConnected();

	/** conectDevice could not reach the reader. */
	void onDeviceConnectTimeout();

	/** The link to the reader dropped. */
	void onDeviceDisConnected();

	/**
	 * startPOS read a card.
	 *
	 * @param pan   card number
	 * @param encSN field 59 data (Controler.Get59dataPI), null when the reader gave none
	 * @param data  the card data as one hex string with its header and MAC
	 */
	void onGetTrackData(String pan, String encSN, String data);

	/** startGetCardNo read a card: its number. */
	void onBackCardNo(String pan);

	/** The card read was cancelled on the reader or by cancelWaitForCard. */
	void onSwipeCardCancel();

	/** The card read failed: an error code and the reader's text for it. */
	void onYJEMVError(int code, String message);
}
