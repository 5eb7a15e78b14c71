package com.lk.qf.pay.callback;

/**
 * 读取设备电量结果回调
 */
public interface GetMPosElectricityListener {
	void onSuccess(int electricity);

	void onError(int code, String message);
}
