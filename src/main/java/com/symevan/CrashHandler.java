package com.symevan;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: logs the stack trace, shows it in a dialog (see
 * CrashDialogThread) and ends the process 25 seconds later.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final long QUIT_DELAY_MS = 25000;

	Context _context;

	public CrashHandler(Context context) {
		this._context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		String message = writer.toString();
		Log.e(TAG, "Uncaught exception in " + thread.getName() + "\n" + message);
		try {
			new CrashDialogThread(this, message).start();
			Thread.sleep(QUIT_DELAY_MS);
		} catch (Throwable t) {
			Log.e(TAG, "crash dialog failed", t);
		}
		Process.killProcess(Process.myPid());
		System.exit(1);
	}
}
