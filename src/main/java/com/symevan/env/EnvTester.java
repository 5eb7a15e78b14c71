/*
 * Contract for device testers: power values, channel constants, sample rates and two-column signal
 * rows.
 */
package com.symevan.env;

public interface EnvTester {
    public int[] getPowerHertzs();

    public int[] getChannels();

    public int[] getSampleRates();

    public short[][] getSignals();
}
