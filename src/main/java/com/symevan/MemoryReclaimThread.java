package com.symevan;

import com.symevan.utils.DeviceUtils;

/**
 * Helper thread that requests garbage collection on old devices while the power generator runs.
 */
final class MemoryReclaimThread extends Thread {

	private PowerGenerator state;

	public MemoryReclaimThread(SwipeHandler base, PowerGenerator state) {
		this.state = state;
	}

	@Override
	public final void run() {
		// On old Android versions, periodically request garbage collection while the generator runs
		if(DeviceUtils.getSDKVersion() < 14) {
			while(null != state && state.running) {
				try {
					sleep(5000);
					System.gc();
				} catch(Exception e) {
					break;
				}
			}
		}
	}
}
