// Stand-in for Tencent XG push (not served by any registry): the callback of a push operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
