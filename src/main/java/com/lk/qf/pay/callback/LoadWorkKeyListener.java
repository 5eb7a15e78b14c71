package com.lk.qf.pay.callback;

/**
 * 下载单个工作密钥结果回调
 */
public interface LoadWorkKeyListener {
	void onSuccess();

	void onError(int code, String message);
}
