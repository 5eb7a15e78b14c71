package com.lk.qf.pay.callback;

/**
 * 批量下载AID结果回调
 */
public interface LoadAidListener {
	void onSuccess();

	void onError(int code, String message);
}
