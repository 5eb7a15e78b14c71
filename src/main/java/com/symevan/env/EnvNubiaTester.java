/*
 * Settings for nubia devices: power 8000, the left channel alone, rates 8000, 22050 and 16000, and
 * six signal rows.
 */
package com.symevan.env;

import com.symevan.utils.AudioUtils;

public class EnvNubiaTester implements EnvTester {

	@Override
	public int[] getPowerHertzs() 
	{
		return new int[] { 8000 };
	}


	@Override
	public int[] getChannels() 
	{
		return new int[] { AudioUtils.CHANNEL_LEFT };
	}

	@Override
	public int[] getSampleRates() 
	{
		return new int[] { 8000, 22050, 16000 };
	}

	@Override
	public short[][] getSignals() 
	{
		// Rows 2 and 3 set column 0 high then low, rows 4 and 5 set column 1 low then high; the
		// other cells stay 0.
		short signals[][] = new short[6][2];

		signals[0][0] = -32768;
		signals[0][1] = 32767;

		signals[1][0] = 32767;
		signals[1][1] = -32768;


		signals[2][0] = 32767;
		signals[3][0] = -32768;

		signals[4][1] = -32768;
		signals[5][1] = 32767;

		return signals;
	}
}
