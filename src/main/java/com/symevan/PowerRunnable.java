package com.symevan;

/**
 * Plays the power tone block after block until the generator's running flag is cleared, then
 * sets its stopped flag.
 */
final class PowerRunnable implements Runnable {

	private final PowerGenerator generator;

	PowerRunnable(PowerGenerator generator) {
		this.generator = generator;
	}

	@Override
	public final void run() {
		try {
			generator.audioTrack.play();
			while (generator.running) {
				generator.audioTrack.write(generator.buffer, 0, generator.buffer.length);
			}
			generator.audioTrack.stop();
		} catch (Exception e) {
			generator.running = false;
		} finally {
			generator.stopped = true;
		}
	}
}
