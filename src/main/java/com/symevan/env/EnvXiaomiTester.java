package com.symevan.env;

import com.symevan.utils.AudioUtils;

/**
 * Tester for "xiaomi". Rows 2 and 3 drive the right slot, rows 4 and 5 the left.
 */
public class EnvXiaomiTester implements EnvTester {

	@Override
	public int[] getPowerHertzs() {
		return new int[] { 8000 };
	}

	@Override
	public int[] getChannels() {
		return new int[] { AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT };
	}

	@Override
	public int[] getSampleRates() {
		return new int[] { 8000, 22050, 44100, 16000 };
	}

	@Override
	public short[][] getSignals() {
		// Each row is {left, right}; an unassigned slot stays 0.
		short signals[][] = new short[6][2];

		signals[0][0] = -32768;
		signals[0][1] = 32767;

		signals[1][0] = 32767;
		signals[1][1] = -32768;

		signals[2][1] = -32768;
		signals[3][1] = 32767;

		signals[4][0] = -32768;
		signals[5][0] = 32767;

		return signals;
	}
}
