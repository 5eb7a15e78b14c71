/*
 * Returned by EnvTesterFactory for the BBK manufacturer: power 8000, left then right channel,
 * rates 8000, 22050 and 16000.
 */
package com.symevan.env;

import com.symevan.utils.AudioUtils;

public class EnvVivoTester implements EnvTester {

	@Override
	public int[] getPowerHertzs() {
	
		  return new int[] { 8000 };
	}
	@Override
	public int[] getChannels() {
		return new int[] { AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
	}

	@Override
	public int[] getSampleRates() {		
		return new int[] { 8000, 22050, 16000 };
	}

	@Override
	public short[][] getSignals() {
		 // Identical to the EnvSonyEricssonTester table; rows 4 and 5 drive column 0 high then
		 // low, the reverse of the LGE order.
		 short signals[][] = new short[6][2]; 	    
		 signals[0][0] = -32768;
		 signals[0][1] = 32767;
		 
		 signals[1][0] = 32767;
		 signals[1][1] = -32768;

		 signals[2][1] = 32767;
		 signals[3][1] = -32768;

		 signals[4][0] = 32767;
		 signals[5][0] = -32768;

		return signals;
	}

}
