/*
 * Adds nothing to WXCallbackActivity; all behaviour comes from that library class.
 */
package com.lk.qf.pay.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
