// Stand-in for the cnepay device-interface library (not available): the card-reader interface a cnepay reader driver implements.
package com.cnepay.cnepayinterfacelib;

import android.content.Context;

public interface IMposDevice {
	void initSDK(Context application);

	void connectDevice(String type, String address, ConnectDeviceListener connectDeviceListener);

	void closeDevice(CloseDeviceListener closeDeviceListener);

	void deviceStatusObserver(DeviceLoseListener deviceLoseListener);

	void destorySDK();

	void setDebug(boolean isDebug);

	void getDeviceInfo(FetchDevInfoListener fetchDevInfoListener);

	void updateWorkingKey(WorkKeyData workKeyData, UpdateWorkingKeyListener updateWorkingKeyListener);

	void updateAid(String[] aids, UpdateICPublicKeyListener updateICPublicKeyListener);

	void updateRid(String[] rids, UpdateICPublicKeyListener updateICPublicKeyListener);

	void startWaitingCard(SwipeCardBean swipeCardBean, WaitCardListener waitCardListener);

	void startPBOCReadICData(ReadICListener readICListener);

	void startPBOCReadCipherData(ReadCipherListener readCipherListener);

	void inputPin(InputPinBean inputPinBean, InputPinListener inputPinListener);

	void calculateMac(String sourceData, CalculateMacListener calculateMacListener);

	void onLineICProcess(CallbackPBOCData callbackPBOCData, OnLineICProcessListener onLineICProcessListener);

	void pbocStop(PbocStopListener pbocStopListener);

	void interruptCMD();

	void displayLines(DisplayLineBean displayLineBean, DisplayLinesListener displayLinesListener);
}
