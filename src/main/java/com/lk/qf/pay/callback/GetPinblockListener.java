package com.lk.qf.pay.callback;

/**
 * 输入密码结果回调, pinblock 为十六进制密文
 */
public interface GetPinblockListener {
	void onSuccess(String pinblock);

	void onError(int code, String message);
}
