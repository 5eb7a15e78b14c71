/*
 * Samsung settings that vary by the current model, which is read from DeviceUtils on every call
 * rather than stored. Power is 10000 and channels are left then right. Sample rates and signal
 * rows depend on substrings of the uppercased model.
 */
package com.symevan.env;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

public class EnvSamsungTester implements EnvTester {
    @Override
    public int[] getPowerHertzs() {
        return new int[] { 10000 };
    }

    @Override
    public int[] getChannels()
    {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public int[] getSampleRates() {
        // The first match wins. Example: "SM-N9005" gets four rates ending in 11025, while
        // "SM-G316HU" matches none of these tests and falls through to the five-rate list with
        // 44100.
        if (DeviceUtils.getModel().toUpperCase().indexOf("N9005") >= 0)
        {
            return new int[] { 8000, 22050, 16000, 11025 };
        }

        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0)
        {
            return new int[] { 8000, 16000, 22050 };
        }

        if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G360H") >= 0)
        {
            return new int[] { 8000, 22050, 16000 };
        }

        if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G530H") >= 0)

            return new int[] { 8000, 22050, 16000 };
        else
            return new int[]{8000, 22050, 44100, 16000, 11025};

    }

    @Override
    public short[][] getSignals()
    {
        short signals[][] = null;

        // These tests use shorter substrings than getSampleRates, so a model containing "G530H"
        // but not "SM-G530H" gets three signal rows and the five-rate list.
        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0)
        {
            // Three rows: column 0 low, then both columns set, then column 1 high.
            signals = new short[3][2];

            signals[0][0] = -32768;

            signals[1][0] = -32768;
            signals[1][1] = 32767;

            signals[2][1] = 32767;
        }
        else if(DeviceUtils.getModel().toUpperCase().indexOf("G530H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G360H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G316HU") >= 0){
            // Three rows: column 1 low, then both columns set, then column 0 high.
            signals = new short[3][2];
            signals[0][1] = -32768;
            signals[1][0] = 32767;
            signals[1][1] = -32768;

            signals[2][0] = 32767;

        }
        else
        {
            signals = new short[6][2];

            signals[0][0] = -32768;
            signals[0][1] = 32767;

            signals[1][0] = 32767;
            signals[1][1] = -32768;

            signals[2][1] = 32767;
            signals[3][1] = -32768;

            signals[4][0] = 32767;
            signals[5][0] = -32768;
        }

        return signals;
    }
}
