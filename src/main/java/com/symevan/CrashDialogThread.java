/*
 * Shows the crash report text in an alert dialog with a single OK button, built on the crash
 * handler's context.
 */
package com.symevan;

import android.app.AlertDialog;
import android.os.Looper;

final class CrashDialogThread extends Thread {

	private CrashHandler  crashHandler;
	private final String  message;

	// constructor
	CrashDialogThread(CrashHandler crashHandler, String message) {
		super();
		this.crashHandler = crashHandler;
		this.message      = message;
	}

	@Override
	public final void run() {
    	// The dialog needs a Looper on this thread. loop() then blocks to serve dialog events, so
    	// run() does not return while the loop runs.
    	Looper.prepare(); 
        AlertDialog dialog = new AlertDialog.Builder(this.crashHandler._context).setTitle("Crash Report(Quit automatically after 25s)").setMessage(this.message).setPositiveButton("OK", new CrashDialogDismissListener(this)).create();
        dialog.show();
        Looper.loop();
	}
}
