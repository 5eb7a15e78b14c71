package com.lk.qf.pay.callback;

/**
 * 读取设备时间结果回调
 */
public interface GetMPosDateTimeListener {
	void onSuccess(String dateTime);

	void onError(int code, String message);
}
