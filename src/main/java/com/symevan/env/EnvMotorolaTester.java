/*
 * Settings handed out for motorola devices: power 8000, right then left channel, and rates in
 * ascending order 8000, 16000, 22050.
 */
package com.symevan.env;

import com.symevan.utils.AudioUtils;

public class EnvMotorolaTester implements EnvTester 
{
    @Override
	public int[] getPowerHertzs() 
    {
        return new int[] { 8000 };
    }

    @Override
	public int[] getChannels()
    {    	 

        return new int[]{AudioUtils.CHANNEL_RIGHT,AudioUtils.CHANNEL_LEFT};

    }

    @Override
	public int[] getSampleRates() {
        return new int[] { 8000, 16000, 22050 };
    }

	 @Override
	public short[][] getSignals()
	    {
	        // Row order differs from the other testers: rows 0 and 1 drive only column 1, rows 2
	        // and 3 swing both columns oppositely, and rows 4 and 5 drive only column 0, high then
	        // low.
	        short signals[][] = new short[6][2];      
	     
	            signals[0][1] = 32767;
	            signals[1][1] = -32768;
	            signals[2][0] = -32768;
	            signals[2][1] = 32767;
	            signals[3][0] = 32767;
	            signals[3][1] = -32768;
	        
	            signals[4][0] = 32767;          
	            signals[5][0] = -32768;
	     
	        return signals;
	    }
}
