// Stand-in for Tencent XG push (not served by any registry): the result of registering a device.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token, account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
