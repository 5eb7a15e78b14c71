package com.lk.qf.pay;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco.initialize (MApplication.onCreate) starts SoLoader, which looks for the app's native libraries in
 * ApplicationInfo.nativeLibraryDir; Robolectric leaves that null, and SoLoader fails on it. There are no
 * Android native libraries on this host anyway: this shadow puts SoLoader in its own test mode instead (no
 * library sources). The app sets Fresco's native code off, so images go through the platform decoder and
 * Java memory; nothing loads a library.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

	@Implementation
	protected static void init(Context context, int flags) {
		SoLoader.setInTestMode();
	}
}
