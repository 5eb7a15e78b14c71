// Stand-in for xUtils' click annotation (not served by any registry): marks a click handler for view ids; nothing reads it.
package com.lidroid.xutils.view.annotation.event;

public @interface OnClick {
	int[] value();
}
