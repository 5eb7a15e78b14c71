// Stand-in for Tencent XG push (not served by any registry): a notification clicked (action type 0)
// or cleared (2).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final long msgId, actionType;
	private final String customContent;

	XGPushClickedResult(long msgId, long actionType, String customContent) {
		this.msgId = msgId;
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", actionType=" + actionType + ", customContent=" + customContent + "]";
	}
}
