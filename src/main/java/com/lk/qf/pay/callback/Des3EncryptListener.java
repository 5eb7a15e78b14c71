package com.lk.qf.pay.callback;

/**
 * 3DES加解密结果回调, data 为十六进制结果
 */
public interface Des3EncryptListener {
	void onSuccess(String data);

	void onError(int code, String message);
}
