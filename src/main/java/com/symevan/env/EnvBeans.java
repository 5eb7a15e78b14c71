package com.symevan.env;

/**
 * Fixed audio parameters for one known phone model, as EnvParameters gives them; exist is false
 * when the phone is not in the table.
 */
public class EnvBeans {

	private boolean exist = false;
	private int power;
	private int channel;
	private short defaultSingal;
	private short otherSingal;
	private int sampleRate;

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public short getDefaultSingal() {
		return defaultSingal;
	}

	public void setDefaultSingal(short defaultSingal) {
		this.defaultSingal = defaultSingal;
	}

	public short getOtherSingal() {
		return otherSingal;
	}

	public void setOtherSingal(short otherSingal) {
		this.otherSingal = otherSingal;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}
}
