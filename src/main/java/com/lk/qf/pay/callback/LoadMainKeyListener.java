package com.lk.qf.pay.callback;

/**
 * 下载主密钥结果回调
 */
public interface LoadMainKeyListener {
	void onSuccess();

	void onError(int code, String message);
}
