/*
 * Adds nothing of its own; all callback behavior comes from WXCallbackActivity.
 */
package com.callatro.ylhb.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
