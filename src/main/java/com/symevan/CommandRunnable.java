package com.symevan;

import java.util.concurrent.TimeUnit;

/**
 * Plays queued commands one after the other until the sender's running flag is cleared, then
 * sets its stopped flag.
 */
final class CommandRunnable implements Runnable {

	private final CommandSender sender;

	CommandRunnable(CommandSender sender) {
		this.sender = sender;
	}

	@Override
	public final void run() {
		try {
			sender.audioTrack.play();
			while (sender.running) {
				String command = sender.pendingCommands.poll(50, TimeUnit.MILLISECONDS);
				if (command == null) {
					continue;
				}
				short[] samples = sender.encode(command);
				sender.audioTrack.write(samples, 0, samples.length);
			}
			sender.audioTrack.stop();
		} catch (Exception e) {
			sender.running = false;
		} finally {
			sender.stopped = true;
		}
	}
}
