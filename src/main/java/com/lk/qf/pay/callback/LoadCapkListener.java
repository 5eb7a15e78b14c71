package com.lk.qf.pay.callback;

/**
 * 批量下载CAPK结果回调
 */
public interface LoadCapkListener {
	void onSuccess();

	void onError(int code, String message);
}
