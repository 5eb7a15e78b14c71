package com.lk.qf.pay.callback;

import com.lk.qf.pay.standard.CardInfo;

/**
 * 读卡结果回调
 */
public interface GetCardInfoListener {
	void onSuccess(CardInfo cardInfo);

	void onError(int code, String message);
}
