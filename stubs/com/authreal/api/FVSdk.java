// Stand-in for the face-check SDK com.authreal (served by no registry): the safety modes the app picks.
package com.authreal.api;

public class FVSdk {

	public enum FVSafeMode {
		FVSafeMediumMode
	}
}
