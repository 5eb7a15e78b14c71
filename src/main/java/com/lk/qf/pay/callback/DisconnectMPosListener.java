package com.lk.qf.pay.callback;

/**
 * 断开连接结果回调; onError 也用于连接意外断开
 */
public interface DisconnectMPosListener {
	void onSuccess();

	void onError(int code, String message);
}
