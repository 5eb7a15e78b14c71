package com.lk.qf.pay.callback;

/**
 * 取消交易结果回调
 */
public interface CancelOperateListener {
	void onSuccess();

	void onError(int code, String message);
}
