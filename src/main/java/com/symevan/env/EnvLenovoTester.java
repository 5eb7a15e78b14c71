/*
 * Same power, rates and signal table as EnvLGETester, but the channel array lists right before
 * left.
 */
package com.symevan.env;

import com.symevan.utils.AudioUtils;

public class EnvLenovoTester implements EnvTester {

	@Override
	public int[] getPowerHertzs() {
	
		  return new int[] { 8000 };
	}
	@Override
	public int[] getChannels() {
		return new int[] { AudioUtils.CHANNEL_RIGHT, AudioUtils.CHANNEL_LEFT};
	}

	@Override
	public int[] getSampleRates() {		
		return new int[] { 8000, 22050, 16000 };
	}

	@Override
	public short[][] getSignals() {
		 // Rows 0 and 1 put opposite extremes in both columns; rows 2 and 3 set only column 1,
		 // rows 4 and 5 only column 0, and the other cells stay 0.
		 short signals[][] = new short[6][2]; 	    
		 signals[0][0] = -32768;
		 signals[0][1] = 32767;
		 
		 signals[1][0] = 32767;
		 signals[1][1] = -32768;

		 signals[2][1] = 32767;
		 signals[3][1] = -32768;

		 signals[4][0] = -32768;
		 signals[5][0] = 32767;

		return signals;
	}

	

}
