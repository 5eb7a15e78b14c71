// Stand-in for Tencent XG push (not served by any registry): push settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
