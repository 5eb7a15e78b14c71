/*
 * Cancels the crash dialog when its button is clicked; the thread argument is not used.
 */
package com.symevan;

import android.content.DialogInterface;

final class CrashDialogDismissListener implements DialogInterface.OnClickListener {
	CrashDialogDismissListener(CrashDialogThread thread) { }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
