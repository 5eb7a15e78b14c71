package com.lk.qf.pay.callback;

import com.lk.qf.pay.standard.MPosInfo;

/**
 * 读取设备信息结果回调
 */
public interface GetMPosInfoListener {
	void onSuccess(MPosInfo mPosInfo);

	void onError(int code, String message);
}
