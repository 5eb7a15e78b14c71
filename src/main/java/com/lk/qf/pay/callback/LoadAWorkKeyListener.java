package com.lk.qf.pay.callback;

/**
 * 一次下载全部工作密钥的结果回调
 */
public interface LoadAWorkKeyListener {
	void onSuccess();

	void onError(int code, String message);
}
