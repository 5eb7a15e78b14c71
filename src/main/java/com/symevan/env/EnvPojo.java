package com.symevan.env;

/**
 * A tested audio environment for one phone model, read from JSON (see AppContext): keys model,
 * powerFreq, channel, defaultSignal, otherSignal, sampleRate.
 */
public class EnvPojo {

	private String model;
	private int powerFreq;
	private int channel;
	private int defaultSignal;
	private int otherSignal;
	private int sampleRate;

	public String getModel() {
		return model;
	}

	public int getPowerFreq() {
		return powerFreq;
	}

	public int getChannel() {
		return channel;
	}

	public int getDefaultSignal() {
		return defaultSignal;
	}

	public int getOtherSignal() {
		return otherSignal;
	}

	public int getSampleRate() {
		return sampleRate;
	}
}
