// Stand-in for Umeng's WeChat callback screen (not served by any registry): WeChat returns share and
// sign-in results to this screen; with no WeChat here it only closes itself.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
