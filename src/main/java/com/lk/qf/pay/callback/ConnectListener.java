package com.lk.qf.pay.callback;

/**
 * 连接设备结果回调
 */
public interface ConnectListener {
	void onSuccess();

	void onError(int code, String message);
}
