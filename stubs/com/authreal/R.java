// Stand-in for the face-check SDK com.authreal (served by no registry): the SDK's resource ids the app
// names. The SDK's own screens are not here, so no view carries these ids.
package com.authreal;

public final class R {

	public static final class id {
		public static final int img = 0x7f7f0001;
	}
}
