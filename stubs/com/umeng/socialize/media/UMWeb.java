// Stand-in for Umeng social sharing (not served by any registry): UMWeb is only declared by WebViewActivity.
package com.umeng.socialize.media;

public class UMWeb {
}
